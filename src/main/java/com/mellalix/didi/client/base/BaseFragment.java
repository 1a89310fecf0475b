/*
 * Base for the app's fragments. onCreateView hands layout to the subclass's initView and keeps the
 * root view, and once the host activity is created, initData and then initEvent run. A
 * per-fragment running flag, true between resume and pause, gates both toast helpers, and pausing
 * also dismisses any tips toast.
 */
package com.mellalix.didi.client.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.view.NormalToast;
import com.mellalix.didi.client.view.TipsToast;

public abstract class BaseFragment extends Fragment {
	
	//构建共用的log打印标识
	public static boolean LOG_TOGGLE = BaseActivity.LOG_TOGGLE;

	protected View view;

	public boolean isRunning = true;

	/**
	 * Captured when the fragment object is constructed.
	 */
	ClientApplication mApp = ClientApplication.getApplication();

	private void startInit() {
		initData();
		initEvent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = initView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView, so the view and the host activity both exist
		// first.
		startInit();
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		TipsToast.dismiss();
		isRunning = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * 页面出初化控件注册
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	public abstract View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	/**
	 * 页面监听事件
	 */
	public abstract void initEvent();

	/**
	 * 通用数据格式初化及请求
	 */
	public abstract void initData();

	/**
	 * 判断子类是否生成调试日志
	 * 
	 * @return
	 */
	public abstract boolean debug();

	protected void print(String TAG, String str) {
		if (debug() && LOG_TOGGLE) {
			Log.d(TAG, str);
		}
	}

	/**
	 * 判断是否为空串
	 * 
	 * @param str
	 * @return
	 */
	protected boolean isEmpty(String str) {
		// Null, the literal text "null" and whitespace-only strings count as empty: "  " trims to
		// length 0 and returns true, while " a " returns false.
		if (str != null && !str.equals("null") && str.trim().length() != 0) {
			return false;
		}
		return true;
	}

	/**
	 * 获取父布局
	 * 
	 * @return
	 */
	protected View getParentView() {
		return view;
	}

	/**
	 * 公共的toast弹出提示框
	 * 
	 * @param msg
	 * @param time
	 * @param type
	 */
	protected void showTips(String msg, int time, TipsToast.DialogType type) {
		if (isRunning) {
			TipsToast.showToast(mApp, msg, time, type);
		}
	}

	/**
	 * 滚动到数据底部的回调显示
	 * 
	 * @param position
	 */
	public void showLoadedInEnd(int position) {
	}

	protected void showToast(Context context, String msg, int i) {
		if (isRunning) {
			NormalToast.showToast(context, msg, i);
		}
	}

	public void closeSoftKeyBoard(EditText et) {
		// Needs the fragment to be attached, since getActivity() supplies the input method
		// service.
		InputMethodManager m = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
	}

}
