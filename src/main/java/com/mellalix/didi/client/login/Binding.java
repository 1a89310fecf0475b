/*
 * Screen that binds a phone number by SMS code. Asking for a code sends a VERIFICATE request, and
 * a successful reply stores the returned code in ClientApplication and starts a 60 second cooldown
 * on the button. Submitting compares the typed code and number against that stored code and the
 * number it was issued for. It then either performs a social login with the intent's sId and type,
 * or rebinds the mobile of the logged-in user. Every request reply is posted to a Handler tagged
 * in arg1 with its operation, and handleMessage switches on that tag.
 */
package com.mellalix.didi.client.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.TabHome;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.common.IInfoReceive.ReceiveMsgType;
import com.mellalix.didi.client.common.IInfoReceive.ResponseObj;
import com.mellalix.didi.client.util.AdvancedCountdownTimer;
import com.mellalix.didi.client.view.TipsToast.DialogType;

import org.json.JSONException;
import org.json.JSONObject;

public class Binding extends BaseActivity {

	private EditText etBindingMobile;
	private EditText etBindingVerificationCode;
	private TextView tvBindingGetVerificationCode;
	private TextView tvBinding;
	private CountDown mCountDown;
	private TextView tvTitle;
	private BindingHandler mBindingHandler;

	/**
	 * Operation codes passed as Message.arg1, which let BindingHandler tell which request a reply
	 * belongs to.
	 */
	private static final int SOCIALLOGIN = 0;
	private static final int BINDORCANCEL = 1;
	private static final int VERIFICATE = 4;

	/**
	 * True means an already logged-in user is changing the number, so the title changes and submit
	 * uses the rebind request instead of social login.
	 */
	private boolean isBindPhoneFromUU;

	private String mobile = null;
	private String verificationCode = null;
	/**
	 * Submit fails if the typed number differs from this one, so changing the number after getting
	 * a code forces a new code.
	 */
	private String codeMobile = null;// 获取验证码时的手机号
	private String sId = null;
	private String regisType = null;

	private Context mContext;

	@Override
	public boolean debug() {
		return true;
	}

	@Override
	public void initData() {

		Intent mIntent = getIntent();
		sId = mIntent.getStringExtra("sId");
		regisType = mIntent.getStringExtra("type");
		isBindPhoneFromUU = mIntent.getBooleanExtra("isbindphonefromuu", false);

		// Uses tvTitle, so initView must have run first or this throws NullPointerException.
		if (isBindPhoneFromUU) {
			tvTitle.setText(getString(R.string.update_phone_number));
		}
		// Created here, so replies arriving before initData runs are dropped by the null check in
		// bindOperation.
		mBindingHandler = new BindingHandler();
	}

	private void setCountDown(int i) {
		// Cancels any running timer so that two timers never update the same label.
		if (null != mCountDown) {
			mCountDown.cancel();
		}

		// Shows the full time at once, e.g. 60000 ms becomes "60s", before the first tick.
		tvBindingGetVerificationCode.setText(i / 1000 + "s");
		mCountDown = new CountDown(i, 1000);
		mCountDown.start();
	}

	@Override
	public void initView() {

		mContext = this;

		setContentView(R.layout.binding);

		CommonTitleBar.addLeftBackAndMidTitle(this, new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getString(R.string.bind_phone_number));

		etBindingMobile = (EditText) findViewById(R.id.etBindingMobile);
		etBindingVerificationCode = (EditText) findViewById(R.id.etBindingVerificationCode);
		tvBindingGetVerificationCode = (TextView) findViewById(R.id.tvBindingGetVerificationCode);
		tvBinding = (TextView) findViewById(R.id.tvBinding);
		// 标题栏中的标题控件
		tvTitle = (TextView) findViewById(1);

	}

	@Override
	public void initEvent() {
		tvBindingGetVerificationCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile = etBindingMobile.getText().toString().trim();
				// The number must be 1 followed by ten digits, 11 in total: 12345678901 passes and
				// 22345678901 or 1234567890 fail.
				if (mobile.trim().equals("")) {
					showToast(getString(R.string.mobile_null),
							DialogType.LOAD_FAILURE);
				} else if (!mobile.trim().matches("^1([0-9]{10})$")) {
					showToast(getString(R.string.mobile_format),
							DialogType.LOAD_FAILURE);
				} else {
					bindOperation(VERIFICATE);
				}
			}
		});
		tvBinding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile = etBindingMobile.getText().toString().trim();
				// Unlike the number, the code is not trimmed, so a trailing space makes it not
				// match.
				verificationCode = etBindingVerificationCode.getText()
						.toString();
				// Checks run in order: number empty, number format, code empty, then code and
				// number against the last successful VERIFICATE reply.
				if (mobile.trim().equals("")) {
					showToast(getString(R.string.mobile_null),
							DialogType.LOAD_FAILURE);
				} else if (!mobile.trim().matches("^1([0-9]{10})$")) {
					showToast(getString(R.string.mobile_format),
							DialogType.LOAD_FAILURE);
				} else if (verificationCode.equals("")) {
					showToast(getString(R.string.code_null),
							DialogType.LOAD_FAILURE);
				} else if (!verificationCode.equals(ClientApplication
						.getApplication().getVerificationCode())
						|| !mobile.equals(codeMobile)) {
					showToast(getString(R.string.code_error),
							DialogType.LOAD_FAILURE);
				} else {
					if (!isBindPhoneFromUU) {
						bindOperation(SOCIALLOGIN);
					} else {
						bindOperation(BINDORCANCEL);
					}
				}
			}
		});
	}

	private void bindOperation(final int type) {
		LoginRequestImpl request = new LoginRequestImpl(new IInfoReceive() {

			@Override
			public void onMsgReceiver(ResponseObj receiveInfo) {

				// Posts to the handler instead of touching views here, carrying the operation in
				// arg1 and the response in obj.
				if (mBindingHandler != null) {

					Message msg = mBindingHandler.obtainMessage();
					msg.arg1 = type;
					msg.obj = receiveInfo;
					mBindingHandler.sendMessage(msg);
				}
			}
		});

		request.setActivity(this);

		if (type == SOCIALLOGIN) {
			request.setDialogTitle(getString(R.string.bind_ing));
			request.socialLogin(sId, regisType, mobile);
		} else if (type == BINDORCANCEL) {
			request.setDialogTitle(getString(R.string.bind_ing));
			// Re-reads the field at send time, and it needs a logged-in user, since getLoginInfo()
			// must not be null here.
			request.bindOrCancel(ClientApplication.getApplication()
					.getLoginInfo().getUserid(), String.valueOf(1), "mobile",
					etBindingMobile.getText().toString().trim());
		} else if (type == VERIFICATE) {
			request.setDialogTitle(getString(R.string.requesting_sending));
			request.verificate(mobile, String.valueOf(4));
		}
	}

	private class BindingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Messages whose obj is not a ResponseObj are ignored.
			if (msg.obj instanceof ResponseObj) {
				ResponseObj responseObj = (ResponseObj) msg.obj;

				switch (msg.arg1) {

				// 社会化登录注册和登录
				case SOCIALLOGIN:
					try {
						// The body is parsed before the status is checked, so a timeout with an
						// unparsable body shows the exception toast, not the timeout toast.
						JSONObject receiveInfoObj = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == ReceiveMsgType.OK) {
							JSONObject data = receiveInfoObj
									.getJSONObject("data");
							LoginUserInfoBean mLoginUserInfoBean = new LoginUserInfoBean();
							// The "data" object becomes the new login info; TabHome is started but
							// this screen is not finished.
							mLoginUserInfoBean = mLoginUserInfoBean
									.getLoginUserInfo(data);
							ClientApplication.getApplication().setLoginInfo(
									mLoginUserInfoBean);

							startActivity(new Intent(Binding.this,
									TabHome.class));

							showToast(receiveInfoObj.getString("info"),
									DialogType.LOAD_SUCCESS);
						} else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {
							showToast(receiveInfoObj.getString("info"),
									DialogType.LOAD_FAILURE);
						} else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {
							showToast(getString(R.string.time_out),
									DialogType.LOAD_FAILURE);
						} else {
							showToast(receiveInfoObj.getString("info"),
									DialogType.LOAD_FAILURE);
						}
					} catch (JSONException mException) {
						showToast(getString(R.string.exception),
								DialogType.LOAD_FAILURE);
					}
					break;
				// 绑定手机号
				case BINDORCANCEL:
					try {
						JSONObject receiveInfoObj = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == ReceiveMsgType.OK) {
							showToast(receiveInfoObj.getString("info"),
									DialogType.LOAD_SUCCESS);

							// Only the mobile in the stored login info changes; RESULT_OK then
							// tells the caller the rebind succeeded.
							LoginUserInfoBean loginInfo = ClientApplication
									.getApplication().getLoginInfo();
							loginInfo.setMobile(etBindingMobile.getText()
									.toString().trim());
							ClientApplication.getApplication().setLoginInfo(
									loginInfo);

							setResult(RESULT_OK);
							onBackPressed();
						} else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {
							showToast(receiveInfoObj.getString("info"),
									DialogType.LOAD_FAILURE);
						} else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {
							showToast(getString(R.string.time_out),
									DialogType.LOAD_FAILURE);
						} else {
							showToast(receiveInfoObj.getString("info"),
									DialogType.LOAD_FAILURE);
						}
					} catch (JSONException mException) {
						showToast(getString(R.string.exception),
								DialogType.LOAD_FAILURE);
					}
					break;
				case VERIFICATE:
					try {
						JSONObject object = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == ReceiveMsgType.OK) {

							// The code from the reply's "data" is stored for the local match on
							// submit.
							ClientApplication.getApplication()
									.setVerificationCode(
											object.getString("data"));
							// Records the number as it stands when the reply arrives, then starts
							// a 60 second cooldown.
							codeMobile = mobile;
							setCountDown(60 * 1000);
							showToast(object.getString("info"),
									DialogType.LOAD_SUCCESS);
						} else if (responseObj.getMsgType() == ReceiveMsgType.FAILED) {
							showToast(object.getString("info"),
									DialogType.LOAD_FAILURE);
						} else if (responseObj.getMsgType() == ReceiveMsgType.TIMEOUT) {
							showToast(getString(R.string.time_out),
									DialogType.LOAD_FAILURE);
						} else {
							// Unlike the other two cases, an unknown status here shows the generic
							// exception text rather than the server's info.
							showToast(getString(R.string.exception),
									DialogType.LOAD_FAILURE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getString(R.string.exception),
								DialogType.LOAD_FAILURE);
					}
					break;
				}
			}
		}

	}

	private void showToast(String reason, DialogType dialogType) {
		showTipToast(reason, 0, dialogType);
	}

	@Override
	protected void onDestroy() {
		// Clears the stored code so a later screen cannot reuse it, and stops the timer so no tick
		// updates views after destroy.
		ClientApplication.getApplication().setVerificationCode("");
		if (null != mCountDown) {
			mCountDown.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Each tick disables the button and shows the seconds left; finishing re-enables it with the
	 * retry text.
	 */
	class CountDown extends AdvancedCountdownTimer {
		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tvBindingGetVerificationCode.setText(getString(R.string.reget));
			tvBindingGetVerificationCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished, int percent) {
			// Integer division drops the fraction, so 59999 ms shows "59s".
			tvBindingGetVerificationCode.setText(millisUntilFinished / 1000
					+ "s");
			tvBindingGetVerificationCode.setEnabled(false);
		}

	}

}
