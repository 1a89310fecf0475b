/*
 * Stand-in for org.pjsip.pjsua.Callback of pjsip's Java binding (see pjsua.java): what the stack
 * tells the app. The app subclasses it and hands it to pjsua.init; each method is called on the
 * thread whose call to pjsua (or to the far side's methods there) changed the state.
 */
package org.pjsip.pjsua;

public class Callback {
	public void on_reg_state(int acc_id) {
	}

	public void on_incoming_call(int acc_id, int call_id) {
	}

	public void on_call_state(int call_id) {
	}

	public void on_call_media_state(int call_id) {
	}
}
