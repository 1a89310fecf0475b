package com.mellalix.xmpp.core;

import org.jivesoftware.smack.packet.Message;

/**
 * Takes the chat messages that MessageManager receives, and the receipt updates of sent ones.
 * Both are called on Smack's listener thread.
 */
public interface XmppMessageHandle {

	/**
	 * @param messageId packet id of the sent message
	 * @param status 1 delivered, -1 failed
	 * @param broadcastStatus true when the receipt listeners are told too
	 */
	public boolean updateReceipt(String messageId, int status, boolean broadcastStatus);

	public void addXmppMessage(Message msg);
}
