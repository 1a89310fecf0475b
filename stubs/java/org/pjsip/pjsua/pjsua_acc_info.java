/*
 * Stand-in for org.pjsip.pjsua.pjsua_acc_info of pjsip's Java binding (see pjsua.java): the
 * registrar's last answer (SIP code) and the seconds the registration has left (0 when
 * not registered).
 */
package org.pjsip.pjsua;

public class pjsua_acc_info {
	int status;
	int expires;

	public int getStatus() {
		return status;
	}

	public int getExpires() {
		return expires;
	}
}
