/*
 * Receives JPush broadcasts and branches on the intent action. A registration event stores the
 * device ID. A received notification is parsed from its JSON extras, hidden when the app is in the
 * foreground or the type is a splash, and for a logged-in user turned into a SystemBeanMsg in the
 * message center. An opened notification is reported to JPush and mapped by its type code to the
 * screen that is started, carrying the order id where needed. The received branch shares parsed
 * values through instance fields between its two parsing passes.
 */
package com.mellalix.didi.client.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.base.AppManager;
import com.mellalix.didi.client.found.FoundFreeActions;
import com.mellalix.didi.client.login.LoginUserInfoBean;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.MsgSystems;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;
import com.mellalix.didi.client.personal.PersonalInfoUpdate;
import com.mellalix.didi.client.personal.PersonalServiceDetail;
import com.mellalix.didi.client.personal.PersonalSettingAbout;
import com.mellalix.didi.client.util.FlashPictureClass;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.xmpp.XmppPropetity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>注释：自定义JPush接收器，处理注册ID、通知的接收和打开
 */
public class MyReceiver extends BroadcastReceiver {

	// 消息类型
	public static final int VERSION_UPDATE = 100;// 新版本更新
	public static final int BREAK_PROMISES = 101;// 您有一笔租赁预约被爽约
	public static final int REQUEST_FOR_FINISH = 102;// 您的商家请求结束服务
	public static final int CONFIRM_SERVICE = 103;// 租赁服务已经确认，可以提前付款
	public static final int MERCHANT_REPLY = 104;// 商家回复您的租赁请求
	public static final int FOUND_FREEACTION_PRIZE = 105;// 免费送已开奖(限个人)
	public static final int FOUND_FREEACTION_REPLY = 106;// 免费送收到消息(限个人)
	public static final int FOUND_FREEACTION_START_NOTICE = 107;// 免费送开始提醒(群体)
	public static final int FOUND_FREEACTION_STARTED = 108;// 免费送已开始(群体)
	public static final int SYSTEM_DIY = 109;// 自定义推送
	public static final int ZERO_KM_ZONE = 110;// 0公里计划
	public static final int SERVICE_PROGRESS = 111;// 您的租赁服务正在进行（限个人）

	/**
	 * Codes 119 and 118 lie outside the 100 to 111 run, and the received branch also checks a
	 * literal 205.
	 */
	public static final int CONFIRM_EXPRESS_NUMBER = 119;// 您的共享信息车请提供快递单号
	public static final int SYSBUSINESSSPLASH = 118;// 闪屏

	private int notifactionId;// notifaction id
	/**
	 * Starts at -1 so that a payload without a readable type matches none of the codes below.
	 */
	private int systemType = -1;
	private String time = null;
	private String pic = null;
	private String id = null;


	@Override
	public void onReceive(Context context, Intent intent) {


		Bundle bundle = intent.getExtras();
		// Saves the JPush registration ID through XmppPropetity, where other code can read it.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			XmppPropetity.setXmppRegisterID(context,
					JPushInterface.getRegistrationID(context));// 返回注册ID
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {// 通知的广播

			// Kept so the notification JPush has already posted can be cancelled by this same id
			// below.
			notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String extraStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String flashSplashUrl = "";
			// getInt runs before getString, so a payload with a type but no "id" still sets
			// systemType while the splash URL is left empty.
			try {
				JSONObject obj = new JSONObject(extraStr);
				systemType = obj.getInt("type");// 消息类型
				flashSplashUrl = obj.getString("id");// 闪屏图片url

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 应用在前台显示，或推送的是闪屏类消息时，不在通知栏显示
			if (AppManager.getAppManager().getCurrentStackSize() > 0 || systemType==SYSBUSINESSSPLASH ||systemType==205 ) {
				NotificationManager mgr=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mgr.cancel(notifactionId);
			}
			String aler = bundle.getString(JPushInterface.EXTRA_ALERT);

			// The splash URL parsed above is passed to FlashPictureClass; the created object is
			// not kept.
			if (systemType == SYSBUSINESSSPLASH ) {
				// 参数为消息中携带的图片路径
				new FlashPictureClass(
						flashSplashUrl);
			}
			// Without a logged-in user id, nothing is added to the message center and the breach
			// count is not changed.
			if (ClientApplication.getApplication().getLoginInfo() != null&&ClientApplication.getApplication()
					.getLoginInfo().getUserid() != null) {

				String jsonStr = bundle.getString(JPushInterface.EXTRA_EXTRA);

				// Second pass over the same extras; keys are read in order type, id, time, pic, so
				// a missing "time" leaves id set while time and pic keep their earlier field
				// values.
				try {
					JSONObject obj = new JSONObject(jsonStr);
					systemType = obj.getInt("type");// 消息类型
					id = obj.getString("id");// 消息对应的id
					time = obj.getString("time");// 消息发送的时间
					pic = obj.getString("pic");// 消息携带的图片
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// These types point at a specific record, so without a usable id (null, empty or
				// the text "null") the message is dropped entirely.
				if ((systemType == REQUEST_FOR_FINISH
						|| systemType == MERCHANT_REPLY
						|| systemType == FOUND_FREEACTION_PRIZE
						|| systemType == FOUND_FREEACTION_REPLY
						|| systemType == FOUND_FREEACTION_START_NOTICE || systemType == SERVICE_PROGRESS)
						&& (id == null || id.equals("") || id.equals("null"))) {
					return;
				}
				SystemBeanMsg mSystemBeanMsg = new SystemBeanMsg();

				// When the payload has no time, the current time from TimeHelper is stored
				// instead.
				mSystemBeanMsg.setMsgtime(null == time ? TimeHelper
						.getStringTime() : time);
				mSystemBeanMsg.setTitle("系统消息");
				mSystemBeanMsg.setContent(aler);

				if (null != pic && !pic.equals("null") && !pic.equals("")) {
					mSystemBeanMsg.setPic(pic);
				}

				if (systemType == BREAK_PROMISES) {
					// 接受到推送消息后自增爽约次数
					LoginUserInfoBean mLoginInfo = ClientApplication
							.getApplication().getLoginInfo();
					// Increments the stored breach count as a string, e.g. "2" becomes "3"; a
					// non-numeric stored value makes Integer.valueOf throw NumberFormatException
					// out of onReceive.
					mLoginInfo.setRenege(String.valueOf(Integer
							.valueOf(mLoginInfo.getRenege()) + 1));
					ClientApplication.getApplication().setLoginInfo(mLoginInfo);
				}

				// A missing id is stored as "-23". For CONFIRM_SERVICE, the existing entry with
				// this id is deleted and the new message gets no id, yet it is still added below.
				if (id == null || id.equals("null") || id.equals("")) {
					mSystemBeanMsg.setId(String.valueOf(-23));
				} else {
					if (systemType == CONFIRM_SERVICE) {// 如果是服务确定类型的话，删除该条消息
						MsgCenterManager.getInstance()
								.deleteMsgCenterById(id, 1, true);
					} else {
						mSystemBeanMsg.setId(this.id);
					}
				}
				// Every pushed message gets type -23; the push's own code goes into systemType.
				mSystemBeanMsg.setType(-23);
				mSystemBeanMsg.setSystemType(systemType);

				// New entries start unread, with red point status 0.
				mSystemBeanMsg.setReadstate(0);

				mSystemBeanMsg.setRedPointStatus(0);
				// Splash pushes were already handled above and are never stored as messages.
				if (mSystemBeanMsg != null && systemType != SYSBUSINESSSPLASH) {
					// 添加到消息中心
					MsgCenterManager.getInstance().addMsgCenter(mSystemBeanMsg);
				}

			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {// 通知结果中的打开
			// Tells JPush this message was opened, keyed by its message id.
			JPushInterface
					.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

			

			String extraStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// This local shadows the field, so the opened branch relies only on this
			// notification's own extras.
			int systemType = -1;
			String orderID = null;
			try {
				JSONObject obj = new JSONObject(extraStr);
				systemType = obj.getInt("type");// 消息类型
				// If "id" is missing, orderID stays null and the detail screen receives a null
				// "service_detail" extra.
				orderID = obj.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent newIntent = new Intent();
			// Types tied to a service order open PersonalServiceDetail with the order id,
			// free-give types open FoundFreeActions, SYSTEM_DIY and ZERO_KM_ZONE open MsgSystems,
			// and splash type 118 falls to default.
			switch (systemType) {
			case VERSION_UPDATE:
				newIntent.setClass(context, PersonalSettingAbout.class);
				break;
			case BREAK_PROMISES:
				newIntent.setClass(context, PersonalInfoUpdate.class);
				break;
			case REQUEST_FOR_FINISH:
				newIntent.putExtra("service_detail", orderID);
				newIntent.setClass(context, PersonalServiceDetail.class);
				break;
			case CONFIRM_SERVICE:
				newIntent.putExtra("service_detail", orderID);
				newIntent.setClass(context, PersonalServiceDetail.class);
				break;
			case MERCHANT_REPLY:
				newIntent.putExtra("service_detail", orderID);
				newIntent.setClass(context, PersonalServiceDetail.class);
				break;
			case FOUND_FREEACTION_PRIZE:
				newIntent.setClass(context, FoundFreeActions.class);
				break;
			case FOUND_FREEACTION_REPLY:
				newIntent.setClass(context, FoundFreeActions.class);
				break;
			case FOUND_FREEACTION_START_NOTICE:
				newIntent.setClass(context, FoundFreeActions.class);
				break;
			case FOUND_FREEACTION_STARTED:
				newIntent.setClass(context, FoundFreeActions.class);
				break;
			case SYSTEM_DIY:
				newIntent.setClass(context, MsgSystems.class);
				break;
			case ZERO_KM_ZONE:
				newIntent.setClass(context, MsgSystems.class);
				break;
			case SERVICE_PROGRESS:
				newIntent.putExtra("service_detail", orderID);
				newIntent.setClass(context, PersonalServiceDetail.class);
				break;
			case CONFIRM_EXPRESS_NUMBER:
				newIntent.putExtra("service_detail", orderID);
				newIntent.setClass(context, PersonalServiceDetail.class);
				break;
			default:
				// 未知类型没有对应的界面，不打开
				return;
			}
			// All original JPush extras are forwarded, so the target screen can also read the raw
			// payload.
			newIntent.putExtras(bundle);
			// NEW_TASK is required because the activity is started from a receiver Context rather
			// than an Activity.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newIntent);
		}
	}
}
