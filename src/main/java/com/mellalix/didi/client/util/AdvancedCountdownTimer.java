package com.mellalix.didi.client.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that ticks on the main thread with the time left and the share of it gone, in
 * percent, and finishes when the time is up. It can be cancelled and started again.
 */
public abstract class AdvancedCountdownTimer {

	private final long millisInFuture;
	private final long countdownInterval;
	private long stopTimeInFuture;
	private boolean cancelled;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AdvancedCountdownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countdownInterval = countDownInterval;
	}

	public final synchronized void cancel() {
		cancelled = true;
		handler.removeCallbacks(tick);
	}

	public final synchronized AdvancedCountdownTimer start() {
		cancelled = false;
		handler.removeCallbacks(tick);
		if (millisInFuture <= 0) {
			onFinish();
			return this;
		}
		stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
		handler.post(tick);
		return this;
	}

	public abstract void onTick(long millisUntilFinished, int percent);

	public abstract void onFinish();

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			synchronized (AdvancedCountdownTimer.this) {
				if (cancelled) {
					return;
				}
				long left = stopTimeInFuture - SystemClock.elapsedRealtime();
				if (left <= 0) {
					onFinish();
					return;
				}
				onTick(left, (int) ((millisInFuture - left) * 100 / millisInFuture));
				handler.postDelayed(this, Math.min(left, countdownInterval));
			}
		}
	};
}
