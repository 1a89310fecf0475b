/*
 * Stand-in for org.pjsip.pjsua.pjsua_call_setting of pjsip's Java binding (see pjsua.java): the
 * media streams offered or accepted on a call.
 */
package org.pjsip.pjsua;

public class pjsua_call_setting {
	int aud_cnt;
	int vid_cnt;
	int flag;

	public void setAud_cnt(int aud_cnt) {
		this.aud_cnt = aud_cnt;
	}

	public void setVid_cnt(int vid_cnt) {
		this.vid_cnt = vid_cnt;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
