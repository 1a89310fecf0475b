/*
 * Base tabbed activity: onCreate sets the theme and layout, calls prepare, looks up the top-bar
 * views, then builds one tab for each of getTabItemCount positions from the subclass's id, intent
 * and text hooks. Subclasses must have their tab data ready when prepare returns. The top-bar and
 * badge views are public fields for the subclass, and onDestroy clears them before calling the
 * framework.
 */
package com.mellalix.didi.client;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public abstract class TabHostActivity extends TabActivity {
	public FrameLayout tab_top;
	public ImageView ivMainMore;
	public ImageView ivMainMoreNotice;

	private LayoutInflater mLayoutflater;
	public TextView tvFound;
	public TextView tvMsgCenter;
	public TabHost mTabHost;
	private TabWidget mTabWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Theme_Tabhost);
		setContentView(R.layout.index_tab_host);
		mLayoutflater = getLayoutInflater();
		mTabHost = getTabHost();
		mTabWidget = getTabWidget();

		// prepare must come before initTabSpec, which reads the subclass's tab data.
		prepare();
		initTop();
		initTabSpec();

	}

	private void initTop() {
		tab_top = (FrameLayout) findViewById(R.id.tab_top);

		ivMainMore = (ImageView) findViewById(R.id.ivMainMore);
		ivMainMoreNotice = (ImageView) findViewById(R.id.ivMainMoreNotice);
	}

	private void initTabSpec() {

		int count = getTabItemCount();

		for (int i = 0; i < count; i++) {

			View tabIndicatorView = mLayoutflater.inflate(
					R.layout.index_tab_item, null);
			// Badge views are taken only for positions 1 and 2; with fewer tabs these fields stay
			// null.
			if (i == 1) {
				tvMsgCenter = (TextView) tabIndicatorView
						.findViewById(R.id.tvITICount);
			} else if (i == 2) {
				tvFound = (TextView) tabIndicatorView
						.findViewById(R.id.tvITICount);
			}
			TextView tabItemTv = (TextView) tabIndicatorView
					.findViewById(R.id.tab_item_tv);
			setTabItemTextView(tabItemTv, i);
			String tabId = getTabItemId(i);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabId);
			tabSpec.setIndicator(tabIndicatorView);
			tabSpec.setContent(getTabItemIntent(i));
			mTabHost.addTab(tabSpec);
		}
	}

	/**
	 * 设置TabSpec
	 */
	protected abstract String getTabItemId(int position);

	/**
	 * 设置tab对应的Intent
	 */
	protected abstract Intent getTabItemIntent(int position);

	/**
	 * 设置tab内容
	 */
	protected abstract void setTabItemTextView(TextView tv, int index);

	/**
	 * 准备内容，如设置tab总数，设置view总数，对应的intent
	 */
	protected void prepare() {

	}

	/**
	 * 项目顶部控制栏
	 */
	protected View getTop() {
		return null;
	}

	/**
	 * 获得tab总数
	 * 
	 * @return
	 */
	protected int getTabCount() {
		// Counts tabs actually added to the widget, unlike getTabItemCount, which is the
		// subclass's declared number.
		return mTabHost.getTabWidget().getTabCount();
	}

	// 返回tab总数
	protected abstract int getTabItemCount();

	@Override
	protected void onDestroy() {

		mLayoutflater = null;
		mTabWidget = null;
		mTabHost = null;
		tab_top.removeAllViews();
		tab_top = null;
		tvFound = null;
		tvMsgCenter = null;
		// Both images are cleared before the references are dropped.
		ivMainMore.setImageBitmap(null);
		ivMainMore.setImageResource(0);
		ivMainMore = null;
		ivMainMoreNotice.setImageBitmap(null);
		ivMainMoreNotice.setImageResource(0);
		ivMainMoreNotice = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * 设置当前激活的tab
	 */
	protected void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	/**
	 * 设置当前tabwidget焦点
	 */

	protected void focusCurrentTab(int index) {
		mTabWidget.focusCurrentTab(index);
	}
}
