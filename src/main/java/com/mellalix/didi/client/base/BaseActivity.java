/*
 * Base for the app's activities. onCreate hides the title, runs the subclass's initView, initData
 * and initEvent in that order, registers the activity with AppManager and listens for the Home
 * key. Static flags shared by all activities record whether a page is in the foreground and
 * whether Home hid the app, and onResume uses the latter to post a delayed message to the
 * application's locate handler. Toasts are suppressed while no page is running, and onDestroy
 * undoes both the AppManager and the receiver registration.
 */
package com.mellalix.didi.client.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.view.NormalToast;
import com.mellalix.didi.client.view.TipsToast;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * This flag is static, so it reflects the whole app: any onResume sets it true, any onPause
	 * sets it false, and both toast helpers read it.
	 */
	public static boolean isRunning = true;
	// 是否按Home键隐藏了页面
	private static boolean isHomeToHide = false;
	private SystemKeyRecevier systemKeyRecevier;

	// 构建共用的log打印标识
	public static boolean LOG_TOGGLE = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 调试开关
		StatService.setDebugOn(false);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 调用初始化
		startInit();
		// An activity whose class is already registered is not added again.
		if (!AppManager.getAppManager().isExists(this)) {
			AppManager.getAppManager().addActivity(this);
		}
		// 注册内部监听Home键
		IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		systemKeyRecevier = new SystemKeyRecevier();
		registerReceiver(systemKeyRecevier, mFilter);
	}

	@Override
	protected void onResume() {
		// 百度统计
		StatService.onResume(this);
		JPushInterface.onResume(this);
		super.onResume();
		isRunning = true;
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// 设置页面竖屏锁定
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// After a return from Home, posts an empty message 1000 ms later and clears the flag, so
		// it fires once per Home press.
		if (BaseActivity.isHomeToHide) {
			ClientApplication.getApplication().delayToLocateHandler
					.sendEmptyMessageDelayed(0, 1000);
			isHomeToHide = false;
		}
	}

	@Override
	protected void onPause() {
		isRunning = false;
		// 百度统计
		StatService.onPause(this);
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes the first stack entry with the same simple class name.
		AppManager.getAppManager().finishActivity(this);

		TipsToast.dismiss();
		// 注销Home键
		unregisterReceiver(systemKeyRecevier);
		/** 清理垃圾 */
		System.gc();
	}

	/**
	 * 判断子类是否生成调试日志
	 * 
	 * @return
	 */
	public abstract boolean debug();

	protected void startInit() {
		initView();
		initData();
		initEvent();
	}

	/**
	 * 初始化页面元素
	 */
	public abstract void initView();

	/**
	 * 初始化数据请求及部分业务逻辑
	 */
	public abstract void initData();

	/**
	 * 页面事件监听
	 */
	public abstract void initEvent();

	/**
	 * log输出,将log输出集中，仅在子类调试且开关打开时输出
	 * 
	 * @param TAG
	 * @param str
	 */
	protected void print(String TAG, String str) {
		// Logs only when the subclass opts in and the static toggle, off by default, is switched
		// on.
		if (debug() && LOG_TOGGLE) {
			Log.d(TAG, str);
		}
	}

	/**
	 * 页面运行时弹出普通toast
	 * 
	 * @param msg
	 * @param i
	 */
	protected static void showToast(Context context, String msg, int i) {
		if (isRunning) {
			NormalToast.showToast(context, msg, i);
		}
	}

	/**
	 * @param tips　提示信息
	 */
	protected void showTipToast(String tips, int ms, TipsToast.DialogType type) {
		if (isRunning) {
			TipsToast.showToast(ClientApplication.getApplication(), tips, ms,
					type);
		}
	}

	public void closeSoftKeyBoard(EditText et) {
		InputMethodManager m = (InputMethodManager) getSystemService(
				this.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
	}

	public void closeSoftKeyBoard() {
		if (this.getCurrentFocus() != null) {
			InputMethodManager m = (InputMethodManager) getSystemService(
					this.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 软键盘是否弹起
	 * 
	 * @return
	 */
	protected boolean isSoftkeyBoardOpen() {
		boolean result = false;
		if (this.getCurrentFocus() != null) {
			InputMethodManager m = (InputMethodManager) getSystemService(
					this.INPUT_METHOD_SERVICE);
			// Returns false when no view has focus; otherwise it returns the input method
			// manager's isActive result.
			result = m.isActive();
		}
		return result;
	}

	/**
	 * 回收背景内存
	 * 
	 * @param view
	 */
	protected void recyleBackgroundMemory(View view) {
		if (null != view) {
			view.setBackgroundResource(0);
			System.gc();
		}
	}

	/**
	 * 回收图片的
	 */
	protected void recyleSrcMemory(ImageView imageView) {
		if (null != imageView) {
			imageView.setImageBitmap(null);
			// Clears the bitmap and then the resource; gc is requested even for a null view.
			imageView.setImageResource(0);
		}
		System.gc();
	}

	/********** 内部监听Home键 **********/
	private static class SystemKeyRecevier extends BroadcastReceiver {
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_REASON = "reason";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String reason = null;
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				reason = intent.getStringExtra(SYSTEM_REASON);
				// Only a reason extra of "homekey" sets the flag; other reasons leave it as it is.
				if (reason != null && reason.equals(SYSTEM_HOME_KEY) && !isHomeToHide) {
					isHomeToHide = true;
				}
			}
		}
	}
}
