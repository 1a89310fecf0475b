package com.mellalix.didi.client.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that always takes the same time, whatever the distance: put into a ViewPager so a page
 * change slides slowly.
 */
public class FixedSpeedScroller extends Scroller {
	/** 滚动时间 ms */
	private int mDuration = 1000;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
