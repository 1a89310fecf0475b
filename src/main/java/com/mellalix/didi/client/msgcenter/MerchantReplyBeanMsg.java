package com.mellalix.didi.client.msgcenter;

/**
 * A merchant's change of state for a demand: rid is the demand, status 2 confirmed, 4 verified.
 */
public class MerchantReplyBeanMsg extends Msg {

	private String mid;
	private String rid;
	private int status;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
