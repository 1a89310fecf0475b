package com.mellalix.didi.client.didi;

import java.io.Serializable;

/**
 * A third-level service entry (sid and name), the elements of DidiSecondServiceInfoBean's sub
 * list. Serializable, because DidiCarAgent reads a list of them from the "thirdlist" extra.
 */
public class DidiThirdServiceInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sid;
	private String name;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
