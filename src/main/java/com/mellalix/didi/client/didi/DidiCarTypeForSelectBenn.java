/*
 * Serializable holder for a vehicle type id and name, filled by the type selection screen and sent
 * back to its caller as an Intent extra. Both fields stay null until their setters are called.
 */
package com.mellalix.didi.client.didi;

import java.io.Serializable;

public class DidiCarTypeForSelectBenn   implements Serializable {
	private String didiCarTypeForSelectid;
	private String didiCarTypeForSelectname;

	/**
	 * A fixed id keeps the serialized form from depending on a computed value.
	 */
	private static final long serialVersionUID = 1L;

	public String getDidiCarTypeForSelectid() {
		return didiCarTypeForSelectid;
	}

	public void setDidiCarTypeForSelectid(String didiCarTypeForSelectid) {
		this.didiCarTypeForSelectid = didiCarTypeForSelectid;
	}

	public String getDidiCarTypeForSelectname() {
		return didiCarTypeForSelectname;
	}

	public void setDidiCarTypeForSelectname(String didiCarTypeForSelectname) {
		this.didiCarTypeForSelectname = didiCarTypeForSelectname;
	}

	@Override
	public String toString() {
		return "DidiCarTypeForSelectBenn [didiCarTypeForSelectid="
				+ didiCarTypeForSelectid + ", didiCarTypeForSelectname="
				+ didiCarTypeForSelectname + "]";
	}

	/**
	 * Static access to the same constant; it returns 1L.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
