/*
 * Share sheet centered over an anchor view while a separate translucent view dims the screen
 * behind it. Five of the rows check network connectivity first. With a connection they close the
 * sheet and call the caller's listener; without one they show a failure tip and stay open. The SMS
 * row skips that check, and Cancel only closes. Opening through the no-argument `showAtLocation`
 * and every `dismiss` toggle the dimming view, so the two stay in step.
 */
package com.mellalix.didi.client.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellalix.didi.client.R;
import com.mellalix.xmpp.core.helper.XmppNetworkHelper;

public class PopupWindowSharePlatform extends PopupWindow {

	private TextView tvShareWechat;
	private TextView tvShareQq;
	private TextView tvShareWeibo;
	private TextView tvShareQzone;
	private TextView tvShareCircle;
	private TextView tvShareDuanxin;
	private TextView tvShareCancel;
	
	Context mContext;
	View shareView;
	View rely;
	/**
	 * Overlay owned by the caller. It is shown when the sheet opens and hidden whenever the sheet
	 * closes.
	 */
	View viewTranslucence;
	
	/**
	 * The context must be an Activity, because its layout inflater is reached by a cast. Any
	 * listener may be null, and its row then only closes the sheet.
	 */
	@SuppressWarnings("deprecation")
	public PopupWindowSharePlatform(Context context, View relyview, View viewTranslucence, final APopupWindow.onClickItemListener weChatOnClickListener,
			final APopupWindow.onClickItemListener qqOnClickListener,
			final APopupWindow.onClickItemListener weiBoOnClickListener,
			final APopupWindow.onClickItemListener qZoneOnClickListener,
			final APopupWindow.onClickItemListener CircleOnClickListener,
			final APopupWindow.onClickItemListener duanXinOnClickListener) {
		super(context);
		mContext = context;
		rely = relyview;
		this.viewTranslucence = viewTranslucence;		
		shareView = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.pop_setting_share_platform, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		shareView.setLayoutParams(params);
		this.setContentView(shareView);
		initViews();
		// 设置窗口大小
		this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置窗口可以聚焦
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
			
		//设置点击微信的事件
		tvShareWechat.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (XmppNetworkHelper
										.isConnectingToInternet(mContext)) {
									dismiss();
									if (weChatOnClickListener != null) {
										weChatOnClickListener.clickItem(v);
									}
								} else {
									showToast(
											mContext.getString(R.string.network_error),
											TipsToast.DialogType.LOAD_FAILURE);
								}
							}
						});
		//设置点击QQ的事件
		tvShareQq.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (XmppNetworkHelper
										.isConnectingToInternet(mContext)) {
									dismiss();
									if (qqOnClickListener != null) {
										qqOnClickListener.clickItem(v);
									}
								} else {
									showToast(
											mContext.getString(R.string.network_error),
											TipsToast.DialogType.LOAD_FAILURE);
								}
							}
						});
		//设置点击微博的事件
		tvShareWeibo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (XmppNetworkHelper
										.isConnectingToInternet(mContext)) {
									dismiss();
									if (weiBoOnClickListener != null) {
										weiBoOnClickListener.clickItem(v);
									}
								} else {
									showToast(mContext.getString(R.string.network_error),
											TipsToast.DialogType.LOAD_FAILURE);
								}
							}
						});
		//设置点击QQ空间的事件
		tvShareQzone.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (XmppNetworkHelper
										.isConnectingToInternet(mContext)) {
									dismiss();
									if (qZoneOnClickListener != null) {
										qZoneOnClickListener.clickItem(v);
									}
								} else {
									showToast(
											mContext.getString(R.string.network_error),
											TipsToast.DialogType.LOAD_FAILURE);
								}
							}
						});
		//设置点击朋友圈的事件
		tvShareCircle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (XmppNetworkHelper
										.isConnectingToInternet(mContext)) {
									dismiss();
									if (CircleOnClickListener != null) {
										CircleOnClickListener.clickItem(v);
									}
								} else {
									showToast(
											mContext.getString(R.string.network_error),
											TipsToast.DialogType.LOAD_FAILURE);
								}
							}
						});
		//设置点击短信的事件
		tvShareDuanxin.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismiss();
								if (duanXinOnClickListener != null) {
									duanXinOnClickListener.clickItem(v);
								}
							}
						});
		//设置点击取消的事件
		tvShareCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
		
	}

	/**
	 * Fills the row fields from the inflated layout. It must run before the listeners are
	 * attached.
	 */
	private void initViews() {
		tvShareWechat = (TextView) shareView.findViewById(R.id.tvShareWechat);
		tvShareQq = (TextView) shareView.findViewById(R.id.tvShareQq);
		tvShareWeibo = (TextView) shareView.findViewById(R.id.tvShareWeibo);
		tvShareQzone = (TextView) shareView.findViewById(R.id.tvShareQzone);
		tvShareCircle = (TextView) shareView.findViewById(R.id.tvShareCircle);
		tvShareDuanxin = (TextView) shareView.findViewById(R.id.tvShareDuanxin);
		tvShareCancel = (TextView) shareView.findViewById(R.id.tvShareCancel);
	}
	
	@Override
	public void dismiss() {
		// The overlay is hidden before the window closes, so an outside touch, a Back press or a
		// row click never leaves the screen dimmed.
		viewTranslucence.setVisibility(View.GONE);
		super.dismiss();
	}
	
	/**
	 * A no-argument overload, distinct from `PopupWindow`'s three-argument version, that shows the
	 * overlay and then centers the sheet over the anchor given at construction.
	 */
	public void showAtLocation() {
		viewTranslucence.setVisibility(View.VISIBLE);
		super.showAtLocation(rely, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
	}
	
	private void showToast(String content, TipsToast.DialogType type){
		// Passes 0 as TipsToast's duration argument.
		TipsToast.showToast(mContext, content, 0, type);
	}
}
