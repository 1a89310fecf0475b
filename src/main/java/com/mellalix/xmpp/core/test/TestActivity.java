/*
 * Android screen that starts the IM service, points the connection manager at a fixed host and
 * port, and wires two buttons to log in with fixed credentials or to cancel using the text field's
 * value. It installs a handler on the shared message manager that logs each incoming message, and
 * stops the service when destroyed.
 */
package com.mellalix.xmpp.core.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mellalix.didi.client.R;
import com.mellalix.xmpp.core.XmppLogin;
import com.mellalix.xmpp.core.XmppMessageHandle;
import com.mellalix.xmpp.core.manager.ConnectionManager;
import com.mellalix.xmpp.core.manager.MessageManager;
import com.mellalix.xmpp.core.service.ImService;

import org.jivesoftware.smack.packet.Message;

public class TestActivity extends Activity {
	Button login;
	Button cancel;
	EditText edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmpp_test);
		login = (Button) findViewById(R.id.main_tab_bg);
		cancel = (Button) findViewById(R.id.orange_need);
		edit = (EditText) findViewById(R.id.black_need);
		Intent i = new Intent();
		i.setClass(this, ImService.class);
		startService(i);

		// These are static fields, so the values outlive this activity instance.
		ConnectionManager.host = "192.168.1.101";
		ConnectionManager.port = 6222;

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				XmppLogin.login(TestActivity.this, "79_1_dd", "android",
						"android");

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The text is read at click time, so an empty field passes an empty string.
				XmppLogin.cancel(getApplicationContext(), edit.getText()
						.toString());

			}
		});
		MessageManager.getInstance(getApplicationContext())
				.setXmppMessageHandler(new XmppMessageHandle() {

					@Override
					public boolean updateReceipt(String messageId, int status,
							boolean broadcastStatus) {
						// Every receipt update returns false, whatever its id or status.
						return false;
					}

					@Override
					public void addXmppMessage(Message msg) {
						// a chat message carries no system node: its body is logged
						Log.d("msg", msg.getSystemNode() != null ? msg.getSystemNode().type + "" : msg.getBody() + "");
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent xmpp = new Intent();
		// Unlike onCreate, the service is addressed here by action and package rather than by
		// class.
		xmpp.setAction("client.im.xmppservice");
		// a service intent must name its package
		xmpp.setPackage(getPackageName());
		stopService(xmpp);
	}
}
