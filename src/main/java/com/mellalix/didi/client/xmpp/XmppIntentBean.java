package com.mellalix.didi.client.xmpp;

import java.io.Serializable;

/**
 * Whom a chat screen talks to, passed as the "bean" extra and read back by AChat with
 * getSerializableExtra. userJid is the full JID, e.g. "105_2_dd@" plus the XMPP service name;
 * demandId is "" when the chat belongs to no demand.
 */
public class XmppIntentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userJid;
	private String userName;
	private String demandId;
	private String userLogo;

	public String getUserJid() {
		return userJid;
	}

	public void setUserJid(String userJid) {
		this.userJid = userJid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDemandId() {
		return demandId;
	}

	public void setDemandId(String demandId) {
		this.demandId = demandId;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}
}
