/*
 * Shows one service record and lets the user rate and comment on it. The record comes in the
 * intent extra "service_detail". initView binds every widget, and it must run before initData,
 * because initData writes into those widgets and uses mContext. initData fills a shared grid of
 * label/value rows, choosing rows and labels by the record's numeric sid, and starts a background
 * download of the record's voice note. initEvent wires playback, image browsing, the three rating
 * bars and the submit button. Background work reports back through CommentHandler, using the arg1
 * tags below, and a successful comment closes the page through onBackPressed.
 */
package com.mellalix.didi.client.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.base.BaseRequestInterface;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.common.IInfoReceive.ReceiveMsgType;
import com.mellalix.didi.client.common.IInfoReceive.ResponseObj;
import com.mellalix.didi.client.didi.DidiBaoxianGongsi;
import com.mellalix.didi.client.didi.DidiCarBuyFor;
import com.mellalix.didi.client.didi.DidiCarTypeForSelect;
import com.mellalix.didi.client.didi.DidiGoCarfuikuan;
import com.mellalix.didi.client.didi.DidiPurchaseacarbudget;
import com.mellalix.didi.client.didi.DidiRemarkEditText;
import com.mellalix.didi.client.didi.DidiRule;
import com.mellalix.didi.client.didi.DidiTruckType;
import com.mellalix.didi.client.imageBrowse.LocalImageBrose;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg;
import com.mellalix.didi.client.personal.ServiceRecordBean.Comment;
import com.mellalix.didi.client.util.FileUtils;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.view.HZSVGridView;
import com.mellalix.didi.client.view.TipsToast.DialogType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only views and per-screen state. Nearly every view field is assigned once in initView and
 * then written by initData, the listeners set in initEvent or CommentHandler.
 */
public class PersonalServiceComment extends BaseActivity {
	/**
	 * These three values are the arg1 tags that CommentHandler switches on, so they must stay
	 * distinct from each other. SERVICEFINISHEDCOMMENT carries a ResponseObj, and DOWNLOAD_VOICE
	 * carries the download result string.
	 */
	private static final int DOWNLOAD_VOICE = 2;
	private static final int SERVICEFINISHEDCOMMENT = 0x00;// 服务结束后评论
	private static final int SERVICECOMMENTSHOWPOINT = 0x01;// 服务评论动画
	/**
	 * Key of a boolean intent extra. When it is true, onBackPressed hands the updated record back
	 * to the caller after a successful comment; when it is false, it returns a bare RESULT_OK.
	 */
	public static final String IS_FROM_ED_SERVICE = "isfromdedservice";
	/**
	 * Rating captions, indexed by whole rating minus one in the rating listeners and by the last
	 * index after a successful submit. The array needs an entry for every whole star value the
	 * bars can report.
	 */
	private String[] ratingBarTextList = null;
	// 语音动画
	private AnimationDrawable animationVoice = null;
	// 语音文件路径
	private String voicePath = null;
	// 是否评论成功
	private boolean isCommentSuccess = false;
	// 请求（评论）
	private PersonalRequestImpl request = null;
	// 服务记录详情
	private ServiceRecordBean serviceDetail;
	// 上下文
	private Context mContext;
	// 头像
	private ImageView ivPSCAvator;
	// 语音控件
	private ImageView ivPSCVoice;
	// 播放计时
	private TextView tvPSCDisplayVoice;
	// 具体业务
	private TextView tvPSCBusinessName;
	// 业务类型
	private TextView tvPSCServiceType;
	// 服务需求（有时为空）
	private TextView tvPSCServiceDemand;
	// 标签：服务/信息
	private TextView tvPSCLabel;
	// 服务创建时间
	private TextView tvPSCCreateTime;
	// 服务评价
	private TextView tvPSCComment;
	// 动画：服务评论
	private TextView tvPSCShowPoint;
	// 质量
	private RatingBar rbPSCServiceQuality;
	// 态度
	private RatingBar rbPSCServiceAttitude;
	// 诚信指数
	private RatingBar rbPSCIntegrityIndex;
	// 评价内容
	private DidiRemarkEditText etPSCCommentContent;
	// 诚信指数评价
	private TextView tvPSCIntegrityIndex;
	// 服务质量评价
	private TextView tvPSCServiceQuality;
	// 服务态度评价
	private TextView tvPSCServiceAttitude;
	// 评论说明
	private LinearLayout llPSCTips;
	// 评论语音
	private LinearLayout llPSCVoice;
	// 图片列表
	private HZSVGridView gvMRDImages;
	// MediaPlayer
	private MediaPlayer mMediaPlayer;
	// Adapter
	private ImagesAdapter mImagesAdapter;
	// Handler
	private CommentHandler mCommentHandler;
	// 第一条
	private LinearLayout llMRDOneFirst;
	/**
	 * The llMRDOne* and llMRDTwo* rows are only ever switched on by the sid cases in initData; a
	 * row the case does not touch keeps its layout visibility.
	 */
	private LinearLayout llMRDOneSecond;
	private LinearLayout llMRDOneThird;
	private LinearLayout llMRDOneFourth;
	// 组合保险中分布显示的数据
	private TextView tvThirdDutyInsure;
	/**
	 * Together with tvThirdDutyInsure, these views show one line per key of the insurance JSON for
	 * sid 25, each written as caption, full-width colon, value.
	 */
	private TextView tvCarLossInsure;
	private TextView tvCarRobInsure;
	private TextView tvSingleGlassLossInsure;
	private TextView tvDriverInsure;
	private TextView tvPassangerInsure;
	private TextView tvBuJiMianPeiTeYueInsure;
	private TextView tvJiaoQiangInsure;
	private TextView tvCheChuanShui;
	private TextView tvCheShenHuaHenInsure;
	private TextView tvNativeLossInsure;
	private TextView tvSheShuiXingShiSunShiInsure;
	private TextView tvDaoCheJingCheDengSunHuaiInsure;
	private TextView tvBuJiMianPeiTeYueFuJiaInsure;
	// 第一列第四个的说明
	private LinearLayout llMRDOneFourthPointOne;
	/**
	 * llMRDOneFourthPointOne holds the insurance breakdown for sid 25 and is hidden again when the
	 * insure value is shown as plain text.
	 */
	private LinearLayout llMRDOneFivth;
	private LinearLayout llMRDOneSixth;
	private LinearLayout llMRDTwoFirst;
	private LinearLayout llMRDTwoSecond;
	// 第一条
	private TextView tvMRDOneFirstText;
	/**
	 * Label half of each row; the matching tvMRDOne* views without the Text suffix hold the value.
	 */
	private TextView tvMRDOneSecondText;
	private TextView tvMRDOneThirdText;
	private TextView tvMRDOneFourthText;
	private TextView tvMRDOneFivthText;
	private TextView tvMRDOneSixthText;
	// 第二条
	private TextView tvMRDTwoFirstText;
	/**
	 * Label for the second row of the second block, used only by sid 20.
	 */
	private TextView tvMRDTwoSecondText;
	// 第一条
	private TextView tvMRDOneFirst;
	/**
	 * Value half of each row, filled from serviceDetail in initData.
	 */
	private TextView tvMRDOneSecond;
	private TextView tvMRDOneThird;
	private TextView tvMRDOneFourth;
	private TextView tvMRDOneFivth;
	private TextView tvMRDOneSixth;
	// 第二条
	private TextView tvMRDTwoFirst;
	/**
	 * Value for the second row of the second block, set only for sid 20.
	 */
	private TextView tvMRDTwoSecond;
	// 货车车型（按常规显示的）第一条中第五个
	// 厢长度
	private LinearLayout llMRDOneFivthOne;
	/**
	 * Cargo box dimension views used only by sid 20. The first pair shows length and width, and
	 * the fields after it show height and weight.
	 */
	private TextView tvMRDFivthOneChangText;
	private TextView tvMRDFivthOneChang;
	// 厢宽度
	private TextView tvMRDFivthOneKuanText;
	private TextView tvMRDFivthOneKuan;
	// 厢高度
	private LinearLayout llMRDOneFivthTwo;
	private TextView tvMRDFivthTwoGaoText;
	private TextView tvMRDFivthTwoGao;
	// 厢重量
	private TextView tvMRDFivthTwoZhongText;
	private TextView tvMRDFivthTwoZhong;
	// 货车包车
	// 车型(长宽高)
	private LinearLayout llMRDOneSecondOne;
	// 厢长度
	private TextView tvMRDSecondOneChangText;
	/**
	 * Same four dimensions as the sid 20 views, but placed under the second row for sid 21.
	 */
	private TextView tvMRDSecondOneChang;
	// 厢宽度
	private TextView tvMRDSecondOneKuanText;
	private TextView tvMRDSecondOneKuan;
	// 车厢尺寸(长宽高)
	private LinearLayout llMRDOneSecondTwo;
	// 厢高度
	private TextView tvMRDSecondTwoGaoText;
	private TextView tvMRDSecondTwoGao;
	// 厢重量
	private TextView tvMRDSecondTwoZhongText;
	private TextView tvMRDSecondTwoZhong;

	@Override
	public boolean debug() {
		return false;
	}

	/**
	 * Reads the record and the entry flag, then bails out if there is no record. Otherwise it
	 * fills the header and fills the rows for the record's sid. If the record has a voice note, it
	 * downloads it off the main thread, and if it has images, it binds them to the grid.
	 */
	@Override
	public void initData() {
		// 评论的文字列表
		ratingBarTextList = getResources().getStringArray(
				R.array.ratingbar_textlist);
		// A plain Handler is bound to the looper of the thread running initData, so messages sent
		// from the download and request threads are handled on that thread, where views may be
		// touched.
		mCommentHandler = new CommentHandler();
		// 从上个活动中获取serviceRecordBean
		Intent intent = getIntent();
		serviceDetail = (ServiceRecordBean) intent
				.getSerializableExtra("service_detail");
		// 判断是否由已完成服务页面进入
		isFromEdService = intent.getBooleanExtra(IS_FROM_ED_SERVICE, false);
		// Without a record nothing below can run, because every later step dereferences
		// serviceDetail. onBackPressed finishes the activity, and the return keeps the rest of
		// initData from executing.
		if (serviceDetail == null) {
			onBackPressed();
			showToast(getString(R.string.reget_data),
					DialogType.LOAD_FAILURE);
			return;
		}
		// 给控件赋值
		loader = AsyncImageLoader.getInstance(mContext);
		loader.setImageParams(100, 100);
		// Header fields that every sid shares; the service type and label text are both derived
		// from the sid by DidiRule.
		tvPSCBusinessName.setText(serviceDetail.getBusinessname());
		tvPSCServiceType.setText(DidiRule
				.getFirstNameAndServiceNameFromSid(serviceDetail.getSid()));
		tvPSCLabel
				.setText(DidiRule.getFirstNameFromSid(serviceDetail.getSid()));
		tvPSCCreateTime.setText(serviceDetail.getCreatetime());
		// Looks up a drawable by name built from the sid, so a sid of 4 resolves the drawable
		// named sms_4; getIdentifier returns 0 when no such resource exists.
		int playerlevid = getResources().getIdentifier(
				"sms_" + serviceDetail.getSid(), "drawable",
				getApplication().getPackageName());
		ivPSCAvator.setImageResource(playerlevid);
		// 以下为各个服务的数据填充
		switch (Integer.valueOf(serviceDetail.getSid())) {
		// Express delivery shows five rows: description, pickup address, send address, tracking
		// number and company.
		case 1:// 类型_快递
		{
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			llMRDOneFivth.setVisibility(View.VISIBLE);

			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_get_address));
			tvMRDOneThirdText.setText(getString(R.string.msg_send_address));
			tvMRDOneFourthText.setText(getString(R.string.msg_express_number));
			tvMRDOneFivthText.setText(getString(R.string.msg_express_company));

			// The server can send the literal text "null", which is replaced by an empty string.
			// getRemark must not return a Java null here, since equals is called on it; every case
			// below repeats this pattern.
			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			// Hyphens joining the address parts are removed, so a location such as "A-B-C" is
			// shown as "ABC".
			tvMRDOneSecond.setText(serviceDetail.getLocation()
					.replace("-", ""));
			tvMRDOneThird.setText(serviceDetail.getEndlocation().replace("-",
					""));
			// 快递号为0时，为手动绑定快递号
			if (serviceDetail.getExpress() != null
					&& serviceDetail.getExpress().equals("0")) {
				tvMRDOneFourth.setText(getString(R.string.unbind_express_number));
				tvMRDOneFivth.setText(getString(R.string.unbind_express_number));
			} else {
				// A null tracking number is shown as an empty string.
				tvMRDOneFourth
						.setText(serviceDetail.getEnumber() == null ? ""
								: serviceDetail.getEnumber());
				// The company is written only when it is present and not the text "null";
				// otherwise the view keeps its layout text.
				if (serviceDetail.getCom() != null
						&& !serviceDetail.getCom().equals("null")) {
					tvMRDOneFivth
							.setText(serviceDetail.getCom() == null ? ""
									: serviceDetail.getCom());
				}
			}

		}
			break;
		// Car charter shows description, car type, charter time, start, destination and whether a
		// driver is wanted, in the second block.
		case 4:// 类型_包车
		{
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
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			// The category id is mapped to a car type name by DidiCarTypeForSelect, and the demand
			// time is reformatted by TimeHelper.
			tvMRDOneSecond.setText(DidiCarTypeForSelect
					.getCarTypeById(serviceDetail.getCategory()));
			tvMRDOneThird.setText(TimeHelper.toDateYYYYMMDD5(serviceDetail
					.getDemandtime()));
			tvMRDOneFourth.setText(serviceDetail.getLocation()
					.replace("-", ""));
			tvMRDOneFivth.setText(serviceDetail.getEndlocation().replace("-",
					""));
			// An isdriver value of exactly "0" shows no, and any other value shows yes; a Java
			// null here would throw.
			tvMRDTwoFirst.setText(serviceDetail.getIsdriver().equals("0") ? getString(R.string.no)
					: getString(R.string.yes)); // 是否需要司机
		}
			break;
		// Truck service uses all five first-block rows, both second-block rows and the two
		// dimension sub-rows under row five.
		case 20:// 类型_货车司机
		{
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
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			// The demand time is formatted by TimeHelper for this sid, unlike sid 21, which shows
			// the raw string.
			tvMRDOneSecond.setText(TimeHelper.toDateYYYYMMDD5(serviceDetail
					.getDemandtime()));
			tvMRDOneThird.setText(serviceDetail.getLocation()
					.replace("-", ""));
			tvMRDOneFourth.setText(serviceDetail.getEndlocation().replace("-",
					""));
			// The category id is turned into a truck type name, shown above the four dimension
			// values.
			tvMRDOneFivth.setText(DidiTruckType
					.getTruckTypeById(serviceDetail.getCategory()));

			tvMRDFivthOneChangText.setText(getString(R.string.chang));
			tvMRDFivthOneKuanText.setText(getString(R.string.kuan));
			tvMRDFivthTwoGaoText.setText(getString(R.string.gao));
			tvMRDFivthTwoZhongText.setText(getString(R.string.zhong));

			// The truck field is a comma-separated list of length, width, height and weight. A
			// null, empty or "null" value shows every dimension as unlimited.
			if (serviceDetail.getTruck() == null
					|| serviceDetail.getTruck().equals("")
					|| serviceDetail.getTruck().equals("null")) {
				tvMRDFivthOneChang.setText(getString(R.string.unlimited));
				tvMRDFivthOneKuan.setText(getString(R.string.unlimited));
				tvMRDFivthTwoGao.setText(getString(R.string.unlimited));
				tvMRDFivthTwoZhong.setText(getString(R.string.unlimited));
			} else {
				// Each part equal to "0" shows as unlimited, and any other part gets a unit
				// suffix. For example, "6.2,2.3,0,10" becomes "6.2(M)", "2.3(M)", unlimited and
				// "10(T)". The string must split into at least four parts, or the index access
				// throws.
				tvMRDFivthOneChang
						.setText(serviceDetail.getTruck().split(",")[0]
								.equals("0") ? getString(R.string.unlimited)
								: serviceDetail.getTruck().split(",")[0]
										+ "(M)"); // 厢子长
				tvMRDFivthOneKuan
						.setText(serviceDetail.getTruck().split(",")[1]
								.equals("0") ? getString(R.string.unlimited)
								: serviceDetail.getTruck().split(",")[1]
										+ "(M)"); // 厢子宽
				tvMRDFivthTwoGao
						.setText(serviceDetail.getTruck().split(",")[2]
								.equals("0") ? getString(R.string.unlimited)
								: serviceDetail.getTruck().split(",")[2]
										+ "(M)"); // 厢子高
				tvMRDFivthTwoZhong
						.setText(serviceDetail.getTruck().split(",")[3]
								.equals("0") ? getString(R.string.unlimited)
								: serviceDetail.getTruck().split(",")[3]
										+ "(T)"); // 厢子重量
			}

			// Door delivery and handling use the same rule: "0" means no, and anything else means
			// yes.
			tvMRDTwoFirst.setText(serviceDetail.getIstodoor().equals("0") ? getString(R.string.no)
					: getString(R.string.yes)); // 送货上门
			tvMRDTwoSecond.setText(serviceDetail.getIshandling().equals("0") ? getString(R.string.no)
					: getString(R.string.yes)); // 是否搬运
		}
			break;
		// Truck charter shows six first-block rows, with the dimension sub-rows under row two
		// (truck type), followed by start date, end date, pickup place and destination.
		case 21:// 类型_货车包车
		{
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
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			tvMRDOneSecond.setText(DidiTruckType
					.getTruckTypeById(serviceDetail.getCategory()));

			tvMRDSecondOneChangText.setText(getString(R.string.chang));
			tvMRDSecondOneKuanText.setText(getString(R.string.kuan));
			tvMRDSecondTwoGaoText.setText(getString(R.string.gao));
			tvMRDSecondTwoZhongText.setText(getString(R.string.zhong));

			if (serviceDetail.getTruck() == null
					|| serviceDetail.getTruck().equals("")
					|| serviceDetail.getTruck().equals("null")) {
				tvMRDSecondOneChang.setText(getString(R.string.unlimited));
				tvMRDSecondOneKuan.setText(getString(R.string.unlimited));
				tvMRDSecondTwoGao.setText(getString(R.string.unlimited));
				tvMRDSecondTwoZhong.setText(getString(R.string.unlimited));
			} else {
				// Same parsing as in the sid 20 case, with the same four-part requirement, writing
				// into the row-two dimension views.
				tvMRDSecondOneChang
						.setText(serviceDetail.getTruck().split(",")[0]
								.equals("0") ? getString(R.string.unlimited)
								: serviceDetail.getTruck().split(",")[0]
										+ "(M)"); // 厢子长
				tvMRDSecondOneKuan
						.setText(serviceDetail.getTruck().split(",")[1]
								.equals("0") ? getString(R.string.unlimited)
								: serviceDetail.getTruck().split(",")[1]
										+ "(M)"); // 厢子宽
				tvMRDSecondTwoGao
						.setText(serviceDetail.getTruck().split(",")[2]
								.equals("0") ? getString(R.string.unlimited)
								: serviceDetail.getTruck().split(",")[2]
										+ "(M)"); // 厢子高
				tvMRDSecondTwoZhong
						.setText(serviceDetail.getTruck().split(",")[3]
								.equals("0") ? getString(R.string.unlimited)
								: serviceDetail.getTruck().split(",")[3]
										+ "(T)"); // 厢子重量
			}

			// Start and end times are shown exactly as received, and the pickup row takes the
			// record's pass value.
			tvMRDOneThird.setText(serviceDetail.getDemandtime());
			tvMRDOneFourth.setText(serviceDetail.getEndtime());
			tvMRDOneFivth.setText(serviceDetail.getPass());
			tvMRDOneSixth.setText(serviceDetail.getEndlocation()
					.replace("-", ""));
		}
			break;
		// Designated driver shows description, help wanted (the label), location and the car,
		// built as brand, model and detail name joined by single spaces.
		case 22:// 类型_代驾
		{
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);

			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_help_demand));
			tvMRDOneThirdText.setText(getString(R.string.msg_location));
			tvMRDOneFourthText.setText(getString(R.string.msg_car_type));

			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLabel());
			tvMRDOneThird.setText(serviceDetail.getLocation()
					.replace("-", ""));

			tvMRDOneFourth.setText(serviceDetail.getBrandname() + " "
					+ serviceDetail.getModelname() + " "
					+ serviceDetail.getDetailname());
		}
			break;
		// Car purchase shows description, wanted car category, budget, wanted car, usage and
		// payment method.
		case 23:// 类型_买车
		{
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			llMRDOneFivth.setVisibility(View.VISIBLE);
			llMRDOneSixth.setVisibility(View.VISIBLE);

			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_i_wnat_to_buy));
			tvMRDOneThirdText
					.setText(getString(R.string.msg_budget_to_buy));
			tvMRDOneFourthText.setText(getString(R.string.msg_car_type_want));
			tvMRDOneFivthText.setText(getString(R.string.msg_car_buy_to_do));
			tvMRDOneSixthText.setText(getString(R.string.msg_pay_method));

			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			// The cartype string is parsed and used as an index into RequestmentBeanMsg.carType,
			// so it must be a valid index into that array.
			tvMRDOneSecond.setText(RequestmentBeanMsg.carType[Integer
					.valueOf(serviceDetail.getCartype())]);
			tvMRDOneThird.setText(DidiPurchaseacarbudget
					.getBudgetById(serviceDetail.getBudget()));
			// With no brand, the car row reads unlimited. Otherwise each of brand, model and
			// detail that equals "null" becomes empty. So brand "X", model "null" and detail "Y"
			// give "X  Y", with two spaces.
			if (serviceDetail.getBrandname() == null
					|| serviceDetail.getBrandname().equals("")
					|| serviceDetail.getBrandname().equals("null")) {
				tvMRDOneFourth.setText(getString(R.string.unlimited));
			} else {
				tvMRDOneFourth.setText((serviceDetail.getBrandname().equals(
						"null") ? "" : serviceDetail.getBrandname())
						+ " "
						+ (serviceDetail.getModelname().equals("null") ? ""
								: serviceDetail.getModelname())
						+ " "
						+ (serviceDetail.getDetailname().equals("null") ? ""
								: serviceDetail.getDetailname()));
			}
			// Usage comes from the category id and payment method from the payment id, each mapped
			// to text by its lookup class.
			tvMRDOneFivth.setText(DidiCarBuyFor
					.getCheYongtuById(serviceDetail.getCategory()));
			tvMRDOneSixth.setText(DidiGoCarfuikuan
					.getPayMethodById(serviceDetail.getPayment()));
		}
			break;
		// Used car shows description, car, registration date, mileage and the belong value.
		case 24:// 类型_二手车
		{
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
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			tvMRDOneSecond.setText((serviceDetail.getBrandname().equals("null") ? ""
					: serviceDetail.getBrandname())
					+ " "
					+ (serviceDetail.getModelname().equals("null") ? ""
							: serviceDetail.getModelname())
					+ " "
					+ (serviceDetail.getDetailname().equals("null") ? ""
							: serviceDetail.getDetailname()));
			// Only the text before the first space of demandtime is kept, so a "day time" value
			// shows just the day part.
			tvMRDOneThird.setText(serviceDetail.getDemandtime().split(" ")[0]);
			// Mileage is shown as received, followed by the unit text from msg_w_km.
			tvMRDOneFourth.setText(serviceDetail.getMileage()
					+ getString(R.string.msg_w_km));
			tvMRDOneFivth.setText(serviceDetail.getBelong());
		}
			break;
		// Car insurance puts the car in the first row instead of a description, then registration
		// date, claim count, insurance type with its breakdown, and the insurer.
		case 25:// 保险/买车险
		{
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

			// Unlike the other cases, a null brand is tolerated here; model and detail still must
			// not be null.
			tvMRDOneFirst
					.setText((serviceDetail.getBrandname() == null || serviceDetail.getBrandname().equals(
							"null") ? "" : serviceDetail.getBrandname()) + " "
							+ (serviceDetail.getModelname().equals("null") ? ""
									: serviceDetail.getModelname())
							+ " "
							+ (serviceDetail.getDetailname().equals("null") ? ""
									: serviceDetail.getDetailname()));
			tvMRDOneSecond.setText(serviceDetail.getDemandtime().split(" ")[0]);
			tvMRDOneThird.setText(serviceDetail.getTimes());
			// When insure equals the resource value didi_car_baoxian_insurancetype_value, it is
			// shown as plain text and the breakdown row is hidden. Otherwise insure is parsed as
			// JSON holding a business object and an extra object, each keyed by string resources.
			if (serviceDetail.getInsure().equals(
					getString(R.string.didi_car_baoxian_insurancetype_value))) {
				tvMRDOneFourth.setVisibility(View.VISIBLE);
				llMRDOneFourthPointOne.setVisibility(View.GONE);
				tvMRDOneFourth.setText(serviceDetail.getInsure());
			} else {
				try {
					JSONObject json = new JSONObject(
							serviceDetail.getInsure());
					// 业务险
					JSONObject businessInsure = json
							.getJSONObject(getString(R.string.insurance_business));
					// Some keys are shown as their raw value, while keys compared with "0" show no
					// for "0" and yes for anything else. A missing key throws JSONException, which
					// stops filling the remaining lines.
					tvThirdDutyInsure
							.setText(getString(R.string.insurance_third_duty)
									+ "："
									+ businessInsure
											.getString(getString(R.string.insurance_third_duty)));
					tvCarLossInsure
							.setText(getString(R.string.insurance_car_loss)
									+ "："
									+ (businessInsure
											.getString(
													getString(R.string.insurance_car_loss))
											.equals("0") ? getString(R.string.no)
											: getString(R.string.yes)));
					tvCarRobInsure
							.setText(getString(R.string.insurance_car_rob)
									+ "："
									+ (businessInsure.getString(
											getString(R.string.insurance_car_rob))
											.equals("0") ? getString(R.string.no)
											: getString(R.string.yes)));
					tvSingleGlassLossInsure
							.setText(getString(R.string.insurance_single_glass_loss)
									+ "："
									+ businessInsure
											.getString(getString(R.string.insurance_single_glass_loss)));
					tvDriverInsure
							.setText(getString(R.string.insurance_driver)
									+ "："
									+ businessInsure
											.getString(getString(R.string.insurance_driver)));
					tvPassangerInsure
							.setText(getString(R.string.insurance_passanger)
									+ "："
									+ businessInsure
											.getString(getString(R.string.insurance_passanger)));
					tvBuJiMianPeiTeYueInsure
							.setText(getString(R.string.insurance_buji_mianpei_teyue)
									+ "："
									+ (businessInsure
											.getString(
													getString(R.string.insurance_buji_mianpei_teyue))
											.equals("0") ? getString(R.string.no)
											: getString(R.string.yes)));
					tvJiaoQiangInsure
							.setText(getString(R.string.insurance_jiaoqiang)
									+ "："
									+ (businessInsure
											.getString(
													getString(R.string.insurance_jiaoqiang))
											.equals("0") ? getString(R.string.no)
											: getString(R.string.yes)));
					tvCheChuanShui
							.setText(getString(R.string.insurance_chechaun_shui)
									+ "："
									+ (businessInsure
											.getString(
													getString(R.string.insurance_chechaun_shui))
											.equals("0") ? getString(R.string.no)
											: getString(R.string.yes)));

					// 附加险
					JSONObject extraInsure = json
							.getJSONObject(getString(R.string.insurance_extra));
					// The second nested object covers add-on cover, again read with
					// resource-string keys and shown in the same raw or yes/no forms.
					tvCheShenHuaHenInsure
							.setText(getString(R.string.insurance_cheshen_huahen)
									+ "："
									+ extraInsure
											.getString(getString(R.string.insurance_cheshen_huahen)));
					tvNativeLossInsure
							.setText(getString(R.string.insurance_native_loss)
									+ "："
									+ (extraInsure
											.getString(
													getString(R.string.insurance_native_loss))
											.equals("0") ? getString(R.string.no)
											: getString(R.string.yes)));
					tvSheShuiXingShiSunShiInsure
							.setText(getString(R.string.insurance_sheshui_xingshi_sunshi)
									+ "："
									+ (extraInsure
											.getString(
													getString(R.string.insurance_sheshui_xingshi_sunshi))
											.equals("0") ? getString(R.string.no)
											: getString(R.string.yes)));
					tvDaoCheJingCheDengSunHuaiInsure
							.setText(getString(R.string.insurance_daochejing_chendeng_sunhuai)
									+ "："
									+ (extraInsure
											.getString(
													getString(R.string.insurance_daochejing_chendeng_sunhuai))
											.equals("0") ? getString(R.string.no)
											: getString(R.string.yes)));
					tvBuJiMianPeiTeYueFuJiaInsure
							.setText(getString(R.string.insurance_buji_mianpei_teyue_extra)
									+ "："
									+ (extraInsure
											.getString(
													getString(R.string.insurance_buji_mianpei_teyue_extra))
											.equals("0") ? getString(R.string.no)
											: getString(R.string.yes)));
				} catch (JSONException e) {
					// A parse failure is only printed; the insurer row below is still filled
					// because it sits outside the try block.
					e.printStackTrace();
				}
			}
			// The insurer name is looked up from the category id.
			tvMRDOneFivth.setText(DidiBaoxianGongsi
					.getBaoXianGongSiById(serviceDetail.getCategory()));
		}
			break;
		// Errand service shows description, the task (the label) and the belong value.
		case 26:// 代办
		{
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);

			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_daiban));
			tvMRDOneThirdText.setText(getString(R.string.msg_belong));

			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLabel());
			tvMRDOneThird.setText(serviceDetail.getBelong());
		}
			break;
		// Seat booking shows description and location, with hyphens removed from the location.
		case 27:// 订座
		{
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);

			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_location));

			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLocation().replace("-",
					""));

		}
			break;
		// Cases 28, 29 and 30 share one layout: description, the label (spot, movie or concert)
		// and the city.
		case 28:// 清凉一下
		{
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);

			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_jingdian));
			tvMRDOneThirdText.setText(getString(R.string.msg_destination_city));

			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLabel());
			tvMRDOneThird.setText(serviceDetail.getCity());
		}
			break;
		case 29:// 约电影
		{
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);

			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_movie));
			tvMRDOneThirdText.setText(getString(R.string.msg_destination_city));

			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLabel());
			tvMRDOneThird.setText(serviceDetail.getCity());
		}
			break;
		case 30:// 联系演唱会
		{
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);

			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_yanchanghui));
			tvMRDOneThirdText.setText(getString(R.string.msg_destination_city));

			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLabel());
			tvMRDOneThird.setText(serviceDetail.getCity());
		}
			break;
		// Travel companion shows description, departure and arrival cities, leave and return
		// dates, and trip kind.
		case 31:// 肩并肩
		{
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
			tvMRDOneSixthText
					.setText(getString(R.string.msg_single_or_circle));

			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getCity());
			tvMRDOneThird.setText(serviceDetail.getEndcity());
			tvMRDOneFourth.setText(serviceDetail.getDemandtime());
			tvMRDOneFivth.setText(serviceDetail.getEndtime());

			// Category "41" means a single trip: the row reads single and the return date row is
			// hidden again. Every other category reads round trip and keeps the return date.
			tvMRDOneSixth
					.setText(serviceDetail.getCategory().equals("41") ? getString(R.string.msg_single)
							: getString(R.string.msg_circle));
			if (serviceDetail.getCategory().equals("41")) {
				llMRDOneFivth.setVisibility(View.GONE);
			}
		}
			break;
		// Hotel shows description, hotel type (the label), check-in time and check-out time.
		case 32:// 酒店
		{
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);

			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_hotel_type));
			tvMRDOneThirdText.setText(getString(R.string.msg_time_ruzhu));
			tvMRDOneFourthText.setText(getString(R.string.msg_time_tuifang));

			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLabel());
			tvMRDOneThird.setText(serviceDetail.getDemandtime());
			// A missing check-out time (null, "null" or empty) hides its row instead of showing
			// blank text.
			if (serviceDetail.getEndtime() == null
					|| serviceDetail.getEndtime().equals("null")
					|| serviceDetail.getEndtime().equals("")) {
				llMRDOneFourth.setVisibility(View.GONE);
			} else {
				tvMRDOneFourth.setText(serviceDetail.getEndtime());
			}

		}
			break;
		// One-off service shows description, service type (the label) and a TimeHelper-formatted
		// service time.
		case 33:// 一次性服务
		{
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);

			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_service_type));
			tvMRDOneThirdText.setText(getString(R.string.msg_service_time));

			tvMRDOneFirst
					.setText(serviceDetail.getRemark().equals("null") ? ""
							: serviceDetail.getRemark());
			tvMRDOneSecond.setText(serviceDetail.getLabel());
			tvMRDOneThird.setText(TimeHelper.toDateYYYYMMDD5(serviceDetail
					.getDemandtime()));
		}
			break;

		// Sids without a case fill no rows.
		default:
			break;
		}
		// A voice note is fetched only when the voice value is non-empty and not "null". The
		// download runs on a new thread so the network call stays off the thread that handles the
		// views.
		if (serviceDetail.getVoice() != null
				&& !serviceDetail.getVoice().equals("")
				&& !serviceDetail.getVoice().equals("null")) {
			// 有语音则下载语音
			new Thread() {
				public void run() {
					try {
						// 获取voices文件
						BaseRequestInterface downLoad = new BaseRequestInterface(
								null);
						// The file name is built from the order id, so order 123 is stored as
						// service_detail_voice_123.amr under htCache/VoiceCache/. The click
						// listener checks for the same name, so both must change together.
						String result = downLoad.downLoadVoice(serviceDetail
								.getVoice(), "htCache/VoiceCache/",
								"service_detail_voice_"
										+ serviceDetail.getOrderid() + ".amr");
						// The result, a file path or "FAILED", goes to CommentHandler under the
						// DOWNLOAD_VOICE tag.
						if (mCommentHandler != null) {
							Message msg = mCommentHandler.obtainMessage();
							msg.arg1 = DOWNLOAD_VOICE;
							msg.obj = result;
							mCommentHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						// An exception is only printed and no message is sent, so the voice row
						// keeps its layout visibility.
						e.printStackTrace();
					}
				};
			}.start();
		}
		// The grid is bound only for a non-empty image list; otherwise no adapter is ever set.
		if (serviceDetail.getImageList() != null
				&& serviceDetail.getImageList().size() > 0) {
			updateImagesAdapter(serviceDetail.getImageList());
		}
	}

	// 音频时间格式化输出
	public String ShowTime(int time) {
		// Divisor turning milliseconds into seconds.
		int math = 1000;
		// Milliseconds are rounded to the nearest whole second, shown as minutes and seconds. For
		// example, 9400 gives "00:09", and 75000 gives "01:15".
		int mytime = Math.round(time / (float) math);
		// Minutes are not capped at two digits, so 6,000,000 ms prints "100:00".
		return String.format("%02d:%02d", mytime / 60, mytime % 60);
	}

	/**
	 * Returns the shared player to the idle state and prepares voicePath synchronously, so
	 * getDuration and start work right after. mMediaPlayer must already exist; it is created in
	 * the DOWNLOAD_VOICE branch. A failure is only printed and leaves the player unprepared.
	 */
	public void ResetMusic() {
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(voicePath);
			mMediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A separate handler used only to schedule voiceTimeUpdater; onDestroy removes pending posts
	 * from it.
	 */
	Handler handler = new Handler();

	/**
	 * Started by handler.post when playback begins in the voice click listener; it stops
	 * rescheduling itself once the player reports it is no longer playing.
	 */
	Runnable voiceTimeUpdater = new Runnable() {
		@Override
		public void run() {
			// This reposts itself every 100 ms while mMediaPlayer is playing. While
			// playing it shows the current position, otherwise the full length. An exception ends
			// the loop because nothing is reposted.
			MediaPlayer player = mMediaPlayer;
			try {
				if (player != null) {
					int time = 0;
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						time = mMediaPlayer.getCurrentPosition();
					} else {
						time = mMediaPlayer.getDuration();
					}

					tvPSCDisplayVoice.setText(ShowTime(time));
					if (mMediaPlayer.isPlaying()) {
						handler.postDelayed(voiceTimeUpdater, 100);
					}
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Registers every user-driven listener. The handlers read serviceDetail and mMediaPlayer, so
	 * they rely on initData having set the record and, for playback, on a completed voice
	 * download.
	 */
	@Override
	public void initEvent() {
		// 图片列表
		gvMRDImages
				.setGvItemClickListener(new HZSVGridView.onGvItemClickListener() {

					@Override
					public void onGvItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 跳到图片浏览页面
						Intent intent = new Intent(mContext,
								LocalImageBrose.class);
						// The image browser gets the full image list and the tapped index. The
						// cast requires getImageList to return an ArrayList at runtime.
						intent.putStringArrayListExtra("imagePath",
								(ArrayList<String>) serviceDetail
										.getImageList());
						intent.putExtra("location", position);
						startActivity(intent);
					}

				});
		// 语音点击事件
		llPSCVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 播放语音
				FileUtils fileUtils = new FileUtils();
				// Checks the same relative path and file name that the download writes, so the
				// check and the download stay in step.
				if (fileUtils.isExist("htCache/VoiceCache/"
						+ "service_detail_voice_"
						+ serviceDetail.getOrderid() + ".amr")) {
					// A tap while playing stops playback and the animation and restores the still
					// icon. The next tap goes through ResetMusic, which resets the stopped player
					// before preparing it again.
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
						animationVoice.stop();
						ivPSCVoice
								.setBackgroundResource(R.drawable.requirement_voice_4);
					} else {
						// The player is re-prepared first, then the animated background is set.
						// The background must be set before getBackground can be cast to
						// AnimationDrawable. The timer is posted so the elapsed time starts
						// updating right away.
						ResetMusic();
						ivPSCVoice
								.setBackgroundResource(R.drawable.animation_list_requirement_voice);
						animationVoice = (AnimationDrawable) ivPSCVoice
								.getBackground();
						mMediaPlayer.start();
						handler.post(voiceTimeUpdater);
						animationVoice.start();
					}
				} else {
					// 重新下载文件
					showToast(getString(R.string.redownload_voice_file),
							DialogType.LOAD_FAILURE);
					// When the file is missing, it is downloaded again under the same name. A
					// successful result only prepares the player in CommentHandler, so the user
					// has to tap again to play.
					new Thread() {
						public void run() {
							try {
								// 获取voice文件
								BaseRequestInterface downLoad = new BaseRequestInterface(
										null);
								String result = downLoad.downLoadVoice(
										serviceDetail.getVoice(),
										"htCache/VoiceCache/",
										"service_detail_voice_"
												+ serviceDetail.getOrderid()
												+ ".amr");
								if (mCommentHandler != null) {
									Message msg = mCommentHandler
											.obtainMessage();
									msg.arg1 = DOWNLOAD_VOICE;
									msg.obj = result;
									mCommentHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
		});
		// 评论按钮点击事件
		tvPSCComment.setOnClickListener(new View.OnClickListener() {

			// Submits only non-blank text. Each tap builds a new request object in the request
			// field, which onDestroy stops. The reply is forwarded to CommentHandler under the
			// SERVICEFINISHEDCOMMENT tag.
			@Override
			public void onClick(View v) {
				// 先获取评论内容
				String commentContent = etPSCCommentContent.getText()
						.toString().trim();
				if (commentContent.equals("")) {
					showToast(getString(R.string.comment_not_none_tips),
							DialogType.LOAD_FAILURE);
				} else {
					// 提交评论
					request = new PersonalRequestImpl(new IInfoReceive() {

						@Override
						public void onMsgReceiver(ResponseObj receiveInfo) {
							if (mCommentHandler != null) {
								Message msg = mCommentHandler.obtainMessage();
								msg.arg1 = SERVICEFINISHEDCOMMENT;
								msg.obj = receiveInfo;
								mCommentHandler.sendMessage(msg);
							}
						}
					});
					request.setActivity(PersonalServiceComment.this);
					request.setDialogTitle(getString(R.string.submit_comment_ing));
					// The ratings are sent as float strings, so four stars becomes "4.0". The
					// argument order is quality, then integrity, then attitude, after the user id
					// and order id.
					request.serviceFinishedComment(ClientApplication
							.getApplication().getLoginInfo().getUserid(),
							serviceDetail.getOrderid(),
							String.valueOf(rbPSCServiceQuality.getRating()),
							String.valueOf(rbPSCIntegrityIndex.getRating()),
							String.valueOf(rbPSCServiceAttitude.getRating()),
							commentContent == null ? "" : commentContent);
				}
			}
		});
		// 服务质量评价
		rbPSCServiceQuality
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Ratings below one are raised to one and written back to the bar. The
						// caption index is the whole rating minus one, so 3.5 stars truncates to 3
						// and shows entry 2, and 1 star shows entry 0.
						if (rating < 1) {
							rating = 1;
							rbPSCServiceQuality.setRating(rating);
						}
						tvPSCServiceQuality
								.setText(ratingBarTextList[(int) rating - 1]);
					}
				});
		// 诚信指数评价
		rbPSCIntegrityIndex
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Same clamp and caption lookup as the quality bar, for the integrity bar.
						if (rating < 1) {
							rating = 1;
							rbPSCIntegrityIndex.setRating(rating);
						}
						tvPSCIntegrityIndex
								.setText(ratingBarTextList[(int) rating - 1]);
					}
				});
		// 服务态度评价
		rbPSCServiceAttitude
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Same clamp and caption lookup as the quality bar, for the attitude bar.
						if (rating < 1) {
							rating = 1;
							rbPSCServiceAttitude.setRating(rating);
						}
						tvPSCServiceAttitude
								.setText(ratingBarTextList[(int) rating - 1]);
					}
				});
		// 输入框监听
		etPSCCommentContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The hint block is shown only while the comment box is empty and hidden as soon
				// as any character is typed.
				if (etPSCCommentContent.getText().toString().length() > 0) {
					llPSCTips.setVisibility(View.GONE);
				} else {
					llPSCTips.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * The first call builds the adapter around the given list and attaches it to the grid. Later
	 * calls only call notifyDataSetChanged, so the adapter keeps showing the list it was built
	 * with.
	 */
	private void updateImagesAdapter(List<String> list) {
		// 设置适配器
		if (mImagesAdapter == null) {
			mImagesAdapter = new ImagesAdapter(mContext, list);
			gvMRDImages.setAdapter(mImagesAdapter);
		} else {
			mImagesAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initView() {
		// mContext must be set here, before initData passes it to AsyncImageLoader and
		// updateImagesAdapter.
		mContext = this;
		setContentView(R.layout.personal_service_comment);
		// titlebar事件
		CommonTitleBar.addLeftBackAndMidTitle(this, new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The title bar back button goes through the same result logic as the hardware
				// back key.
				onBackPressed();
			}
		}, getString(R.string.service_comment));
		ivPSCAvator = (ImageView) findViewById(R.id.ivPSCAvator);// 头像
		ivPSCVoice = (ImageView) findViewById(R.id.ivPSCVoice);// 语音按钮
		tvPSCDisplayVoice = (TextView) findViewById(R.id.tvPSCDisplayVoice);// 语音播放计时
		tvPSCBusinessName = (TextView) findViewById(R.id.tvPSCBusinessName);// 具体业务
		tvPSCServiceType = (TextView) findViewById(R.id.tvPSCServiceType);// 业务类型
		tvPSCServiceDemand = (TextView) findViewById(R.id.tvPSCServiceDemand);
		tvPSCLabel = (TextView) findViewById(R.id.tvPSCLabel);// 标签：信息/服务
		tvPSCCreateTime = (TextView) findViewById(R.id.tvPSCCreateTime);// 服务创建时间
		tvPSCComment = (TextView) findViewById(R.id.tvPSCComment);// 服务评价
		tvPSCShowPoint = (TextView) findViewById(R.id.tvPSCShowPoint);// 服务评论动画
		rbPSCServiceQuality = (RatingBar) findViewById(R.id.rbPSCServiceQuality);// 质量
		rbPSCServiceAttitude = (RatingBar) findViewById(R.id.rbPSCServiceAttitude);// 态度
		rbPSCIntegrityIndex = (RatingBar) findViewById(R.id.rbPSCIntegrityIndex);// 诚信
		etPSCCommentContent = (DidiRemarkEditText) findViewById(R.id.etPSCCommentContent);// 评论内容
		tvPSCIntegrityIndex = (TextView) findViewById(R.id.tvPSCIntegrityIndex);// 诚信评价
		tvPSCServiceQuality = (TextView) findViewById(R.id.tvPSCServiceQuality);// 质量评价
		tvPSCServiceAttitude = (TextView) findViewById(R.id.tvPSCServiceAttitude);// 态度评价
		llPSCTips = (LinearLayout) findViewById(R.id.llPSCTips);// 评论说明
		llPSCVoice = (LinearLayout) findViewById(R.id.llPSCVoice);// 评论语音
		gvMRDImages = (HZSVGridView) findViewById(R.id.gvMRDImages);// 图片列表

		// 需求列表各行
		llMRDOneFirst = (LinearLayout) findViewById(R.id.llMRDOneFirst);
		llMRDOneSecond = (LinearLayout) findViewById(R.id.llMRDOneSecond);
		llMRDOneThird = (LinearLayout) findViewById(R.id.llMRDOneThird);
		llMRDOneFourth = (LinearLayout) findViewById(R.id.llMRDOneFourth);
		llMRDOneFourthPointOne = (LinearLayout) findViewById(R.id.llMRDOneFourthPointOne);
		llMRDOneFivth = (LinearLayout) findViewById(R.id.llMRDOneFivth);
		llMRDOneSixth = (LinearLayout) findViewById(R.id.llMRDOneSixth);
		llMRDTwoFirst = (LinearLayout) findViewById(R.id.llMRDTwoFirst);
		llMRDTwoSecond = (LinearLayout) findViewById(R.id.llMRDTwoSecond);

		// 第一条
		tvMRDOneFirstText = (TextView) findViewById(R.id.tvMRDOneFirstText);
		tvMRDOneSecondText = (TextView) findViewById(R.id.tvMRDOneSecondText);
		tvMRDOneThirdText = (TextView) findViewById(R.id.tvMRDOneThirdText);
		tvMRDOneFourthText = (TextView) findViewById(R.id.tvMRDOneFourthText);
		tvMRDOneFivthText = (TextView) findViewById(R.id.tvMRDOneFivthText);
		tvMRDOneSixthText = (TextView) findViewById(R.id.tvMRDOneSixthText);
		// 第二条
		tvMRDTwoFirstText = (TextView) findViewById(R.id.tvMRDTwoFirstText);
		tvMRDTwoSecondText = (TextView) findViewById(R.id.tvMRDTwoSecondText);

		// 第一条填充数据
		tvMRDOneFirst = (TextView) findViewById(R.id.tvMRDOneFirst);
		tvMRDOneSecond = (TextView) findViewById(R.id.tvMRDOneSecond);
		tvMRDOneThird = (TextView) findViewById(R.id.tvMRDOneThird);
		tvMRDOneFourth = (TextView) findViewById(R.id.tvMRDOneFourth);
		tvMRDOneFivth = (TextView) findViewById(R.id.tvMRDOneFivth);
		tvMRDOneSixth = (TextView) findViewById(R.id.tvMRDOneSixth);
		// 第二条填充数据
		tvMRDTwoFirst = (TextView) findViewById(R.id.tvMRDTwoFirst);
		tvMRDTwoSecond = (TextView) findViewById(R.id.tvMRDTwoSecond);

		// 保险组合数据
		tvThirdDutyInsure = (TextView) findViewById(R.id.tvThirdDutyInsure);// 第三者责任保险
		tvCarLossInsure = (TextView) findViewById(R.id.tvCarLossInsure);// 车辆损失险
		tvCarRobInsure = (TextView) findViewById(R.id.tvCarRobInsure);// 车辆盗抢险
		tvSingleGlassLossInsure = (TextView) findViewById(R.id.tvSingleGlassLossInsure);// 单独破碎险
		tvDriverInsure = (TextView) findViewById(R.id.tvDriverInsure);// 车上司机责任险
		tvPassangerInsure = (TextView) findViewById(R.id.tvPassangerInsure);// 承运人责任险
		tvBuJiMianPeiTeYueInsure = (TextView) findViewById(R.id.tvBuJiMianPeiTeYueInsure);// 不计免赔特约险
		tvJiaoQiangInsure = (TextView) findViewById(R.id.tvJiaoQiangInsure);// 交强险
		tvCheChuanShui = (TextView) findViewById(R.id.tvCheChuanShui);// 车船税
		tvCheShenHuaHenInsure = (TextView) findViewById(R.id.tvCheShenHuaHenInsure);// 车身划痕险
		tvNativeLossInsure = (TextView) findViewById(R.id.tvNativeLossInsure);// 自燃损失险
		tvSheShuiXingShiSunShiInsure = (TextView) findViewById(R.id.tvSheShuiXingShiSunShiInsure);// 涉水险
		tvDaoCheJingCheDengSunHuaiInsure = (TextView) findViewById(R.id.tvDaoCheJingCheDengSunHuaiInsure);// 倒车镜车灯损坏险
		tvBuJiMianPeiTeYueFuJiaInsure = (TextView) findViewById(R.id.tvBuJiMianPeiTeYueFuJiaInsure);// 不计免赔特约险（附加）

		// 货车车型(按常规显示)
		llMRDOneFivthOne = (LinearLayout) findViewById(R.id.llMRDOneFivthOne);// 按常规车型尺寸布局1
		llMRDOneFivthTwo = (LinearLayout) findViewById(R.id.llMRDOneFivthTwo);// 按常规车型尺寸布局2
		tvMRDFivthOneChangText = (TextView) findViewById(R.id.tvMRDFivthOneChangText);// 货车车型(按常规显示)
																						// 长度
		tvMRDFivthOneKuanText = (TextView) findViewById(R.id.tvMRDFivthOneKuanText);// 货车车型(按常规显示)
																					// 宽度
		tvMRDFivthTwoGaoText = (TextView) findViewById(R.id.tvMRDFivthTwoGaoText);// 货车车型(按常规显示)
																					// 高度
		tvMRDFivthTwoZhongText = (TextView) findViewById(R.id.tvMRDFivthTwoZhongText);// 货车车型(按常规显示)
																						// 重量
		tvMRDFivthOneChang = (TextView) findViewById(R.id.tvMRDFivthOneChang);// 货车车型(按常规显示)
																				// 长度
		tvMRDFivthOneKuan = (TextView) findViewById(R.id.tvMRDFivthOneKuan);// 货车车型(按常规显示)
																			// 宽度
		tvMRDFivthTwoGao = (TextView) findViewById(R.id.tvMRDFivthTwoGao);// 货车车型(按常规显示)
																			// 高度
		tvMRDFivthTwoZhong = (TextView) findViewById(R.id.tvMRDFivthTwoZhong);// 货车车型(按常规显示)
																				// 重量

		// 货车包车车型尺寸布局1
		llMRDOneSecondOne = (LinearLayout) findViewById(R.id.llMRDOneSecondOne);
		// 货车包车车型尺寸布局2
		llMRDOneSecondTwo = (LinearLayout) findViewById(R.id.llMRDOneSecondTwo);
		tvMRDSecondOneChangText = (TextView) findViewById(R.id.tvMRDSecondOneChangText);// 货车包车车型
																						// 长度
		tvMRDSecondOneKuanText = (TextView) findViewById(R.id.tvMRDSecondOneKuanText);// 货车包车车型
																					// 宽度
		tvMRDSecondTwoGaoText = (TextView) findViewById(R.id.tvMRDSecondTwoGaoText);// 货车包车车型
																					// 高度
		tvMRDSecondTwoZhongText = (TextView) findViewById(R.id.tvMRDSecondTwoZhongText);// 货车包车车型
																						// 重量
		tvMRDSecondOneChang = (TextView) findViewById(R.id.tvMRDSecondOneChang);// 货车包车车型
																				// 长度
		tvMRDSecondOneKuan = (TextView) findViewById(R.id.tvMRDSecondOneKuan);// 货车包车车型
																			// 宽度
		tvMRDSecondTwoGao = (TextView) findViewById(R.id.tvMRDSecondTwoGao);// 车厢尺寸
																			// 高度
		tvMRDSecondTwoZhong = (TextView) findViewById(R.id.tvMRDSecondTwoZhong);// 车厢尺寸
																				// 重量
	}

	/**
	 * Single funnel for every toast on this screen, forwarding to the base class tip toast.
	 */
	private void showToast(String content, DialogType type) {
		showTipToast(content, 0, type);
	}

	/**
	 * Stops any pending comment request and restores the loader's image size. It then removes
	 * pending timer posts before the player is stopped and released, so no timer tick reaches a
	 * released player.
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
		if (loader != null) {
			loader.resetImageParms();
		}
		ratingBarTextList = null;
		if (gvMRDImages != null) {
			gvMRDImages = null;
		}
		mImagesAdapter = null;
		handler.removeCallbacks(voiceTimeUpdater);
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		System.gc();
		super.onDestroy();
	}

	// 是否由已完成服务页面进入
	private boolean isFromEdService = false;

	/**
	 * Entry from elsewhere always returns RESULT_OK with no data. Entry from the finished-services
	 * page returns the record carrying the new comment only after a successful submit; otherwise
	 * no result is set and the caller gets the default RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		if (!isFromEdService) {
			setResult(RESULT_OK);
		} else {
			if (isCommentSuccess) {
				// 把带有新评论的服务记录返回给上一页
				Intent intent = new Intent();
				intent.putExtra("service_detail", serviceDetail);
				setResult(RESULT_OK, intent);
			}
		}
		this.finish();
	}

	/**
	 * 处理评论结果、评论动画及语音下载结果
	 */
	private class CommentHandler extends Handler {

		/**
		 * Runs on the looper the handler was created on and dispatches on arg1 to the comment
		 * result, the fade-out step or the voice download result.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case SERVICEFINISHEDCOMMENT:// 服务结束后评论
				if (msg.obj instanceof ResponseObj) {
					ResponseObj responseObj = (ResponseObj) msg.obj;
					JSONObject json;
					try {
						// The body is parsed before the status is checked, so a body that is not
						// valid JSON shows the generic exception toast even for an OK reply.
						json = new JSONObject(responseObj.getJsonStr());
						if (responseObj.getMsgType() == ReceiveMsgType.OK) {// 评论成功
							showToast("评论成功", DialogType.LOAD_SUCCESS);
							// After success, all three captions are set to the last caption entry,
							// whatever the bars hold.
							tvPSCIntegrityIndex
									.setText(ratingBarTextList[ratingBarTextList.length - 1]);
							tvPSCServiceQuality
									.setText(ratingBarTextList[ratingBarTextList.length - 1]);
							tvPSCServiceAttitude
									.setText(ratingBarTextList[ratingBarTextList.length - 1]);
							// 判断是否是，由我的服务界面评论进入
							if (isFromEdService == true) {
								// 新生成comment,按照新的评论对象加到service中
								Comment c = new Comment();
								// The new Comment takes the current time and the bars' current
								// ratings and trimmed text. It is attached to serviceDetail so
								// that onBackPressed can return it.
								c.setCreatetime(TimeHelper.getStringTime());
								c.setAttitude(String
										.valueOf(rbPSCServiceAttitude
												.getRating()));
								c.setIntegrityindex(String
										.valueOf(rbPSCIntegrityIndex
												.getRating()));
								c.setServicequality(String
										.valueOf(rbPSCServiceQuality
												.getRating()));
								c.setContent(etPSCCommentContent.getText()
										.toString().trim());
								serviceDetail.setComment(c);
								// 设置为评论完成
								isCommentSuccess = true;
							}
							// Every successful submit leaves the page; the result sent depends on
							// isFromEdService.
							PersonalServiceComment.this.onBackPressed();
						} else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {// 评论失败
							// FAILED and unrecognized statuses show the server's "info" text. A
							// missing "info" key raises JSONException and falls back to the
							// generic toast.
							showToast(json.getString("info"), DialogType.LOAD_FAILURE);
						} else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {// 评论超时
							showToast(getString(R.string.time_out),
									DialogType.LOAD_FAILURE);
						} else {// 其他异常
							showToast(json.getString("info"), DialogType.LOAD_FAILURE);
						}
					} catch (JSONException e) {
						showToast(getString(R.string.exception),
								DialogType.LOAD_FAILURE);
					}
				}
				break;
			// Fades out the point label when it is visible, hides it, and then leaves the page
			// whether or not the label was shown.
			case SERVICECOMMENTSHOWPOINT:// 服务评论动画
				if (tvPSCShowPoint != null
						&& tvPSCShowPoint.getVisibility() == View.VISIBLE) {
					Animation dismiss = AnimationUtils.loadAnimation(
							mContext.getApplicationContext(),
							R.anim.iw_gradual_dismiss);
					tvPSCShowPoint.startAnimation(dismiss);
					tvPSCShowPoint.setVisibility(View.GONE);
				}
				// 退出该页面
				PersonalServiceComment.this.onBackPressed();
				break;
			case DOWNLOAD_VOICE:
				String result = (String) msg.obj;
				// "FAILED" from the download hides the voice row. Any other value is treated as
				// the local file path.
				if (result.equals("FAILED")) {
					llPSCVoice.setVisibility(View.GONE);
				} else {
					voicePath = result;
					if (mMediaPlayer == null) {
						// One player is kept for the whole screen and created lazily. A repeat
						// download reuses it, and ResetMusic re-prepares it with the new path.
						mMediaPlayer = new MediaPlayer();
					}
					ResetMusic();
					// Preparing first makes getDuration valid, so the row shows the total length
					// before playback starts.
					tvPSCDisplayVoice.setText(ShowTime(mMediaPlayer
							.getDuration()));
					llPSCVoice.setVisibility(View.VISIBLE);
					mMediaPlayer
							.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									// When playback ends, the player is re-prepared so the next
									// tap starts from the beginning, and the still icon replaces
									// the animation.
									if (animationVoice != null) {
										animationVoice.stop();
									}
									ResetMusic();
									ivPSCVoice
											.setBackgroundResource(R.drawable.requirement_voice_4);
								}
							});

				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Grid adapter over image URLs. It keeps the list reference it was built with, and each cell's
	 * image loading is handed to the activity's shared loader.
	 */
	class ImagesAdapter extends BaseAdapter {
		Context mContext;
		List<String> iamgesList;
		LayoutInflater mInflater;

		public ImagesAdapter(Context context, List<String> imageList) {
			this.mContext = context;
			this.iamgesList = imageList;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null list yields an empty grid rather than an exception.
			return iamgesList != null ? iamgesList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return iamgesList != null ? iamgesList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, since the list has no ids of its own.
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// A new cell is inflated and given a fresh holder. A recycled cell reuses the holder
			// stored in its tag, and the tag is set on every call, so a later recycle finds it.
			ViewHolder holder = null;
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = mInflater.inflate(R.layout.found_main_gv_item,
						null);
				holder.mImg = (ImageView) contentView
						.findViewById(R.id.found_main_img);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			// Null or empty URLs queue no load task for that cell.
			if (iamgesList.get(position) != null
					&& !iamgesList.get(position).equals("")) {
				loader.addTask(iamgesList.get(position), holder.mImg);
			}
			contentView.setTag(holder);
			return contentView;
		}

		/**
		 * Caches the cell's ImageView so recycled cells skip findViewById.
		 */
		public class ViewHolder {
			ImageView mImg;
		}
	}

	/**
	 * Created in initData and used by ImagesAdapter.getView to load each image into its cell.
	 */
	private AsyncImageLoader loader;

}
