package com.normetix.data;

/**
 * A call to place: the pjsua account, the full callee URI and the DTMF digits to send once it
 * connects (null for none).
 */
public class ToCall {
	private int pjsipAccountId;
	private String callee;
	private String dtmf;

	public ToCall(int pjsipAccountId, String callee, String dtmf) {
		this.pjsipAccountId = pjsipAccountId;
		this.callee = callee;
		this.dtmf = dtmf;
	}

	public int getPjsipAccountId() {
		return pjsipAccountId;
	}

	public String getCallee() {
		return callee;
	}

	public String getDtmf() {
		return dtmf;
	}
}
