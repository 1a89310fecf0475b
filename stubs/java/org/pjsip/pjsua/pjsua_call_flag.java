/*
 * Stand-in for org.pjsip.pjsua.pjsua_call_flag of pjsip's Java binding (see pjsua.java).
 */
package org.pjsip.pjsua;

public enum pjsua_call_flag {
	PJSUA_CALL_UNHOLD(1);

	private final int value;

	pjsua_call_flag(int value) {
		this.value = value;
	}

	public int swigValue() {
		return value;
	}
}
