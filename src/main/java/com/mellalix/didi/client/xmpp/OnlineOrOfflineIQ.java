/*
 * Builds an IQ whose child element is an online element in the jabber:iq:online namespace,
 * carrying a state value and a registration id that the two setters fill in and getChildElementXML
 * writes out.
 */
package com.mellalix.didi.client.xmpp;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 上下线通知: tells the server the user came online ("1", with the push registration id) or
 * went offline ("2"):
 * <online xmlns="jabber:iq:online"><value>1</value><registerID>id</registerID></online>
 */
public class OnlineOrOfflineIQ extends IQ {

	private String value;
	private String registerID;

	public void setValue(String value) {
		this.value = value;
	}

	public void setRegisterID(String registerID) {
		this.registerID = registerID;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<online xmlns=\"jabber:iq:online\">");
		// A null field leaves its element out, so with neither set the result is just the empty
		// online element.
		if (value != null) {
			// Escaping keeps characters such as < or & in the value from breaking the XML.
			buf.append("<value>").append(StringUtils.escapeForXML(value)).append("</value>");
		}
		if (registerID != null) {
			buf.append("<registerID>").append(StringUtils.escapeForXML(registerID)).append("</registerID>");
		}
		buf.append("</online>");
		return buf.toString();
	}
}
