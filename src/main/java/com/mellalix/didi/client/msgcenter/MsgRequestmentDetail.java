/*
 * Shows the detail of one posted demand message whose id arrives in the launching intent. The id
 * is looked up in the MsgCenterManager cache; on a miss it is fetched through MsgRequestImpl,
 * whose callback posts to ReqDetailHandler, which parses, caches and renders the result.
 * showReqDetail fills a fixed set of label/value rows chosen by the service id (sid), starts a
 * background download of the attached voice clip and binds the image grid. The download result
 * returns through the same handler and prepares one MediaPlayer; a click on the voice row toggles
 * playback while Runnable r refreshes the time label every 100 ms. initView must run before
 * initData because initData uses mContext, which initView assigns.
 */
package com.mellalix.didi.client.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mellalix.didi.client.didi.DidiRule;
import com.mellalix.didi.client.didi.DidiTruckType;
import com.mellalix.didi.client.imageBrowse.LocalImageBrose;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.util.FileUtils;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.view.HZSVGridView;
import com.mellalix.didi.client.view.HZSVGridView.onGvItemClickListener;
import com.mellalix.didi.client.view.TipsToast;
import com.mellalix.didi.client.view.TipsToast.DialogType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All rows start as the layout defines them; showReqDetail only turns on the rows that the current
 * sid uses and fills their label and value views.
 */
public class MsgRequestmentDetail extends BaseActivity {
	/**
	 * Assigned to this activity in initView; initData, the grid click handler and the image
	 * adapter all read it.
	 */
	private Context mContext;
	/**
	 * Intent extra key for the demand id that initData reads.
	 */
	public static final String REQUESTMENT_ID = "requestment_id";
	/**
	 * Prefix joined with the sid to form a drawable name, e.g. sid 20 looks up the drawable
	 * "sms_20".
	 */
	public static final String RESOURCE_ICON_QIANZHUI = "sms_";
	
	/**
	 * arg1 codes that tell ReqDetailHandler which kind of message it received;
	 * GET_REQUESTMENT_DETAIL is also passed to requestmentDetailGet and sent back by its callback.
	 */
	private static final int GET_REQUESTMENT_DETAIL = 0;
	private static final int DOWNLOAD_VOICE = 1;

	/**
	 * File name prefix for the cached clip, e.g. msgid 7 is stored as
	 * htCache/VoiceCache/requestment_detail_voice_7.amr; the same path is built in the click
	 * handler and in both download threads.
	 */
	private static final String REQUESTMENT_DETAIL_VOICE = "requestment_detail_voice_";

	private ImageView ivMRDIcon,ivMRDVoice;
	private TextView tvMRDLabel, tvMRDNickName, tvMRDCreateTime,tvMRDServiceName,tvMRDDisplayDuration;

	/** 语音播放 开关*/
	private LinearLayout llMRDVoice;

	/** 图片项目*/
	private HZSVGridView gvMRDImages;
	
	/** 具体项目*/
	private LinearLayout llMRDOneFirst,llMRDOneSecond,llMRDOneThird,llMRDOneFourth,llMRDOneFourthPointOne,llMRDOneFivth,llMRDOneSixth,llMRDTwoFirst,llMRDTwoSecond;
	/**
	 * Each numbered row has a pair of views: the one ending in Text holds the row label, the plain
	 * one holds the value.
	 */
	private TextView tvMRDOneFirstText,tvMRDOneSecondText,tvMRDOneThirdText,tvMRDOneFourthText,tvMRDOneFivthText,tvMRDOneSixthText,tvMRDTwoFirstText,tvMRDTwoSecondText;
	private TextView tvMRDOneFirst,tvMRDOneSecond,tvMRDOneThird,tvMRDOneFourth,tvMRDOneFivth,tvMRDOneSixth,tvMRDTwoFirst,tvMRDTwoSecond;
	/**
	 * Insurance breakdown views, filled only by the sid 25 branch when the insure field is parsed
	 * as JSON.
	 */
	private TextView tvThirdDutyInsure,tvCarLossInsure,tvCarRobInsure,tvSingleGlassLossInsure,tvDriverInsure,tvPassangerInsure,tvBuJiMianPeiTeYueInsure,tvJiaoQiangInsure,tvCheChuanShui,tvCheShenHuaHenInsure,tvNativeLossInsure,tvSheShuiXingShiSunShiInsure,tvDaoCheJingCheDengSunHuaiInsure,tvBuJiMianPeiTeYueFuJiaInsure;
	/**
	 * Dimension rows shown for sid 20; the matching Second rows below are used by sid 21.
	 */
	private LinearLayout llMRDOneFivthOne,llMRDOneFivthTwo;
	private TextView tvMRDFivthOneChangText,tvMRDFivthOneKuanText,tvMRDFivthTwoGaoText,tvMRDFivthTwoZhongText,tvMRDFivthOneChang,tvMRDFivthOneKuan,tvMRDFivthTwoGao,tvMRDFivthTwoZhong;
	private LinearLayout llMRDOneSecondOne,llMRDOneSecondTwo;
	private TextView tvMRDSecondOneChangText,tvMRDSecondOneKuanText,tvMRDSecondTwoGaoText,tvMRDSecondTwoZhongText,tvMRDSecondOneChang,tvMRDSecondOneKuan,tvMRDSecondTwoGao,tvMRDSecondTwoZhong;
	
	
	/**
	 * Shared loader whose image size is set to 100 by 100 in initData and restored in onDestroy;
	 * ImagesAdapter queues each grid image on it.
	 */
	private AsyncImageLoader loader;
	/**
	 * Taken from the voice icon's background when playback starts; it stays null until the first
	 * play.
	 */
	private AnimationDrawable animationVoice = null;
	
	/**
	 * The demand being shown, set from the cache or from a fetched response; the click handlers
	 * read it, so they need it to be set before the user taps.
	 */
	private RequestmentBeanMsg mRequestmentBeanMsg;
	/**
	 * Created in initData; the request callback and the download threads post their results
	 * through it.
	 */
	private ReqDetailHandler mReqDetailHandler;
	/**
	 * Created the first time a download succeeds, reused after that, and released in onDestroy.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * True only when the most recent ResetMusic call prepared the clip; the play branch does
	 * nothing while it is false.
	 */
	private boolean voicePrepared = false;
	
	/**
	 * Local file path returned by the voice download; ResetMusic loads the clip from it.
	 */
	private String voicePath=null;
	/**
	 * Set only when the detail has to be fetched, so that onDestroy can stop the pending request.
	 */
	private MsgRequestImpl request = null;

	@Override
	public boolean debug() {
		return true;
	}

	@Override
	public void initData() {
		// Demand id supplied by whoever started this screen under REQUESTMENT_ID.
		String rid = getIntent().getStringExtra(REQUESTMENT_ID);
		// With no id, onBackPressed is called to leave the screen.
		if (rid == null) {
			onBackPressed();
		}
		// Relies on mContext, which initView has to assign before this runs.
		loader = AsyncImageLoader.getInstance(mContext);
		loader.setImageParams(100, 100);
		mReqDetailHandler = new ReqDetailHandler();

		// A cached detail is shown at once; on a miss a request starts, and its result is shown
		// later from ReqDetailHandler.
		mRequestmentBeanMsg = MsgCenterManager.getInstance()
				.getRequestmentDetail(rid);
		if (mRequestmentBeanMsg == null) {
			requestmentDetailGet(GET_REQUESTMENT_DETAIL, rid);
		} else {
			showReqDetail(mRequestmentBeanMsg);
		}
		
	}

	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.msg_requestment_detail);
		
		// The back arrow on the title bar goes through the same onBackPressed used for error
		// exits.
		CommonTitleBar.addLeftBackAndMidTitle(this, 0,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, getString(R.string.demand_detail));
		
		ivMRDIcon = (ImageView) findViewById(R.id.ivMRDIcon);
		ivMRDVoice = (ImageView) findViewById(R.id.ivMRDVoice);
		tvMRDLabel=(TextView) findViewById(R.id.tvMRDLabel);
		tvMRDNickName=(TextView) findViewById(R.id.tvMRDNickName);
		tvMRDCreateTime=(TextView) findViewById(R.id.tvMRDCreateTime);
		tvMRDServiceName=(TextView) findViewById(R.id.tvMRDServiceName);
		tvMRDDisplayDuration=(TextView) findViewById(R.id.tvMRDDisplayDuration);
		
		llMRDVoice = (LinearLayout) findViewById(R.id.llMRDVoice);
		gvMRDImages = (HZSVGridView) findViewById(R.id.gvMRDImages);
		
		// 描述，取车地点，送车地点(类型Id1)
		llMRDOneFirst = (LinearLayout) findViewById(R.id.llMRDOneFirst);
		llMRDOneSecond = (LinearLayout) findViewById(R.id.llMRDOneSecond);
		llMRDOneThird = (LinearLayout) findViewById(R.id.llMRDOneThird);
		
		// 描述，车辆类型，时间，发车地点,目的地(类型Id4)
		llMRDOneFourth = (LinearLayout) findViewById(R.id.llMRDOneFourth);
		llMRDOneFourthPointOne = (LinearLayout) findViewById(R.id.llMRDOneFourthPointOne);
		llMRDOneFivth = (LinearLayout) findViewById(R.id.llMRDOneFivth);
		
		// 是否需要司机(类型Id4)
		llMRDTwoFirst = (LinearLayout) findViewById(R.id.llMRDTwoFirst);
	
		// 描述，取货时间，装货地点,送货地点,车型类别(类型Id20)
		llMRDTwoSecond = (LinearLayout) findViewById(R.id.llMRDTwoSecond);
		llMRDOneFivthOne = (LinearLayout) findViewById(R.id.llMRDOneFivthOne);
		llMRDOneFivthTwo = (LinearLayout) findViewById(R.id.llMRDOneFivthTwo);
		
		
		// 描述，开始时间，结束时间，车型类别，装货地点，送货地点(类型Id21)
		llMRDOneSixth = (LinearLayout) findViewById(R.id.llMRDOneSixth);
		
		// Label views; the sid branch in showReqDetail writes their text at run time.
		tvMRDOneFirstText = (TextView) findViewById(R.id.tvMRDOneFirstText);
		tvMRDOneSecondText = (TextView) findViewById(R.id.tvMRDOneSecondText);
		tvMRDOneThirdText = (TextView) findViewById(R.id.tvMRDOneThirdText);
		tvMRDOneFourthText = (TextView) findViewById(R.id.tvMRDOneFourthText);
		tvMRDOneFivthText = (TextView) findViewById(R.id.tvMRDOneFivthText);
		tvMRDOneSixthText = (TextView) findViewById(R.id.tvMRDOneSixthText);
		tvMRDTwoFirstText = (TextView) findViewById(R.id.tvMRDTwoFirstText);
		tvMRDTwoSecondText = (TextView) findViewById(R.id.tvMRDTwoSecondText);
		
		// Value views, filled from the bean's fields in showReqDetail.
		tvMRDOneFirst = (TextView) findViewById(R.id.tvMRDOneFirst);
		tvMRDOneSecond = (TextView) findViewById(R.id.tvMRDOneSecond);
		tvMRDOneThird = (TextView) findViewById(R.id.tvMRDOneThird);
		tvMRDOneFourth = (TextView) findViewById(R.id.tvMRDOneFourth);
		tvMRDOneFivth = (TextView) findViewById(R.id.tvMRDOneFivth);
		tvMRDOneSixth = (TextView) findViewById(R.id.tvMRDOneSixth);
		tvMRDTwoFirst = (TextView) findViewById(R.id.tvMRDTwoFirst);
		tvMRDTwoSecond = (TextView) findViewById(R.id.tvMRDTwoSecond);
		
		tvThirdDutyInsure=(TextView) findViewById(R.id.tvThirdDutyInsure);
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

	public void initEvent() {
		// A tap on a thumbnail opens LocalImageBrose with the whole image list and the tapped
		// index, so the viewer can start on that image.
		gvMRDImages.setGvItemClickListener(new onGvItemClickListener() {

			@Override
			public void onGvItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(mContext, LocalImageBrose.class);
				// The cast requires getImageList to return an ArrayList; a different List type
				// would throw ClassCastException here.
				intent.putStringArrayListExtra("imagePath",
						(ArrayList<String>) mRequestmentBeanMsg.getImageList());
				intent.putExtra("location", arg2);
				startActivity(intent);
			}
		});
		
		llMRDVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FileUtils fileUtils=new FileUtils();
				// Playback is offered only when the cached .amr file exists; otherwise the branch
				// below downloads it again.
				if (fileUtils.isExist("htCache/VoiceCache/"+REQUESTMENT_DETAIL_VOICE+ mRequestmentBeanMsg.getMsgid()+".amr")) {
					// A second tap while playing stops the sound and the animation and puts back
					// the still icon.
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
						animationVoice.stop();
						ivMRDVoice.setBackgroundResource(R.drawable.requirement_voice_4);
					}else if (mMediaPlayer != null) {
						ResetMusic();
						if (!voicePrepared) {
							return;
						}
						// The animation list must be set as the background before getBackground
						// can be cast to AnimationDrawable.
						ivMRDVoice.setBackgroundResource(R.drawable.animation_list_requirement_voice);
						animationVoice = (AnimationDrawable) ivMRDVoice.getBackground();
						mMediaPlayer.start();
						// Starts the tick loop in r, which shows the elapsed time while playing.
						handler.post(r);
						animationVoice.start();
					}
					
				}else {
					// The file is missing: a toast is shown and the clip is fetched on a new
					// thread, with the result passed to ReqDetailHandler as DOWNLOAD_VOICE.
					showToast(getString(R.string.msg_no_voice_file),TipsToast.DialogType.LOAD_FAILURE);
					new Thread() {
						public void run() {
							try {
								BaseRequestInterface downLoad = new BaseRequestInterface(
										null);
								String result = downLoad
										.downLoadVoice(
												mRequestmentBeanMsg.getVoice(),
												"htCache/VoiceCache/",
												REQUESTMENT_DETAIL_VOICE+ mRequestmentBeanMsg.getMsgid() + ".amr");
								// The handler is created in initData, so this check covers the
								// case where it has not been created yet.
								if (mReqDetailHandler != null) {
									Message msg = mReqDetailHandler
											.obtainMessage();
									msg.arg1 = DOWNLOAD_VOICE;
									msg.obj = result;
									mReqDetailHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		});

	}

	/**
	 * Handler bound to the looper of the thread that constructs the activity; it drives only the
	 * tick loop r.
	 */
	Handler handler = new Handler();

	/**
	 * Writes the elapsed position while playing, or the full duration otherwise, then reposts
	 * itself after 100 ms. The loop keeps going while a player exists and ends when onDestroy
	 * removes the callback; any exception is swallowed and stops the loop, because the repost
	 * comes after setText.
	 */
	Runnable r = new Runnable() {
		public void run() {
			
			  // Local copy so that the null check and the calls below see the same player
			  // reference.
			  MediaPlayer m = mMediaPlayer;
			  try {
				  if (m != null) {
						int time = 0;
						if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
							time = mMediaPlayer.getCurrentPosition();
						} else {
							time = mMediaPlayer.getDuration();
						}
						tvMRDDisplayDuration.setText(ShowTime(time));
						handler.postDelayed(r, 100);
					}
			} catch (Exception e) {
			}
						
		}
	};

	/** 格式化播放时长*/
	public String ShowTime(int time) {
		// Milliseconds are rounded to whole seconds and split into minutes and seconds, e.g. 65432
		// ms gives 65 s and "01:05"; minutes are not capped at 59, so 3600000 ms gives "60:00".
		int num = Math.round(time / 1000.0F);
		return String.format("%02d:%02d", num / 60, num % 60);
	}

	
	/** 重置音乐*/
	public void ResetMusic() {
		// Cleared first so that any failure in reset, setDataSource or prepare leaves it false;
		// mMediaPlayer must already exist, since reset is called without a check.
		voicePrepared = false;
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(voicePath);
			mMediaPlayer.prepare();
			voicePrepared = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter has the same name as the field; both callers set the field to the same bean
	 * before calling.
	 */
	private void showReqDetail(final RequestmentBeanMsg mRequestmentBeanMsg) {
		// getIdentifier returns 0 when no drawable named "sms_" plus the sid exists in the app
		// package.
		int playerlevid = getResources().getIdentifier(
				RESOURCE_ICON_QIANZHUI + mRequestmentBeanMsg.getSid(),
				"drawable", this.getApplication().getPackageName());
		// 基本信息
		ivMRDIcon.setImageResource(playerlevid);	
		// Shows the logged-in account's nickname, or its mobile number when the nickname is empty;
		// this does not come from the bean.
		tvMRDNickName.setText(ClientApplication.getApplication().getLoginInfo().getNickname().equals("")?ClientApplication.getApplication().getLoginInfo().getMobile():ClientApplication.getApplication().getLoginInfo().getNickname());
		tvMRDLabel.setText(DidiRule.getFirstNameFromSid(String.valueOf(mRequestmentBeanMsg.getSid())));
		tvMRDServiceName.setText(DidiRule.getFirstNameAndServiceNameFromSid(String.valueOf(mRequestmentBeanMsg.getSid())));		
		tvMRDCreateTime.setText(mRequestmentBeanMsg.getMsgtime());
		
		// Each case makes its own rows visible and sets labels and values; a sid that no case
		// matches shows only the header fields, the voice clip and the images.
		switch (mRequestmentBeanMsg.getSid()) {
		case 1:
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
		
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_get_address));
			tvMRDOneThirdText.setText(getString(R.string.msg_send_address));
						
			// A remark holding the literal text "null" is shown as empty.
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			// Removes every hyphen, e.g. "A-B-C" becomes "ABC".
			tvMRDOneSecond.setText(mRequestmentBeanMsg.getLocation().replace("-", ""));
			// Also removes any "null" substring, e.g. "null-X" becomes "X".
			tvMRDOneThird.setText(mRequestmentBeanMsg.getEndlocation().replace("-", "").replace("null", ""));
			
			break;

		case 4:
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
			
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			// The category id is mapped to a car type name by DidiCarTypeForSelect.
			tvMRDOneSecond.setText(DidiCarTypeForSelect.getCarTypeById(mRequestmentBeanMsg.getCategory()));
			tvMRDOneThird.setText(TimeHelper.toDateYYYYMMDD5(mRequestmentBeanMsg.getDemandtime()));
			tvMRDOneFourth.setText(mRequestmentBeanMsg.getLocation().replace("-", ""));
			tvMRDOneFivth.setText(mRequestmentBeanMsg.getEndlocation().replace("-", ""));
			// Only "0" shows no; any other value, including "null", shows yes.
			tvMRDTwoFirst.setText(mRequestmentBeanMsg.getIsdriver().equals("0") ? getString(R.string.no):getString(R.string.yes));
			
			break;
			
		case 20:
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
			
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			tvMRDOneSecond.setText(TimeHelper.toDateYYYYMMDD5(mRequestmentBeanMsg.getDemandtime()));
			tvMRDOneThird.setText(mRequestmentBeanMsg.getLocation().replace("-", ""));
			tvMRDOneFourth.setText(mRequestmentBeanMsg.getEndlocation().replace("-", ""));
			tvMRDOneFivth.setText(DidiTruckType.getTruckTypeById(mRequestmentBeanMsg.getCategory()));
			
			tvMRDFivthOneChangText.setText(getString(R.string.chang));
			tvMRDFivthOneKuanText.setText(getString(R.string.kuan));
			tvMRDFivthTwoGaoText.setText(getString(R.string.gao));
			tvMRDFivthTwoZhongText.setText(getString(R.string.zhong));
			// A truck string that is null, empty or "null" sets all four dimensions to the
			// unlimited text.
			if (mRequestmentBeanMsg.getTruck()!=null&&!mRequestmentBeanMsg.getTruck().equals("")&&!mRequestmentBeanMsg.getTruck().equals("null")) {
				// The truck string needs at least four comma-separated parts; "0" means unlimited,
				// and the first three get "(M)" and the fourth "(T)", e.g. "4.2,0,2.1,5" shows
				// 4.2(M), unlimited, 2.1(M) and 5(T).
				tvMRDFivthOneChang.setText(mRequestmentBeanMsg.getTruck().split(",")[0].equals("0")?getString(R.string.unlimited):mRequestmentBeanMsg.getTruck().split(",")[0]+"(M)");
				tvMRDFivthOneKuan.setText(mRequestmentBeanMsg.getTruck().split(",")[1].equals("0")?getString(R.string.unlimited):mRequestmentBeanMsg.getTruck().split(",")[1]+"(M)");
				tvMRDFivthTwoGao.setText(mRequestmentBeanMsg.getTruck().split(",")[2].equals("0")?getString(R.string.unlimited):mRequestmentBeanMsg.getTruck().split(",")[2]+"(M)");
				tvMRDFivthTwoZhong.setText(mRequestmentBeanMsg.getTruck().split(",")[3].equals("0")?getString(R.string.unlimited):mRequestmentBeanMsg.getTruck().split(",")[3]+"(T)");
			}
			else {
				tvMRDFivthOneChang.setText(getString(R.string.unlimited));
				tvMRDFivthOneKuan.setText(getString(R.string.unlimited));
				tvMRDFivthTwoGao.setText(getString(R.string.unlimited));
				tvMRDFivthTwoZhong.setText(getString(R.string.unlimited));
			}
			// Same rule as above: only "0" shows no.
			tvMRDTwoFirst.setText(mRequestmentBeanMsg.getIstodoor().equals("0") ? getString(R.string.no):getString(R.string.yes));
			tvMRDTwoSecond.setText(mRequestmentBeanMsg.getIshandling().equals("0") ? getString(R.string.no):getString(R.string.yes));
			break;
			
		case 21:
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			llMRDOneFivth.setVisibility(View.VISIBLE);
			llMRDOneSixth.setVisibility(View.VISIBLE);
			// sid 21 shows its dimensions in the Second rows rather than the Fivth rows used by
			// sid 20.
			llMRDOneSecondOne.setVisibility(View.VISIBLE);
			llMRDOneSecondTwo.setVisibility(View.VISIBLE);

			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_trcuk_type));
			tvMRDOneThirdText.setText(getString(R.string.msg_start_date));
			tvMRDOneFourthText.setText(getString(R.string.msg_end_date));
			tvMRDOneFivthText.setText(getString(R.string.msg_address_to_get));
			tvMRDOneSixthText.setText(getString(R.string.msg_destination));
			
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			tvMRDOneSecond.setText(DidiTruckType.getTruckTypeById(mRequestmentBeanMsg.getCategory()));
			
			tvMRDSecondOneChangText.setText(getString(R.string.chang));
			tvMRDSecondOneKuanText.setText(getString(R.string.kuan));
			tvMRDSecondTwoGaoText.setText(getString(R.string.gao));
			tvMRDSecondTwoZhongText.setText(getString(R.string.zhong));
			if (mRequestmentBeanMsg.getTruck()!=null&&!mRequestmentBeanMsg.getTruck().equals("")&&!mRequestmentBeanMsg.getTruck().equals("null")) {
				tvMRDSecondOneChang.setText(mRequestmentBeanMsg.getTruck().split(",")[0].equals("0")?getString(R.string.unlimited):mRequestmentBeanMsg.getTruck().split(",")[0]+"(M)");
				tvMRDSecondOneKuan.setText(mRequestmentBeanMsg.getTruck().split(",")[1].equals("0")?getString(R.string.unlimited):mRequestmentBeanMsg.getTruck().split(",")[1]+"(M)");
				tvMRDSecondTwoGao.setText(mRequestmentBeanMsg.getTruck().split(",")[2].equals("0")?getString(R.string.unlimited):mRequestmentBeanMsg.getTruck().split(",")[2]+"(M)");
				tvMRDSecondTwoZhong.setText(mRequestmentBeanMsg.getTruck().split(",")[3].equals("0")?getString(R.string.unlimited):mRequestmentBeanMsg.getTruck().split(",")[3]+"(T)");
			}
			else {
				tvMRDSecondOneChang.setText(getString(R.string.unlimited));
				tvMRDSecondOneKuan.setText(getString(R.string.unlimited));
				tvMRDSecondTwoGao.setText(getString(R.string.unlimited));
				tvMRDSecondTwoZhong.setText(getString(R.string.unlimited));
			}
			// Unlike sid 20, the times here are shown exactly as stored, without TimeHelper
			// formatting.
			tvMRDOneThird.setText(mRequestmentBeanMsg.getDemandtime());
			tvMRDOneFourth.setText(mRequestmentBeanMsg.getEndtime());
			// The pass field fills the pickup-address row.
			tvMRDOneFivth.setText(mRequestmentBeanMsg.getPass());
			tvMRDOneSixth.setText(mRequestmentBeanMsg.getEndlocation().replace("-", ""));
			
			break;
			
		case 22:
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_help_demand));
			tvMRDOneThirdText.setText(getString(R.string.msg_location));
			tvMRDOneFourthText.setText(getString(R.string.msg_car_type));
			
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			tvMRDOneSecond.setText(mRequestmentBeanMsg.getLabel());
			tvMRDOneThird.setText(mRequestmentBeanMsg.getLocation().replace("-", ""));
			// Brand, model and detail are joined with single spaces and "null" parts are blanked,
			// e.g. "A", "null", "C" gives "A  C" with two spaces.
			tvMRDOneFourth.setText((mRequestmentBeanMsg.getBrandname().equals("null")?"":mRequestmentBeanMsg.getBrandname())+" "+(mRequestmentBeanMsg.getModelname().equals("null")?"":mRequestmentBeanMsg.getModelname())+" "+(mRequestmentBeanMsg.getDetailname().equals("null")?"":mRequestmentBeanMsg.getDetailname()));
			
			break;

		case 23:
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
			
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			// cartype must be a decimal index inside RequestmentBeanMsg.carType; other text throws
			// NumberFormatException and an out-of-range value throws
			// ArrayIndexOutOfBoundsException.
			tvMRDOneSecond.setText(RequestmentBeanMsg.carType[Integer.valueOf(mRequestmentBeanMsg.getCartype())]);
			tvMRDOneThird.setText(DidiPurchaseacarbudget.getBudgetById(mRequestmentBeanMsg.getBudget()));
			// A missing brand shows the unlimited text instead of the joined names.
			if (mRequestmentBeanMsg.getBrandname()!=null&&!mRequestmentBeanMsg.getBrandname().equals("")&&!mRequestmentBeanMsg.getBrandname().equals("null")) {
				tvMRDOneFourth.setText((mRequestmentBeanMsg.getBrandname().equals("null")?"":mRequestmentBeanMsg.getBrandname())+" "+(mRequestmentBeanMsg.getModelname().equals("null")?"":mRequestmentBeanMsg.getModelname())+" "+(mRequestmentBeanMsg.getDetailname().equals("null")?"":mRequestmentBeanMsg.getDetailname()));
			}else {
				tvMRDOneFourth.setText(getString(R.string.unlimited));
			}
			tvMRDOneFivth.setText(DidiCarBuyFor.getCheYongtuById(mRequestmentBeanMsg.getCategory()));
			tvMRDOneSixth.setText(DidiGoCarfuikuan.getPayMethodById(mRequestmentBeanMsg.getPayment()));
			
			break;
			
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
			
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			tvMRDOneSecond.setText((mRequestmentBeanMsg.getBrandname().equals("null")?"":mRequestmentBeanMsg.getBrandname())+" "+(mRequestmentBeanMsg.getModelname().equals("null")?"":mRequestmentBeanMsg.getModelname())+" "+(mRequestmentBeanMsg.getDetailname().equals("null")?"":mRequestmentBeanMsg.getDetailname()));
			// Keeps only the text before the first space of demandtime.
			tvMRDOneThird.setText(mRequestmentBeanMsg.getDemandtime().split(" ")[0]);
			// Mileage is shown with the msg_w_km unit string added.
			tvMRDOneFourth.setText(mRequestmentBeanMsg.getMileage()+getString(R.string.msg_w_km));
			tvMRDOneFivth.setText(mRequestmentBeanMsg.getBelong());
			
			break;
			
		case 25:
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
			
			// Here the first row shows the car type.
			tvMRDOneFirst.setText((mRequestmentBeanMsg.getBrandname().equals("null")?"":mRequestmentBeanMsg.getBrandname())+" "+(mRequestmentBeanMsg.getModelname().equals("null")?"":mRequestmentBeanMsg.getModelname())+" "+(mRequestmentBeanMsg.getDetailname().equals("null")?"":mRequestmentBeanMsg.getDetailname()));
			tvMRDOneSecond.setText(mRequestmentBeanMsg.getDemandtime().split(" ")[0]);
			tvMRDOneThird.setText(mRequestmentBeanMsg.getTimes());
			// When insure equals the fixed insurance-type string it is shown as plain text and the
			// breakdown row is hidden; any other value is parsed as JSON.
			if (mRequestmentBeanMsg.getInsure().equals(getString(R.string.didi_car_baoxian_insurancetype_value))) {
				tvMRDOneFourth.setVisibility(View.VISIBLE);
				llMRDOneFourthPointOne.setVisibility(View.GONE);
				tvMRDOneFourth.setText(mRequestmentBeanMsg.getInsure());
			}
			else {
				try {
					// Expected shape: an object holding a business object and an extra object,
					// each keyed by string resources; the breakdown views read their values from
					// these.
					JSONObject json=new JSONObject(mRequestmentBeanMsg.getInsure());
					JSONObject businessInsure=json.getJSONObject(getString(R.string.insurance_business));
					// Some items are shown as stored (third duty, glass, driver, passenger, body
					// scratch); the rest map "0" to no and anything else to yes.
					tvThirdDutyInsure.setText(getString(R.string.insurance_third_duty)+"："+businessInsure.getString(getString(R.string.insurance_third_duty)));
					tvCarLossInsure.setText(getString(R.string.insurance_car_loss)+"："+(businessInsure.getString(getString(R.string.insurance_car_loss)).equals("0")?getString(R.string.no):getString(R.string.yes)));
					tvCarRobInsure.setText(getString(R.string.insurance_car_rob)+"："+(businessInsure.getString(getString(R.string.insurance_car_rob)).equals("0")?getString(R.string.no):getString(R.string.yes)));
					tvSingleGlassLossInsure.setText(getString(R.string.insurance_single_glass_loss)+"："+businessInsure.getString(getString(R.string.insurance_single_glass_loss)));
					tvDriverInsure.setText(getString(R.string.insurance_driver)+"："+businessInsure.getString(getString(R.string.insurance_driver)));
					tvPassangerInsure.setText(getString(R.string.insurance_passanger)+"："+businessInsure.getString(getString(R.string.insurance_passanger)));
					tvBuJiMianPeiTeYueInsure.setText(getString(R.string.insurance_buji_mianpei_teyue)+"："+(businessInsure.getString(getString(R.string.insurance_buji_mianpei_teyue)).equals("0")?getString(R.string.no):getString(R.string.yes)));
					tvJiaoQiangInsure.setText(getString(R.string.insurance_jiaoqiang)+"："+(businessInsure.getString(getString(R.string.insurance_jiaoqiang)).equals("0")?getString(R.string.no):getString(R.string.yes)));
					tvCheChuanShui.setText(getString(R.string.insurance_chechaun_shui)+"："+(businessInsure.getString(getString(R.string.insurance_chechaun_shui)).equals("0")?getString(R.string.no):getString(R.string.yes)));
					
					JSONObject extraInsure=json.getJSONObject(getString(R.string.insurance_extra));
					tvCheShenHuaHenInsure.setText(getString(R.string.insurance_cheshen_huahen)+"："+extraInsure.getString(getString(R.string.insurance_cheshen_huahen)));
					tvNativeLossInsure.setText(getString(R.string.insurance_native_loss)+"："+(extraInsure.getString(getString(R.string.insurance_native_loss)).equals("0")?getString(R.string.no):getString(R.string.yes)));
					tvSheShuiXingShiSunShiInsure.setText(getString(R.string.insurance_sheshui_xingshi_sunshi)+"："+(extraInsure.getString(getString(R.string.insurance_sheshui_xingshi_sunshi)).equals("0")?getString(R.string.no):getString(R.string.yes)));
					tvDaoCheJingCheDengSunHuaiInsure.setText(getString(R.string.insurance_daochejing_chendeng_sunhuai)+"："+(extraInsure.getString(getString(R.string.insurance_daochejing_chendeng_sunhuai)).equals("0")?getString(R.string.no):getString(R.string.yes)));
					tvBuJiMianPeiTeYueFuJiaInsure.setText(getString(R.string.insurance_buji_mianpei_teyue_extra)+"："+(extraInsure.getString(getString(R.string.insurance_buji_mianpei_teyue_extra)).equals("0")?getString(R.string.no):getString(R.string.yes)));
					
					
				} catch (JSONException e) {
					// On a parse error, views set before the failing key keep their text, the rest
					// keep their old text, and the breakdown row stays visible.
					e.printStackTrace();
				}
			}
			// The category here is an insurance company id, mapped by DidiBaoxianGongsi.
			tvMRDOneFivth.setText(DidiBaoxianGongsi.getBaoXianGongSiById(mRequestmentBeanMsg.getCategory()));
			break;
			
		case 26:
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_daiban));
			tvMRDOneThirdText.setText(getString(R.string.msg_belong));
			
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			tvMRDOneSecond.setText(mRequestmentBeanMsg.getLabel());
			tvMRDOneThird.setText(mRequestmentBeanMsg.getBelong());
			
			break;
			
		case 27:
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_location));
			
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			tvMRDOneSecond.setText(mRequestmentBeanMsg.getLocation().replace("-", ""));
			
			break;
			
		case 28:
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_jingdian));
			tvMRDOneThirdText.setText(getString(R.string.msg_destination_city));
			
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			tvMRDOneSecond.setText(mRequestmentBeanMsg.getLabel());
			tvMRDOneThird.setText(mRequestmentBeanMsg.getCity());
			
			break;
			
		case 29:
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_movie));
			tvMRDOneThirdText.setText(getString(R.string.msg_destination_city));
			
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			tvMRDOneSecond.setText(mRequestmentBeanMsg.getLabel());
			tvMRDOneThird.setText(mRequestmentBeanMsg.getCity());
			
			break;
			
		case 30:
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_yanchanghui));
			tvMRDOneThirdText.setText(getString(R.string.msg_destination_city));
			
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			tvMRDOneSecond.setText(mRequestmentBeanMsg.getLabel());
			tvMRDOneThird.setText(mRequestmentBeanMsg.getCity());
			
			break;
	
		case 31:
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
			
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			tvMRDOneSecond.setText(mRequestmentBeanMsg.getCity());
			tvMRDOneThird.setText(mRequestmentBeanMsg.getEndcity());
			tvMRDOneFourth.setText(mRequestmentBeanMsg.getDemandtime());
			tvMRDOneFivth.setText(mRequestmentBeanMsg.getEndtime());
			// Category "41" marks a one-way trip; any other value is shown as a round trip.
			tvMRDOneSixth.setText(mRequestmentBeanMsg.getCategory().equals("41")?getString(R.string.msg_single):getString(R.string.msg_circle));
			
			// A one-way trip has no return date, so that row is hidden again right after being
			// shown.
			if (mRequestmentBeanMsg.getCategory().equals("41")) {
				llMRDOneFivth.setVisibility(View.GONE);
			}
			
			break;
			
		case 32:
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			llMRDOneFourth.setVisibility(View.VISIBLE);
			
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_hotel_type));
			tvMRDOneThirdText.setText(getString(R.string.msg_time_ruzhu));
			tvMRDOneFourthText.setText(getString(R.string.msg_time_tuifang));
			
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			tvMRDOneSecond.setText(mRequestmentBeanMsg.getLabel());
			tvMRDOneThird.setText(mRequestmentBeanMsg.getDemandtime());
			
			// The checkout row is hidden when endtime is null, empty or "null".
			if (mRequestmentBeanMsg.getEndtime()!=null&&!mRequestmentBeanMsg.getEndtime().equals("null")&&!mRequestmentBeanMsg.getEndtime().equals("")) {
				tvMRDOneFourth.setText(mRequestmentBeanMsg.getEndtime());
			}else {
				llMRDOneFourth.setVisibility(View.GONE);
			}
			break;
			
		case 33:
			llMRDOneFirst.setVisibility(View.VISIBLE);
			llMRDOneSecond.setVisibility(View.VISIBLE);
			llMRDOneThird.setVisibility(View.VISIBLE);
			
			tvMRDOneFirstText.setText(getString(R.string.msg_description));
			tvMRDOneSecondText.setText(getString(R.string.msg_service_type));
			tvMRDOneThirdText.setText(getString(R.string.msg_service_time));
			
			tvMRDOneFirst.setText(mRequestmentBeanMsg.getRemark().equals("null")?"":mRequestmentBeanMsg.getRemark());
			tvMRDOneSecond.setText(mRequestmentBeanMsg.getLabel());
			tvMRDOneThird.setText(TimeHelper.toDateYYYYMMDD5(mRequestmentBeanMsg.getDemandtime()));
			
			break;

		}
		
		// The clip is downloaded on each showing, whether or not a cached file exists; the result
		// reaches ReqDetailHandler as DOWNLOAD_VOICE.
		if (mRequestmentBeanMsg.getVoice() != null&&!mRequestmentBeanMsg.getVoice().equals("null")&&!mRequestmentBeanMsg.getVoice().equals("")) {
			// 开线程下载语音
			new Thread() {
				public void run() {
					try {
						BaseRequestInterface downLoad = new BaseRequestInterface(
								null);
						// Returns either the saved file path or "FAILED", which ReqDetailHandler
						// checks.
						String result = downLoad.downLoadVoice(
								mRequestmentBeanMsg.getVoice(), "htCache/VoiceCache/",REQUESTMENT_DETAIL_VOICE+ mRequestmentBeanMsg.getMsgid()+".amr");
						if (mReqDetailHandler != null) {
							Message msg = mReqDetailHandler.obtainMessage();
							msg.arg1 = DOWNLOAD_VOICE;
							msg.obj = result;
							mReqDetailHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		// With no images the grid keeps no adapter.
		if (mRequestmentBeanMsg.getImageList() != null
				&& mRequestmentBeanMsg.getImageList().size() > 0) {
			updateImagesAdapter(mRequestmentBeanMsg.getImageList());
		}
		
		
	}

	/** 申请获取详情*/
	private void requestmentDetailGet(final int type, String rid) {
		// The callback tags the response with the type given here and passes it to
		// ReqDetailHandler, which is where the JSON is parsed.
		request = new MsgRequestImpl(new IInfoReceive() {
			@Override
			public void onMsgReceiver(ResponseObj receiveInfo) {
				if (mReqDetailHandler != null) {
					Message msg = mReqDetailHandler.obtainMessage();
					msg.arg1 = type;
					msg.obj = receiveInfo;
					mReqDetailHandler.sendMessage(msg);
				}
			}
		});
		request.setActivity(this);
		request.setDialogTitle(getString(R.string.get_ing));
		// A null user id is sent as an empty string.
		request.requestmentDetailGet(ClientApplication.getApplication()
				.getLoginInfo().getUserid() == null ? "" : ClientApplication.getApplication()
				.getLoginInfo().getUserid(), rid);
	}

	private void updateImagesAdapter(List<String> list) {
		// Only the first call builds the adapter around the given list; later calls just refresh
		// it, so a different list passed later does not replace the one the adapter holds.
		if (mImagesAdapter == null) {
			mImagesAdapter = new ImagesAdapter(mContext, list);
			gvMRDImages.setAdapter(mImagesAdapter);
		} else {
			mImagesAdapter.notifyDataSetChanged();
		}
	}

	private ImagesAdapter mImagesAdapter;

	/**
	 * Handles two kinds of message, told apart by arg1: a fetched detail (GET_REQUESTMENT_DETAIL)
	 * and a finished voice download (DOWNLOAD_VOICE).
	 */
	private class ReqDetailHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case GET_REQUESTMENT_DETAIL:
				if (msg.obj instanceof ResponseObj) {
					ResponseObj responseObj = (ResponseObj) msg.obj;
					try {
						// The body is parsed before the status is checked, so unparseable JSON
						// leads to the exception toast and leaving the screen whatever the status.
						JSONObject json = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == ReceiveMsgType.OK) {
							JSONObject obj = json.getJSONObject("data");
							// The parsed bean is stored in MsgCenterManager, so opening the same
							// id again is served from the cache in initData.
							mRequestmentBeanMsg = RequestmentBeanMsg
									.getRequestmentDetail(obj);
							MsgCenterManager.getInstance()
									.addRequestmentDetail(mRequestmentBeanMsg);
							showReqDetail(mRequestmentBeanMsg);
						} else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {
							// Failure and unknown statuses show the server's info text; a timeout
							// shows a fixed string; each one then leaves the screen.
							showToast(json.getString("info"), DialogType.LOAD_FAILURE);
							onBackPressed();
						} else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {
							showToast(getString(R.string.time_out), DialogType.LOAD_FAILURE);
							onBackPressed();
						} else {
							showToast(json.getString("info"), DialogType.LOAD_FAILURE);
							onBackPressed();
						}
					} catch (JSONException e) {
						showToast(getString(R.string.exception), DialogType.LOAD_FAILURE);
						onBackPressed();
					}
				}
				break;
			case DOWNLOAD_VOICE: {
				String result = (String) msg.obj;
				// "FAILED" hides the voice row; any other result is taken as the local file path.
				if (result.equals("FAILED")) {
					llMRDVoice.setVisibility(View.GONE);
				} else {
					llMRDVoice.setVisibility(View.VISIBLE);
					voicePath=result;
					// One player is kept for the screen's lifetime and reused for each later
					// download.
					if (mMediaPlayer == null) {
						mMediaPlayer = new MediaPlayer();
					}
					// The clip is prepared at once so its duration can be shown before the first
					// play.
					ResetMusic();
					if (voicePrepared) {
						tvMRDDisplayDuration.setText(ShowTime(mMediaPlayer.getDuration()));
					}
					// When playback ends, the animation stops, the clip is prepared again for the
					// next tap and the still icon is restored.
					mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (animationVoice!=null) {
								animationVoice.stop();
							}
							ResetMusic();
							ivMRDVoice.setBackgroundResource(R.drawable.requirement_voice_4);
						}
					});
				}
			}
				break;
			}

		}
	}

	/** 图片列表*/
	class ImagesAdapter extends BaseAdapter {
		/**
		 * Uses the outer loader to fetch each image into its cell.
		 */
		Context mContext;
		List<String> iamgesList;
		LayoutInflater mInflater;

		public ImagesAdapter(Context context, List<String> lt) {
			mContext = context;
			iamgesList = lt;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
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

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			ViewHolder holder = null;
			// New cells get a holder with the ImageView; recycled cells reuse the holder stored in
			// their tag.
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = mInflater.inflate(R.layout.found_main_gv_item,
						null);
				holder.mImg = (ImageView) contentView
						.findViewById(R.id.found_main_img);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			// Null or empty paths are skipped, so the cell keeps whatever image it had before.
			if (iamgesList.get(position) != null
					&& !iamgesList.get(position).equals("")) {
				loader.addTask(iamgesList.get(position), holder.mImg);
			}
			// The tag is set on every call, which also covers newly inflated cells.
			contentView.setTag(holder);
			return contentView;
		}

		public class ViewHolder {
			ImageView mImg;
		}
	}

	/**
	 * Shows a tip with the given text and type; the 0 is passed to showTipToast unchanged.
	 */
	private void showToast(String content,DialogType type) {
		showTipToast(content, 0, type);
	}

	/**
	 * The pending detail request is stopped and the shared loader's image size is restored. The
	 * player is released.
	 */
	protected void onDestroy() {
		// Only set when the detail was fetched; an InterruptedException from stop is logged and
		// the reference is cleared anyway.
		if (request != null) {
			try {
				request.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			request = null;
		}
		loader.resetImageParms();
		// Ends the 100 ms time loop posted by r.
		handler.removeCallbacks(r);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer=null;
		}
		// Asks the runtime to run garbage collection; the runtime is free to ignore the request.
		System.gc();
		super.onDestroy();
	};

	/**
	 * Used both by the back key and by every error exit; finish is called after the default back
	 * handling.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
