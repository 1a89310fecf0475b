/*
 * Shows the state of the most recent SIP call and lets the user accept or hang up. onCreate takes
 * the last session from SipSessionManager and finishes at once if there is none. initUI starts a
 * 30-second countdown that rejects the call if it runs out. While the screen is resumed, a Timer
 * posts Event_Update every second to MCallHandler, which calls onUIChange to turn the session's
 * call status into tip text, a button label and elapsed call time. Once the session is null or
 * over, an Event_Exit sent a second later closes the screen.
 */
package com.mellalix.didi.client.sip;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normetix.core.SipSession;
import com.normetix.core.SipSession.CallStatus;
import com.normetix.core.SipSession.CallType;
import com.ixberia.core.CoreActivity;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.util.AdvancedCountdownTimer;

import java.util.Timer;
import java.util.TimerTask;

public class SipCallStatus extends CoreActivity implements OnClickListener {
	public final static int Event_Update = 1001;
	public final static int Event_Exit = 1002;

	/**
	 * Time allowed for an answer before CountDown rejects the call; setCountDown shows it in whole
	 * seconds, so 30000 ms shows as "30s".
	 */
	public final static long TimeOut = 30 * 1000; // 30s

	private Timer mSipSessionTimer;

	private TextView tvMCHangUp;
	private TextView tvMCCountDown;
	private TextView tvMCContentTip;
	private ImageView ivMCTipImg;

	private MCallHandler mMCallHandler;

	private SipSession mSession = null;
	private Runnable mTicker;
	private String mNumberString;
	private Context mContext;
	private CountDown mCountDown;

	/**
	 * Wall-clock time of the first tick that saw the call in progress; the shown call duration is
	 * measured from here.
	 */
	private long startTime = 0;

	/**
	 * Set only by a successful acceptCall; for an incoming call it decides whether the button
	 * accepts or hangs up.
	 */
	private boolean hasAccepte = false;
	private boolean hasSuccConnectd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int status = 0;
		Log.d("sip", "on sipcall status create ... getSipSesions");
		// With no sessions there is nothing to show, so the activity finishes before any view or
		// handler is created.
		status = SipSessionManager.getInstance().getSipSessions().size();
		if (status == 0) {
			Toast.makeText(this, "无会话", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSession = SipSessionManager.getInstance().getSipSessions()
					.getLast();
			mNumberString = getActivityParameter().get(0);
			mContext = this;
			setContentView(R.layout.msg_call);

			// 标题栏布局
			CommonTitleBar
					.addRightImgToTitleBar(this, 0, new OnClickListener() {

						@Override
						public void onClick(View v) {
							onBackPressed();

						}
					}, "通话", R.drawable.ic_launcher, new OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(mContext, "点击了定位！", Toast.LENGTH_SHORT)
									.show();

						}

					});

			initUI();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only one timer runs at a time; its first tick comes after 1s, then every 1s. Ticks run
		// on the Timer thread, so they post to the handler instead of touching views.
		if (mSipSessionTimer == null) {
			mSipSessionTimer = new Timer();
			mSipSessionTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mMCallHandler.sendEmptyMessage(Event_Update);
				}
			}, 1000, 1000);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the timer while paused means no updates or exit checks happen in the
		// background; onResume starts a new one.
		if (mSipSessionTimer != null) {
			mSipSessionTimer.cancel();
			mSipSessionTimer = null;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCountDown != null) {
			mCountDown.cancel();
			mCountDown = null;
		}
	}

	private class MCallHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Event_Update) {
				// update UI
				onUIChange();
			} else if (msg.what == Event_Exit) {
				finish();
			}
		}
	}

	private void onUIChange() {
		String status = "";
		if (mSession == null
				|| mSession.getCallStatus() == CallStatus.ConnectOver) {
			Log.d("sip", "over");
			status = "通话结束";
			// The exit is queued only when the tip first changes to the end text, so later ticks
			// that still see the call over queue no more exits.
			if(!tvMCContentTip.getText().toString().equalsIgnoreCase(status)){
				mMCallHandler.sendEmptyMessageDelayed(Event_Exit, 1000);
			}
			tvMCContentTip.setText(status);
			return;
		}
		if (mSession.getCallType() == CallType.IncomeCall && !hasAccepte) {
			tvMCHangUp.setText("接受");
		} else {
			tvMCHangUp.setText("挂断");
		}
		if (mSession.getCallStatus() == CallStatus.ConnectSip) {
			status = "正在连接服务器";
		} else if (mSession.getCallStatus() == CallStatus.ConnectOther) {
			status = "正在连接对方";
		} else if (mSession.getCallStatus() == CallStatus.ConnectSuccess) {
			// Connected but with no talk time yet while ringing time is non-zero counts as
			// ringing; any non-zero in-call time, or a ring time of 0, counts as talking.
			if (mSession.getInCallTime() == 0
					&& mSession.getRingTime() != 0) {
				if (mSession.getCallType() == CallType.IncomeCall) {
					status = "正在响铃";
				} else {
					status = "对方正在响铃";
				}
			} else {
				// startTime is fixed once, on the first talking tick, so the shown duration keeps
				// growing from that moment.
				if(!hasSuccConnectd){
					hasSuccConnectd = true;
					startTime = System.currentTimeMillis();
				}

				status = "正在通话...";
				
				
				// Once talking, the no-answer countdown must not fire and reject the call, so it
				// is cancelled on every talking tick.
				if(mCountDown != null){
					mCountDown.cancel();
				}
				
				String timeStr = showTimeCount(System.currentTimeMillis()
						- startTime);
				tvMCCountDown.setText(timeStr);
			}
		}
		tvMCContentTip.setText(status);
	}

	private void initUI() {
		tvMCHangUp = (TextView) findViewById(R.id.tvMCHangUp);
		tvMCCountDown = (TextView) findViewById(R.id.tvMCCountDown);
		tvMCContentTip = (TextView) findViewById(R.id.tvMCContentTip);
		ivMCTipImg = (ImageView) findViewById(R.id.ivMCTipImg);

		tvMCHangUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// This replaces the listener set just above, so taps on the button go to onClick.
		tvMCHangUp.setOnClickListener(this);

		// Created here on the UI thread, so its messages run there; the Timer started in onResume
		// posts to it.
		mMCallHandler = new MCallHandler();

		setCountDown(TimeOut);

		// Paint the current state right away instead of waiting for the first timer tick.
		onUIChange();
	}

	private void setCountDown(long timeLong) {
		// Cancel any running countdown so that only one can reject the call.
		if(mCountDown != null){
			mCountDown.cancel();
		}
		
		tvMCCountDown.setText((timeLong / 1000) + "s");
		mCountDown = new CountDown(timeLong, 1000);
		mCountDown.start();
	}

	class CountDown extends AdvancedCountdownTimer {
		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// No answer within the timeout, so the session is rejected.
			rejectCall();
			Toast.makeText(getApplicationContext(), "无人应答，自动关闭",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onTick(long millisUntilFinished, int percent) {
			tvMCCountDown.setText((millisUntilFinished / 1000) + "s");

		}
	}

	public String showTimeCount(long time) {
		String timeCount = "";
		long hourl = 1000 * 60 * 60;
		long minl = 1000 * 60;
		long secl = 1000;
		// Durations of 100 hours or more would need three hour digits, so they show as zeros.
		if (time >= 1000 * 60 * 60 * 100) {
			timeCount = "00:00:00";
			return timeCount;
		}
		// Each part is padded by prefixing "0" and keeping the last two characters; for example,
		// 3725000 ms gives 1 h, 2 min, 5 s, which shows as "01:02:05".
		long hour = (time) / hourl;
		String strHour = "0" + hour;
		strHour = strHour.substring(strHour.length() - 2, strHour.length());
		long min = (time - hour * hourl) / minl;
		String strMin = "0" + min;
		strMin = strMin.substring(strMin.length() - 2, strMin.length());
		long sec = (time - hour * hourl - min * minl) / secl;
		String strSec = "0" + sec;
		strSec = strSec.substring(strSec.length() - 2, strSec.length());

		timeCount = strHour + ":" + strMin + ":" + strSec;
		return timeCount;
	}

	@Override
	public void onBackPressed() {
		mMCallHandler.removeCallbacks(mTicker);
		// Stop the countdown so that it cannot reject the call after the screen closes.
		if(mCountDown != null){
			mCountDown.cancel();
		}
		finish();
	}

	private void rejectCall() {
		if (mSession != null) {
			try {
				mSession.rejectcall();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void acceptCall() {
		try {
			// hasAccepte is set only if answercall returns without throwing, so a failed answer
			// leaves the button as accept.
			if (mSession != null) {
				mSession.answercall();
				hasAccepte = true;
				tvMCHangUp.setText("挂断");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} // 应答
	}

	@Override
	public void onClick(View v) {
		// Outgoing calls hang up on a tap; an incoming call is accepted on the first tap and
		// rejected on a tap after that.
		if (v == tvMCHangUp && mSession != null) {
			if (mSession.getCallType() == CallType.OutgoCall) {
				rejectCall();
			} else {
				if (hasAccepte) {
					rejectCall();
				} else {
					acceptCall();
				}
			}
		}
	}

}
