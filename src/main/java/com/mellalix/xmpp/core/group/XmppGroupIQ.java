package com.mellalix.xmpp.core.group;

import org.jivesoftware.smack.packet.IQ;

/**
 * Base of the group IQs; each one writes its own child element in getChildElementXML().
 */
public abstract class XmppGroupIQ extends IQ {

	public XmppGroupIQ() {
	}
}
