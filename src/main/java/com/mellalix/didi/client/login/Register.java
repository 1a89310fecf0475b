/*
 * A registration screen that checks the phone, password and verification code the user types, asks
 * the server for a code, and submits the registration. initView must bind the views before
 * initEvent attaches the click listeners. Each request is made through regisOperation, whose
 * callback posts the reply to RegisterHandler on the main thread. The handler stores a returned
 * code in the application object and starts a 60-second countdown. On a successful registration it
 * adds a message-center entry and returns the mobile number to the calling screen as the activity
 * result.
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
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;
import com.mellalix.didi.client.util.AdvancedCountdownTimer;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.view.TipsToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: Register.java
 * @Description: 注册请求界面
 */
public class Register extends BaseActivity {

	private LinearLayout llRegisterMain;
	private EditText etRegisterMobile;
	private EditText etRegisterPassword;
	private EditText etRegisterVerificationCode;
	private TextView tvRegisterBack;
	private TextView tvRegister;
	private TextView tvRegisterVerificationCodeGet;

	private ImageView ivRLogo;
	private ImageView phone_icon;
	private ImageView pass_icon;
	private ImageView code_icon;
	private RelativeLayout rlRegPhone;
	private RelativeLayout rlRegPass;
	private RelativeLayout rlRegCode;

	private String mobile = null;
	private String password = null;
	private String confirmpwd = null;
	private String verificationCode = null;
	/**
	 * Set only when a code request succeeds; the register click compares it with the typed number,
	 * so changing the number after getting a code gives code_error.
	 */
	private String codeMobile = null;// 获取验证码时的手机号
	private LoginRequestImpl request = null;

	private RegisterHandler mRegisterHandler;
	private CountDown mCountDown;// 60秒的计时器
	public static final String MOBILE_NUMBER = "mobile_number";// 用户注册的手机号

	private static final int VERIFICATE = 1;

	public static final int REGISTER = 9;

	/**
	 * Eleven digits starting with 1: "12345678901" matches, while "1234567890" (ten digits) and
	 * "22345678901" fail.
	 */
	public static final String PHONE_NUMBER_FORMAT = "^1([0-9]{10})$";

	/**
	 * 8 to 16 letters or digits, and the lookaheads reject all-digit and all-letter input:
	 * "abcd1234" passes, while "12345678", "abcdefgh" and "abc_1234" fail.
	 */
	public static final String PASSWORD_FORMAT = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";

	@Override
	public boolean debug() {
		return true;
	}

	private Context mContext;

	@Override
	public void initData() {
		// regisOperation checks this handler for null, so a reply that arrives before initData
		// runs is dropped.
		mRegisterHandler = new RegisterHandler();
	}

	/**
	 * @Title: setCountDown
	 * @Description: 验证码的计时器
	 * @param
	 * @return void
	 */
	private void setCountDown(int timeLong) {
		// Cancelling the old timer keeps only one countdown writing to the button label.
		if (mCountDown != null) {
			mCountDown.cancel();
		}
		tvRegisterVerificationCodeGet.setBackgroundResource(R.drawable.translucence_bg);

		// Shows whole seconds at once, before the first tick: 60000 gives "60s".
		tvRegisterVerificationCodeGet.setText(timeLong / 1000 + "s");
		mCountDown = new CountDown(timeLong, 1000);
		mCountDown.start();
	}

	@Override
	public void initEvent() {
		tvRegisterBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mobile = etRegisterMobile.getText().toString().trim();
				password = etRegisterPassword.getText().toString().trim();
				// Unlike the phone and password, the code is not trimmed, so a trailing space
				// makes it differ from the stored code.
				verificationCode = etRegisterVerificationCode.getText()
						.toString();

				// 手机号码验证
				if (mobile.trim().equals("") || mobile.trim() == null) {
					showToast(getString(R.string.mobile_null),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (!mobile.trim().matches(PHONE_NUMBER_FORMAT)) {
					showToast(getString(R.string.mobile_format),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (password.trim().equals("")
						|| password.trim() == null) {
					showToast(getString(R.string.password_null),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (!password.trim().matches(PASSWORD_FORMAT)) {
					showToast(getString(R.string.password_format),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (verificationCode.equals("")
						|| verificationCode == null) {
					showToast(getString(R.string.code_null),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (!verificationCode.equals(ClientApplication
						.getApplication().getVerificationCode())
						|| !mobile.equals(codeMobile)) {
					// Reached when the code differs from the one the handler stored in the
					// application object, or when the number is not the one the code was requested
					// for.
					showToast(getString(R.string.code_error),
							TipsToast.DialogType.LOAD_FAILURE);
				} else {
					/*
					 * 进行注册
					 */
						regisOperation(REGISTER);
				}
			}
		});

		tvRegisterVerificationCodeGet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requesting a code checks only the phone number; the password is not needed yet.
				mobile = etRegisterMobile.getText().toString().trim();
				if (mobile.trim().equals("") || mobile.trim() == null) {
					showToast(getString(R.string.mobile_null),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (!mobile.trim().matches(PHONE_NUMBER_FORMAT)) {
					showToast(getString(R.string.mobile_format),
							TipsToast.DialogType.LOAD_FAILURE);
				} else {
					regisOperation(VERIFICATE);
				}

			}
		});
	}

	private void regisOperation(int type) {
		// Each call builds a new request and replaces the field, so onDestroy stops only the
		// latest one. The callback captures type so the handler knows which reply it received, and
		// it posts a message instead of touching views on the callback's thread.
		request = new LoginRequestImpl(new IInfoReceive() {

			@Override
			public void onMsgReceiver(IInfoReceive.ResponseObj receiveInfo) {
				// 发消息给主线程
				if (mRegisterHandler != null) {
					Message msg = mRegisterHandler.obtainMessage();
					msg.arg1 = type;
					msg.obj = receiveInfo;
					mRegisterHandler.sendMessage(msg);
				}
			}
		});
		request.setActivity(this);
		if (type == REGISTER) {
			request.setDialogTitle(getString(R.string.register_ing));
			request.register(mobile, password);
		} else if (type == VERIFICATE) {
			request.setDialogTitle(getString(R.string.requesting_sending));
			// The second argument is the fixed string "1".
			request.verificate(mobile, String.valueOf(1));
		}

	}

	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.register);

		llRegisterMain = (LinearLayout) findViewById(R.id.llRegisterMain);
		etRegisterMobile = (EditText) findViewById(R.id.etRegisterMobile);
		etRegisterPassword = (EditText) findViewById(R.id.etRegisterPassword);
		etRegisterVerificationCode = (EditText) findViewById(R.id.etRegisterVerificationCode);
		tvRegisterBack = (TextView) findViewById(R.id.tvRegisterBack);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		tvRegisterVerificationCodeGet = (TextView) findViewById(R.id.tvRegisterVerificationCodeGet);

		ivRLogo = (ImageView) findViewById(R.id.ivRLogo);
		phone_icon = (ImageView) findViewById(R.id.phone_icon);
		pass_icon = (ImageView) findViewById(R.id.pass_icon);
		code_icon = (ImageView) findViewById(R.id.code_icon);
		rlRegPhone = (RelativeLayout) findViewById(R.id.rlRegPhone);
		rlRegPass = (RelativeLayout) findViewById(R.id.rlRegPass);
		rlRegCode = (RelativeLayout) findViewById(R.id.rlRegCode);

	}

	/**
	 * @ClassName: CountDown.java
	 * @Description: 验证码计时器
	 */
	class CountDown extends AdvancedCountdownTimer {

		/**
		 * Drives the label of the code button: onTick writes the seconds left, and onFinish
		 * restores the button.
		 */
		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tvRegisterVerificationCodeGet.setText(null);
			tvRegisterVerificationCodeGet
					.setBackgroundResource(R.drawable.selector_bt_register_verification);
			// Undoes the setEnabled(false) made after a successful code request, allowing a new
			// request.
			tvRegisterVerificationCodeGet.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished, int percent) {
			tvRegisterVerificationCodeGet.setText((millisUntilFinished / 1000)
					+ "s");
		}

	}

	private void showToast(String content, TipsToast.DialogType type) {
		// Every message on this screen goes through here with 0 as the middle argument.
		showTipToast(content, 0, type);
	}

	@Override
	protected void onDestroy() {
		// Cancelling first stops ticks from writing to views after the screen is gone.
		if (mCountDown != null) {
			mCountDown.cancel();
		}
		if (request != null) {

			try {
				request.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			request = null;
		}
		// Clears the stored code to an empty string when the screen is closed.
		ClientApplication.getApplication().setVerificationCode("");
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Finishes directly; the success path calls this after setResult, so the result is already
		// set when the screen closes.
		finish();
	}

	private class RegisterHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Messages whose obj is not a ResponseObj are ignored.
			if (msg.obj instanceof IInfoReceive.ResponseObj) {
				IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj) msg.obj;
				switch (msg.arg1) {
				case VERIFICATE:
					try {
						// The body is parsed before the message type is checked, so an unparsable
						// reply shows the exception toast even for TIMEOUT.
						JSONObject json = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
							// data 字段的内容为验证码
							ClientApplication.getApplication()
									.setVerificationCode(json.getString("data"));
							// Takes the mobile field as it is when the reply is handled, which
							// binds the code to that number.
							codeMobile = mobile;
							setCountDown(60000);
							showToast(json.getString("info"),
									TipsToast.DialogType.LOAD_SUCCESS);
							// Stays disabled until CountDown.onFinish re-enables it about 60
							// seconds later.
							tvRegisterVerificationCodeGet.setEnabled(false);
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
					} catch (JSONException e1) {
						showToast(getString(R.string.exception),
								TipsToast.DialogType.LOAD_FAILURE);
					}

					break;
				case REGISTER:
					try {
						JSONObject json = new JSONObject(
								responseObj.getJsonStr());
						if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
							showToast(
									getString(R.string.didi_login_regist_success),
									TipsToast.DialogType.LOAD_SUCCESS);

							// 将后台返回的注册成功的消息加入到消息中心
							final SystemBeanMsg mSystemBeanMsg = new SystemBeanMsg();
							mSystemBeanMsg.setTitle(getString(R.string.system_text));
							mSystemBeanMsg.setContent(json.getString("info"));
							// Uses the "userid" inside the "data" object as the message id; a
							// missing key throws and leads to the exception toast in the catch
							// below.
							mSystemBeanMsg.setMsgid(json.getJSONObject("data")
									.getString("userid"));
							mSystemBeanMsg.setMsgtime(TimeHelper
									.getStringTime());
							mSystemBeanMsg
									.setType(-23);
							mSystemBeanMsg
									.setSystemType(109);
							mSystemBeanMsg
									.setReadstate(0);
							MsgCenterManager.getInstance().addMsgCenter(
									mSystemBeanMsg);
							
							// 注册时输入的手机号，返回给登录界面
							Intent intent = new Intent(); 
							// Reads the number again from the input field rather than from the
							// mobile field, and the login screen receives it under MOBILE_NUMBER.
							intent.putExtra(MOBILE_NUMBER, etRegisterMobile.getText().toString().trim());
							setResult(RESULT_OK, intent);
							onBackPressed();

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
					} catch (Exception e1) {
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

}
