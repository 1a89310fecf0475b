/*
 * Shows a one-line text banner in a system overlay window near the top of the screen, above other
 * apps, for three seconds. Each start request either replaces the text and position of the banner
 * already shown and restarts the countdown, or, when the title is missing or empty, removes the
 * banner and stops the service at once. The overlay view and its text view are made on first show
 * and kept until hide drops them. The main-thread handler and hideRunnable tie the delayed removal
 * to stopping the service.
 */
package com.mellalix.didi.client.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellalix.didi.client.R;

/**
 * 浮动提示框：在所有界面之上显示titlename，location为距窗口顶部的像素，数秒后自动隐藏；
 * titlename为空时立即隐藏
 */
public class EjectwindowServive extends Service {

	/**
	 * Milliseconds the banner stays up after the latest start request, since each request restarts
	 * the wait.
	 */
	private static final int SHOW_TIME = 3000;

	private WindowManager windowManager;
	private View windowView;
	private TextView tvEjectwindowTitle;
	private Handler handler = new Handler();

	/**
	 * Removes the banner and stops the service; it is posted with a delay, and is run directly
	 * when the title is empty.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String titlename = intent == null ? null : intent.getStringExtra("titlename");
		// Cancels any pending hide so that an earlier request's timer cannot remove a banner this
		// request has just updated.
		handler.removeCallbacks(hideRunnable);
		if (titlename == null || titlename.equals("")) {
			hideRunnable.run();
		} else {
			show(titlename, intent.getIntExtra("location", 0));
			handler.postDelayed(hideRunnable, SHOW_TIME);
		}
		return START_NOT_STICKY;
	}

	private void show(String titlename, int location) {
		if (windowManager == null) {
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		}
		// Full width and as tall as its content, taking neither focus nor touches, so taps fall
		// through to what lies beneath; from API 26 TYPE_APPLICATION_OVERLAY is used in place of
		// TYPE_PHONE.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		// With Gravity.TOP, y is the offset in pixels from the top edge, e.g. location 120 puts
		// the banner 120 px down.
		params.y = location;
		// A banner that is already attached is updated in place rather than added again.
		if (windowView == null) {
			windowView = LayoutInflater.from(this).inflate(
					R.layout.ejectwindowservive_windowlinear, null);
			tvEjectwindowTitle = (TextView) windowView
					.findViewById(R.id.tvEjectwindowTitle);
			tvEjectwindowTitle.setText(titlename);
			windowManager.addView(windowView, params);
		} else {
			tvEjectwindowTitle.setText(titlename);
			windowManager.updateViewLayout(windowView, params);
		}
	}

	/**
	 * Does nothing when no banner is shown, so the timer and onDestroy can both call it.
	 */
	private void hide() {
		if (windowView != null) {
			windowManager.removeView(windowView);
			windowView = null;
			tvEjectwindowTitle = null;
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(hideRunnable);
		hide();
		super.onDestroy();
	}
}
