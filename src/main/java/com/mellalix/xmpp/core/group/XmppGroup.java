package com.mellalix.xmpp.core.group;

import java.io.Serializable;

/**
 * Base of the app's chat groups. Serializable, since a message carries its group through a Parcel
 * with writeSerializable.
 */
public class XmppGroup implements Serializable {
	private static final long serialVersionUID = 1L;
}
