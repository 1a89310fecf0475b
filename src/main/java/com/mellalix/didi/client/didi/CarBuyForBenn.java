/*
 * Serializable bean pairing an id string with a name string. It has only the implicit no-argument
 * constructor, so values are set through the setters, and toString prints both fields.
 */
package com.mellalix.didi.client.didi;

import java.io.Serializable;

public class CarBuyForBenn implements Serializable {
	private static final long serialVersionUID = 1L;

	private String carbuyforid;
	private String carbuyforname;

	public String getCarbuyforid() {
		return carbuyforid;
	}
	public void setCarbuyforid(String carbuyforid) {
		this.carbuyforid = carbuyforid;
	}
	public String getCarbuyforname() {
		return carbuyforname;
	}
	public void setCarbuyforname(String carbuyforname) {
		this.carbuyforname = carbuyforname;
	}
	@Override
	public String toString() {
		return "CarBuyForBenn [carbuyforid=" + carbuyforid + ", carbuyforname="
				+ carbuyforname + "]";
	}

}
