/*
 * Sends SET IQs that report the logged-in user's online or offline state over the shared XMPP
 * connection. Both methods return silently when no login info exists or a needed argument is null,
 * build the sender JID from the user id, a fixed suffix, the stored service name and the android
 * resource, and print send errors instead of rethrowing them. Only the online IQ carries a
 * register ID.
 */
package com.mellalix.didi.client.xmpp;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.xmpp.core.manager.ConnectionManager;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;

public class OnlineOrOfflineManager {

	/**
	 * 发送用户登陆online
	 * 
	 * @param value
	 * @param registerID
	 */
	public static void sendOnlineIQ(String value, String registerID) {
		if (ClientApplication.getApplication().getLoginInfo() == null) {
			return;
		}
		if (value == null || registerID == null)
			return;
		// The service name comes from preferences that XmppReceiver fills on connect; before that,
		// the stored default is used.
		String from = ClientApplication.getApplication().getLoginInfo().getUserid() + "_1_dd@"
				+ XmppPropetity.getXmppServiceName(ClientApplication.getApplication()) + "/android";
		OnlineOrOfflineIQ onlineOrOfflineIQ = new OnlineOrOfflineIQ();
		onlineOrOfflineIQ.setFrom(from);
		onlineOrOfflineIQ.setValue(value);
		onlineOrOfflineIQ.setRegisterID(registerID);
		onlineOrOfflineIQ.setType(IQ.Type.SET);
		try {
			ConnectionManager.getConnection().sendPacket(onlineOrOfflineIQ);
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送用户登陆offline
	 * 
	 * @param value
	 */
	public static void sendOfflineIQ(String value) {
		if (ClientApplication.getApplication().getLoginInfo() == null) {
			return;
		}
		if (value == null)
			return;
		String from = ClientApplication.getApplication().getLoginInfo().getUserid() + "_1_dd@"
				+ XmppPropetity.getXmppServiceName(ClientApplication.getApplication()) + "/android";
		OnlineOrOfflineIQ onlineOrOfflineIQ = new OnlineOrOfflineIQ();
		onlineOrOfflineIQ.setFrom(from);
		onlineOrOfflineIQ.setValue(value);
		onlineOrOfflineIQ.setType(IQ.Type.SET);
		try {
			ConnectionManager.getConnection().sendPacket(onlineOrOfflineIQ);
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
