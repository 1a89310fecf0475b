/*
 * Stand-in for org.pjsip.pjsua.pjsuaConstants of pjsip's Java binding (see pjsua.java).
 */
package org.pjsip.pjsua;

public final class pjsuaConstants {
	public static final int PJ_SUCCESS = 0;
}
