/*
 * Reacts to broadcasts with an int status extra by attaching or detaching the message center's
 * handlers. Status 1 hooks DemandManager to the connection, sets the message handler, registers
 * the demand listener, saves the service name and sends an online IQ; status 0 clears the handler
 * and removes the demand listener; other values or a missing extra are ignored.
 */
package com.mellalix.didi.client.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.xmpp.core.manager.ConnectionManager;
import com.mellalix.xmpp.core.manager.MessageManager;

import org.jivesoftware.smack.XMPPException;

public class XmppReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int status = intent.getIntExtra("status", -1);
		if (status == -1) {
			return;
		}
		switch (status) {
		case 0:

			MessageManager.getInstance(context).setXmppMessageHandler(null);
			DemandManager.getInstance().removeDemandEventListener(MsgCenterManager.getInstance().demandListener);
			
			
			
			break;
		case 1:

			DemandManager.getInstance().init();
			
			MessageManager.getInstance(context).setXmppMessageHandler(MsgCenterManager.getInstance().handler);
			// once only, however many logins and reconnects came before
			DemandManager.getInstance().removeDemandEventListener(MsgCenterManager.getInstance().demandListener);
			DemandManager.getInstance().addDemandEventListener(MsgCenterManager.getInstance().demandListener);

			try {
				// The service name is saved first because sendOnlineIQ builds its sender JID from
				// it.
				XmppPropetity.setXmppServiceName(context,ConnectionManager.getConnection().getServiceName());
				// 更新xmpp服务器online
				OnlineOrOfflineManager.sendOnlineIQ("1",
						XmppPropetity.getXmppRegisterID(context));
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			
			

			break;
		default:
			break;
		}
	}
}
