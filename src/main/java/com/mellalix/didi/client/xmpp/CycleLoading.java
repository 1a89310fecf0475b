package com.mellalix.didi.client.xmpp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mellalix.didi.client.R;

/**
 * 循环动画图标 (voice playing): start() shows the frames given to setDrawables one after another
 * in a loop, stop() shows the last frame again. The background is startBg while running and endBg
 * when stopped (attrs, both optional). start and stop may be called from any thread.
 */
public class CycleLoading extends ImageView {
	/** 每帧时间 ms */
	private static final int FRAME_DURATION = 300;

	private Drawable[] mDrawables;
	private Drawable mStartBg;
	private Drawable mEndBg;
	private int mIndex = 0;
	private boolean mRunning = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			if (!mRunning || mDrawables == null || mDrawables.length == 0) {
				return;
			}
			setImageDrawable(mDrawables[mIndex % mDrawables.length]);
			mIndex++;
			mHandler.postDelayed(this, FRAME_DURATION);
		}
	};

	public CycleLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CycleLoading);
		mStartBg = a.getDrawable(R.styleable.CycleLoading_startBg);
		mEndBg = a.getDrawable(R.styleable.CycleLoading_endBg);
		a.recycle();
		if (mEndBg != null) {
			setBackgroundDrawable(mEndBg);
		}
	}

	/** The frames; while stopped the last one shows. */
	public void setDrawables(Drawable[] drawables) {
		mDrawables = drawables;
		if (!mRunning && drawables != null && drawables.length > 0) {
			setImageDrawable(drawables[drawables.length - 1]);
		}
	}

	public void start() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandler.removeCallbacks(mFrame);
				mRunning = true;
				mIndex = 0;
				if (mStartBg != null) {
					setBackgroundDrawable(mStartBg);
				}
				mFrame.run();
			}
		});
	}

	public void stop() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRunning = false;
				mHandler.removeCallbacks(mFrame);
				if (mDrawables != null && mDrawables.length > 0) {
					setImageDrawable(mDrawables[mDrawables.length - 1]);
				}
				if (mEndBg != null) {
					setBackgroundDrawable(mEndBg);
				}
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		mRunning = false;
		mHandler.removeCallbacks(mFrame);
		super.onDetachedFromWindow();
	}
}
