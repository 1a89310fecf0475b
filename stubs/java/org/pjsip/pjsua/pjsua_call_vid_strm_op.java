/*
 * Stand-in for org.pjsip.pjsua.pjsua_call_vid_strm_op of pjsip's Java binding (see pjsua.java).
 */
package org.pjsip.pjsua;

public enum pjsua_call_vid_strm_op {
	PJSUA_CALL_VID_STRM_ADD, PJSUA_CALL_VID_STRM_REMOVE
}
