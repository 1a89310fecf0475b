/*
 * A group chat screen on AChat that sets the shared chat layout and a title bar with a title, an
 * image and two empty click handlers; its message, presence, data and event hooks have empty
 * bodies, debug returns false and shouldAccept returns false.
 */
package com.mellalix.didi.client.xmpp;

import android.view.View;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.msgcenter.XmppMsg;

import java.util.List;

import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

public class GroupChat extends AChat {

	@Override
	public void initView() {
		setContentView(R.layout.xmpp_chat_main);
		// Both listeners passed here have empty bodies, so taps on those title bar views do
		// nothing.
		CommonTitleBar.addRightImgToTitleBar(this, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		}, "群聊昵称", R.drawable.ic_launcher, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void onPresenceChanged(String jid, boolean offline) {

	}

	@Override
	protected boolean shouldAccept(FileTransferRequest request) {
		return false;
	}

	@Override
	protected void receiveNewMessage(XmppMsg xmppMsg) {

	}

	@Override
	protected void refreshMessage(List<XmppMsg> list) {

	}

	@Override
	protected void refreshMessage(List<XmppMsg> list, int select) {
	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {

	}
}
