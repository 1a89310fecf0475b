/*
 * Settings screen that finds its views in initView, reads the cache size and registers for
 * message-center updates in initData, and wires the row clicks in initEvent. Rows open
 * sub-screens, clear a cache folder, log in or out, or open a share popup. The popup's six item
 * listeners build ShareSDK parameters, start a share and show a loading dialog, or show a failure
 * toast when the platform check fails. Weibo and QZone results come back through paListener, which
 * posts to SettingHandler so the dialog is dismissed and a toast is shown on the handler's thread.
 * A red dot follows system messages of type 100 from onResume and the message listener.
 */
package com.mellalix.didi.client.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.AppManager;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.login.Login;
import com.mellalix.didi.client.msgcenter.Msg;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.MsgCenterManager.OnMessageChangedListener;
import com.mellalix.didi.client.msgcenter.MsgCenterManager.OnMessageChangedListener.MessageEvent;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;
import com.mellalix.didi.client.util.FileUtils;
import com.mellalix.didi.client.view.APopupWindow.onClickItemListener;
import com.mellalix.didi.client.view.DialogForTwoButtonView;
import com.mellalix.didi.client.view.DialogLoading;
import com.mellalix.didi.client.view.PopupWindowSharePlatform;
import com.mellalix.didi.client.view.TipsToast.DialogType;

import java.io.File;
import java.util.HashMap;

public class PersonalSettingCenter extends BaseActivity implements
		OnMessageChangedListener {

	/**
	 * Result codes carried in Message.arg1 from paListener to SettingHandler. Any other arg1
	 * value, such as the one sent from onPause, only dismisses the dialog.
	 */
	private static final int SHARE_SUCCESS = 0;
	private static final int SHARE_FAIL = 1;
	private static final int SHARE_CANCEL = 2;
	private LinearLayout llPSCTranslucence;
	private RelativeLayout rlPersonalSettingCenter;
	private FrameLayout flAccountSetting;
	private FrameLayout flNoticeSetting;
	private FrameLayout flShareToFriends;
	private FrameLayout flClearCache;
	private FrameLayout flAbout;
	private TextView tvPSCCache;
	private TextView tvPSClogout;
	/**
	 * Set to this activity in initView. The SDK init, dialogs, intents and platform lookups all
	 * use it, so initView must run before initData and before any click handler.
	 */
	private Context mContext;
	/**
	 * Built on the first share tap and reused afterwards, so the popup keeps the listeners it was
	 * given at that first build.
	 */
	private PopupWindowSharePlatform sharePop;
	/**
	 * Created in initData. onPause checks it for null, so a pause before initData skips the
	 * dismiss message.
	 */
	private SettingHandler mSettingHandler;
	private DialogLoading mDialogLoading;
	private ImageView ivPSCVersionUpdateNotice;

	@Override
	public void initData() {
		// ShareSDK has to be initialised before any getPlatform call in the share listeners below.
		ShareSDK.initSDK(mContext, "YOUR_SHARESDK_APP_KEY"); // 在ShareSDK官网注册开发者帐号，获取自己的appid
		mSettingHandler = new SettingHandler();
		// Paired with the removal in onDestroy.
		MsgCenterManager.getInstance().addOnMessageChangedListener(this);
		mDialogLoading = new DialogLoading(mContext, getString(R.string.share_ing));
		// Shows the size of the htCache folder as text. After a clear, the cache dialog replaces
		// this label with the delete result.
		String fileCacheSize = FileUtils.getAutoFileOrFilesSize("htCache/");
		tvPSCCache.setText(fileCacheSize);
	}

	@Override
	protected void onResume() {
		// Rechecks the flag each time the screen comes back. onMessageChanged only ever shows the
		// dot, so this is the only place it is hidden again.
		if (MsgCenterManager.getInstance().isSystemMsgShowRedPointBySystemType(
				100, null)) {
			ivPSCVersionUpdateNotice.setVisibility(View.VISIBLE);
		} else {
			ivPSCVersionUpdateNotice.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mSettingHandler != null) {
			// arg1 -23 matches none of the SHARE_ cases, so the queued message only dismisses a
			// loading dialog still showing when the screen is paused.
			Message msg = mSettingHandler.obtainMessage();
			msg.arg1 = -23;
			mSettingHandler.sendMessage(msg);
		}
		super.onPause();
	}

	@Override
	public void initEvent() {
		flAccountSetting
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PersonalSettingCenter.this.startActivity(new Intent(
								mContext, PersonalSettingAccount.class));
					}
				});
		flNoticeSetting
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PersonalSettingCenter.this.startActivity(new Intent(
								mContext, PersonalSettingNotice.class));
					}
				});

		flShareToFriends
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Lazy creation. Later taps reuse the same popup and only show it again.
						if (sharePop == null) {
							sharePop = new PopupWindowSharePlatform(
									PersonalSettingCenter.this,
									rlPersonalSettingCenter,
									llPSCTranslucence, weChatOnClickListener,
									qqOnClickListener, weiBoOnClickListener,
									qZoneOnClickListener,
									CircleOnClickListener,
									duanXinOnClickListener);
						}
						sharePop.showAtLocation();
					}
				});

		flClearCache
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirmation dialog. Only the first button's handler deletes anything;
						// the second button's handler does nothing.
						new DialogForTwoButtonView(mContext, "清除缓存",
								"根据缓存文件的大小，清除时间从几秒到几分钟不等，请耐心等待。", "清除",
								new onClickItemListener() {

									@Override
									public void clickItem(View v) {
										// Deletes the htCache folder under external storage. The
										// cache label then shows whatever string DeletePackAndFile
										// returns.
										File file = new File(Environment
												.getExternalStorageDirectory()
												+ "/htCache/");
										tvPSCCache
												.setText(FileUtils
														.DeletePackAndFile(file));
									}
								}, "取消", new onClickItemListener() {

									@Override
									public void clickItem(View v) {
										return;
									}
								});

					}
				});

		flAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonalSettingCenter.this.startActivity(new Intent(mContext,
						PersonalSettingAbout.class));
			}
		});

		tvPSClogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no stored login the button opens the login screen. Otherwise it logs out,
				// returns RESULT_OK to the caller, closes this screen and shows a toast.
				if (ClientApplication.getApplication().getLoginInfo() == null) {
					PersonalSettingCenter.this.startActivity(new Intent(
							mContext, Login.class));
				} else {
					AppManager.AppLoginOut(mContext);
					PersonalSettingCenter.this.setResult(RESULT_OK);
					PersonalSettingCenter.this.onBackPressed();
					showToast("完成退出", DialogType.LOAD_SUCCESS);
				}
			}
		});
	}

	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.personal_setting_center);
		// The title bar's back button goes through onBackPressed, which just finishes.
		CommonTitleBar.addLeftBackAndMidTitle(this, new OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonalSettingCenter.this.onBackPressed();
			}
		}, "设置");
		rlPersonalSettingCenter = (RelativeLayout) this
				.findViewById(R.id.rlPersonalSettingCenter);
		flAccountSetting = (FrameLayout) this
				.findViewById(R.id.flAccountSetting);
		flNoticeSetting = (FrameLayout) this
				.findViewById(R.id.flNoticeSetting);
		flShareToFriends = (FrameLayout) this
				.findViewById(R.id.flShareToFriends);
		flClearCache = (FrameLayout) this.findViewById(R.id.flClearCache);
		flAbout = (FrameLayout) this.findViewById(R.id.flAbout);
		tvPSCCache = (TextView) this.findViewById(R.id.tvPSCCache);
		tvPSClogout = (TextView) this.findViewById(R.id.tvPSClogout);
		llPSCTranslucence = (LinearLayout) this
				.findViewById(R.id.llPSCTranslucence);
		ivPSCVersionUpdateNotice = (ImageView) this.findViewById(R.id.ivPSCVersionUpdateNotice);
	}

	@Override
	public boolean debug() {
		return true;
	}

	private void showToast(String content, DialogType type) {
		showTipToast(content, 0, type);
	}

	@Override
	public void onBackPressed() {
		// Finishes directly, so both the logout path and the title-bar back button close this
		// screen the same way.
		finish();
	}

	@Override
	protected void onDestroy() {
		MsgCenterManager.getInstance().removeOnMessageChangedListener(this);
		super.onDestroy();
	}

	@Override
	public void onMessageChanged(Msg message, MessageEvent event) {
		// A new version message (type 100) shows the dot.
		if (message instanceof SystemBeanMsg && event.equals(MessageEvent.RECEIVE_MSG)) {
			SystemBeanMsg mSystemBeanMsg = (SystemBeanMsg)message;
			if(mSystemBeanMsg.getSystemType() == 100)
				ivPSCVersionUpdateNotice.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The share runs only when the WeChat platform reports isValid; otherwise a failure toast is
	 * shown. No action listener is set, so SettingHandler gets no result and the loading dialog is
	 * cleared by the onPause message.
	 */
	onClickItemListener weChatOnClickListener = new onClickItemListener() {
		@Override
		public void clickItem(View v) {
			if (ShareSDK.getPlatform(mContext, Wechat.NAME).isValid()) {
			Wechat.ShareParams sp = new Wechat.ShareParams();
			// SHARE_WEBPAGE makes the share a link card built from the title, text, image and URL.
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle("神马嘀嘀好用么？");
			sp.setText("包车、发快递、拉货搬家，神马嘀嘀，通通帮你搞定。 ");
			sp.setImageUrl("http://www.app-share.example/logo.png");
			sp.setUrl("http://www.app-share.example/Upload/app/client.apk");
			Platform weChat = ShareSDK.getPlatform(mContext, Wechat.NAME);
			weChat.share(sp);
			mDialogLoading.show();
			} else {
				showToast(getString(R.string.share_wechat_install), DialogType.LOAD_FAILURE);
			}
		}
	};

	onClickItemListener qqOnClickListener = new onClickItemListener() {
		@Override
		public void clickItem(View v) {
			// Same isValid gate as WeChat. QQ takes the link through setTitleUrl instead of
			// setUrl, and no share type is set.
			if (ShareSDK.getPlatform(mContext, QQ.NAME).isValid()) {
			// QQ分享
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.setTitle("神马嘀嘀好用么？");
			sp.setTitleUrl("http://www.app-share.example/Upload/app/client.apk");
			sp.setText("包车、发快递、拉货搬家，神马嘀嘀，通通帮你搞定。 ");
			sp.setImageUrl("http://www.app-share.example/logo.png");
			Platform qq = ShareSDK.getPlatform(mContext, QQ.NAME);
			qq.share(sp);
			mDialogLoading.show();
			} else {
				showToast(getString(R.string.share_qq_install), DialogType.LOAD_FAILURE);
			}
		}
	};

	/**
	 * Weibo has no isValid check and attaches paListener, so its outcome comes back as a toast
	 * through SettingHandler.
	 */
	onClickItemListener weiBoOnClickListener = new onClickItemListener() {
		@Override
		public void clickItem(View v) {
			// 微博分享
			Wechat.ShareParams sp = new Wechat.ShareParams();
			// The download address is appended to the body text instead of being set as a separate
			// link.
			sp.setText("包车、发快递、拉货搬家，神马嘀嘀，通通帮你搞定。 "+getString(R.string.down_address)+"http://www.app-share.example/Upload/app/client.apk");
			sp.setImageUrl("http://www.app-share.example/logo.png");
			// Turns the stored coordinate into a float through its string form: 39.9 becomes
			// "39.9", then 39.9f. This requires ClientApplication.getLocationBean() to be
			// non-null.
			sp.setLatitude(Float.valueOf(String
					.valueOf(ClientApplication.getLocationBean().getLatitude())));
			sp.setLongitude(Float.valueOf(String
					.valueOf(ClientApplication.getLocationBean().getLongitude())));
			Platform weibo = ShareSDK.getPlatform(mContext, SinaWeibo.NAME);
			weibo.SSOSetting(true); // 设置true为客户端授权，设置false为Web授权
			weibo.setPlatformActionListener(paListener);
			weibo.share(sp);
			mDialogLoading.show();
		}
	};

	/**
	 * Like Weibo, QZone has no isValid check and attaches paListener. It also sets the app name as
	 * the site, with the download link as the site URL.
	 */
	onClickItemListener qZoneOnClickListener = new onClickItemListener() {
		@Override
		public void clickItem(View v) {
			// QQ空间分享
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.setTitle("神马嘀嘀好用么？");
			sp.setTitleUrl("http://www.app-share.example/Upload/app/client.apk");
			sp.setText("包车、发快递、拉货搬家，神马嘀嘀，通通帮你搞定。 ");
			sp.setImageUrl("http://www.app-share.example/logo.png");
			sp.setSite(getString(R.string.app_name));
			sp.setSiteUrl("http://www.app-share.example/Upload/app/client.apk");
			Platform qzone = ShareSDK.getPlatform(mContext, QZone.NAME);
			qzone.setPlatformActionListener(paListener); // 设置分享事件回调
			qzone.share(sp);
			mDialogLoading.show();
		}
	};

	/**
	 * Same flow as the WeChat listener, but for the Moments platform. It has the same isValid gate
	 * and attaches no result listener.
	 */
	onClickItemListener CircleOnClickListener = new onClickItemListener() {
		@Override
		public void clickItem(View v) {
			if (ShareSDK.getPlatform(mContext, WechatMoments.NAME).isValid()) {
			// 微信朋友圈分享
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle("神马嘀嘀好用么？");
			sp.setText("包车、发快递、拉货搬家，神马嘀嘀，通通帮你搞定。 ");
			sp.setImageUrl("http://www.app-share.example/logo.png");
			sp.setUrl("http://www.app-share.example/Upload/app/client.apk");
			Platform circle = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
			circle.share(sp);
			mDialogLoading.show();
			} else {
				showToast(getString(R.string.share_wechat_install), DialogType.LOAD_FAILURE);
			}
		}
	};

	/**
	 * SMS has no isValid check and attaches no listener. It sets an empty recipient address, and
	 * the text joins the title, body, download address and app name in brackets.
	 */
	onClickItemListener duanXinOnClickListener = new onClickItemListener() {
		@Override
		public void clickItem(View v) {
			// 短信分享
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.setAddress("");
			sp.setText("神马嘀嘀好用么？包车、发快递、拉货搬家，神马嘀嘀，通通帮你搞定。 "+getString(R.string.down_address)+"http://www.app-share.example/Upload/app/client.apk"+" ["+getString(R.string.app_name)+"]");
			Platform duanXin = ShareSDK.getPlatform(mContext, ShortMessage.NAME);
			duanXin.share(sp);
			mDialogLoading.show();
		}
	};

	/**
	 * Created in initData with no looper argument, so it runs on that thread's looper and share
	 * results from paListener become toasts there. Every message first dismisses a showing loading
	 * dialog. For example, a SinaWeibo error posts SHARE_FAIL with obj "SinaWeibo", and the toast
	 * reads that name followed by the share_fail string.
	 */
	private class SettingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (mDialogLoading != null && mDialogLoading.isShowing())
				mDialogLoading.dismiss();
			String showMsg = "";
			switch (msg.arg1) {
			case SHARE_SUCCESS:
				showMsg = msg.obj + getString(R.string.share_success);
				showToast(showMsg, DialogType.LOAD_SUCCESS);
				break;
			case SHARE_FAIL:
				showMsg = msg.obj + getString(R.string.share_fail);
				showToast(showMsg, DialogType.LOAD_FAILURE);
				break;
			case SHARE_CANCEL:
				showMsg = getString(R.string.share_cancel) + msg.obj
						+ getString(R.string.share_text);
				showToast(showMsg, DialogType.LOAD_FAILURE);
				break;
			}
		}
	}

	/**
	 * Attached only to the Weibo and QZone platforms. Each callback that posts checks
	 * mSettingHandler for null first, and the platform name travels in msg.obj.
	 */
	PlatformActionListener paListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			t.printStackTrace();
			if (mSettingHandler != null) {
				Message msg = mSettingHandler.obtainMessage();
				msg.arg1 = SHARE_FAIL;
				msg.obj = platform.getName();
				mSettingHandler.sendMessage(msg);
			}
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// Successes from Wechat or WechatMoments post nothing. Any other platform posts
			// SHARE_SUCCESS with its getName() value.
			if (platform.getName().equals("Wechat")
					|| platform.getName().equals("WechatMoments")) {
			} else {
				if (mSettingHandler != null) {
					Message msg = mSettingHandler.obtainMessage();
					msg.arg1 = SHARE_SUCCESS;
					msg.obj = platform.getName();
					mSettingHandler.sendMessage(msg);
				}
			}
		}

		// A cancel posts nothing, so the loading dialog stays until the onPause message or another
		// result dismisses it.
		@Override
		public void onCancel(Platform platform, int action) {
		}
	};

}
