/*
 * A serializable holder for one chat group, filled in only through setters: an action, name,
 * number and description string plus a list of members. Each member is a nested GroupUser with an
 * id and a name, which is Serializable too so members can be serialized along with the group.
 */
package com.mellalix.didi.client.xmpp;

import com.mellalix.xmpp.core.group.XmppGroup;

import java.io.Serializable;
import java.util.List;

/**
 * 群组: what GroupParserHandler reads from a group element.
 */
public class DidiXmppGroup extends XmppGroup {
	private static final long serialVersionUID = 1L;

	private String action;
	private String name;
	private String number;
	private String description;
	/**
	 * The caller's list is stored as given, not copied, so later changes to it show through here.
	 */
	private List<GroupUser> userList;

	public void setAction(String action) {
		this.action = action;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUserList(List<GroupUser> userList) {
		this.userList = userList;
	}

	/** 群成员 */
	public static class GroupUser implements Serializable {
		private static final long serialVersionUID = 1L;

		private String id;
		private String name;

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
