/*
 * Runs a two-step password reset screen. In the first step the user enters a mobile number, asks
 * for a verification code, and types it in; once the typed code and number match the last
 * successful code reply, the view switches to a new-password form whose submission sends the
 * reset. Each request goes through a LoginRequestImpl whose callback posts the reply to
 * SeekPwdHandler, tagged with the request type, so one handler can serve both replies. A reset
 * that succeeds hands the number back to the caller and closes the screen.
 */
package com.mellalix.didi.client.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTips;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.util.AdvancedCountdownTimer;
import com.mellalix.didi.client.view.TipsToast;
import com.mellalix.xmpp.core.helper.XmppNetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class SeekPassword extends BaseActivity {
	/**
	 * These two values travel in Message.arg1. They choose both the call made in seekPwdOperation
	 * and the branch taken in SeekPwdHandler.
	 */
	private static final int SEEKPWD = 0;
	private static final int VERIFICATE = 2;
	private Context mContext;
	private LinearLayout llSeekMain;
	private LinearLayout llSPToNext;
	private LinearLayout llSPToFinish;
	private LinearLayout llSeekPhone;
	private LinearLayout llSeekPass;
	private LinearLayout llSeekPassCon;
	private RelativeLayout rlSeekCode;
	private TextView tvSPBack;
	private TextView tvSPGetVerificationCode;
	private TextView tvSPNext;
	private TextView tvSPFinish;
	private EditText etSPMobile;
	private EditText etSPPassword;
	private EditText etSPConfirmPwd;
	private EditText etSPVerificationCode;
	private ImageView ivRLogo;
	private ImageView phone_icon;
	private ImageView code_icon;
	private ImageView pass_icon;
	private ImageView pass_con_icon;

	private CountDown mCountDown;

	private String mobile = null;
	private String password = null;
	private String confirmPwd = null;
	private String verificationCode = null;
	/**
	 * Set only when a code reply succeeds. The Next step rejects the code unless the current input
	 * equals this number, so editing the number after getting a code makes that code fail.
	 */
	private String codeMobile = null;// 获取验证码时的手机号

	private LoginRequestImpl request = null;

	private SeekPwdHandler mSeekPwdHandler;
	

	@Override
	public boolean debug() {
		return true;
	}

	@Override
	public void initData() {
		// etSPMobile must already be bound by initView, or this setText fails.
		mobile = getIntent().getStringExtra("mobile");
		etSPMobile.setText(mobile);
		// The no-argument Handler binds to the current thread's Looper, so replies are handled on
		// this thread, where the views may be changed.
		mSeekPwdHandler = new SeekPwdHandler();
	}

	/**
	 * Cancels any running timer first, so two timers never write the button text at once. It shows
	 * whole seconds right away, e.g. 60000 gives "60s" before the first tick.
	 */
	private void setCountDown(int timeLong) {
		if (mCountDown != null) {
			mCountDown.cancel();
		}
		tvSPGetVerificationCode
				.setBackgroundResource(R.drawable.translucence_bg);
		tvSPGetVerificationCode.setText(timeLong / 1000 + "s");
		mCountDown = new CountDown(timeLong, 1000);
		mCountDown.start();
	}

	@Override
	public void initEvent() {
		tvSPBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 获取验证码
		tvSPGetVerificationCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!XmppNetworkHelper.isConnectingToInternet(mContext)) {
					showToast(CommonTips.getNetworkErrorTip(),
							TipsToast.DialogType.LOAD_FAILURE);
				} else {
					// Blank input is rejected first. The pattern then needs a 1 followed by
					// exactly ten digits, so "12345678901" passes and a ten-digit or 2-leading
					// number fails.
					mobile = etSPMobile.getText().toString().trim();
					if (mobile.trim().equals("") || mobile.trim() == null) {
						showToast(getString(R.string.mobile_null),
								TipsToast.DialogType.LOAD_FAILURE);
					} else if (!mobile.trim().matches("^1([0-9]{10})$")) {
						showToast(getString(R.string.mobile_format),
								TipsToast.DialogType.LOAD_FAILURE);
					} else {
						// Only this button checks connectivity before sending.
						seekPwdOperation(VERIFICATE);
					}
				}
			}
		});
		// 下一步
		tvSPNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mobile = etSPMobile.getText().toString().trim();
				// The code is not trimmed, so a trailing space makes it differ from the stored
				// code.
				verificationCode = etSPVerificationCode.getText().toString();
				if (mobile.trim().equals("") || mobile.trim() == null) {
					showToast(getString(R.string.mobile_null),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (!mobile.trim().matches("^1([0-9]{10})$")) {
					showToast(getString(R.string.mobile_format),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (verificationCode.equals("")) {
					showToast(getString(R.string.code_null),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (!verificationCode.equals(ClientApplication
						.getApplication().getVerificationCode())
						|| !mobile.equals(codeMobile)) {
					// Reached when the typed code differs from the one stored from the last code
					// reply, or when the number differs from codeMobile.
					showToast(getString(R.string.code_error),
							TipsToast.DialogType.LOAD_FAILURE);
				} else {
					// Only panels are swapped here and no request is sent; onBackPressed swaps
					// them back.
					llSPToNext.setVisibility(View.GONE);
					llSPToFinish.setVisibility(View.VISIBLE);
				}
			}
		});
		// 完成
		tvSPFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				password = etSPPassword.getText().toString().trim();
				confirmPwd = etSPConfirmPwd.getText().toString().trim();
				// The pattern allows 8 to 16 letters or digits and rejects all-digit or all-letter
				// input. "abcd1234" passes; "12345678" and "abcdefgh" fail.
				if (password.trim().equals("") || password == null) {
					showToast(getString(R.string.password_null),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (!password.trim().matches(
						"^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
					showToast(getString(R.string.password_format),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (confirmPwd.trim().equals("") || confirmPwd == null) {
					showToast(getString(R.string.password_confirm_null),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (!confirmPwd.trim().matches(
						"^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
					showToast(getString(R.string.password_confirm_format),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (!password.equals(confirmPwd)) {
					showToast(getString(R.string.password_different),
							TipsToast.DialogType.LOAD_FAILURE);
				} else {
					// The reset uses the mobile value captured by the last Next click, not a fresh
					// read of the field.
					seekPwdOperation(SEEKPWD);
				}

			}
		});
	}

	private void seekPwdOperation(final int type) {
		// Each call replaces request with a new instance, so onDestroy can stop only the latest
		// one. The callback keeps the type it was created with.
		request = new LoginRequestImpl(new IInfoReceive() {

			@Override
			public void onMsgReceiver(IInfoReceive.ResponseObj receiveInfo) {
				if (mSeekPwdHandler != null) {
					Message msg = mSeekPwdHandler.obtainMessage();
					// The handler reads this tag to tell a reset reply from a code reply.
					msg.arg1 = type;
					msg.obj = receiveInfo;
					mSeekPwdHandler.sendMessage(msg);
				}
			}
		});
		request.setActivity(SeekPassword.this);
		if (type ==  SEEKPWD) {
			request.setDialogTitle(getString(R.string.reset_ing));
			request.seekPassword(mobile, password, confirmPwd);
		} else if (type ==  VERIFICATE) {
			request.setDialogTitle(getString(R.string.requesting_sending));
			request.verificate(mobile, String.valueOf(2));
		}
	}

	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.seek_password);
		llSeekMain = (LinearLayout) findViewById(R.id.llSeekMain);
		llSPToNext = (LinearLayout) findViewById(R.id.llSPToNext);
		llSPToFinish = (LinearLayout) findViewById(R.id.llSPToFinish);
		llSeekPhone = (LinearLayout) findViewById(R.id.llSeekPhone);
		llSeekPass = (LinearLayout) findViewById(R.id.llSeekPass);
		llSeekPassCon = (LinearLayout) findViewById(R.id.llSeekPassCon);
		rlSeekCode = (RelativeLayout) findViewById(R.id.rlSeekCode);
		tvSPBack = (TextView) findViewById(R.id.tvSPBack);
		tvSPGetVerificationCode = (TextView) findViewById(R.id.tvSPGetVerificationCode);
		tvSPNext = (TextView) findViewById(R.id.tvSPNext);
		tvSPFinish = (TextView) findViewById(R.id.tvSPFinish);
		etSPMobile = (EditText) findViewById(R.id.etSPMobile);
		etSPPassword = (EditText) findViewById(R.id.etSPPassword);
		etSPConfirmPwd = (EditText) findViewById(R.id.etSPConfirmPwd);
		etSPVerificationCode = (EditText) findViewById(R.id.etSPVerificationCode);
		ivRLogo = (ImageView) findViewById(R.id.ivRLogo);
		phone_icon = (ImageView) findViewById(R.id.phone_icon);
		code_icon  = (ImageView) findViewById(R.id.code_icon);
		pass_icon = (ImageView) findViewById(R.id.pass_icon);
		pass_con_icon = (ImageView) findViewById(R.id.pass_con_icon);
	}

	class CountDown extends AdvancedCountdownTimer {

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clears the seconds text and restores the normal background. It re-enables the button
			// that was disabled when the code was sent.
			tvSPGetVerificationCode.setText(null);
			tvSPGetVerificationCode
					.setBackgroundResource(R.drawable.selector_bt_register_verification);
			tvSPGetVerificationCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished, int percent) {
			// Integer division drops the fraction, e.g. 59500 ms shows "59s".
			tvSPGetVerificationCode.setText(millisUntilFinished / 1000 + "s");
		}

	}

	private class SeekPwdHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Messages without a ResponseObj are ignored.
			if (msg.obj instanceof IInfoReceive.ResponseObj) {
				IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj) msg.obj;
				switch (msg.arg1) {
				case SEEKPWD:
					JSONObject json;
					try {
						// The body is parsed before the type is checked, so any reply whose body
						// is not JSON, a timeout included, shows the exception toast.
						json = new JSONObject(responseObj.getJsonStr());
						if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
							showToast(json.getString("info"),
									TipsToast.DialogType.LOAD_SUCCESS);
							Intent intent = new Intent();
							// The trimmed number goes back to the caller with RESULT_OK under
							// "mobile_number".
							intent.putExtra("mobile_number", etSPMobile
									.getText().toString().trim());
							setResult(RESULT_OK, intent);
							finish();
						} else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {
							showToast(json.getString("info"),
									TipsToast.DialogType.LOAD_FAILURE);
						} else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {
							showToast(getString(R.string.time_out),
									TipsToast.DialogType.LOAD_FAILURE);
						} else {
							showToast(json.getString("info"),
									TipsToast.DialogType.LOAD_FAILURE);
						}
					} catch (JSONException e) {
						showToast(getString(R.string.exception),
								TipsToast.DialogType.LOAD_FAILURE);
					}
					break;
				case VERIFICATE:
					try {
						json = new JSONObject(responseObj.getJsonStr());
						// The code from "data" is stored before the type is checked, so any parsed
						// reply that has that key replaces it. A missing key throws and shows the
						// exception toast.
						ClientApplication.getApplication().setVerificationCode(
								json.getString("data"));
						if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
							// Stays disabled until CountDown.onFinish turns it back on.
							tvSPGetVerificationCode.setEnabled(false);
							codeMobile = mobile;
							setCountDown(60000);
							showToast(json.getString("info"),
									TipsToast.DialogType.LOAD_SUCCESS);
						} else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {
							showToast(json.getString("info"),
									TipsToast.DialogType.LOAD_FAILURE);
						} else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {
							showToast(getString(R.string.time_out),
									TipsToast.DialogType.LOAD_FAILURE);
						} else {
							showToast(json.getString("info"),
									TipsToast.DialogType.LOAD_FAILURE);
						}
					} catch (JSONException e) {
						showToast(getString(R.string.exception),
								TipsToast.DialogType.LOAD_FAILURE);
					}
					break;

				default:
					break;
				}
			}
		}

	}

	private void showToast(String content, TipsToast.DialogType type) {
		showTipToast(content, 0, type);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from writing to the button after the activity is gone.
		if (mCountDown != null) {
			mCountDown.cancel();
			mCountDown = null;
		}
		if (request != null) {
			try {
				// stop may throw InterruptedException; it is printed and teardown goes on.
				request.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			request = null;
		}
		// Clears the shared code so a code from this screen cannot match on a later visit.
		ClientApplication.getApplication().setVerificationCode("");
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// In the password step, Back returns to the code step instead of closing; the typed
		// passwords stay in their fields.
		if (llSPToFinish.getVisibility() == View.VISIBLE) {
			llSPToFinish.setVisibility(View.GONE);
			llSPToNext.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}
}
