/*
 * Shows the detail page of one service order and lets the user act on it. initView binds every
 * view and must run first, because initData reads mContext, which initView sets. initData takes
 * the order id from the intent and sends a type 23 fetch. That response reaches ProgressHandler as
 * arg1 23, and the handler calls showServiceDetail, which fills the rows for the service id,
 * starts the voice download and builds the progress timeline. Button taps, message-center events
 * and background downloads all post to mProgressHandler, keyed by arg1. That handler updates the
 * shared serviceDetail and the flags isCanConfirm and isUnENumberConfirmed, which onBackPressed
 * and onDestroy read.
 */
package com.mellalix.didi.client.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.base.BaseRequestInterface;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.common.IInfoReceive.ReceiveMsgType;
import com.mellalix.didi.client.common.IInfoReceive.ResponseObj;
import com.mellalix.didi.client.common.ShareLastProperty;
import com.mellalix.didi.client.didi.DidiBaoxianGongsi;
import com.mellalix.didi.client.didi.DidiCarBuyFor;
import com.mellalix.didi.client.didi.DidiCarTypeForSelect;
import com.mellalix.didi.client.didi.DidiGoCarfuikuan;
import com.mellalix.didi.client.didi.DidiPurchaseacarbudget;
import com.mellalix.didi.client.didi.DidiRule;
import com.mellalix.didi.client.didi.DidiTruckType;
import com.mellalix.didi.client.imageBrowse.LocalImageBrose;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.msgcenter.Msg;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.MsgCenterManager.OnMessageChangedListener;
import com.mellalix.didi.client.msgcenter.MsgCenterManager.OnMessageChangedListener.MessageEvent;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;
import com.mellalix.didi.client.personal.ServiceRecordBean.ServiceDetailProgressBean;
import com.mellalix.didi.client.util.FileUtils;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.view.APopupWindow.onClickItemListener;
import com.mellalix.didi.client.view.CircleImageView;
import com.mellalix.didi.client.view.DialogForTwoButtonView;
import com.mellalix.didi.client.view.HZSVGridView;
import com.mellalix.didi.client.view.NoScrollGridView;
import com.mellalix.didi.client.view.TipsToast.DialogType;
import com.mellalix.didi.client.xmpp.PersonalChat;
import com.mellalix.didi.client.xmpp.XmppIntentBean;
import com.mellalix.didi.client.xmpp.XmppPropetity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [Function:服务记录详情]<br/>
 */
public class PersonalServiceDetail extends BaseActivity implements
		OnMessageChangedListener, OnScrollListener {

	/**
	 * 服务已经完成确认
	 */
	private static final int SERVICING_FINISHED_CONFIRM = 0;
	/**
	 * 下载语音成功
	 */
	private static final int DOWNLOAD_VOICE = 1;
	/**
	 * 去评论
	 */
	private static final int COMMENT = 2;
	/**
	 * 接收到服务完成消息，显示确认按钮
	 */
	private static final int REQUEST_TO_FINISH = 3;
	/**
	 * 快递动作，提醒或者绑定快递成功
	 */
	private static final int  EXPRESS_OPERATION = 4;
	/**
	 * 收到快递单号消息
	 */
	private static final int CONIFRM_EXPRESS_NUMBER = 5;
	/**
	 * 延迟恢复完成确认按钮，防止多次点击
	 */
	private static final int DELAY_TO_ENABLE_TRUE = 6;
	/**
	 * 获取服务详情
	 */
	private static final int SERVICE_INFO_GET = 23;

	/**
	 * Result-intent extra set to true by onBackPressed when the express number was unbound at load
	 * and the bean's express field has since become "2".
	 */
	public static final String CONFIRM_EXPRESS_NUMBER_SUCCESS = "confirm_express_number_success";
	/**
	 * File name prefix for the cached voice clip. The full name is this prefix plus the order id
	 * plus ".amr", under htCache/VoiceCache/, and both the download thread and the play button's
	 * existence check build it the same way.
	 */
	public static final String SERVICE_DETAIL_VOICE = "service_detail_voice_";

	/**
	 * Set to this activity in initView. initData, the adapters and the progress rows all read it
	 * afterwards.
	 */
	private Context mContext;

	/**
	 * Shared image loader, obtained in initData with 100x100 params. onDestroy resets and releases
	 * it.
	 */
	private AsyncImageLoader loader;
	/**
	 * Order id from the "service_detail" extra. It is sent with the fetch and confirm requests and
	 * is the key prefix ("orderId_") in the stored notice list.
	 */
	private String orderId = null;

	// 语音播放
	private AnimationDrawable animationVoice = null;
	/**
	 * 语音播放器
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * 是否存在未绑定的快递单号
	 */
	private boolean isUnENumberConfirmed = false;
	/**
	 * 是否是可以确认的状态，已回复，未确认状态即是
	 */
	private boolean isCanConfirm = false;
	/**
	 * 语音路径
	 */
	private String voicePath = null;

	// 布局
	private RelativeLayout rlPSDReply;
	/**
	 * Notice button in the unbound-express panel. A tap sends an express operation with status
	 * "0", at most once per calendar day.
	 */
	private ImageButton ibPSDNotice;
	private TextView tvPSDNotice;
	/**
	 * Confirm or comment button. It is shown for order status 1, relabelled to "to comment" for
	 * status 2 with no comment, and disabled for 500 ms after each confirm tap.
	 */
	private TextView tvPSDConfirmFinish;
	/**
	 * Shows the clip length, or the current position while playing, formatted by ShowTime.
	 */
	private TextView tvPSDDisplayVoice;
	/**
	 * Container of the progress timeline rows. refreshProgressViews recycles them through
	 * progressViewStack.
	 */
	private LinearLayout llPSDProgress;
	private LinearLayout llPSDVoice;
	/**
	 * Panel shown instead of the timeline while the express number is unbound and the order status
	 * is below 2.
	 */
	private LinearLayout llPSDNotice;

	/**
	 * Generic detail rows reused by every service type. showServiceDetail only sets them VISIBLE,
	 * or GONE in a few cases, and never resets them, so it relies on being called on a fresh
	 * layout.
	 */
	private LinearLayout llMRDOneFirst, llMRDOneSecond, llMRDOneThird,
			llMRDOneFourth, llMRDOneFourthPointOne, llMRDOneFivth,
			llMRDOneSixth, llMRDTwoFirst, llMRDTwoSecond;
	/**
	 * Left-hand captions of the generic rows. Their text depends on the service id.
	 */
	private TextView tvMRDOneFirstText, tvMRDOneSecondText,
			tvMRDOneThirdText, tvMRDOneFourthText, tvMRDOneFivthText,
			tvMRDOneSixthText, tvMRDTwoFirstText, tvMRDTwoSecondText;
	/**
	 * Right-hand values of the generic rows, plus the four truck-size captions and values used by
	 * service id 20.
	 */
	private TextView tvMRDOneFirst, tvMRDOneSecond, tvMRDOneThird,
			tvMRDOneFourth, tvMRDOneFivth, tvMRDOneSixth, tvMRDTwoFirst,
			tvMRDTwoSecond, tvMRDFivthOneChangText,
			tvMRDFivthOneKuanText, tvMRDFivthTwoGaoText,
			tvMRDFivthTwoZhongText, tvMRDFivthOneChang, tvMRDFivthOneKuan,
			tvMRDFivthTwoGao, tvMRDFivthTwoZhong;
	/**
	 * Truck length/width and height/weight rows shown under the fifth row for service id 20.
	 */
	private LinearLayout llMRDOneFivthOne, llMRDOneFivthTwo;
	// 卡车有关的动态变量
	private LinearLayout llMRDOneSecondOne, llMRDOneSecondTwo ;
	/**
	 * Truck-size captions under the second row, used only by service id 21.
	 */
	private TextView tvMRDSecondOneChangText, tvMRDSecondOneKuanText, tvMRDSecondTwoGaoText, tvMRDSecondTwoZhongText;
	/**
	 * Truck-size values under the second row for service id 21. Each one is the numeric part plus
	 * a unit, or the "unlimited" text.
	 */
	private TextView tvMRDSecondOneChang, tvMRDSecondOneKuan, tvMRDSecondTwoGao, tvMRDSecondTwoZhong;

	/**
	 * Top image grid for the order's image list. A tap opens the local image browser at the tapped
	 * position.
	 */
	private HZSVGridView gvMRDImages;
	/**
	 * Created on the first call to updateImagesAdapter and reused after that.
	 */
	private ImagesAdapter mImagesAdapter;
	

	// 保险有关的动态变量
	private TextView tvThirdDutyInsure, tvCarLossInsure,
			tvCarRobInsure, tvSingleGlassLossInsure, tvDriverInsure,
			tvPassangerInsure, tvBuJiMianPeiTeYueInsure, tvJiaoQiangInsure,
			tvCheChuanShui;
	/**
	 * Add-on insurance lines, filled from the JSON object keyed by R.string.insurance_extra.
	 */
	private TextView tvCheShenHuaHenInsure, tvNativeLossInsure,
			tvSheShuiXingShiSunShiInsure, tvDaoCheJingCheDengSunHuaiInsure,
			tvBuJiMianPeiTeYueFuJiaInsure;
	// 用户评论相关的动态变量
	private LinearLayout llPSDComment;
	/**
	 * Fields of the user's own comment and of the merchant's reply, filled only by showComment.
	 */
	private TextView tvPSDCommentName, tvPSDCommentDemandFirst,
			tvPSDCommentContent, tvPSDCommentDate, tvPSDReplyName,
			tvPSDReplyContent, tvPSDReplyDate;
	/**
	 * Three ratings, each parsed from a string field of the comment with Float.valueOf.
	 */
	private RatingBar rbPSDIntegrityIndex, rbPSDServiceQuality,
			rbPSDServiceAttitude;
	/**
	 * Avatars loaded asynchronously: the logged-in user's photo and the reply's photo.
	 */
	private CircleImageView ivPSDCommentAvator, ivPSDReplyAvator;

	// 全局变量
	private ShareLastProperty property;
	/**
	 * Stored "orderId_date" strings read from ShareLastProperty. They limit the express notice to
	 * once per day per order.
	 */
	private List<String> orderIdAndTimeList;
	private ImageView ivPSDAvator, ivPSDVoice;
	private TextView tvPSDLabel;
	private TextView tvPSDBusinessName;
	private TextView tvPSDServiceName;
	private TextView tvPSDServiceDemand;
	private TextView tvPSDCreateTime;
	/**
	 * Every asynchronous result and delayed action goes through this handler, keyed by msg.arg1.
	 */
	private ProgressHandler mProgressHandler;
	/**
	 * Null until a type 23 fetch succeeds, and set to null again in onDestroy. Many handlers
	 * dereference it without a check.
	 */
	private ServiceRecordBean serviceDetail;
	/**
	 * Pool of detached progress row views that refreshProgressViews reuses. It is set to null in
	 * onDestroy, after which progressGetFromStack returns null.
	 */
	private LinkedList<View> progressViewStack = new LinkedList<View>();
	/**
	 * Its string value is used only as the lock object around progressViewStack.
	 */
	private String PROGRESS_STACK = "progress_stack";
	/**
	 * Last request sent. Each serviceDetailOperation call replaces it, and onDestroy stops it.
	 */
	private PersonalRequestImpl request = null;

	@Override
	public boolean debug() {
		return true;
	}

	@Override
	public void initData() {
		// The handler must exist before the fetch below, because the request callback posts to it.
		mProgressHandler = new ProgressHandler();

		orderId = getIntent().getStringExtra("service_detail");

		// An empty id or the literal text "null" counts as missing.
		if (orderId == null || orderId.equals("") || orderId.equals("null")) {
			// serviceDetail is still null here. onBackPressed touches it only when isCanConfirm or
			// isUnENumberConfirmed is set, and both are false, so this call just finishes.
			onBackPressed();
			showToast("\u83b7\u53d6\u8be6\u60c5\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5",
					DialogType.LOAD_FAILURE);
		} else {
			// 23 is SERVICE_INFO_GET. The callback turns the reply into sendHandler codes 20, 21
			// or 22.
			serviceDetailOperation(23, null);
		}

		// Registered here and removed in onDestroy. onMessageChanged ignores events until
		// serviceDetail is loaded.
		MsgCenterManager.getInstance().addOnMessageChangedListener(this);
		loader = AsyncImageLoader.getInstance(mContext);
		// Thumbnail decode size. showComment sets the same size again, and onDestroy resets it.
		loader.setImageParams(100, 100);
	}

	/**
	 * 显示服务详情
	 */
	private void showServiceDetail() {
		// Status 1 marks the order as confirmable. onBackPressed and onDestroy read this flag
		// later, after a confirm may have moved the status to 2.
		if (Integer.valueOf(serviceDetail.getOrderstatus()) == 1) {
			isCanConfirm = true;
		}
		// Looks up a drawable named "sms_" plus the service id, so service id 4 resolves to sms_4.
		int playerlevid = getResources().getIdentifier(
				"sms_" + serviceDetail.getSid(), "drawable",
				getApplication().getPackageName());
		ivPSDAvator.setImageResource(playerlevid);
		tvPSDBusinessName
				.setText(serviceDetail.getBusinessname());
		tvPSDServiceName.setText(DidiRule
				.getFirstNameAndServiceNameFromSid(serviceDetail
						.getSid()));
		tvPSDLabel.setText(DidiRule.getFirstNameFromSid(serviceDetail
				.getSid()));
		tvPSDCreateTime
				.setText(serviceDetail.getCreatetime());
		// 根据serviceType的不同类型，动态的加载不同的布局
		switch (Integer.valueOf(serviceDetail.getSid())) {
		// Express delivery: description, pickup and delivery addresses, express number and
		// company.
		case 1:// 快递
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			llMRDOneFivth.setVisibility(View.VISIBLE);
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_get_address));
			tvMRDOneThirdText.setText(getString(R.string.msg_send_address));
			tvMRDOneFourthText
					.setText(getString(R.string.msg_express_number));
			tvMRDOneFivthText
					.setText(getString(R.string.msg_express_company));
			// Every branch blanks a remark equal to the text "null"; the remark itself must not be
			// null.
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			// Dashes between address parts are removed, so "A-B-C" is shown as "ABC".
			tvMRDOneSecond
					.setText(serviceDetail.getLocation().replace("-", ""));
			tvMRDOneThird.setText(serviceDetail.getEndlocation().replace(
					"-", ""));
			// Express "0" means no number is bound yet, so both rows show the unbound text.
			// Otherwise the number and company are shown, and a company of "null" leaves the fifth
			// row unchanged.
			if (serviceDetail.getExpress() != null
					&& serviceDetail.getExpress().equals("0")) {
				tvMRDOneFourth
						.setText(getString(R.string.unbind_express_number));
				tvMRDOneFivth
						.setText(getString(R.string.unbind_express_number));
			} else {
				tvMRDOneFourth
						.setText(serviceDetail.getEnumber() == null ? ""
								: serviceDetail.getEnumber());
				if (serviceDetail.getCom() != null
						&& !serviceDetail.getCom().equals("null")) {
					tvMRDOneFivth
							.setText(serviceDetail.getCom() == null ? ""
									: serviceDetail.getCom());
				}
			}

			break;
		// Chartered car: description, car type, date, start, destination and whether a driver is
		// needed.
		case 4:// 包车
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			llMRDOneFivth.setVisibility(View.VISIBLE);
			llMRDTwoFirst.setVisibility(View.VISIBLE);
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_car_type_sec));
			tvMRDOneThirdText.setText(getString(R.string.msg_time_baoche));
			tvMRDOneFourthText.setText(getString(R.string.msg_start_address));
			tvMRDOneFivthText.setText(getString(R.string.msg_destination));
			tvMRDTwoFirstText.setText(getString(R.string.msg_is_need_driver));
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			// The category id is mapped to a car type name by DidiCarTypeForSelect.
			tvMRDOneSecond.setText(DidiCarTypeForSelect
					.getCarTypeById(serviceDetail.getCategory()));
			tvMRDOneThird
					.setText(TimeHelper.toDateYYYYMMDD5(serviceDetail
							.getDemandtime()));
			tvMRDOneFourth
					.setText(serviceDetail.getLocation()
							.replace("-", ""));
			tvMRDOneFivth
					.setText(serviceDetail.getEndlocation()
							.replace("-", ""));
			// Only "0" shows "no"; any other value shows "yes".
			tvMRDTwoFirst.setText(serviceDetail.getIsdriver().equals("0") ? getString(R.string.no)
					: getString(R.string.yes));
			break;
		// Truck variant with the size breakdown under the fifth row, plus door-to-door and loading
		// flags.
		case 20:// 卡车
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			llMRDOneFivth.setVisibility(View.VISIBLE);
			llMRDTwoFirst.setVisibility(View.VISIBLE);
			llMRDTwoSecond.setVisibility(View.VISIBLE);
			llMRDOneFivthOne.setVisibility(View.VISIBLE);
			llMRDOneFivthTwo.setVisibility(View.VISIBLE);

			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_get_time));
			tvMRDOneThirdText.setText(getString(R.string.msg_get_address_sec));
			tvMRDOneFourthText.setText(getString(R.string.msg_send_address));
			tvMRDOneFivthText.setText(getString(R.string.msg_trcuk_type));
			tvMRDTwoFirstText.setText(getString(R.string.msg_is_to_door));
			tvMRDTwoSecondText.setText(getString(R.string.msg_is_move));
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			tvMRDOneSecond.setText(TimeHelper.toDateYYYYMMDD5(serviceDetail
					.getDemandtime()));
			tvMRDOneThird.setText(serviceDetail.getLocation().replace("-",
					""));
			tvMRDOneFourth.setText(serviceDetail.getEndlocation().replace(
					"-", ""));
			tvMRDOneFivth.setText(DidiTruckType
					.getTruckTypeById(serviceDetail.getCategory()));

			// 卡车尺寸
			tvMRDFivthOneChangText.setText(this.getString(R.string.chang));
			tvMRDFivthOneKuanText.setText(this.getString(R.string.kuan));
			tvMRDFivthTwoGaoText.setText(this.getString(R.string.gao));
			tvMRDFivthTwoZhongText.setText(this.getString(R.string.zhong));
			// The truck field is "length,width,height,weight" and must have four parts. A "0" part
			// shows "unlimited". For example "6,0,2.5,10" gives 6(M), unlimited, 2.5(M) and 10(T).
			if (serviceDetail.getTruck() != null && !serviceDetail.getTruck().equals("") && !serviceDetail.getTruck().equals("null")) {
				tvMRDFivthOneChang.setText(serviceDetail.getTruck().split(",")[0]
						.equals("0") ? this
						.getString(R.string.unlimited)
						: serviceDetail.getTruck().split(",")[0] + "(M)");
				tvMRDFivthOneKuan.setText(serviceDetail.getTruck().split(",")[1]
						.equals("0") ? this
						.getString(R.string.unlimited)
						: serviceDetail.getTruck().split(",")[1] + "(M)");
				tvMRDFivthTwoGao.setText(serviceDetail.getTruck().split(",")[2]
						.equals("0") ? this
						.getString(R.string.unlimited)
						: serviceDetail.getTruck().split(",")[2] + "(M)");
				tvMRDFivthTwoZhong.setText(
						serviceDetail.getTruck().split(",")[3].equals("0") ? this
						.getString(R.string.unlimited) : serviceDetail
						.getTruck().split(",")[3] + "(T)");				
			} else {
				// A missing, empty or "null" truck field shows "unlimited" in all four values.
				tvMRDFivthOneChang.setText(getString(R.string.unlimited));
				tvMRDFivthOneKuan.setText(getString(R.string.unlimited));
				tvMRDFivthTwoGao.setText(getString(R.string.unlimited));
				tvMRDFivthTwoZhong.setText(getString(R.string.unlimited));
			}
			
			tvMRDTwoFirst.setText(serviceDetail.getIstodoor().equals("0") ? getString(R.string.no)
					: getString(R.string.yes));
			tvMRDTwoSecond.setText(serviceDetail.getIshandling().equals("0") ? getString(R.string.no)
					: getString(R.string.yes));
			break;
		// Truck variant with the size breakdown under the second row, a start and end date, a
		// pickup place and a destination.
		case 21:// 卡车
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			llMRDOneFivth.setVisibility(View.VISIBLE);
			llMRDOneSixth.setVisibility(View.VISIBLE);
			llMRDOneSecondOne.setVisibility(View.VISIBLE);
			llMRDOneSecondTwo.setVisibility(View.VISIBLE);
			
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_trcuk_type));
			tvMRDOneThirdText.setText(getString(R.string.msg_start_date));
			tvMRDOneFourthText.setText(getString(R.string.msg_end_date));
			tvMRDOneFivthText.setText(getString(R.string.msg_address_to_get));
			tvMRDOneSixthText.setText(getString(R.string.msg_destination));
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			tvMRDOneSecond.setText(DidiTruckType.getTruckTypeById(serviceDetail.getCategory()));
			
			// 卡车尺寸
			tvMRDSecondOneChangText.setText(this.getString(R.string.chang));
			tvMRDSecondOneKuanText.setText(this.getString(R.string.kuan));
			tvMRDSecondTwoGaoText.setText(this.getString(R.string.gao));
			tvMRDSecondTwoZhongText.setText(this.getString(R.string.zhong));
			// Same four-part parsing as for service id 20, written to the second-row size views.
			if (serviceDetail.getTruck() != null && !serviceDetail.getTruck().equals("") && !serviceDetail.getTruck().equals("null")) {
				tvMRDSecondOneChang.setText(serviceDetail.getTruck().split(",")[0]
						.equals("0") ? this
						.getString(R.string.unlimited)
						: serviceDetail.getTruck().split(",")[0] + "(M)");
				tvMRDSecondOneKuan.setText(serviceDetail.getTruck().split(",")[1]
						.equals("0") ? this
						.getString(R.string.unlimited)
						: serviceDetail.getTruck().split(",")[1] + "(M)");
				tvMRDSecondTwoGao.setText(serviceDetail.getTruck().split(",")[2]
						.equals("0") ? this
						.getString(R.string.unlimited)
						: serviceDetail.getTruck().split(",")[2] + "(M)");
				tvMRDSecondTwoZhong.setText(
						serviceDetail.getTruck().split(",")[3].equals("0") ? this
						.getString(R.string.unlimited) : serviceDetail
						.getTruck().split(",")[3] + "(T)");			
			} else {
				tvMRDSecondOneChang.setText(getString(R.string.unlimited));
				tvMRDSecondOneKuan.setText(getString(R.string.unlimited));
				tvMRDSecondTwoGao.setText(getString(R.string.unlimited));
				tvMRDSecondTwoZhong.setText(getString(R.string.unlimited));
			}
			
			// Start and end dates are shown as received, without the TimeHelper formatting used
			// for service ids 4, 20 and 33.
			tvMRDOneThird.setText(serviceDetail.getDemandtime());
			tvMRDOneFourth.setText(serviceDetail.getEndtime());
			// The pass field fills the row captioned as the pickup address.
			tvMRDOneFivth.setText(serviceDetail.getPass());
			tvMRDOneSixth.setText(serviceDetail.getEndlocation().replace(
					"-", ""));
			break;
		// Description, a label, a location and the car brand, model and detail joined with single
		// spaces.
		case 22:
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_help_demand));
			tvMRDOneThirdText.setText(getString(R.string.msg_location));
			tvMRDOneFourthText.setText(getString(R.string.msg_car_type));
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLabel());
			tvMRDOneThird.setText(serviceDetail.getLocation()
					.replace("-", ""));
			tvMRDOneFourth.setText(serviceDetail.getBrandname()+" "
					+ serviceDetail.getModelname() + " "
					+ serviceDetail.getDetailname());
			break;
		// Car purchase: description, car type, budget, wanted model, use and payment method, each
		// mapped from an id.
		case 23:// 购车
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			llMRDOneFivth.setVisibility(View.VISIBLE);
			llMRDOneSixth.setVisibility(View.VISIBLE);
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_i_wnat_to_buy));
			tvMRDOneThirdText.setText(getString(R.string.msg_budget_to_buy));
			tvMRDOneFourthText.setText(getString(R.string.msg_car_type_want));
			tvMRDOneFivthText.setText(getString(R.string.msg_car_buy_to_do));
			tvMRDOneSixthText.setText(getString(R.string.msg_pay_method));
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			// cartype is parsed and used as an index into RequestmentBeanMsg.carType, so "2" shows
			// carType[2].
			tvMRDOneSecond
					.setText(RequestmentBeanMsg.carType[Integer
							.valueOf(serviceDetail.getCartype())]);
			tvMRDOneThird.setText(DidiPurchaseacarbudget
					.getBudgetById(serviceDetail.getBudget()));
			// A null, empty or "null" brand shows "unlimited". Otherwise brand, model and detail
			// are joined with spaces, and any part equal to "null" is blanked.
			if (serviceDetail.getBrandname() == null) {
				tvMRDOneFourth.setText(getString(R.string.unlimited));
			} else if (serviceDetail.getBrandname().equals("") || serviceDetail.getBrandname().equals("null")) {
				tvMRDOneFourth.setText(getString(R.string.unlimited));
			} else {
				tvMRDOneFourth
						.setText((serviceDetail.getBrandname().equals(
								"null") ? "" : serviceDetail.getBrandname())
								+ " "
								+ (serviceDetail.getModelname().equals(
										"null") ? "" : serviceDetail
										.getModelname())
								+ " "
								+ (serviceDetail.getDetailname().equals(
										"null") ? "" : serviceDetail
										.getDetailname()));
			}

			tvMRDOneFivth.setText(DidiCarBuyFor
					.getCheYongtuById(serviceDetail.getCategory()));
			tvMRDOneSixth.setText(DidiGoCarfuikuan
					.getPayMethodById(serviceDetail.getPayment()));
			break;
		// Car model, registration date, mileage and owning place, after the description.
		case 24:
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			llMRDOneFivth.setVisibility(View.VISIBLE);
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_car_type));
			tvMRDOneThirdText.setText(getString(R.string.msg_time_shangpai));
			tvMRDOneFourthText.setText(getString(R.string.msg_mileage));
			tvMRDOneFivthText.setText(getString(R.string.msg_belong));
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			tvMRDOneSecond
					.setText((serviceDetail.getBrandname().equals(
							"null") ? "" : serviceDetail.getBrandname())
							+ " "
							+ (serviceDetail.getModelname().equals(
									"null") ? "" : serviceDetail.getModelname())
							+ " "
							+ (serviceDetail.getDetailname().equals(
									"null") ? "" : serviceDetail.getDetailname()));
			// Only the text before the first space of demandtime is kept, which drops a time part.
			tvMRDOneThird.setText(serviceDetail.getDemandtime()
					.split(" ")[0]);
			// The mileage string is followed by the msg_w_km unit text.
			tvMRDOneFourth.setText(serviceDetail.getMileage()
					+ getString(R.string.msg_w_km));
			tvMRDOneFivth.setText(serviceDetail.getBelong());
			break;
		// Insurance: car model, registration date, a count, the cover chosen and the company.
		case 25:// 保险
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			llMRDOneFourthPointOne.setVisibility(View.VISIBLE);
			llMRDOneFivth.setVisibility(View.VISIBLE);
			tvMRDOneFirstText.setText(getString(R.string.msg_car_type));
			tvMRDOneSecondText.setText(getString(R.string.msg_time_shangpai));
			tvMRDOneThirdText.setText(getString(R.string.msg_count_chuxain));
			tvMRDOneFourthText.setText(getString(R.string.msg_insure_type));
			tvMRDOneFivthText.setText(getString(R.string.msg_insure_company));
			// The brand may be null here; model and detail must not be null.
			tvMRDOneFirst.setText((serviceDetail.getBrandname() == null || serviceDetail.getBrandname().equals(
					"null") ? "" : serviceDetail.getBrandname()) + " "
					+ (serviceDetail.getModelname().equals(
							"null") ? "" : serviceDetail.getModelname())
					+ " "
					+ (serviceDetail.getDetailname().equals(
							"null") ? "" : serviceDetail.getDetailname()));
			tvMRDOneSecond.setText(serviceDetail.getDemandtime().split(" ")[0]);
			tvMRDOneThird.setText(serviceDetail.getTimes());
			// 保险种类
			if (serviceDetail.getInsure().equals(this.getString(R.string.didi_car_baoxian_insurancetype_value))) {
				tvMRDOneFourth.setVisibility(View.VISIBLE);
				llMRDOneFourthPointOne.setVisibility(View.GONE);
				tvMRDOneFourth.setText(serviceDetail.getInsure());
			} else {
				try {
					JSONObject jObject = new JSONObject(
							serviceDetail.getInsure());
					// The business object is looked up by a localized resource key, and each cover
					// inside it by its own resource string.
					JSONObject businessInsure = jObject
							.getJSONObject(this
									.getString(R.string.insurance_business));
					tvThirdDutyInsure
							.setText(this
									.getString(R.string.insurance_third_duty)
									+ "："
									+ businessInsure
									.getString(this
											.getString(R.string.insurance_third_duty)));
					// Yes/no covers show "no" only for "0". Amount covers such as third-party duty
					// are shown as sent.
					tvCarLossInsure
							.setText(this
									.getString(R.string.insurance_car_loss)
									+ "："
									+ (businessInsure
											.getString(
													this.getString(R.string.insurance_car_loss))
											.equals("0") ? this.getString(R.string.no) : getString(R.string.yes)));
					tvCarRobInsure
							.setText(this
									.getString(R.string.insurance_car_rob)
									+ "："
									+ (businessInsure
											.getString(
													this.getString(R.string.insurance_car_rob))
											.equals("0") ? this.getString(R.string.no) : getString(R.string.yes)));
					tvSingleGlassLossInsure
							.setText(this
									.getString(R.string.insurance_single_glass_loss)
									+ "："
									+ businessInsure
									.getString(this
											.getString(R.string.insurance_single_glass_loss)));
					tvDriverInsure
							.setText(this
									.getString(R.string.insurance_driver)
									+ "："
									+ businessInsure
									.getString(this
											.getString(R.string.insurance_driver)));
					tvPassangerInsure
							.setText(this
									.getString(R.string.insurance_passanger)
									+ "："
									+ businessInsure
									.getString(this
											.getString(R.string.insurance_passanger)));
					tvBuJiMianPeiTeYueInsure
							.setText(this
									.getString(R.string.insurance_buji_mianpei_teyue)
									+ "："
									+ (businessInsure
											.getString(
													this.getString(R.string.insurance_buji_mianpei_teyue))
											.equals("0") ? this.getString(R.string.no) : getString(R.string.yes)));
					tvJiaoQiangInsure
							.setText(this
									.getString(R.string.insurance_jiaoqiang)
									+ "："
									+ (businessInsure
											.getString(
													this.getString(R.string.insurance_jiaoqiang))
											.equals("0") ? this.getString(R.string.no) : getString(R.string.yes)));
					tvCheChuanShui
							.setText(this
									.getString(R.string.insurance_chechaun_shui)
									+ "："
									+ (businessInsure
											.getString(
													this.getString(R.string.insurance_chechaun_shui))
											.equals("0") ? this.getString(R.string.no) : getString(R.string.yes)));
					// The add-on object uses the same rules. A JSONException stops the filling
					// part-way, leaves the remaining lines unset and is only printed.
					JSONObject extraInsure = jObject
							.getJSONObject(this
									.getString(R.string.insurance_extra));
					tvCheShenHuaHenInsure
							.setText(this
									.getString(R.string.insurance_cheshen_huahen)
									+ "："
									+ extraInsure
									.getString(this
											.getString(R.string.insurance_cheshen_huahen)));
					tvNativeLossInsure
							.setText(this
									.getString(R.string.insurance_native_loss)
									+ "："
									+ (extraInsure
											.getString(
													this.getString(R.string.insurance_native_loss))
											.equals("0") ? this.getString(R.string.no)
											: getString(R.string.yes)));
					tvSheShuiXingShiSunShiInsure
							.setText(this
									.getString(
											R.string.insurance_sheshui_xingshi_sunshi)
									+ "："
									+ (extraInsure
											.getString(
													this.getString(R.string.insurance_sheshui_xingshi_sunshi))
											.equals("0") ? this.getString(R.string.no)
											: getString(R.string.yes)));
					tvDaoCheJingCheDengSunHuaiInsure
							.setText(this
									.getString(
											R.string.insurance_daochejing_chendeng_sunhuai)
									+ "："
									+ (extraInsure
											.getString(
													this.getString(R.string.insurance_daochejing_chendeng_sunhuai))
											.equals("0") ? this.getString(R.string.no)
											: getString(R.string.yes)));
					tvBuJiMianPeiTeYueFuJiaInsure
							.setText(this
									.getString(
											R.string.insurance_buji_mianpei_teyue_extra)
									+ "："
									+ (extraInsure
											.getString(
													this.getString(R.string.insurance_buji_mianpei_teyue_extra))
											.equals("0") ? this.getString(R.string.no)
											: getString(R.string.yes)));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 保险公司
			tvMRDOneFivth.setText(DidiBaoxianGongsi
					.getBaoXianGongSiById(serviceDetail.getCategory()));
			break;
		// Agency errand: description, a label naming the errand and the owning place.
		case 26:// 代办
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_daiban));
			tvMRDOneThirdText.setText(getString(R.string.msg_belong));
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLabel());
			tvMRDOneThird.setText(serviceDetail.getBelong());
			break;
		// Only a description and a location with its dashes removed.
		case 27:
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_location));
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLocation().replace("-",""));
			break;
		// Scenic-spot tickets: description, spot label and city. The movie and concert cases below
		// use the same three fields with other captions.
		case 28:// 景点门票
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_jingdian));
			tvMRDOneThirdText.setText(getString(R.string.msg_destination_city));
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLabel());
			tvMRDOneThird.setText(serviceDetail.getCity());
			break;
		case 29:// 电影票
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_movie));
			tvMRDOneThirdText.setText(getString(R.string.msg_destination_city));
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLabel());
			tvMRDOneThird.setText(serviceDetail.getCity());
			break;
		case 30:// 演唱会票
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_yanchanghui));
			tvMRDOneThirdText.setText(getString(R.string.msg_destination_city));
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLabel());
			tvMRDOneThird.setText(serviceDetail.getCity());
			break;
		// Flight tickets: cities, dates and trip kind. Category "41" is shown as a single trip and
		// anything else as a round trip.
		case 31:// 机票
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			llMRDOneFivth.setVisibility(View.VISIBLE);
			llMRDOneSixth.setVisibility(View.VISIBLE);
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_city_leave));
			tvMRDOneThirdText.setText(getString(R.string.msg_city_reach));
			tvMRDOneFourthText.setText(getString(R.string.msg_date_leave));
			tvMRDOneFivthText.setText(getString(R.string.msg_date_back));
			tvMRDOneSixthText.setText(getString(R.string.msg_single_or_circle));
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getCity());
			tvMRDOneThird.setText(serviceDetail.getEndcity());
			tvMRDOneFourth.setText(serviceDetail.getDemandtime());
			tvMRDOneFivth.setText(serviceDetail.getEndtime());
			tvMRDOneSixth
					.setText(serviceDetail.getCategory().equals("41") ? this
							.getString(R.string.msg_single) : this
							.getString(R.string.msg_circle));
			// A single trip has no return date, so its row is hidden after being shown above.
			if (serviceDetail.getCategory().equals("41")) {
				llMRDOneFivth.setVisibility(View.GONE);
			}
			break;
		// Hotel: room-type label, check-in time and, when present, check-out time.
		case 32:// 宾馆
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_hotel_type));
			tvMRDOneThirdText.setText(getString(R.string.msg_time_ruzhu));
			tvMRDOneFourthText.setText(getString(R.string.msg_time_tuifang));
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			tvMRDOneSecond
					.setText(serviceDetail.getLabel().equals("null") ? ""
							: serviceDetail.getLabel());
			tvMRDOneThird.setText(serviceDetail.getDemandtime());
			// An empty or "null" end time hides the check-out row instead of leaving it blank.
			if (serviceDetail.getEndtime() != null
					&& !serviceDetail.getEndtime().equals("null")
					&& !serviceDetail.getEndtime().equals("")) {
				tvMRDOneFourth.setText(serviceDetail.getEndtime());
			} else {
				llMRDOneFourth.setVisibility(View.GONE);
			}
			break;
		// Description, a service-type label and the demand time formatted by TimeHelper.
		case 33:
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_service_type));
			tvMRDOneThirdText.setText(getString(R.string.msg_service_time));
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals(
							"null") ? "" : serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLabel());
			tvMRDOneThird.setText(TimeHelper.toDateYYYYMMDD5(serviceDetail
					.getDemandtime()));
			break;
		default:
			break;
		}

		// Status 1 shows the confirm button. showComment, called next, only acts on status 2.
		if (Integer.valueOf(serviceDetail.getOrderstatus()) == 1) {
			tvPSDConfirmFinish.setVisibility(View.VISIBLE);
		}
		showComment();

		// 显示语音
		if (serviceDetail.getVoice() != null
				&& !serviceDetail.getVoice().equals("")
				&& !serviceDetail.getVoice().equals("null")) {
			// The download runs on a plain thread and posts DOWNLOAD_VOICE with either the saved
			// path or "FAILED". The handler then hides the voice row or prepares the player.
			new Thread() {
				public void run() {
					try {
						BaseRequestInterface downLoad = new BaseRequestInterface(
								null);
						String result;
						result = downLoad
								.downLoadVoice(serviceDetail.getVoice(),
										"htCache/VoiceCache/",
										PersonalServiceDetail.SERVICE_DETAIL_VOICE
												+ serviceDetail.getOrderid()
												+ ".amr");
						// The check is done on the worker thread before posting.
						if (mProgressHandler != null) {
							Message msg = mProgressHandler.obtainMessage();
							msg.arg1 = DOWNLOAD_VOICE;
							msg.obj = result;
							mProgressHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}

		// The top grid is set only when the list is non-empty.
		if (serviceDetail.getImageList() != null
				&& serviceDetail.getImageList().size() > 0) {
			updateImagesAdapter(serviceDetail.getImageList());
		}

		// An unbound express number on an order below status 2 shows the notice panel and sets the
		// flag that onBackPressed checks. In that case the progress timeline is not refreshed.
		if (serviceDetail.getExpress() != null
				&& serviceDetail.getExpress().equals("0") && Integer.valueOf(serviceDetail.getOrderstatus()) < 2) {
			llPSDNotice.setVisibility(View.VISIBLE);
			isUnENumberConfirmed = true;
		} else {
			// Otherwise the notice panel is hidden and the timeline is rebuilt from the process
			// list.
			if (serviceDetail.getProcess() != null
				&& !serviceDetail.getProcess().equals("")
				&& !serviceDetail.getProcess().equals("null")) {
				llPSDNotice.setVisibility(View.GONE);
				refreshProgressViews(serviceDetail.getProcess());
			}
		}
		
	}

	/**
	 * 显示用户评论
	 */
	private void showComment() {
		// Acts only for status 2. An existing comment is displayed and the button hidden. With no
		// comment, a positive merchant id turns the button into "to comment".
		if (Integer.valueOf(serviceDetail.getOrderstatus()) == 2) {
			if (serviceDetail.getComment() != null) {
				llPSDComment.setVisibility(View.VISIBLE);

				// The size is set again before loading avatars, because the same loader instance
				// is shared.
				loader.setImageParams(100, 100);
				if (ClientApplication.getApplication().getLoginInfo()
						.getPhoto() != null) {
					loader.addTask(
							ClientApplication.getApplication().getLoginInfo()
									.getPhoto(), ivPSDCommentAvator);
				}
				// The comment is always shown under the logged-in user's nickname and photo.
				tvPSDCommentName.setText(ClientApplication.getApplication()
						.getLoginInfo().getNickname());
				tvPSDCommentDemandFirst.setText(DidiRule
						.getServiceNameFromSid(serviceDetail.getSid()));
				if (serviceDetail.getComment().getContent() != null
						&& !serviceDetail.getComment().getContent()
								.equals("")
						&& !serviceDetail.getComment().getContent()
								.equals("null")) {
					tvPSDCommentContent.setText(serviceDetail.getComment()
							.getContent());
				} else {
					tvPSDCommentContent
							.setText(getString(R.string.none_comment_content));
				}
				tvPSDCommentDate.setText(serviceDetail.getComment()
						.getCreatetime());
				// The rating strings must parse as floats; "4.5", for example, gives 4.5 stars.
				rbPSDIntegrityIndex.setRating(Float
						.valueOf(serviceDetail.getComment()
								.getIntegrityindex()));
				rbPSDServiceQuality.setRating(Float.valueOf(serviceDetail
						.getComment().getServicequality()));
				rbPSDServiceAttitude.setRating(Float.valueOf(serviceDetail
						.getComment().getAttitude()));
				if (serviceDetail.getReply() != null) {
					rlPSDReply.setVisibility(View.VISIBLE);
					// A missing, empty or "null" reply photo leaves the default avatar image.
					if (serviceDetail.getReply().getPhoto() != null
							&& !serviceDetail.getReply().getPhoto()
									.equals("")
							&& !serviceDetail.getReply().getPhoto()
									.equals("null")) {
						loader.addTask(
								serviceDetail.getReply().getPhoto(),
								ivPSDReplyAvator);
					}
					tvPSDReplyName
							.setText(serviceDetail
									.getReply()
									.getBusinessname()
									.equals("null") ? ""
									: serviceDetail
											.getReply()
											.getBusinessname());
					if (serviceDetail.getReply().getContent() != null
							&& !serviceDetail.getReply().getContent()
									.equals("")
							&& !serviceDetail.getReply().getContent()
									.equals("null")) {
						tvPSDReplyContent.setText(serviceDetail
								.getReply().getContent());
					} else {
						tvPSDReplyContent
								.setText(getString(R.string.none_comment_content));
					}
					// A reply time of "null" is blanked. Otherwise TimeHelper.friendly_time turns
					// it into relative text.
					tvPSDReplyDate
							.setText(serviceDetail
									.getReply()
									.getCreatetime()
									.equals("null") ? ""
									: TimeHelper
											.friendly_time(serviceDetail
													.getReply()
													.getCreatetime()));
				}
				tvPSDConfirmFinish.setVisibility(View.GONE);
			}else if((Integer.valueOf(serviceDetail.getMid()) > 0)){
				tvPSDConfirmFinish.setVisibility(View.VISIBLE);
				tvPSDConfirmFinish
				.setText(getString(R.string.to_comment));
			}
		}
	}

	@Override
	public void initEvent() {

		// Opens the full-screen browser at the tapped index. The cast needs the bean's list to be
		// an ArrayList at runtime.
		gvMRDImages.setGvItemClickListener(new HZSVGridView.onGvItemClickListener() {
			@Override
			public void onGvItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext,LocalImageBrose.class);
				intent.putStringArrayListExtra("imagePath", (ArrayList<String>) serviceDetail.getImageList());
				intent.putExtra("location", position);
				startActivity(intent);
			}
		});
		

		// 语音
		llPSDVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plays only when the cached clip exists. Otherwise it shows a toast and downloads
				// the clip again.
				FileUtils fileUtils = new FileUtils();
				if (fileUtils
						.isExist("htCache/VoiceCache/"
								+ PersonalServiceDetail.SERVICE_DETAIL_VOICE
								+ serviceDetail.getOrderid() + ".amr")) {
					// A second tap while playing stops playback and the animation and restores the
					// still icon.
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
						animationVoice.stop();
						ivPSDVoice
								.setBackgroundResource(R.drawable.requirement_voice_4);
					} else {
						// ResetMusic re-prepares the player from voicePath, so playback restarts
						// from the beginning.
						ResetMusic();
						ivPSDVoice
								.setBackgroundResource(R.drawable.animation_list_requirement_voice);
						animationVoice = (AnimationDrawable) ivPSDVoice
								.getBackground();
						mMediaPlayer.start();
						// Removing pending ticks first keeps exactly one ticker running and
						// updating the time label.
						handler.removeCallbacks(r);
						handler.post(r);
						animationVoice.start();
					}
				} else {
					showToast(
							getString(R.string.redownload_voice_file),
							DialogType.LOAD_FAILURE);
					// Same download as in showServiceDetail. Success sets the path and prepares
					// the player, and the user taps again to play.
					new Thread() {
						public void run() {
							try {
								BaseRequestInterface downLoad = new BaseRequestInterface(
										null);
								String result;
								result = downLoad
										.downLoadVoice(
												serviceDetail.getVoice(),
												"htCache/VoiceCache/",
												PersonalServiceDetail.SERVICE_DETAIL_VOICE
														+ serviceDetail
																.getOrderid()
														+ ".amr");
								if (mProgressHandler != null) {
									Message msg = mProgressHandler
											.obtainMessage();
									msg.arg1 = DOWNLOAD_VOICE;
									msg.obj = result;
									mProgressHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();

				}

			}
		});
		// Status 2 opens the comment screen. Any other status asks for confirmation before sending
		// the finish-confirm request.
		tvPSDConfirmFinish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 服务已经完成，进入评论界面
				if (Integer.valueOf(serviceDetail.getOrderstatus()) == 2) {
					// 去评论界面
					Intent act = new Intent();
					act.putExtra("service_detail", serviceDetail);
					act.putExtra("isfromdedservice", true);
					act.setClass(mContext, PersonalServiceComment.class);
					// Request code COMMENT makes onActivityResult take the returned bean and
					// redraw the comment section.
					startActivityForResult(act, PersonalServiceDetail.COMMENT);
				} else {
					new DialogForTwoButtonView(mContext, getString(R.string.service_confirm),
							getString(R.string.service_is_confirm), getString(R.string.confirm_and_comment),
							new onClickItemListener() {
								@Override
								public void clickItem(View v) {
									// Runs only when the dialog's confirm button is tapped. The
									// handler then sets the status to 2 and opens the comment
									// screen.
									serviceDetailOperation(
											PersonalServiceDetail.SERVICING_FINISHED_CONFIRM,
											null);
								}
							}, getString(R.string.cancel), new onClickItemListener() {
								@Override
								public void clickItem(View v) {

								}
							});
					// The button is disabled at once and re-enabled by DELAY_TO_ENABLE_TRUE after
					// 500 ms, which absorbs rapid repeated taps.
					tvPSDConfirmFinish.setEnabled(false);
					if (mProgressHandler != null) {
						Message msg = mProgressHandler.obtainMessage();
						msg.arg1 = PersonalServiceDetail.DELAY_TO_ENABLE_TRUE;
						// 500 毫秒之后激活点击事件
						mProgressHandler.sendMessageDelayed(msg, 500);
					}
				}
			}
		});

		ibPSDNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Checks the stored notice date for this order. Status "0" goes into msg.arg2, and
				// on success the handler records today's date through shareOrderId.
				if (isCanNotice()) {
					serviceDetailOperation(PersonalServiceDetail.EXPRESS_OPERATION,
							"0");
				} else {
					showToast(getString(R.string.today_already_noticed),
							DialogType.LOAD_FAILURE);
				}
			}
		});
	}

	/**
	 * Only RESULT_OK is handled. The request code tells whether the comment screen was opened from
	 * the button or right after a confirm.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 评论
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case COMMENT:
				// The comment screen returns the updated bean, which replaces the current one
				// before the comment section is redrawn.
				serviceDetail = (ServiceRecordBean) data
						.getSerializableExtra("service_detail");
				showComment();
				break;
			case EXPRESS_OPERATION:
				// EXPRESS_OPERATION is also the request code used after a successful confirm, so
				// returning from that comment screen closes this page.
				onBackPressed();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Reuses existing child rows, fills them in order, adds pooled rows when the list is longer
	 * and returns extra rows to the pool. For example, 3 rows and a 5-item list add 2 rows, while
	 * a 2-item list moves 1 row back to the pool.
	 */
	private void refreshProgressViews(List<ServiceDetailProgressBean> list) {
		if (list != null && list.size() >= 0 && llPSDProgress != null) {
			for (int i = 0; i < list.size(); i++) {
				ServiceDetailProgressBean p = list.get(i);
				int count = llPSDProgress.getChildCount();
				// Needs one more row, so one is taken from the pool or inflated.
				if (i >= count) {
					View v = progressGetFromStack();
					llPSDProgress.addView(v);
				}
				View v = llPSDProgress.getChildAt(i);
				getProgressView(v, p, i);
			}
			// Always removes the last child until the count matches the list size.
			for (; llPSDProgress.getChildCount() > list.size();) {
				int index = llPSDProgress.getChildCount() - 1;
				View v = llPSDProgress.getChildAt(index);
				progressPutBackToStack(v);
			}
			this.llPSDProgress.invalidate();
		}
	}

	/**
	 * A view is removed from its parent before pooling, because ViewGroup.addView throws for a
	 * child that already has a parent. A view whose parent is not a ViewGroup is not pooled.
	 */
	private void progressPutBackToStack(View v) {
		if (v != null) {
			if (v.getParent() != null) {
				if (!(v.getParent() instanceof ViewGroup))
					return;
				ViewGroup parent = (ViewGroup) v.getParent();
				parent.removeView(v);
				parent.invalidate();
			}
			if (progressViewStack != null) {
				// Pool access is locked on the PROGRESS_STACK string.
				synchronized (PROGRESS_STACK) {
					progressViewStack.add(v);
				}
			}
		}
	}

	/**
	 * Takes a pooled view when one is available. Otherwise it inflates a row and tags it with a
	 * ProgressHolder, which getProgressView needs.
	 */
	private View progressGetFromStack() {
		View view = null;
		if (progressViewStack != null) {
			synchronized (PROGRESS_STACK) {
				view = progressViewStack.poll();
			}
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.personal_service_detail_ll_item, null);
				ProgressHolder holder = new ProgressHolder();
				holder.ivMSDProgressTip = (ImageView) view
						.findViewById(R.id.ivMSDProgressTip);
				holder.gvMSDFImages = (NoScrollGridView) view
						.findViewById(R.id.gvMSDFImages);
				holder.tvMSDFinishedTime = (TextView) view
						.findViewById(R.id.tvMSDFinishedTime);
				holder.tvMSDFinishedContent = (TextView) view
						.findViewById(R.id.tvMSDFinishedContent);
				view.setTag(holder);
			}
		}
		return view;
	}

	/**
	 * Position 0, the newest entry since completion is inserted at index 0, gets the done icon and
	 * blue text. All other rows get the in-progress icon and gray text. A view without a
	 * ProgressHolder tag, or a null track, is left unchanged.
	 */
	private View getProgressView(View view, ServiceDetailProgressBean track,
			int position) {
		if (view != null) {
			Object o = view.getTag();
			if (o instanceof ProgressHolder) {
				ProgressHolder holder = (ProgressHolder) o;
				if (track != null) {
					if (position == 0) {
						holder.ivMSDProgressTip
								.setImageResource(R.drawable.merchants_service_detail_progressed_bg);
						holder.tvMSDFinishedTime.setTextColor(mContext
								.getResources()
								.getColor(R.color.middleblue));
						holder.tvMSDFinishedContent.setTextColor(mContext
								.getResources()
								.getColor(R.color.middleblue));
					} else {
						holder.ivMSDProgressTip
								.setImageResource(R.drawable.merchants_service_detail_progressing_bg);
						holder.tvMSDFinishedTime.setTextColor(mContext
								.getResources().getColor(R.color.gray));
						holder.tvMSDFinishedContent.setTextColor(mContext
								.getResources().getColor(R.color.gray));
					}
					holder.tvMSDFinishedTime.setText(track.getCreatetime());
					holder.tvMSDFinishedContent.setText(track.getContent());
					// Each bind builds a new image adapter for the row, because recycled rows may
					// come from other entries.
					if (track.getImageStringList() != null
							&& track.getImageStringList().size() > 0) {
						holder.gvMSDFImages.setVisibility(View.VISIBLE);
						GvServiceImageAdapter mGvImageAdapter = new GvServiceImageAdapter(track
								.getImageStringList());
						holder.gvMSDFImages.setAdapter(mGvImageAdapter);
					} else {
						holder.gvMSDFImages.setVisibility(View.GONE);
					}
				}
			}
		}
		return view;
	}

	/**
	 * 发起服务相关请求：确认完成、获取详情或快递操作，结果交给 mProgressHandler 处理
	 * 
	 * @param type
	 * @param status
	 */
	private void serviceDetailOperation(int type, String status) {
		// Each call creates a new request and overwrites the field, so onDestroy stops only the
		// latest one.
		request = new PersonalRequestImpl(new IInfoReceive() {

			@Override
			public void onMsgReceiver(ResponseObj receiveInfo) {
				// Type 23 is parsed here into sendHandler codes. Every other type forwards the raw
				// ResponseObj so the handler can read the JSON itself.
				if (type == 23) {
					try {
						JSONObject json = new JSONObject(
								receiveInfo.getJsonStr());

						switch (receiveInfo.getMsgType()) {
						case OK:
							// On OK the "data" object is turned into the bean before anything is
							// posted, so the handler's code 20 always sees a loaded bean.
							JSONObject obj = json.getJSONObject("data");
							serviceDetail = ServiceRecordBean
									.getServiceRecord(obj);
							// 移除服务更新消息
							MsgCenterManager.getInstance()
									.updateSystemMsgBySystemType(
											111,
											serviceDetail.getOrderid());
							// 20, 21 and 22 are read by the SERVICE_INFO_GET branch of the handler
							// as success, server failure and timeout.
							sendHandler(20, null);
							break;
						case FAILED:
							try {
								sendHandler(21, json.getString("info"));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							break;
						case TIMEOUT:
							sendHandler(22, getString(R.string.time_out));
							break;
						default:
							break;
						}

					} catch (Exception e) {
						// Any exception during parsing, such as missing "data" or malformed JSON,
						// is reported as code 21 with the generic exception text.
						sendHandler(21, getString(R.string.exception));
					}
				} else {
					if (mProgressHandler != null) {
						Message msg = mProgressHandler.obtainMessage();
						msg.arg1 = type;
						// The status string must be numeric. For example "0" gives arg2 0. A null
						// status leaves arg2 at its default of 0.
						if (status != null) {
							msg.arg2 = Integer.valueOf(status);
						}
						msg.obj = receiveInfo;
						mProgressHandler.sendMessage(msg);
					}
				}

			}

		});
		request.setActivity(this);
		if (type == PersonalServiceDetail.SERVICING_FINISHED_CONFIRM) {
			request.setDialogTitle(getString(R.string.submit_ing));
			// A null user id is sent as an empty string.
			request.serviceFinishedConfirm(ClientApplication.getApplication()
					.getLoginInfo().getUserid() == null ? "" : ClientApplication.getApplication()
					.getLoginInfo().getUserid(), orderId);
		} else if (type == 23) {
			request.setDialogTitle(getString(R.string.get_ing));
			request.serviceInfoGet(ClientApplication.getApplication()
					.getLoginInfo().getUserid() == null ? "" : ClientApplication.getApplication()
					.getLoginInfo().getUserid(), orderId);
		} else if (type == PersonalServiceDetail.EXPRESS_OPERATION) {
			request.setDialogTitle(getString(R.string.submit_ing));
			// Uses the bean's user id and order id, so this branch needs serviceDetail already
			// loaded. Types other than 0, 23 and 4 build a request but send nothing.
			request.expressOperation(
					serviceDetail.getUserid() == null ? "" : serviceDetail
							.getUserid(), serviceDetail.getOrderid(), status);
		}
	}

	/**
	 * Always posts with arg1 23 and the code in arg2, carrying an info text or null.
	 */
	private void sendHandler(int status, String info) {
		if (mProgressHandler != null) {
			Message msg = mProgressHandler.obtainMessage();
			msg.arg1 = 23;
			msg.arg2 = status;
			msg.obj = info;
			mProgressHandler.sendMessage(msg);
		}
	}

	/**
	 * 格式化显示播放进度条动态变化的播放时长
	 * 
	 * @param time
	 * @return
	 */
	public String ShowTime(int time) {
		// Milliseconds are rounded to whole seconds, shown as minutes and seconds. For example
		// 4600 gives "00:05" and 75000 gives "01:15".
		int num = Math.round(((float) time / 1000));
		// Minutes are not capped at 59 or 99, so 6,000,000 ms gives 6000 s and "100:00".
		return String.format("%02d:%02d", num / 60, num % 60);
	}

	/**
	 * 重置音频文件
	 */
	public void ResetMusic() {
		// reset returns the player to idle, so it must set the source and prepare again. prepare
		// blocks until the clip is ready, and any failure leaves the player unprepared with only a
		// stack trace.
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();

			try {
				mMediaPlayer.setDataSource(voicePath);
				mMediaPlayer.prepare(); // 准备播放
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created when the activity is constructed, so it runs on that thread's looper. It drives the
	 * time label through r.
	 */
	Handler handler = new Handler();
	/**
	 * Reposts itself every 100 ms while mMediaPlayer is set, showing the position while playing
	 * and the duration otherwise. It stops when removed or when an exception skips the repost.
	 */
	Runnable r = new Runnable() {

		@Override
		public void run() {
			MediaPlayer player = mMediaPlayer;
			try {
				if (player != null) {
					int time;
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						time = mMediaPlayer.getCurrentPosition();
					} else {
						time = mMediaPlayer.getDuration();
					}
					tvPSDDisplayVoice.setText(ShowTime(time));
					handler.postDelayed(r, 100);
				}
			} catch (Exception e) {
			}

		}
	};

	@Override
	public void initView() {
		// Must come first: initData and the adapters use mContext.
		mContext = this;
		setContentView(R.layout.personal_service_detail);
		CommonTitleBar.addRightTextToTitleBar(this, 0,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, getString(R.string.service_detail), getString(R.string.to_chat),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Chat needs a merchant id that is not empty and not "null". A positive id
						// opens the chat, and zero or below shows the merchant-gone toast.
						if (serviceDetail != null
								&& serviceDetail.getMid() != null
								&& !serviceDetail.getMid().equals("null")
								&& !serviceDetail.getMid().equals("")){
							if (Integer.valueOf(serviceDetail.getMid()) > 0) {
								Intent intent = new Intent();
								XmppIntentBean bean = new XmppIntentBean();
								bean.setDemandId(serviceDetail.getDid().equals("null")?"":serviceDetail.getDid());
								
								String serviceDemain = XmppPropetity.getXmppServiceName(mContext);
								// The JID is the merchant id, then "_2_dd@", then the service
								// name, so merchant 57 on service "host" gives "57_2_dd@host".
								bean.setUserJid(serviceDetail.getMid()+"_2_dd" + "@" + serviceDemain);
								bean.setUserName(serviceDetail.getBusinessname());
								bean.setUserLogo(serviceDetail.getBusinessPhoto()==null?"":serviceDetail.getBusinessPhoto());
								intent.putExtra("bean", bean);
								intent.putExtra("isOrder", true);
								intent.putExtra("mobile", serviceDetail.getMerchantmobile());
								intent.setClass(mContext, PersonalChat.class);
								startActivity(intent);
							}else{
								showToast(
										getString(R.string.merchant_already_logout),
										DialogType.LOAD_FAILURE);
							}
						}
					}
				});

		// All ids come from R.layout.personal_service_detail. The fields stay null if the layout
		// lacks an id.
		llPSDVoice = (LinearLayout) findViewById(R.id.llPSDVoice);
		llPSDProgress = (LinearLayout) findViewById(R.id.llPSDProgress);
		ivPSDAvator = (ImageView) findViewById(R.id.ivPSDAvator);
		ivPSDVoice = (ImageView) findViewById(R.id.ivPSDVoice);
		tvPSDLabel = (TextView) findViewById(R.id.tvPSDLabel);
		tvPSDBusinessName = (TextView) findViewById(R.id.tvPSDBusinessName);
		tvPSDServiceName = (TextView) findViewById(R.id.tvPSDServiceName);
		tvPSDServiceDemand = (TextView) findViewById(R.id.tvPSDServiceDemand);
		tvPSDCreateTime = (TextView) findViewById(R.id.tvPSDCreateTime);
		tvPSDConfirmFinish = (TextView) findViewById(R.id.tvPSDConfirmFinish);
		tvPSDDisplayVoice = (TextView) findViewById(R.id.tvPSDDisplayVoice);
		tvPSDNotice = (TextView) findViewById(R.id.tvPSDNotice);
		gvMRDImages = (HZSVGridView) findViewById(R.id.gvMRDImages);
		llPSDNotice = (LinearLayout) findViewById(R.id.llPSDNotice);
		ibPSDNotice = (ImageButton) findViewById(R.id.ibPSDNotice);

		llMRDOneFirst = (LinearLayout) findViewById(R.id.llMRDOneFirst);
		llMRDOneSecond = (LinearLayout) findViewById(R.id.llMRDOneSecond);
		llMRDOneThird = (LinearLayout) findViewById(R.id.llMRDOneThird);
		llMRDOneFourth = (LinearLayout) findViewById(R.id.llMRDOneFourth);
		llMRDOneFourthPointOne = (LinearLayout) findViewById(R.id.llMRDOneFourthPointOne);
		llMRDOneFivth = (LinearLayout) findViewById(R.id.llMRDOneFivth);
		llMRDOneSixth = (LinearLayout) findViewById(R.id.llMRDOneSixth);
		llMRDTwoFirst = (LinearLayout) findViewById(R.id.llMRDTwoFirst);
		llMRDTwoSecond = (LinearLayout) findViewById(R.id.llMRDTwoSecond);
		tvMRDOneFirstText = (TextView) findViewById(R.id.tvMRDOneFirstText);
		tvMRDOneSecondText = (TextView) findViewById(R.id.tvMRDOneSecondText);
		tvMRDOneThirdText = (TextView) findViewById(R.id.tvMRDOneThirdText);
		tvMRDOneFourthText = (TextView) findViewById(R.id.tvMRDOneFourthText);
		tvMRDOneFivthText = (TextView) findViewById(R.id.tvMRDOneFivthText);
		tvMRDOneSixthText = (TextView) findViewById(R.id.tvMRDOneSixthText);
		tvMRDTwoFirstText = (TextView) findViewById(R.id.tvMRDTwoFirstText);
		tvMRDTwoSecondText = (TextView) findViewById(R.id.tvMRDTwoSecondText);

		tvMRDOneFirst = (TextView) findViewById(R.id.tvMRDOneFirst);
		tvMRDOneSecond = (TextView) findViewById(R.id.tvMRDOneSecond);
		tvMRDOneThird = (TextView) findViewById(R.id.tvMRDOneThird);
		tvMRDOneFourth = (TextView) findViewById(R.id.tvMRDOneFourth);
		tvMRDOneFivth = (TextView) findViewById(R.id.tvMRDOneFivth);
		tvMRDOneSixth = (TextView) findViewById(R.id.tvMRDOneSixth);
		tvMRDTwoFirst = (TextView) findViewById(R.id.tvMRDTwoFirst);
		tvMRDTwoSecond = (TextView) findViewById(R.id.tvMRDTwoSecond);

		tvThirdDutyInsure = (TextView) findViewById(R.id.tvThirdDutyInsure);
		tvCarLossInsure = (TextView) findViewById(R.id.tvCarLossInsure);
		tvCarRobInsure = (TextView) findViewById(R.id.tvCarRobInsure);
		tvSingleGlassLossInsure = (TextView) findViewById(R.id.tvSingleGlassLossInsure);
		tvDriverInsure = (TextView) findViewById(R.id.tvDriverInsure);
		tvPassangerInsure = (TextView) findViewById(R.id.tvPassangerInsure);
		tvBuJiMianPeiTeYueInsure = (TextView) findViewById(R.id.tvBuJiMianPeiTeYueInsure);
		tvJiaoQiangInsure = (TextView) findViewById(R.id.tvJiaoQiangInsure);
		tvCheChuanShui = (TextView) findViewById(R.id.tvCheChuanShui);

		tvCheShenHuaHenInsure = (TextView) findViewById(R.id.tvCheShenHuaHenInsure);
		tvNativeLossInsure = (TextView) findViewById(R.id.tvNativeLossInsure);
		tvSheShuiXingShiSunShiInsure = (TextView) findViewById(R.id.tvSheShuiXingShiSunShiInsure);
		tvDaoCheJingCheDengSunHuaiInsure = (TextView) findViewById(R.id.tvDaoCheJingCheDengSunHuaiInsure);
		tvBuJiMianPeiTeYueFuJiaInsure = (TextView) findViewById(R.id.tvBuJiMianPeiTeYueFuJiaInsure);

		llPSDComment = (LinearLayout) findViewById(R.id.llPSDComment);
		ivPSDCommentAvator = (CircleImageView) findViewById(R.id.ivPSDCommentAvator);
		tvPSDCommentName = (TextView) findViewById(R.id.tvPSDCommentName);
		tvPSDCommentDemandFirst = (TextView) findViewById(R.id.tvPSDCommentDemandFirst);
		tvPSDCommentContent = (TextView) findViewById(R.id.tvPSDCommentContent);
		tvPSDCommentDate = (TextView) findViewById(R.id.tvPSDCommentDate);
		rbPSDIntegrityIndex = (RatingBar) findViewById(R.id.rbPSDIntegrityIndex);
		rbPSDServiceQuality = (RatingBar) findViewById(R.id.rbPSDServiceQuality);
		rbPSDServiceAttitude = (RatingBar) findViewById(R.id.rbPSDServiceAttitude);

		rlPSDReply = (RelativeLayout) findViewById(R.id.rlPSDReply);
		ivPSDReplyAvator = (CircleImageView) findViewById(R.id.ivPSDReplyAvator);
		tvPSDReplyName = (TextView) findViewById(R.id.tvPSDReplyName);
		tvPSDReplyContent = (TextView) findViewById(R.id.tvPSDReplyContent);
		tvPSDReplyDate = (TextView) findViewById(R.id.tvPSDReplyDate);

		// 卡车的两个布局
		llMRDOneFivthOne = (LinearLayout) findViewById(R.id.llMRDOneFivthOne);
		llMRDOneFivthTwo = (LinearLayout) findViewById(R.id.llMRDOneFivthTwo);
		tvMRDFivthOneChangText = (TextView) findViewById(R.id.tvMRDFivthOneChangText);
		tvMRDFivthOneKuanText = (TextView) findViewById(R.id.tvMRDFivthOneKuanText);
		tvMRDFivthTwoGaoText = (TextView) findViewById(R.id.tvMRDFivthTwoGaoText);
		tvMRDFivthTwoZhongText = (TextView) findViewById(R.id.tvMRDFivthTwoZhongText);
		tvMRDFivthOneChang = (TextView) findViewById(R.id.tvMRDFivthOneChang);
		tvMRDFivthOneKuan = (TextView) findViewById(R.id.tvMRDFivthOneKuan);
		tvMRDFivthTwoGao = (TextView) findViewById(R.id.tvMRDFivthTwoGao);
		tvMRDFivthTwoZhong = (TextView) findViewById(R.id.tvMRDFivthTwoZhong);
		llMRDOneSecondOne = (LinearLayout) findViewById(R.id.llMRDOneSecondOne);
		llMRDOneSecondTwo = (LinearLayout) findViewById(R.id.llMRDOneSecondTwo);
		tvMRDSecondOneChangText = (TextView) findViewById(R.id.tvMRDSecondOneChangText);
		tvMRDSecondOneKuanText = (TextView) findViewById(R.id.tvMRDSecondOneKuanText);
		tvMRDSecondTwoGaoText = (TextView) findViewById(R.id.tvMRDSecondTwoGaoText);
		tvMRDSecondTwoZhongText = (TextView) findViewById(R.id.tvMRDSecondTwoZhongText);
		tvMRDSecondOneChang = (TextView) findViewById(R.id.tvMRDSecondOneChang);
		tvMRDSecondOneKuan = (TextView) findViewById(R.id.tvMRDSecondOneKuan);
		tvMRDSecondTwoGao = (TextView) findViewById(R.id.tvMRDSecondTwoGao);
		tvMRDSecondTwoZhong = (TextView) findViewById(R.id.tvMRDSecondTwoZhong);
	}

	/**
	 * Passes 0 as the second argument of BaseActivity.showTipToast.
	 */
	private void showToast(String content, DialogType type) {
		showTipToast(content, 0, type);
	}

	/**
	 * Stops the pending request and passes this order's id with system types to the message
	 * center. After that it frees images, views, listeners and the player, in that order.
	 */
	@Override
	protected void onDestroy() {
		if (request != null) {
			try {
				request.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			request = null;
		}
		if (serviceDetail != null) {
			// Types 104 and 102 are updated only when the order reached status 2 without being
			// confirmable when this page opened. Type 103 is updated whenever the bean is loaded.
			if (isCanConfirm == false
					&& Integer.valueOf(serviceDetail.getOrderstatus()) == 2) {
				MsgCenterManager.getInstance()
						.updateSystemMsgBySystemType(
								104,
								serviceDetail.getOrderid());
				MsgCenterManager.getInstance()
						.updateSystemMsgBySystemType(
						102,
								serviceDetail.getOrderid());
			}
		}
		if(serviceDetail!=null){
			MsgCenterManager.getInstance().updateSystemMsgBySystemType(
					103,
							serviceDetail.getOrderid());
		}
		// The loader's image parameters are reset before it is released.
		loader.resetImageParms();

		// 这里的bitmap 释放
		loader.release();
		if (llPSDProgress.getChildCount() > 0) {
			llPSDProgress.removeAllViews();
		}
		// After this, refreshProgressViews does nothing, because it checks llPSDProgress for null.
		llPSDProgress = null;
		MsgCenterManager.getInstance().removeOnMessageChangedListener(this);
		progressViewStack = null;
		if (gvMRDImages != null) {
			gvMRDImages = null;
		}
		serviceDetail = null;

		mImagesAdapter = null;

		if (property != null) {
			property = null;
		}
		orderIdAndTimeList = null;
		
		// The ticker is removed before the player is released, so no pending run touches it.
		handler.removeCallbacks(r);
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		System.gc();
		super.onDestroy();
	}

	/**
	 * A confirmable order that is now status 2 returns RESULT_OK with the bean. If the express
	 * number was unbound at load and is now "2", a second setResult replaces the first and adds
	 * CONFIRM_EXPRESS_NUMBER_SUCCESS. Both cases then finish.
	 */
	@Override
	public void onBackPressed() {
		if (isCanConfirm
				&& Integer.valueOf(serviceDetail.getOrderstatus()) == 2) {
			Intent intent = new Intent();
			intent.putExtra("service_detail", serviceDetail);
			setResult(RESULT_OK, intent);
		}
		if (isUnENumberConfirmed) {
			if(serviceDetail!=null){
				if(serviceDetail.getExpress()!=null){
					if(serviceDetail.getExpress().equals("2")){
						Intent intent = new Intent();
						intent.putExtra("service_detail", serviceDetail);
						intent.putExtra(CONFIRM_EXPRESS_NUMBER_SUCCESS, true);
						setResult(RESULT_OK, intent);
					}
				}
			}
		}
		finish();
	}

	/**
	 * Reacts only to received SystemBeanMsg items whose id equals this order's id, and only once
	 * the bean is loaded.
	 */
	@Override
	public void onMessageChanged(Msg message, MessageEvent event) {
		if (event == MessageEvent.RECEIVE_MSG
				&& message instanceof SystemBeanMsg
				&& serviceDetail != null
				&& serviceDetail.getOrderid() != null) {
			SystemBeanMsg mSystemBeanMsg = (SystemBeanMsg) message;
			// Type 102 shows the confirm button after a 300 ms delay through REQUEST_TO_FINISH.
			if (mSystemBeanMsg.getSystemType() == 102 && mSystemBeanMsg.getId().equals(serviceDetail.getOrderid())) {
				if (mProgressHandler != null) {
					Message msg = mProgressHandler.obtainMessage();
					msg.arg1 = PersonalServiceDetail.REQUEST_TO_FINISH;
					mProgressHandler.sendMessageDelayed(msg, 300);
				}
				
			}else if((mSystemBeanMsg.getSystemType()==111 || mSystemBeanMsg.getSystemType()==104)&&
					(mSystemBeanMsg.getId().equals(serviceDetail.getOrderid()))){
				// Types 111 and 104 reload the whole detail with a fresh type 23 fetch.
				serviceDetailOperation(23, null);
			}else if(mSystemBeanMsg.getSystemType()==119&&
					(mSystemBeanMsg.getId().equals(serviceDetail.getOrderid()))){// 收到快递单号消息
				// Type 119 is handed to the handler after 300 ms, where the express number is cut
				// out of the message text.
				if (mProgressHandler != null) {
					Message msg = mProgressHandler.obtainMessage();
					msg.arg1 = CONIFRM_EXPRESS_NUMBER;
					msg.obj = mSystemBeanMsg;
					
					mProgressHandler.sendMessageDelayed(msg, 300);
				}
			}
		}
	}

	/**
	 * Tag stored on each inflated progress row, so recycled rows skip the findViewById lookups.
	 */
	private class ProgressHolder {
		ImageView ivMSDProgressTip;
		NoScrollGridView gvMSDFImages;

		TextView tvMSDFinishedTime;
		TextView tvMSDFinishedContent;

	}

	/**
	 * Built in initData on that thread's looper. Every branch reads msg.arg1, and some also use
	 * arg2 or obj.
	 */
	private class ProgressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case SERVICING_FINISHED_CONFIRM:
				// A successful confirm sets the status to "2" and puts a completion entry with the
				// current time at the top of the timeline. It then opens the comment screen under
				// code EXPRESS_OPERATION, so the page closes after commenting.
				if (msg.obj instanceof ResponseObj) {
					ResponseObj responseObj = (ResponseObj) msg.obj;
					try {
						JSONObject json = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == ReceiveMsgType.OK) {
							// 将订单状态改为已完成
							serviceDetail.setOrderstatus("" + 2);

							ServiceDetailProgressBean p = new ServiceDetailProgressBean();
							p.setContent("已完成");
							p.setCreatetime(TimeHelper.getStringTime());
							serviceDetail.getProcess().add(0, p);
							
							Intent act = new Intent();
							act.putExtra("service_detail", serviceDetail);
							act.setClass(mContext, PersonalServiceComment.class);
							startActivityForResult(act, PersonalServiceDetail.EXPRESS_OPERATION);
							// Type 102 for this order is updated once the order is confirmed.
							MsgCenterManager.getInstance()
									.updateSystemMsgBySystemType(
											102,
											serviceDetail.getOrderid());
							// Express orders, service id "1", also drop their stored notice date
							// through removeCompletedOrderId.
							if(serviceDetail.getSid().equals("1")){
								removeCompletedOrderId();
							}
						} else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {
							showToast(json.getString("info"),
									DialogType.LOAD_FAILURE);
						} else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {
							showToast(getString(R.string.time_out),
									DialogType.LOAD_FAILURE);
						} else {
							showToast(json.getString("info"),
									DialogType.LOAD_FAILURE);
						}
					} catch (JSONException e) {
						showToast(getString(R.string.exception),
								DialogType.LOAD_FAILURE);
					}

				}
				break;
			case PersonalServiceDetail.DOWNLOAD_VOICE:
				String result = (String) msg.obj;
				// "FAILED" from the download hides the voice row.
				if (result.equals("FAILED")) {
					llPSDVoice.setVisibility(View.GONE);
				} else {
					voicePath = result;
					// The player is created once and then only reset and re-prepared for later
					// downloads.
					if (mMediaPlayer == null) {
						mMediaPlayer = new MediaPlayer();
					}
					ResetMusic();
					// The duration is read after ResetMusic prepares the clip, so the label shows
					// the full length before playback.
					tvPSDDisplayVoice.setText(ShowTime(mMediaPlayer
							.getDuration()));
					llPSDVoice.setVisibility(View.VISIBLE);
					mMediaPlayer
							.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									// When playback ends, the animation stops and the player is
									// re-prepared so the next tap can start again.
									if (animationVoice != null) {
										animationVoice.stop();
									}
									ResetMusic();
									ivPSDVoice
											.setBackgroundResource(R.drawable.requirement_voice_4);
								}
							});
				}
				break;
			case REQUEST_TO_FINISH:
				tvPSDConfirmFinish.setVisibility(View.VISIBLE);
				// From here on, onBackPressed and onDestroy treat the order as confirmable.
				isCanConfirm = true;
				break;
			case PersonalServiceDetail.EXPRESS_OPERATION:
				if (msg.obj instanceof ResponseObj) {
					ResponseObj responseObj = (ResponseObj) msg.obj;
					try {
						JSONObject json = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == ReceiveMsgType.OK) {
							// arg2 carries the status sent with the request. "0" records today's
							// notice; "1" marks the number bound, hides the notice panel and
							// reloads; "2" only updates type 119.
							String requestStatus = String.valueOf(msg.arg2);
							if (requestStatus.equals("0")) {
								shareOrderId();
							} else if (requestStatus.equals("1")) {
								serviceDetail.setExpress("2");
								MsgCenterManager.getInstance().updateSystemMsgBySystemType(119, serviceDetail.getOrderid());

								llPSDNotice.setVisibility(View.GONE);
								serviceDetailOperation(23, null);
							} else if (requestStatus.equals("2")) {
								MsgCenterManager.getInstance().updateSystemMsgBySystemType(119, serviceDetail.getOrderid());
							}
							// The success toast shows the server's "info" text for all three
							// statuses.
							showToast(json.getString("info"),
									DialogType.LOAD_SUCCESS);
						} else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {
							showToast(json.getString("info"),
									DialogType.LOAD_FAILURE);
						} else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {
							showToast(getString(R.string.time_out),
									DialogType.LOAD_FAILURE);
						} else {
							showToast(json.getString("info"),
									DialogType.LOAD_FAILURE);
						}

					} catch (JSONException e) {
						showToast(getString(R.string.exception),
								DialogType.LOAD_FAILURE);
					}
				}
				break;
			case SERVICE_INFO_GET:
				// Codes 21 and 22 show the message and close the page, because there is no bean to
				// display.
				switch (msg.arg2) {
				case 20:
					showServiceDetail();
					break;
				case 21:
					showToast(String.valueOf(msg.obj), DialogType.LOAD_FAILURE);
					onBackPressed();
					break;
				case 22:
					showToast(String.valueOf(msg.obj), DialogType.LOAD_FAILURE);
					onBackPressed();
					break;
				default:
					break;
				}
				break;
			case CONIFRM_EXPRESS_NUMBER:
				SystemBeanMsg mSystemBeanMsg = (SystemBeanMsg) msg.obj;
				// The number is the text after the first colon, up to the next comma. For example
				// "label:12345,rest" gives "12345". Only the bean is updated, not the visible row.
				String expressNumber = mSystemBeanMsg.getContent().split(":")[1].split(",")[0];
				serviceDetail.setEnumber(expressNumber);
				break;
			case DELAY_TO_ENABLE_TRUE:
				// Runs 500 ms after a confirm tap and re-enables the button.
				tvPSDConfirmFinish.setEnabled(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 
	 * 添加服务截图
	 */
	class GvServiceImageAdapter extends BaseAdapter {
		/**
		 * Image URLs for one progress entry. A null list shows zero items.
		 */
		private List<String> iamgeList;

		public GvServiceImageAdapter(List<String> iamgeList) {
			this.iamgeList = iamgeList;
		}

		@Override
		public int getCount() {
			return iamgeList != null ? iamgeList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return iamgeList != null ? iamgeList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Standard holder reuse. The image is requested on every bind, and a tap opens the browser
		 * on this entry's images at the tapped index.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageHolder iamgeHolder;
			if (convertView == null) {
				iamgeHolder = new ImageHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.image_gv_item, null);
				iamgeHolder.ItemImage = (ImageView) convertView
						.findViewById(R.id.ItemImage);
				convertView.setTag(iamgeHolder);
			} else {
				iamgeHolder = (ImageHolder) convertView.getTag();
			}

			loader.addTask(iamgeList.get(position), iamgeHolder.ItemImage);

			iamgeHolder.ItemImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,LocalImageBrose.class);
					// The cast needs the entry's list to be an ArrayList at runtime.
					intent.putStringArrayListExtra("imagePath", (ArrayList<String>) iamgeList);
					intent.putExtra("location", position);
					startActivity(intent);
				}
			});
			return convertView;
		}

		public class ImageHolder {
			public ImageView ItemImage;
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	/**
	 * Loading is paused while the list is touched or flung and resumes when scrolling stops.
	 */
	@Override
	public void onScrollStateChanged(AbsListView arg0, int state) {

		switch (state) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			loader.unlock();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			loader.lock();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			loader.lock();
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter for the top image grid, fed by updateImagesAdapter. Its list field is replaced in
	 * place on later updates.
	 */
	class ImagesAdapter extends BaseAdapter {
		Context mContext;
		List<String> iamgesList;
		LayoutInflater mInflater;

		public ImagesAdapter(Context context, List<String> lt) {
			this.mContext = context;
			this.iamgesList = lt; // 图片地址列表
			this.mInflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			return iamgesList != null ? iamgesList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return iamgesList != null ? iamgesList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The holder is stored as the tag on every bind. Null or empty URLs skip loading and leave
		 * the image view as it was.
		 */
		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {
			ViewHolder holder;
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = mInflater.inflate(
						R.layout.found_main_gv_item, null);
				holder.mImg = (ImageView) contentView.findViewById(R.id.found_main_img);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}

			if (iamgesList.get(position) != null && !iamgesList.get(position).equals("")) {
				loader.addTask(iamgesList.get(position), holder.mImg);
			}

			contentView.setTag(holder);
			return contentView;
		}

		public class ViewHolder {
			ImageView mImg;
		}
	}

	/**
	 * The first call binds the adapter to the given list. Later calls hand the new list to the
	 * existing adapter and refresh it.
	 */
	private void updateImagesAdapter(List<String> list) {
		if (mImagesAdapter == null) {
			mImagesAdapter = new ImagesAdapter(mContext, list);
			gvMRDImages.setAdapter(mImagesAdapter);
		} else {
			this.mImagesAdapter.iamgesList = list;
			this.mImagesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns false only when this order's stored date equals today's date from toDateYYYYMMDD6. A
	 * missing entry or any other date returns true. It also loads property and the list, which
	 * shareOrderId relies on later.
	 */
	private boolean isCanNotice() {
		if (property == null) {
			property = new ShareLastProperty(mContext);
		}
		if(orderIdAndTimeList == null){
			orderIdAndTimeList = new ArrayList<String>();
		}
		orderIdAndTimeList = property.getOrderIdAndTimeList();
		String lastNoticeTime = null;
		if (orderIdAndTimeList != null) {
			for (String orderIdTime : orderIdAndTimeList) {
				if (orderIdTime.startsWith(orderId + "_")) {
					// An entry is "orderId_date", and the part after the first underscore is taken
					// as the date.
					lastNoticeTime = orderIdTime.split("_")[1];
					break;
				}
			}
		}
		if (lastNoticeTime != null) {
			if (lastNoticeTime == null
					|| lastNoticeTime.equals(TimeHelper
							.toDateYYYYMMDD6(TimeHelper.getStringTime()))) {
				return false;
			}
			return true;
		}
		return true;
	}
	/**
	 * Removes this order's first stored entry and saves the list. Nothing is written when no entry
	 * matches.
	 */
	private void removeCompletedOrderId(){
		if(property == null){
			property = new ShareLastProperty(getApplicationContext());
		}
		if(orderIdAndTimeList == null){
			orderIdAndTimeList = new ArrayList<String>();
		}
		orderIdAndTimeList = property.getOrderIdAndTimeList();
		if(orderIdAndTimeList!=null){
			for (int i = 0; i < orderIdAndTimeList.size(); i++) {
				if(orderIdAndTimeList.get(i).startsWith(orderId + "_")){
					orderIdAndTimeList.remove(i);
					property.putPropertyOrderIdAndTimeList(orderIdAndTimeList);
					break;
				}
			}
		}
	}
	
	/**
	 * Saves today's entry first, followed by the other stored entries, with any old entry for this
	 * order dropped. For example, stored ["88_A","12_B"] for order 88 becomes ["88_T","12_B"],
	 * where T is today. It uses property as set by isCanNotice, which the notice button runs
	 * before sending status "0".
	 */
	private void shareOrderId(){
		if(orderIdAndTimeList==null){
			orderIdAndTimeList = new ArrayList<String>();
		}
		// The cached list is rebuilt from scratch rather than edited, so only the stored copy
		// decides what is kept.
		orderIdAndTimeList.clear();
		String tme = orderId + "_"
				+ TimeHelper.toDateYYYYMMDD6(TimeHelper.getStringTime());
		orderIdAndTimeList.add(tme);
		
		List<String> orderIdList = property.getOrderIdAndTimeList();
		if(orderIdList!=null){
			for (int i = 0; i < orderIdList.size(); i++) {
				if(orderIdList.get(i).startsWith(orderId + "_")){//移除已有的orderId
					orderIdList.remove(i);
					break;
				}
			}
			orderIdAndTimeList.addAll(orderIdList);
			property.putPropertyOrderIdAndTimeList(orderIdAndTimeList);
		}else{
			property.putPropertyOrderIdAndTimeList(orderIdAndTimeList);
		}
		
	}

}
