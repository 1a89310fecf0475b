/*
 * Runs a shake-to-draw lottery screen for one free activity, which arrives as the serializable
 * intent extra "free_action_lottery". The screen shows the signup count, the remaining prize slots
 * and the winner list. A shake sensed by ShakeListener, or a tap on the lottery text, plays an
 * animation, a sound and a vibration, then sends a draw request through FoundRequestImpl while
 * slots remain. The request callback hands the response to LotteryHandler after 2250 ms. The
 * handler reports the outcome, updates the activity on success, and re-enables the button and
 * shake sensing. Back press returns the possibly updated activity object as the result.
 */
package com.mellalix.didi.client.found;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.util.ShakeListener;
import com.mellalix.didi.client.view.TipsToast;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇
 * 
 */
public class FoundShakeLottery extends BaseActivity {

	private static final int SHAKE_START = 0;
	private Vibrator mVibrator;
	private ShakeListener mShakeListener = null;
	private Context mContext;
	private ImageView ivSSLShakeIco;// 摇一摇图标
	private TextView tvFSLParticateNum; // 参与人数
	private TextView tvFSLRemainLotteryCount; // 摇奖剩余名额
	private TextView tvFSLLottery; // 摇奖
	private TextView tvFSLWinnersCount;
	private LinearLayout llFSLWinners; // 中奖人
	private ListView lvFSLWinnerNum;

	/**
	 * Index 0 plays on every shake, 1 on an OK draw response, and 2 on a FAILED one.
	 */
	private int[] SOUND_SHAKE = { R.raw.sound_shake_ing,
			R.raw.sound_shake_bingo, R.raw.sound_shake_miss }; // 音乐标号
	private MediaPlayer mMediaPlayer;

	@Override
	public void initView() {

		mContext = this;

		setContentView(R.layout.found_shake_lottery);

		CommonTitleBar.addLeftBackAndMidTitle(this, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		}, getString(R.string.action_shake_lottery));

		ivSSLShakeIco = (ImageView) findViewById(R.id.ivSSLShakeIco);
		tvFSLParticateNum = (TextView) findViewById(R.id.tvFSLParticateNum);
		tvFSLRemainLotteryCount = (TextView) findViewById(R.id.tvFSLRemainLotteryCount);
		tvFSLLottery = (TextView) findViewById(R.id.tvFSLLottery);
		tvFSLWinnersCount = (TextView) findViewById(R.id.tvFSLWinnersCount);
		llFSLWinners = (LinearLayout) findViewById(R.id.llFSLWinners);
		lvFSLWinnerNum = (ListView) findViewById(R.id.lvFSLWinnerNum);

	}

	@Override
	public void initData() {

		mLotteryHandler = new LotteryHandler();
		mVibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);

		// This same bean is later changed by LotteryHandler on a successful draw and handed back
		// by onBackPressed.
		freeAction = (FoundFreeActionDetailBean) getIntent()
				.getSerializableExtra("free_action_lottery");

		// showLottery writes into the views looked up in initView, so initView must already have
		// run.
		showLottery(freeAction);
	}

	private void showLottery(FoundFreeActionDetailBean mFreeAction) {
		// 显示活动基本信息
		tvFSLParticateNum.setText(getString(R.string.action_already_has)
				+ mFreeAction.getSignup() + getString(R.string.action_ren_can_yu));
		// Both getters return strings, and Integer.valueOf throws NumberFormatException if either
		// is not numeric; for example, 10 prizes minus 3 raffles gives 7 remaining.
		remainCount = Integer.valueOf(mFreeAction.getPersonprizenum())
				- Integer.valueOf(mFreeAction.getRaffle());
		tvFSLRemainLotteryCount.setText(String.valueOf(remainCount));

		if (mFreeAction.getWinner().size() > 0) { // 当已有人摇奖，则显示中奖人员
			llFSLWinners.setVisibility(View.VISIBLE);
			tvFSLWinnersCount.setText(getString(R.string.action_already_has)
					+ mFreeAction.getWinner().size() + getString(R.string.action_ren_zhong_jiang));
			// The first call creates and attaches the adapter; later calls only refresh it, since
			// the adapter reads freeAction directly.
			updateWinnerAdapter();
		} else {
			llFSLWinners.setVisibility(View.GONE);
		}
	}

	private LotteryHandler mLotteryHandler;
	private FoundRequestImpl request = null;
	private FoundFreeActionDetailBean freeAction = null;
	private WinnersAdapter mWinnersAdapter = null;
	private final static int ACTION_LOTTERY = 0;

	private int remainCount;

	/**
	 * 摇奖
	 */
	private void ActionLottery(final int type) {
		// A new request object replaces the field on every draw, so onDestroy can only stop the
		// most recent one.
		request = new FoundRequestImpl(new IInfoReceive() {

			@Override
			public void onMsgReceiver(ResponseObj receiveInfo) {
				// LotteryHandler was created in initData with the no-argument constructor, so
				// messages are handled on that thread's looper, where the views can be touched.
				if (null != mLotteryHandler) {
					Message msg = mLotteryHandler.obtainMessage();
					msg.arg1 = type;
					msg.obj = receiveInfo;
					// The 2500 - 250 = 2250 ms delay lets the shake animation, sound and vibration
					// play before the result appears.
					mLotteryHandler.sendMessageDelayed(msg, 2500 - 250);
				}
			}

		});

		// action param
		String aid = freeAction.getFid() == null ? "" : freeAction.getFid();
		// A missing user id is sent as an empty string rather than null.
		String uid = (ClientApplication.getApplication().getLoginInfo()
				.getUserid() == null ? "" : ClientApplication.getApplication()
				.getLoginInfo().getUserid());
		request.freeActionLottery(aid, uid);
	}

	@Override
	public void initEvent() {
		mShakeListener = new ShakeListener(mContext);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {

				startAnimAndBellAndVibrato(); // 播放动画和铃声还有震动
				// Sensing stays off while a draw is pending, so one shake cannot start several
				// draws; LotteryHandler restarts it.
				mShakeListener.stop(); // 暂停监听
			}
		});

		tvFSLLottery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { // 摇奖

				startAnimAndBellAndVibrato(); // 播放动画和铃声还有震动
				// The button stays disabled until LotteryHandler handles the result, re-enabling
				// it.
				tvFSLLottery.setEnabled(false);
			}
		});
	}

	/**
	 * Reuses one MediaPlayer and prepares it synchronously from the raw resource's file
	 * descriptor. If an IOException occurs, the player is dropped, and the next call builds a
	 * fresh one.
	 */
	private void playSoundShake(int resSound) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}

		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}

		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		AssetFileDescriptor file = getResources().openRawResourceFd(resSound);

		try {
			// reset is called before setDataSource, so a player that already played or was stopped
			// can take a new source.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
			mMediaPlayer.prepare();
			file.close();
			mMediaPlayer.setLooping(false);
		} catch (IOException e) {
			mMediaPlayer = null;
			return;
		}

		mMediaPlayer.start();
	}

	/**
	 * 摇一摇动画和铃声
	 */
	public void startAnimAndBellAndVibrato() {

		// 加载动画资源文件
		Animation shakeAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.shake_x);
		// 开始播放动画
		ivSSLShakeIco.startAnimation(shakeAnim);
		playSoundShake(SOUND_SHAKE[0]); // 播放声音
		// In this pattern the first value is a wait before starting, then on and off times
		// alternate: wait 500, vibrate 200, wait 500, vibrate 200, and -1 means it does not
		// repeat.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 摇一摇震动

		if (remainCount > 0) { // 还有摇奖剩余数
			ActionLottery(ACTION_LOTTERY); // 摇奖
		} else {
			// 没有摇奖剩余数
			showToast(getString(R.string.action_lottery_none),
					TipsToast.DialogType.LOAD_FAILURE);
			// No draw is made, so no result brings the button and the shake sensing back: an
			// empty result does, at the time a draw's result would come.
			mLotteryHandler.sendMessageDelayed(mLotteryHandler.obtainMessage(0, ACTION_LOTTERY, 0), 2500 - 250);
		}
	}

	private void updateWinnerAdapter() {

		if (mWinnersAdapter == null) {
			mWinnersAdapter = new WinnersAdapter();
			lvFSLWinnerNum.setAdapter(mWinnersAdapter);
		} else {
			mWinnersAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean debug() {

		return false;
	}

	private class WinnersAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// A null winner list counts as empty.
			return freeAction.getWinner() != null ? freeAction.getWinner()
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return freeAction.getWinner() != null ? freeAction.getWinner().get(
					position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		public class WinnerHolder {

			public TextView tvFSLIPhone;
			public TextView tvFSLIName;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			WinnerHolder holder;

			// Row views are inflated once and cached with their text views in a WinnerHolder tag,
			// so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new WinnerHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.found_shake_lottery_lv_item, null);
				holder.tvFSLIPhone = (TextView) convertView
						.findViewById(R.id.tvFSLIPhone);
				holder.tvFSLIName = (TextView) convertView
						.findViewById(R.id.tvFSLIName);

				convertView.setTag(holder);
			} else {
				holder = (WinnerHolder) convertView.getTag();
			}

			FoundFreeActionDetailBean.Winner mWinner = freeAction
					.getWinner().get(position);
			holder.tvFSLIPhone.setText(mWinner.getMobile());
			// An empty nickname falls back to the mobile number, so both columns then show the
			// mobile.
			holder.tvFSLIName.setText(mWinner.getNickname().equals("") ? mWinner.getMobile() : mWinner.getNickname());

			return convertView;
		}

	}

	/**
	 * 摇奖处理器
	 * 
	 */
	private class LotteryHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Dispatches on arg1 rather than what; both the draw callback and the no-slots path
			// put ACTION_LOTTERY there.
			switch (msg.arg1) {
			case ACTION_LOTTERY: // 摇奖
				// A null obj, posted when no slots remain, fails this test and goes straight to
				// restoring the button and sensing.
				if (msg.obj instanceof IInfoReceive.ResponseObj) {

					IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj) msg.obj;

					try {
						// The body is parsed before the type is checked, so any response with
						// unparseable JSON, even a TIMEOUT one, ends in the exception toast. A
						// missing "info" key does the same.
						JSONObject json = new JSONObject(responseObj
								.getJsonStr());

						if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {

							showToast(json.getString("info"),
									TipsToast.DialogType.LOAD_SUCCESS);

							// showLottery then recomputes remainCount from personprizenum minus
							// raffle, giving the same value: for example, 7 becomes 6, and raffle
							// 3 becomes 4, so 10 - 4 = 6.
							remainCount--; // 减去一次摇奖机会
							// 更新活动信息
							freeAction.setRaffle(String.valueOf(Integer
									.valueOf(freeAction.getRaffle()) + 1));
							showLottery(freeAction); // 更新界面

							playSoundShake(SOUND_SHAKE[1]); // 播放声音
						} else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {

							showToast(json.getString("info"),
									TipsToast.DialogType.LOAD_FAILURE);
							playSoundShake(SOUND_SHAKE[2]); // 播放声音
						} else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {

							showToast(getString(R.string.time_get_out),
									TipsToast.DialogType.LOAD_FAILURE);
						} else {

							showToast(json.getString("info"),
									TipsToast.DialogType.LOAD_FAILURE);
						}
					} catch (JSONException e) {

						showToast(getString(R.string.exception),
								TipsToast.DialogType.LOAD_FAILURE);
					}
				}

				// This runs for every outcome, including parse failures and the no-slots message.
				mVibrator.cancel(); // 停止震动
				if (mShakeListener != null){
					mShakeListener.start(); // 开始感应
				}
				tvFSLLottery.setEnabled(true);
				break;
			}
		}
	}

	@Override
	protected void onResume() {

		// Before initEvent has created the listener, the field is null, and the check skips it.
		if (mShakeListener != null) {
			mShakeListener.start();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {

		if (mShakeListener != null) {
			mShakeListener.stop();
		}

		super.onPause();
	}

	private void showToast(final String content, TipsToast.DialogType typeTip) {
		showTipToast(content, 0, typeTip);
	}

	@Override
	protected void onDestroy() {

		if (request != null) {
			try {
				// stop can throw InterruptedException, which is only logged here.
				request.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			request = null;
		}

		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}

		if (mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener = null;
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Nulling the listener makes the later onPause, onDestroy and LotteryHandler calls skip
		// it.
		if (mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener = null;
		}

		Intent i = new Intent();
		// The caller receives the bean with its raffle count as updated by any successful draws.
		i.putExtra("free_action_lottery", freeAction);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

}
