/*
 * Stand-in for org.pjsip.pjsua.pjsua_call_info of pjsip's Java binding (see pjsua.java). state is
 * the invite state (0 NULL, 1 CALLING, 2 INCOMING, 3 EARLY, 4 CONNECTING, 5 CONFIRMED,
 * 6 DISCONNECTED), role 0 for a call this side made and 1 for one it received, media_status
 * 0 none, 1 active, 2 held here, 3 held by the far side.
 */
package org.pjsip.pjsua;

public class pjsua_call_info {
	int acc_id;
	int state;
	int role;
	String remote_info = "";
	String last_status_text = "";
	int media_status;

	public int getAcc_id() {
		return acc_id;
	}

	public int getState() {
		return state;
	}

	public int getRole() {
		return role;
	}

	public pj_str_t getRemote_info() {
		return new pj_str_t(remote_info);
	}

	public pj_str_t getLast_status_text() {
		return new pj_str_t(last_status_text);
	}

	public int getMedia_status() {
		return media_status;
	}
}
