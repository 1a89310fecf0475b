/*
 * Serializable pair of a name string and an id string with getters and setters, and a toString
 * that prints the id before the name; nothing here fills or checks the fields.
 */
package com.mellalix.didi.client.didi;

import java.io.Serializable;

public class GoCarfuikuanBenn implements Serializable {

	private static final long serialVersionUID = 1L;

	private String gocarfuikuanname;
	private String gocarfuikuanid;

	@Override
	public String toString() {
		return "GoCarfuikuanBenn [gocarfuikuanid=" + gocarfuikuanid + ", gocarfuikuanname=" + gocarfuikuanname + "]";
	}

	public String getGocarfuikuanid() {
		return gocarfuikuanid;
	}

	public void setGocarfuikuanid(String gocarfuikuanid) {
		this.gocarfuikuanid = gocarfuikuanid;
	}

	public String getGocarfuikuanname() {
		return gocarfuikuanname;
	}

	public void setGocarfuikuanname(String gocarfuikuanname) {
		this.gocarfuikuanname = gocarfuikuanname;
	}
	
}
