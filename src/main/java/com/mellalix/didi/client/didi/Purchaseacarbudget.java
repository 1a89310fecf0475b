/*
 * Serializable holder for one id and name pair, with a getter and setter for each field and a
 * toString that prints both values; none of its methods checks or converts the values, so null
 * stays null.
 */
package com.mellalix.didi.client.didi;

import java.io.Serializable;

public class Purchaseacarbudget implements Serializable{
	/**
	 * Fixed at 1; changing it or the field set can stop previously serialized instances from
	 * reading back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 购车预算id
	 */
	private String Purchaseacarbudgetid;
	/**
	 * 购车预算名称
	 */
	private String Purchaseacarbudgetname;
	public String getPurchaseacarbudgetid() {
		return Purchaseacarbudgetid;
	}
	public void setPurchaseacarbudgetid(String purchaseacarbudgetid) {
		Purchaseacarbudgetid = purchaseacarbudgetid;
	}
	public String getPurchaseacarbudgetname() {
		return Purchaseacarbudgetname;
	}
	public void setPurchaseacarbudgetname(String purchaseacarbudgetname) {
		Purchaseacarbudgetname = purchaseacarbudgetname;
	}
	@Override
	public String toString() {
		return "Purchaseacarbudget [Purchaseacarbudgetid="
				+ Purchaseacarbudgetid + ", Purchaseacarbudgetname="
				+ Purchaseacarbudgetname + "]";
	}
	
	
}
