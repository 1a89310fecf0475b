/*
 * Runs the app's main tabbed screen. It supplies three tabs, whose intents open DiDi, MsgCenter
 * and FoundCenter, to TabHostActivity, which builds them inside super.onCreate from the list
 * filled in prepare. On creation it logs any stored user into chat, may defer the location start
 * and a background version check, and subscribes to message-center changes. Message events and
 * server replies go through MsgHandler, which refreshes the red-dot badges, repeats the chat login
 * or shows an upgrade dialog. The top-right more button opens a popup for logged-in users and
 * sends others to Login, and results from those child screens refresh the popup.
 */
package com.mellalix.didi.client;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.mellalix.didi.client.base.AppManager;
import com.mellalix.didi.client.common.Ejectwindow;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.didi.DiDi;
import com.mellalix.didi.client.found.FoundCenter;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.login.Login;
import com.mellalix.didi.client.login.LoginUserInfoBean;
import com.mellalix.didi.client.msgcenter.MerchantReplyBeanMsg;
import com.mellalix.didi.client.msgcenter.Msg;
import com.mellalix.didi.client.msgcenter.MsgCenter;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.MsgCenterManager.OnMessageChangedListener;
import com.mellalix.didi.client.msgcenter.MsgCenterManager.OnMessageChangedListener.MessageEvent;
import com.mellalix.didi.client.personal.PersonalInfoUpdate;
import com.mellalix.didi.client.personal.PersonalRequestImpl;
import com.mellalix.didi.client.personal.PersonalSettingCenter;
import com.mellalix.didi.client.service.NewVersionService;
import com.mellalix.didi.client.view.APopupWindow;
import com.mellalix.didi.client.view.DialogForTwoButtonView;
import com.mellalix.didi.client.view.PopupWindowMyMore;
import com.mellalix.didi.client.view.TipsToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TabHome extends TabHostActivity implements
		OnMessageChangedListener {
	/**
	 * Holds the application context from onCreate rather than this activity; it is used for
	 * intents, toasts and chat login, and cleared in onDestroy.
	 */
	private Context mContext;
	/**
	 * Created in onCreate and nulled in onDestroy; every place that posts to it checks for null
	 * first, so callbacks arriving after destruction are dropped.
	 */
	private MsgHandler mMsgHandler = null;
	/**
	 * Tab definitions in display order; the list position is the tab index, so 1 is messages and 2
	 * is discover, which matches the base class picking its badge views by position.
	 */
	private List<TabItem> mItems;
	/**
	 * These are what codes for MsgHandler; 0 is also the default what of obtainMessage(), and the
	 * upgrade reply relies on that to reach its case.
	 */
	private final static int CHECK_UPGRADE_VERSION = 0;
	private final static int DELAY_LOGIN_XMPP = 23;

	/**
	 * True from onResume until onPause; merchant-reply popups are shown only while it is true.
	 */
	private boolean isShowCurActivity;
	/**
	 * Created lazily, either by the more button or by onActivityResult, whichever needs it first.
	 */
	private PopupWindowMyMore morePop;

	/**
	 * Extra read by onNewIntent to choose the tab.
	 */
	public static final String JUMP_INDEX = "jump_index";
	private int index = 0;
	public static final String USER_INFO_UPDATE_STR = "user_info_update";

	public static final int UNKNOW = 0;
	public static final int MALE = 1;// 男性
	public static final int FEMALE = 2;// 女性

	/**
	 * Request codes passed to startActivityForResult and dispatched in onActivityResult.
	 */
	public static final int USER_INFO_UPDATE = 3;// 修改用户信息
	public static final int SETTING_LOGOUT = 4;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing extra yields 0, so an intent without it lands on the first tab.
		index = intent.getIntExtra(JUMP_INDEX, 0);
		setCurrentTab(index);
	}

	@Override
	protected void prepare() {
		// prepare runs inside super.onCreate just before the base class builds the tabs, so mItems
		// must be complete when this returns, because the count, id, intent and text hooks all
		// read it.
		TabItem didi = new TabItem("嘀嘀", R.drawable.selector_index_tab1,
				R.drawable.selector_tab_item_bg, new Intent(
						getApplicationContext(), DiDi.class));
		TabItem msg = new TabItem("消息", R.drawable.selector_index_tab2,
				R.drawable.selector_tab_item_bg, new Intent(
						getApplicationContext(), MsgCenter.class));
		TabItem search = new TabItem("发现", R.drawable.selector_index_tab3,
				R.drawable.selector_tab_item_bg, new Intent(
						getApplicationContext(), FoundCenter.class));

		mItems = new ArrayList<TabItem>();
		mItems.add(didi);
		mItems.add(msg);
		mItems.add(search);

		if (Build.VERSION.SDK_INT > 11) {
			getTabWidget().setDividerDrawable(R.drawable.index_tab_normal);
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		//check permission
		checkCallingPermission("android.permission.CAMERA");
		checkCallingOrSelfPermission("android.permission.CAMERA");
		mContext = ClientApplication.getApplication();
		
		// By now super.onCreate has added every tab, so index 0 is valid.
		setCurrentTab(0);
		mMsgHandler = new MsgHandler();
		findViewsById();
		setListener();

		Login();

		// 延迟启动百度定位
		if (ClientApplication.getApplication().mLocationClient != null
				&& !ClientApplication.getApplication().mLocationClient
						.isStarted()) {
			// Location start is deferred by 1000 ms through the application's handler, and only
			// when a client exists and has not started yet.
			ClientApplication
					.getApplication()
					.delayToLocateHandler
					.sendEmptyMessageDelayed(0, 1000);
		}

		// 版本更新
		if ((ClientApplication.getApplication().getFormatTimeInt() - ClientApplication
				.getApplication().getUpdateFormatTimeInt()) > 100) {
			// Runs only when the current formatted time is more than 100 above the stored update
			// time. The worker waits 1000 ms, records the update time, then sends the request,
			// whose reply arrives through MsgHandler.
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
					ClientApplication.getApplication()
							.setUpdateFormatTimeInt();
					aboutOperation(CHECK_UPGRADE_VERSION);

				}
			}.start();
		}

		// Undone in onDestroy, so events stop once the screen is gone.
		MsgCenterManager.getInstance().addOnMessageChangedListener(this);

		ClientApplication.getApplication().parseJSONData();
	}

	private void setListener() {
		ivMainMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Logged-out users get a toast and the Login screen under USER_INFO_UPDATE, so a
				// successful login also refreshes the popup in onActivityResult.
				if (ClientApplication.getApplication().getLoginInfo() != null) { // 已经登录
					if (morePop == null) {
						morePop = new PopupWindowMyMore(TabHome.this,
								ivMainMore, personalCenterOnClickListener,
								logoutOnClickListener);
					}
					morePop.show();
				} else {

					showToast("请先登录!", TipsToast.DialogType.LOAD_FAILURE);
					Intent it = new Intent(mContext, Login.class);
					startActivityForResult(it, USER_INFO_UPDATE);
				}
			}
		});
	}

	APopupWindow.onClickItemListener personalCenterOnClickListener = new APopupWindow.onClickItemListener() {
		@Override
		public void clickItem(View v) {
			Intent it = new Intent(mContext, PersonalInfoUpdate.class);
			startActivityForResult(it, USER_INFO_UPDATE);
		}
	};
	APopupWindow.onClickItemListener logoutOnClickListener = new APopupWindow.onClickItemListener() {
		@Override
		public void clickItem(View v) {
			Intent it = new Intent(mContext, PersonalSettingCenter.class);
			startActivityForResult(it, SETTING_LOGOUT);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; cancelled results leave the popup as it is.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case USER_INFO_UPDATE:
				// For RESULT_OK this needs a non-null data intent.
				LoginUserInfoBean bean = (LoginUserInfoBean) data
						.getSerializableExtra(TabHome.USER_INFO_UPDATE_STR);
				if (morePop == null) {
					morePop = new PopupWindowMyMore(TabHome.this, ivMainMore,
							personalCenterOnClickListener, logoutOnClickListener);
				}
				morePop.showUserInfo();
				break;
			// This code is only started from the popup's own item listener, but the activity may
			// have been recreated since, so the popup is created here if missing.
			case SETTING_LOGOUT:
				if (morePop == null) {
					morePop = new PopupWindowMyMore(TabHome.this, ivMainMore,
							personalCenterOnClickListener, logoutOnClickListener);
				}
				morePop.showUserInfo();
				break;
			}
	}

	private void findViewsById() {
	}

	@Override
	protected void setTabItemTextView(TextView tv, int index) {
		// Each label takes its title, background and top icon from the item at the same index.
		tv.setPadding(0, 15, 0, 5);
		tv.setText(mItems.get(index).getTitle());
		tv.setBackgroundResource(mItems.get(index).getBg());
		tv.setCompoundDrawablesWithIntrinsicBounds(0, mItems.get(index)
				.getIcon(), 0, 0);
	}

	@Override
	protected String getTabItemId(int position) {
		// The title also serves as the TabHost tag for this tab.
		return mItems.get(position).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

	@Override
	protected View getTop() {
		return null;
	}

	private void showToast(String str, TipsToast.DialogType type) {
		TipsToast.showToast(mContext, str, 0, type);
	}

	@Override
	public void onBackPressed() {
		// ShareSDK is stopped before the default back handling finishes the activity.
		ShareSDK.stopSDK(this);

		super.onBackPressed();
	}

	/**
	 * 验证用户是否登陆
	 */
	private void Login() {
		LoginUserInfoBean bean = ClientApplication.getApplication()
				.getLoginInfo();
		// 登陆聊天工具
		if (bean != null) {
			String userid = bean.getUserid();
			// With no stored login nothing is done; chat login is retried on each resume.
			AppManager.AppLogin(TabHome.this, userid);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShowCurActivity = false;
	}

	// 显示"更多"小红点
	private void showMoreNotice() {
		// The login check binds only to type 100; a red point for 111, 102 or 104 shows the dot
		// even when logged out. For example, logged out with type 104 pending gives VISIBLE.
		if ((ClientApplication.getApplication().getLoginInfo() != null && MsgCenterManager
				.getInstance().isSystemMsgShowRedPointBySystemType(
						100, null))
				|| MsgCenterManager.getInstance()
						.isSystemMsgShowRedPointBySystemType(
								111, null)
				|| MsgCenterManager.getInstance()
						.isSystemMsgShowRedPointBySystemType(
								102, null)
				|| MsgCenterManager.getInstance()
						.isSystemMsgShowRedPointBySystemType(
								104, null)) {
			ivMainMoreNotice.setVisibility(View.VISIBLE);
		} else {
			ivMainMoreNotice.setVisibility(View.GONE);
		}

		// The messages badge needs both a login and an unread count above zero.
		if ((ClientApplication.getApplication().getLoginInfo() != null && Integer
				.valueOf(MsgCenterManager.getInstance()
						.getAllMsgCenterUnreadCount()) > 0)) {
			tvMsgCenter.setVisibility(View.VISIBLE);
		} else {
			tvMsgCenter.setVisibility(View.GONE);
		}

		// Same grouping as above: only type 105 requires a login, while 106 or 107 alone show the
		// discover badge.
		if ((ClientApplication.getApplication().getLoginInfo() != null && MsgCenterManager
				.getInstance().isSystemMsgShowRedPointBySystemType(
						105, null))
				|| MsgCenterManager.getInstance()
						.isSystemMsgShowRedPointBySystemType(
								106, null)
				|| MsgCenterManager.getInstance()
						.isSystemMsgShowRedPointBySystemType(
								107, null)) {
			tvFound.setVisibility(View.VISIBLE);
		} else {
			tvFound.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// The base onDestroy runs first and clears the shared views, so queued messages are
		// removed below to keep a pending badge refresh from running against them.
		super.onDestroy();
		MsgCenterManager.getInstance().removeOnMessageChangedListener(this);
		mMsgHandler.removeCallbacksAndMessages(null);
		mMsgHandler = null;
		AppManager.getAppManager().finishAllActivity();
		AppManager.AppExitNoActivity(getApplicationContext());

		AsyncImageLoader.getInstance(ClientApplication.getApplication())
				.release();
		// The shared loader is released and then shut down.
		AsyncImageLoader.getInstance(ClientApplication.getApplication())
				.shutdown();

		mItems.clear();
		mItems = null;
		mContext = null;
		morePop = null;
		personalCenterOnClickListener = null;
		logoutOnClickListener = null;
		System.gc();
	}

	@Override
	protected void onResume() {

		// 登陆chat本地连接
		if (ClientApplication.getApplication().getLoginInfo() != null
				&& mMsgHandler != null) {
			// While logged in, each resume schedules a chat login 1000 ms later; the handler
			// checks the login again at delivery.
			Message msg = mMsgHandler.obtainMessage();
			msg.what = DELAY_LOGIN_XMPP;
			mMsgHandler.sendMessageDelayed(msg, 1000);
		}
		isShowCurActivity = true;
		showMoreNotice();
		super.onResume();
	}

	@Override
	public void onMessageChanged(Msg message, MessageEvent messageEvent) {
		if (messageEvent
				.equals(OnMessageChangedListener.MessageEvent.RECEIVE_MSG)
				|| messageEvent
						.equals(OnMessageChangedListener.MessageEvent.REMOVE_MSG)) {
			if (mMsgHandler != null) {
				// A receive or remove event posts what 1, which reruns showMoreNotice through the
				// handler 300 ms later.
				mMsgHandler.sendEmptyMessageDelayed(1, 300);
			}
		} else if (message instanceof MerchantReplyBeanMsg
				&& messageEvent
						.equals(OnMessageChangedListener.MessageEvent.UPDATE_MSG)
				&& isShowCurActivity) {
			final MerchantReplyBeanMsg mMerchantReplyBeanMsg = (MerchantReplyBeanMsg) message;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String content = "一家商户确认了单子";
					// Status 2 or 3 gives the grabbed text; any other value, for example 1 or 4,
					// keeps the confirmed text.
					if (mMerchantReplyBeanMsg.getStatus() > 1
							&& mMerchantReplyBeanMsg.getStatus() < 4) {
						content = "一家商户抢到了单子";
					}
					Ejectwindow.toservice(TabHome.this, tab_top, content);
				}
			});
		}
	}

	/**
	 * The positive button starts NewVersionService with the download url as the "url" extra; the
	 * negative button only closes.
	 */
	private void DialogForNewVersion(final String url, String intro) {
		new DialogForTwoButtonView(TabHome.this, getString(R.string.version_update), intro,
				getString(R.string.upgrade_now), new APopupWindow.onClickItemListener() {
					@Override
					public void clickItem(View v) {
						showToast(getString(R.string.download_now), TipsToast.DialogType.LOAD_SUCCESS);
						Intent intent = new Intent(mContext, NewVersionService.class);
						intent.putExtra("url", url);
						startService(intent);
					}
				}, getString(R.string.the_next), new APopupWindow.onClickItemListener() {
					@Override
					public void clickItem(View v) {
					}
				});
	}

	/**
	 * 发送请求，与服务器检查是否更新
	 */
	private void aboutOperation(final int type) {
		// The reply is wrapped in a message whose what stays 0 from obtainMessage, so it reaches
		// the CHECK_UPGRADE_VERSION case; arg1 carries the type, but the handler switches on what.
		IInfoReceive infoReceive = new IInfoReceive() {
			@Override
			public void onMsgReceiver(IInfoReceive.ResponseObj receiveInfo) {
				if (mMsgHandler != null) {
					Message msg = mMsgHandler.obtainMessage();
					msg.arg1 = type;
					msg.obj = receiveInfo;
					mMsgHandler.sendMessage(msg);
				}
			}
		};
		PersonalRequestImpl request = new PersonalRequestImpl(infoReceive);
		request.upgradeVersion(ClientApplication.getApplication()
				.getVersionName());
	}

	private class MsgHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CHECK_UPGRADE_VERSION:
				// A dialog appears only for an OK reply whose "info" string differs from the
				// current version name; any difference counts, not just a higher version. Parse
				// errors are silently ignored.
				if (msg.obj instanceof IInfoReceive.ResponseObj) {
					IInfoReceive.ResponseObj upgradeVerson = (IInfoReceive.ResponseObj) msg.obj;
					try {
						JSONObject result = new JSONObject(
								upgradeVerson.getJsonStr());
						if (upgradeVerson.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
							String newVersionStr = result
									.getString("info");
							String curVersion = ClientApplication
									.getApplication().getVersionName();
							if (!newVersionStr.equals(curVersion)) {
								// The new version string is stored before the dialog is shown.
								ClientApplication.getApplication()
										.setVersionNumber(newVersionStr);
								JSONObject data = result
										.getJSONObject("data");
								String url = data.getString("url");
								String intro = data.getString("intro");
								DialogForNewVersion(url, intro);
							}
						}
					} catch (Exception e) {
					}
				}
				break;

			case DELAY_LOGIN_XMPP:
				// Login is checked again because the user may have logged out during the delay.
				if (ClientApplication.getApplication().getLoginInfo() != null) {
					String str = ClientApplication.getApplication()
							.getLoginInfo().getUserid();
					AppManager.AppLogin(mContext, str);
				}
				break;
			// Sent from onMessageChanged to refresh the badges.
			case 1:
				showMoreNotice();
				break;
			}
		}
	}
}
