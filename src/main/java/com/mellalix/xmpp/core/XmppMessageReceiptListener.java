package com.mellalix.xmpp.core;

/**
 * Told when the peer confirms the delivery of a sent message; may be called off the UI thread.
 */
public interface XmppMessageReceiptListener {

	public void onreceiptReceived(String messageId);
}
