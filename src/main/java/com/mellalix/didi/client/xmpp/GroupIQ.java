/*
 * A group IQ whose getChildElementXML returns an empty string, adding no child XML.
 */
package com.mellalix.didi.client.xmpp;

import com.mellalix.xmpp.core.group.XmppGroupIQ;

public class GroupIQ extends XmppGroupIQ {

	
	public GroupIQ() {
	}
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		return buf.toString();
	}
}
