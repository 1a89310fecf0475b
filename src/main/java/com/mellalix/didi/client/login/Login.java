/*
 * Android login screen that checks a mobile number and password, sends them in an HTTP GET on a
 * background task, and reads a JSON reply whose status code picks the message shown. On status 1
 * the parsed user is stored in the application, registered with the SIP service and remembered as
 * the last mobile, and then onBackPressed closes the screen and returns the user to the caller.
 * The static context, the status field and the mobile and password fields are shared between the
 * click listeners, the task and onActivityResult. The recovery and register screens send back a
 * number that is written into the mobile box. A Handler subclass reacts to SIP-registration and
 * social-login messages by showing toasts, opening the binding screen or finishing.
 */
package com.mellalix.didi.client.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.TabHome;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.msgcenter.MsgSystems;
import com.mellalix.didi.client.service.SipCoreService;
import com.mellalix.didi.client.view.DialogLoading;
import com.mellalix.didi.client.view.TipsToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 登录页
 */
public class Login extends BaseActivity {

	@Override
	public boolean debug() {
		return true;
	}

	/**
	 * Holds the application context rather than this activity, so keeping it in a static field
	 * does not keep a finished screen alive; it is only used to build Intents.
	 */
	private static Context mContext;

	public static final String XMPP_LOGIN_FORMAT = "_1_dd";

	/**
	 * 上行报文执行成功标识
	 */
	private static final int LOGIN = 0;
	/**
	 * 社交账号登录成功标识
	 */
	private static final int SOCIALLOGIN = 1;
	/**
	 * 跳转到找回密码的请求码
	 */
	private static final int SEEK_PASSWORD = 2;
	/**
	 * 第三方登录 QQ类型标识
	 */
	private static final String QQs = "qq";
	/**
	 * 第三方登录 SINA类型标识
	 */
	private static final String SINA = "sina";
	/**
	 * loading 对话框
	 */
	private static DialogLoading mLoadingDialog = null;
	/**
	 * 登录请求取消
	 */
	private static boolean isCancel = false;

	/**
	 * 接收客服跳转过来的标识,如果=true，登录成功后返回到主页TabHome
	 */
	public static final String ISFROM_DIDI_GUIDE = "isFrom_didi_guide";

	/**
	 * 接收消息系统跳转过来的标识,如果=true，登录成功后返回到消息系统
	 */
	public static final String ISFROM_MSGSYSTEM = "isFrom_msgsystem";

	/**
	 * 客服界面跳转过来登录成功后的标识
	 */
	private boolean isFromDidiGuide;

	/**
	 * 消息系统界面跳转过来登录成功后的标识
	 */
	private boolean isFromMsgSystem;
	/**
	 * 手机号
	 */
	private String mobile = null;
	/**
	 * 密码
	 */
	private String password = null;
	/**
	 * 登录接口返回的状态码，用于判断提示消息
	 */
	private int status;

	/**
	 * 登录dialog，防止多次点击
	 */
	private DialogLoading mDialogLoading = null;

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		// The views are assigned here, and initData and initEvent dereference them, so this must
		// run before either of them.
		mContext = ClientApplication.getApplication();
		setContentView(R.layout.login);
		llLoginMain = (LinearLayout) findViewById(R.id.llLoginMain);// 背景

		etLoginMobile = (EditText) this.findViewById(R.id.etLoginMobile);// 登录，手机号输入框
		etLoginPassword = (EditText) this.findViewById(R.id.etLoginPassword);// 登录，密码输入框
		tvSeekPassword = (TextView) this.findViewById(R.id.tvSeekPassword);// 找回密码
		tvToRegister = (TextView) this.findViewById(R.id.tvToRegister);// 去注册
		tvLogin = (TextView) this.findViewById(R.id.tvLogin);// 登录

		ivRLogo = (ImageView) this.findViewById(R.id.ivRLogo);// logo
		phone_icon = (ImageView) this.findViewById(R.id.phone_icon);// 手机logo
		pass_icon = (ImageView) this.findViewById(R.id.pass_icon);// 密码logo

		rlLoginMobile = (RelativeLayout) this
				.findViewById(R.id.rlLoginMobile);// 手机布局
		rlLoginPassword = (RelativeLayout) this
				.findViewById(R.id.rlLoginPassword);// 密码布局

	}

	/**
	 * 初始化数据，例如上个界面传过来的手机号
	 */
	@Override
	public void initData() {
		Intent intent = getIntent();
		// 获取上个界面传过来的手机号或者(username)
		mobile = intent.getStringExtra("mobile");
		// The number remembered after the last status-1 login is used only when the previous
		// screen passed no "mobile" extra.
		if (mobile == null && ClientApplication.getApplication().getLastMobile() != null) {
			mobile = ClientApplication.getApplication().getLastMobile();
			etLoginMobile.setText(mobile);
		} 
		// These flags steer what happens after success: from the guide, onBackPressed also opens
		// TabHome; from the message system alone, the background task opens MsgSystems.
		isFromDidiGuide = intent.getBooleanExtra(ISFROM_DIDI_GUIDE, false);

		isFromMsgSystem = intent.getBooleanExtra(ISFROM_MSGSYSTEM, false);
	}

	/**
	 * 用户登录
	 */
	public static void sipLogin(LoginUserInfoBean userInfo) {
		// Any exception from SIP registration is printed and swallowed, so a SIP failure does not
		// undo a login that the HTTP reply already accepted.
		try {
			SipCoreService.register(userInfo.getSipuser(), userInfo.getSippassword());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置事件监听器
	 */
	@Override
	public void initEvent() {

		tvSeekPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number must be "1" followed by exactly ten digits, so "12345678901" passes
				// while the ten-digit "1234567890" shows the format toast.
				mobile = etLoginMobile.getText().toString();
				if (mobile.trim().equals("") || mobile.trim() == null) {
					showToast("手机号不能为空", TipsToast.DialogType.LOAD_FAILURE);
				} else if (!mobile.trim().matches("^1([0-9]{10})$")) {
					showToast("手机号格式不正确", TipsToast.DialogType.LOAD_FAILURE);
				} else {
					Intent seekPwdAct = new Intent();
					seekPwdAct.putExtra("mobile", mobile);
					seekPwdAct.setClass(mContext, SeekPassword.class);
					// The result comes back in onActivityResult under SEEK_PASSWORD, where the
					// returned number is put into the mobile box.
					startActivityForResult(seekPwdAct, SEEK_PASSWORD);
				}
			}
		});

		tvToRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 9 matches the register case in onActivityResult.
				startActivityForResult(new  Intent(mContext,Register.class), 9);
			}
		});

		/*
		 * 登录
		 */
		tvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed values are kept in the fields because doInBackground reads mobile and
				// password from there to build the URL.
				mobile = etLoginMobile.getText().toString().trim();
				password = etLoginPassword.getText().toString().trim();
				if (mobile.trim().equals("") || mobile.trim() == null) {
					showToast(getString(R.string.mobile_null), TipsToast.DialogType.LOAD_FAILURE);
				} else if (!mobile.trim().matches("^1([0-9]{10})$")) {
					showToast(getString(R.string.mobile_format),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (password.trim().equals("") || password == null) {
					showToast(getString(R.string.password_null),
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (!password.trim().matches(
						"^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
					showToast(getString(R.string.password_format),
							TipsToast.DialogType.LOAD_FAILURE);
				} else {

					// A fresh task is created on each click because an AsyncTask instance can
					// execute only once; the string argument is never read by doInBackground.
					mLoginAsyncTask = new LoginAsyncTask();
					mLoginAsyncTask.execute("");
				}
			}
		});
	}

	/**
	 * The most recent task, which the dialog key listener cancels when back or home is pressed.
	 */
	private LoginAsyncTask mLoginAsyncTask;

	/**
	 * onPreExecute shows a cancellable loading dialog, doInBackground performs the request and
	 * returns the text to show, and onPostExecute hides the dialog, finishes on success and shows
	 * a toast based on the shared status field.
	 */
	class LoginAsyncTask extends AsyncTask<String, String, String> {
		private JSONObject json;
		/**
		 * Set only in the background on status 1 and read in onPostExecute to decide whether to
		 * close the screen.
		 */
		private boolean isLoginSucc = false;

		@Override
		protected String doInBackground(String... params) {
			// Both values have passed the validation above, so they hold only digits and letters
			// and need no escaping in the query string.
			String url = String.format("%s?mobile=%s&password=%s",
					"http://www.app.example/api/user/login", mobile, password);
			HttpGet httpget = new HttpGet(url);
			HttpResponse httpResponse;
			String result = null;
			// Starting at -1 means any failure before the JSON status is read falls through to the
			// last branch in onPostExecute, which shows result as a failure.
			status = -1;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				httpResponse = httpClient.execute(httpget);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream in = httpResponse.getEntity().getContent();
					String rs = readString(in).trim();
					result = filterSpaceChar(rs);
					// 65279 is the Unicode byte-order mark U+FEFF; a leading one would stop
					// JSONObject from parsing the reply.
					if (result.length() > 0 && result.charAt(0) == 65279)// 去bom头部标识
						result = result.substring(1, result.length());
					json = new JSONObject(result);
					status = json.getInt("status");
					// On success, result still holds the raw JSON, but onPostExecute shows a fixed
					// success string for status 1 rather than result.
					if (status == 1) {
						isLoginSucc = true;
						JSONObject obj = json.getJSONObject("data");
						LoginUserInfoBean userInfo = new LoginUserInfoBean();
						userInfo = LoginUserInfoBean.getLoginUserInfo(obj);
						ClientApplication.getApplication().setLoginInfo(userInfo);
						sipLogin(userInfo);
						
						// Reads the user back from the application so the remembered number is the
						// one the server returned, which initData uses on the next visit.
						ClientApplication.getApplication().setLastMobile(ClientApplication.getApplication().getLoginInfo().getMobile());
						
						// 跳转到主页由onBackPressed处理
						if (!isFromDidiGuide && isFromMsgSystem)// 跳转到消息系统界面
							startActivity(new Intent(mContext, MsgSystems.class));

					} else if (status == 503) {
						// For the failure statuses, result is replaced by the text to show: a
						// time-out string for 503, "not found" for 404, and the server's "info"
						// field for everything else.
						result = getString(R.string.time_out);
					} else if (status == 404) {
						result = "not found";
					} else if (status == 0) {
						result = json.getString("info");
					} else {
						result = json.getString("info");
					}
				} else {
					result = getString(R.string.exception);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				result = getString(R.string.time_out);
				e.printStackTrace();
			} catch (Exception e) {
				result = getString(R.string.exception);
				e.printStackTrace();
			} finally {
				// Runs on every path, so the client's connections are released even after a parse
				// error.
				httpClient.getConnectionManager().shutdown();
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogLoading = new DialogLoading(Login.this,
					getString(R.string.login_ing));
			// Cancelable together with the key listener, so back or home during the request can
			// stop the task.
			mDialogLoading.setCancelable(true);
			mDialogLoading.setOnKeyListener(dialogOnkeyListener);
			mDialogLoading.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (null != mDialogLoading) {
				if (mDialogLoading.isShowing()) {
					mDialogLoading.dismiss();
					mDialogLoading = null;
				}
			}
			// onBackPressed finishes the screen and sets the user as the result; the toast below
			// is still shown.
			if (isLoginSucc)
				onBackPressed();
			if (status == 1) {
				showToast(getString(R.string.didi_login_login_success),
						TipsToast.DialogType.LOAD_SUCCESS);
			} else if (status == 503) {
				showToast(result, TipsToast.DialogType.LOAD_FAILURE);
			} else if (status == 404) {
				showToast(result, TipsToast.DialogType.LOAD_FAILURE);
			} else if (status == 0) {
				showToast(result, TipsToast.DialogType.LOAD_FAILURE);
			} else {
				showToast(result, TipsToast.DialogType.LOAD_FAILURE);
			}

		}

		/**
		 * 过滤字符串中非打印字符
		 * 
		 * @param str
		 * @return
		 */
		private String filterSpaceChar(String str) {
			// A null input gives an empty string instead of an exception.
			String s = "";
			if (str == null) {
				return s;
			}
			String reguar = "\\s\\r\\n\\f\\t";
			Pattern p = Pattern.compile(reguar);
			Matcher m = p.matcher(str);
			s = m.replaceAll("");
			return s;
		}

	}

	/**
	 * Collects 1024-byte chunks and decodes them as UTF-8 only once at the end, so a multi-byte
	 * character split across two reads still decodes correctly.
	 */
	protected String readString(InputStream in) throws Exception {
		byte[] data = new byte[1024];
		int length = -1;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		while ((length = in.read(data)) != -1) {
			bout.write(data, 0, length);

		}
		return new String(bout.toByteArray(), "UTF-8");
	}

	/**
	 * 返回上个界面返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes deliver the number under "mobile_number"; cancelled returns leave the
		// mobile box unchanged.
		if (resultCode == RESULT_OK) {
			String mobile;
			switch (requestCode) {
			case SEEK_PASSWORD:
				// 从找回密码界面中返回要登录的手机号
				mobile = data.getStringExtra("mobile_number");
				etLoginMobile.setText(mobile);
				break;
			case 9://从注册界面中返回手机号
				mobile = data.getStringExtra("mobile_number");
				etLoginMobile.setText(mobile);
				break;
			}

		}
	}

	/**
	 * LoginHandler
	 * 
	 */
	private class LoginHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// arg1 picks the kind of message; for LOGIN, arg2 is 20 on success and 21 or 22 on
			// failure, and obj is the text to show.
			switch (msg.arg1) {
			case LOGIN: // sip账号注册
				switch (msg.arg2) {
				case 20:
					
					// The screen is finished first and then the success text is shown.
					onBackPressed();				
					showToast(String.valueOf(msg.obj),
							TipsToast.DialogType.LOAD_SUCCESS);
					break;
				case 21:
				case 22:
					showToast(String.valueOf(msg.obj),
							TipsToast.DialogType.LOAD_FAILURE);
					break;
				}
				break;
			case SOCIALLOGIN: // 第三方登录
				if (msg.obj instanceof Object[]) {
					Object[] object = (Object[]) msg.obj;
					// A social-login message is handled only as a three-element array: the
					// response, then the values forwarded as "sId" and "type".
					if (object.length == 3) {
						IInfoReceive.ResponseObj responseObj = (IInfoReceive.ResponseObj) object[0];
						JSONObject json;
						try {
							json = new JSONObject(responseObj.getJsonStr());
							if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {

								// 数据为空时跳转到绑定界面
								JSONObject obj = json.getJSONObject("data");
								// An empty "data" object sends the user to the binding screen, and
								// the return skips onBackPressed, so this screen stays open.
								if (obj.length() == 0) {
									showToast(json.getString("info"),
											TipsToast.DialogType.LOAD_FAILURE);
									Intent bindingAct = new Intent();
									bindingAct.putExtra("sId",
											String.valueOf(object[1]));
									bindingAct.putExtra("type",
											String.valueOf(object[2]));
									bindingAct
											.setClass(mContext, Binding.class);
									startActivity(bindingAct);
									return;
								}

								LoginUserInfoBean userInfo = new LoginUserInfoBean();
								userInfo = LoginUserInfoBean
										.getLoginUserInfo(obj);
								ClientApplication.getApplication()
										.setLoginInfo(userInfo);
								showToast(json.getString("info"),
										TipsToast.DialogType.LOAD_SUCCESS);
								onBackPressed();
							} else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {

								showToast(json.getString("info"),
										TipsToast.DialogType.LOAD_FAILURE);
							} else if (responseObj.getMsgType() == IInfoReceive.ReceiveMsgType.TIMEOUT) {

								// time_out
								showToast(getString(R.string.time_out),
										TipsToast.DialogType.LOAD_FAILURE);
							} else {

								// 其他错误
								showToast(json.getString("info"),
										TipsToast.DialogType.LOAD_FAILURE);
								return;
							}
						} catch (JSONException e) {

							// json:解析出现异常
							showToast(getString(R.string.exception),
									TipsToast.DialogType.LOAD_FAILURE);
						}
					}
				}
				break;
			}
		}

	}

	@Override
	public void onBackPressed() {

		// 如果是从客服界面跳转到登录界面的
		if (isFromDidiGuide)
			startActivity(new Intent(getApplicationContext(), TabHome.class));
		// 登录成功后，把用户信息返回给上个界面
		if (ClientApplication.getApplication().getLoginInfo() != null) {
			LoginUserInfoBean user;
			user = ClientApplication.getApplication().getLoginInfo();
			// The launching Intent is reused as the result data, so its original extras go back to
			// the caller as well.
			Intent intent = getIntent();
			intent.putExtra("user_info_update", user);
			setResult(RESULT_OK, intent);
		}
		this.finish();
	}

	/**
	 * 监听back键和home键
	 */
	DialogInterface.OnKeyListener dialogOnkeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// cancel(true) interrupts the request thread, and a cancelled AsyncTask calls
			// onCancelled instead of onPostExecute, so no toast appears and the screen does not
			// close; the event is consumed by returning true.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_HOME) {

				// 终止登录请求
				if (mLoginAsyncTask != null && !mLoginAsyncTask.isCancelled())
					mLoginAsyncTask.cancel(true);
				if (mDialogLoading != null) {
					mDialogLoading.dismiss();
					mDialogLoading = null;
				}

				return true;
			}
			return false;
		}
	};

	private void showToast(String content, TipsToast.DialogType type) {
		showTipToast(content, 0, type);
	}

	@Override
	protected void onDestroy() {
		// Frees the drawables of the views that own backgrounds or image sources before the
		// activity is destroyed.
		recyleBackgroundMemory(llLoginMain);
		recyleBackgroundMemory(tvLogin);
		recyleBackgroundMemory(tvToRegister);

		recyleBackgroundMemory(rlLoginMobile);
		recyleBackgroundMemory(rlLoginPassword);

		recyleSrcMemory(ivRLogo);
		recyleSrcMemory(phone_icon);
		recyleSrcMemory(pass_icon);

		mLoadingDialog = null;

		mLoginAsyncTask = null;
		super.onDestroy();
	}

	/**
	 * The view fields are assigned in initView and used by every later step, including onDestroy.
	 */
	private EditText etLoginMobile, etLoginPassword;
	private TextView tvSeekPassword, tvToRegister, tvLogin;
	private LinearLayout llLoginMain;
	private ImageView ivRLogo, phone_icon, pass_icon;
	private RelativeLayout rlLoginMobile, rlLoginPassword;
}
