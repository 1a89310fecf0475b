/*
 * Sends the same typed text to every merchant in the list passed by intent, over the XMPP
 * connection, and closes when done. The send button checks the text, login and network, then shows
 * a loading dialog. A background thread then calls sendTextMessage for each merchant in turn,
 * reports progress through sendHandler and finishes on the UI thread. sendTextMessage stores a
 * local copy of each message in MsgCenterManager before sending it. A send error dismisses the
 * dialog, shows a notice and starts a new XMPP login.
 */
package com.mellalix.didi.client.didi;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.Ejectwindow;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg;
import com.mellalix.didi.client.msgcenter.XmppMsg;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.view.DialogLoading;
import com.mellalix.didi.client.xmpp.SubMessage;
import com.mellalix.didi.client.xmpp.XmppPropetity;
import com.mellalix.xmpp.core.XmppLogin;
import com.mellalix.xmpp.core.helper.XmppNetworkHelper;
import com.mellalix.xmpp.core.manager.ConnectionManager;
import com.mellalix.xmpp.core.manager.LoginManager;

import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;

public class DidiMsgGroupSend extends BaseActivity {
	private ArrayList<RequestmentBeanMsg.Merchant> mMultiDataList;
	private EditText editText;
	/**
	 * Read once when the activity is built. sendTextMessage may replace an empty nickname here,
	 * and the replacement then stays for later sends.
	 */
	private String fromname = ClientApplication.getApplication()
			.getLoginInfo().nickname;
	private String fromlogo = ClientApplication.getApplication()
			.getLoginInfo().getPhoto();
	/**
	 * Attached as the request id to every stored and outgoing message; initEvent sets it from the
	 * intent's "demandid" extra.
	 */
	private String demandId = "";

	@Override
	public boolean debug() {
		return false;
	}

	Dialog dialog;

	@Override
	public void initView() {
		// Without the merchant list, the screen closes before any layout is set.
		if (getIntent().getParcelableArrayListExtra("list") == null) {
			finish();
			return;
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.consultation);

		editText = (EditText) findViewById(R.id.didiconsultation_text);

		CommonTitleBar.addRightTextToTitleBar(this, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, "群发", "发送", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty text or a single space is rejected; longer blank text passes.
				if ("".equals(editText.getText().toString()) || " ".equals(editText.getText().toString())) {
					Toast.makeText(getApplicationContext(), "发送内容不能为空！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!LoginManager.getInstance().isIslogin() || !XmppNetworkHelper.isConnectingToInternet(getApplicationContext())) {
					Ejectwindow.toservice(DidiMsgGroupSend.this, findViewById(R.id.include1),
								"网络异常!");
					return;
				}
				dialog = new DialogLoading(DidiMsgGroupSend.this, "发送中...");
				dialog.show();
				
				// Sending runs on a new thread, so dialog and screen changes go back to the UI
				// through sendHandler and runOnUiThread.
				new Thread(){
					@Override
					public void run() {
						// A failure for one merchant stops the loop. The error notice is shown
						// and the screen stays open.
						for (int i = 0; i < mMultiDataList.size(); i++) {
							try {
								String mid = mMultiDataList.get(i).getMid();
								String logo = mMultiDataList.get(i).getPhoto();
								String nickname = mMultiDataList.get(i).getBusinessName();
								sendTextMessage(mid, logo, nickname);

								Message msg = sendHandler.obtainMessage();
								msg.what=1;
								// arg1 is the number of merchants done so far, so after the third
								// send the dialog title reads 已发送3家.
								msg.arg1=i+1;
								sendHandler.sendMessage(msg);

							} catch (XMPPException e) {
								e.printStackTrace();
								exceptionHandle();
								return;
							} catch (IllegalStateException e) {
								e.printStackTrace();
								exceptionHandle();
								return;
							}
						}

						// Reached only when every merchant was sent without an exception.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}
								Ejectwindow.toservice(DidiMsgGroupSend.this, findViewById(R.id.include1),
										"消息已发送啦!");
								finish();
							}
						});
					}
				}.start();
			}
		});
	}

//消息发送成功handler
	Handler sendHandler=new Handler(){
		// Created along with the activity on the main thread, so progress messages from the
		// sending thread are applied there.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				int count=msg.arg1;
				if(dialog!=null){
					dialog.setTitle("已发送"+count+"家");
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {
		mMultiDataList = getIntent().getParcelableArrayListExtra("list");
		demandId = getIntent().getStringExtra("demandid");
	}

	/**
	 * Called from the sending thread: the UI work is posted, while the login below runs on that
	 * thread.
	 */
	private void exceptionHandle() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				Ejectwindow.toservice(DidiMsgGroupSend.this, findViewById(R.id.include1),
						"消息发送异常!");

			}
		});
		// 重新登录
		String userid=ClientApplication.getApplication().getLoginInfo().getUserid();
		// The login id is the user id plus "_1_dd", parallel to the "_2_dd" suffix that
		// sendTextMessage uses for merchant addresses.
		userid+="_1_dd";
		XmppLogin.login(getApplicationContext(), userid, "android", "android");
	}

	/**
	 * 发送文字消息
	 */
	private void sendTextMessage(String mid, String userlogo, String businessName)
			throws XMPPException, IllegalStateException {
		// The merchant address is the mid plus "_2_dd", then "@" and the XMPP service name, so mid
		// 42 gives 42_2_dd@ followed by that name.
		String touser = mid + "_2_dd" + "@"
				+ XmppPropetity.getXmppServiceName(getApplicationContext());
		Chat newChat = ConnectionManager.getConnection().getChatManager()
				.getThreadChat(touser);
		// An existing chat for this address is reused. Only when none is found is a new one
		// created, with no listener.
		if (newChat == null) {
			newChat = ConnectionManager.getConnection().getChatManager()
					.createChat(touser, null);
		}
		// 发送文本框的文字
		String content = editText.getText().toString();// 焦点框里的内容
		// 获取系统当前时间
		String time = TimeHelper.getStringTime(LoginManager.getInstance().getTimedifference());

		SubMessage msg = new SubMessage(); // 新建消息
		XmppMsg newMessage = new XmppMsg();// 新建消息对象
		newMessage.setContentType(2);
		newMessage.setMsgid(msg.getPacketID());// 消息id
		newMessage.setUserlogo(userlogo);
		// split("/")[0] strips the resource part of a full JID, keeping user@domain.
		newMessage.setFromSubJid(LoginManager.getInstance().getImuser().split("/")[0]);
		newMessage.setMid(mid);
		newMessage.setToSubJid(newChat.getParticipant().split("/")[0]);
		newMessage.setContent(content);// 消息内容
		newMessage.setMsgtime(time);
		newMessage.setRid(demandId);// 触发即聊详情的需求id
		newMessage.setReadstate(1);//设置消息为未读状态
		newMessage.setFromname(businessName);
		// The local copy is saved before escaping and before sending, so it keeps the raw text and
		// stays stored even if sendMessage throws.
		MsgCenterManager.getInstance().addMsgCenter(newMessage);// 持久化

		msg.setTime(time);
		// 处理特殊字符
		if (content.contains("&")) {
			// Only "&" is escaped; other characters reach setBody unchanged.
			content = content.replace("&", "&amp;");
		}
		msg.setBody(content);

		SubMessage.BodyType bodytype = new SubMessage.BodyType();
		bodytype.contenttype = "text";
		bodytype.demandid = demandId;
		msg.setBodyType(bodytype);
		SubMessage.InfoNode infoNode = new SubMessage.InfoNode();
		if (fromname == null || "null".equals(fromname) || "".equals(fromname)) {
			String uName=ClientApplication.getApplication().getLoginInfo().getUsername();
			// A username of at least 11 characters is masked as its first 3 characters, "****",
			// then characters 7 to 10, so 13812345678 becomes 138****5678. Shorter names get a
			// fixed placeholder.
			if (uName.length() >= 11) {
				fromname=uName.substring(0, 3) + "****" + uName.substring(7, 11);
			}else{
				fromname="未知用户";
			}
		}
		infoNode.imageInfo = fromlogo;
		infoNode.nickInfo = fromname;
		msg.setInfoNode(infoNode);
		msg.setFromname(fromname);

		newChat.sendMessage(msg);
	}
}
