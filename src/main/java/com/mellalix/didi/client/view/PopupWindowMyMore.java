/*
 * Dropdown anchored under a view that shows the logged-in user's avatar, name and location, with
 * rows for service records, merchants and settings. Each row dismisses the popup and then either
 * starts an activity or hands the click to a listener supplied by the caller. `show` registers the
 * popup with the shared message center and refreshes the user info. `dismiss` unregisters it.
 * While it is registered, incoming system notices of certain types re-run the same refresh, so the
 * red-point badges update while the popup is open.
 */
package com.mellalix.didi.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.login.LoginUserInfoBean;
import com.mellalix.didi.client.msgcenter.Msg;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.MsgCenterManager.OnMessageChangedListener;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;
import com.mellalix.didi.client.personal.PersonalMerchants;
import com.mellalix.didi.client.personal.PersonalServiceRecord;

/**
 * Dropdown menu showing the logged-in user and shortcuts to service records, merchants and
 * settings. While shown it listens to the message center so its red-point badges refresh when
 * system notices arrive.
 */
public class PopupWindowMyMore extends PopupWindow implements OnMessageChangedListener{

	private View relyView;
	private Context mContext;
	private AsyncImageLoader loader;
	/**
	 * Source of the login info and cached avatar read on every refresh.
	 */
	private ClientApplication mClientApplication = ClientApplication.getApplication();
	
	// 消息管理器
	private MsgCenterManager msgManager = MsgCenterManager.getInstance();
	
	private LinearLayout llPMRMInfo;
	private CircleImageView ivPMRMAvator;
	private TextView tvPMRMName;
	private TextView tvPMRMLocation;
	private TextView tvPMRMServiceRecord;
	private TextView tvPMRMMerchants;
	private TextView tvPMRMSetting;
	private ImageView ivPMRMSettingCenterNotice;
	private ImageView ivPMRMServiceRecordNotice;
	
	private View moreView;
	/**
	 * The context must be an Activity, because its layout inflater is reached by a cast. The two
	 * listener parameters may be null, and a click on those rows then only closes the popup.
	 */
	@SuppressWarnings("deprecation")
	public PopupWindowMyMore(final Context context, View relyview, final APopupWindow.onClickItemListener personalCenterOnClickListener,
			final APopupWindow.onClickItemListener logoutOnClickListener) {
		super(context);
		relyView = relyview;
		mContext = context;
		loader = AsyncImageLoader.getInstance(context);
		moreView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.pop_main_rt_more, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		moreView.setLayoutParams(params);
		this.setContentView(moreView);
		// Must run after the content view is inflated and before the click listeners are attached
		// below, since those listeners use the fields it fills.
		initViews();
		// 设置窗口大小
		this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置窗口可以聚焦
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		//点击个人信息转到“个人中心”
		llPMRMInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first also unregisters the message listener before the caller's
				// handler runs.
				dismiss();
					if (personalCenterOnClickListener != null) {
						personalCenterOnClickListener.clickItem(v);
					}
			}
		});
		//点击服务记录转到“服务记录”
		tvPMRMServiceRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// `mContext` is the Activity, so starting the screen needs no new-task flag.
				mContext.startActivity(new Intent(mContext,
						PersonalServiceRecord.class));
				dismiss();
			}
		});
		//点击商家转到“商家列表”
		tvPMRMMerchants.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,
						PersonalMerchants.class));
				dismiss();
			}
		});
		//点击设置
		tvPMRMSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (logoutOnClickListener != null) {
					logoutOnClickListener.clickItem(v);
				}
			}
		});
	}
	
	/**
	 * Looks up every child view once from the inflated layout. The fields stay null if an id is
	 * missing from that layout.
	 */
	private void initViews(){
		llPMRMInfo = (LinearLayout) moreView.findViewById(R.id.llPMRMInfo);
		ivPMRMAvator = (CircleImageView) moreView.findViewById(R.id.ivPMRMAvator);
		tvPMRMName = (TextView) moreView.findViewById(R.id.tvPMRMName);
		tvPMRMLocation = (TextView) moreView.findViewById(R.id.tvPMRMLocation);
		tvPMRMServiceRecord = (TextView) moreView.findViewById(R.id.tvPMRMServiceRecord);
		tvPMRMMerchants = (TextView) moreView.findViewById(R.id.tvPMRMMerchants);
		tvPMRMSetting = (TextView) moreView.findViewById(R.id.tvPMRMSetting);
		ivPMRMSettingCenterNotice = (ImageView) moreView.findViewById(R.id.ivPMRMSettingCenterNotice);
		ivPMRMServiceRecordNotice = (ImageView) moreView.findViewById(R.id.ivPMRMServiceRecordNotice);
	}
	
	/*用户信息的显示*/
	public void showUserInfo() {
		LoginUserInfoBean user = mClientApplication.getLoginInfo();
		if (user != null) {
			// Avatar order: the application's cached drawable, then an async load of the photo URL
			// when it is non-empty, otherwise the default image.
			if(mClientApplication.getUserAvator() != null){
				ivPMRMAvator.setImageDrawable(mClientApplication.getUserAvator());
			}else if (user.getPhoto() != null && !user.getPhoto().equals("") && mClientApplication.getUserAvator() == null) {
				loader.addTask(user.getPhoto(), ivPMRMAvator);
			}else {
				ivPMRMAvator.setImageDrawable(ClientApplication.getApplication().getResources()
						.getDrawable(R.drawable.default_avator));
			}
			// The mobile number is shown when the nickname is empty.
			tvPMRMName.setText(user.getNickname().equals("") ? user.getMobile() : user.getNickname());
			// City wins over state. An empty value or the literal text "null" counts as missing,
			// and if both are missing the "unknown address" string is used.
			if (user.getCityname() != null && !user.getCityname().equals("") && !user.getCityname().equals("null")) {
				tvPMRMLocation.setText(user.getCityname());
			} else if(user.getStatename() != null && !user.getStatename().equals("") && !user.getStatename().equals("null")){
				tvPMRMLocation.setText(user.getStatename());
			}else {
				tvPMRMLocation.setText(mContext.getString(R.string.address_unknow));
			}
		} else {
			// With no login, the avatar resets and the text is blanked, so nothing from a previous
			// user stays visible.
			ivPMRMAvator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_avator));
			tvPMRMName.setText("");
			tvPMRMLocation.setText("");
		}
		//“设置”的小红点
		if (user != null && msgManager.isSystemMsgShowRedPointBySystemType(
				100, null)) {
			// Shown only when a user is logged in and the message center reports a red point for
			// system type 100.
			ivPMRMSettingCenterNotice.setVisibility(View.VISIBLE);
		} else {
			ivPMRMSettingCenterNotice.setVisibility(View.GONE);
		}
		//“服务记录”的小红点
		if (user != null && msgManager.isSystemMsgShowRedPointBySystemType(
				102, null)
				|| msgManager.isSystemMsgShowRedPointBySystemType(
						104, null)
				|| msgManager.isSystemMsgShowRedPointBySystemType(
						111, null)) {
			// Shown when type 104 or 111 reports a red point, or when a user is logged in and type
			// 102 does.
			ivPMRMServiceRecordNotice.setVisibility(View.VISIBLE);
		} else {
			ivPMRMServiceRecordNotice.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * User info and badges are refreshed before every show, so the popup reflects the current
	 * login state. It drops 5 px below the anchor. It listens to the message center only while
	 * shown, so a closed popup does not keep its Activity alive.
	 */
	public void show(){
		//设置需要监听的消息
		if (!isShowing()) {
			// The guard keeps a repeated `show()` on a visible popup from registering the same
			// listener twice.
			msgManager.addOnMessageChangedListener(this);
		}
		//设置用户信息
		showUserInfo();
		//设置弹出框的显示位置
		this.showAsDropDown(relyView, 0, 5);
	}

	@Override
	public void dismiss() {
		// Every close path runs through here, including the row handlers, so the listener is
		// always removed before the window goes away.
		msgManager.removeOnMessageChangedListener(this);
		super.dismiss();
	}
	
	@Override
	public void onMessageChanged(Msg message,
			OnMessageChangedListener.MessageEvent event) {
		// -23: 系统通知消息
		if (event.equals(OnMessageChangedListener.MessageEvent.RECEIVE_MSG)
				&& message.getType() == -23) {
			// The cast relies on type -23 messages always being `SystemBeanMsg` instances.
			SystemBeanMsg mSystemBeanMsg = (SystemBeanMsg) message;
			if (mSystemBeanMsg.getSystemType() == 100
					|| mSystemBeanMsg.getSystemType() == 102
					|| mSystemBeanMsg.getSystemType() == 104
					|| mSystemBeanMsg.getSystemType() == 111
					|| mSystemBeanMsg.getSystemType() == 119) {
				// Only these system types trigger a refresh. Other events and message types are
				// ignored.
				showUserInfo();
			}
		}
	}
}
