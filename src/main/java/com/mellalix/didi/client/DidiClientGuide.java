/*
 * Shows a swipeable guide of five full-screen images above a row of dots that follows the selected
 * page. initView must run before initData, because initData reads the views that initView looks
 * up; initData builds the dots and the shared page layout params before it sets the adapter. The
 * last page is an inflated layout whose join text opens the login screen only when the IS_WELCOME
 * extra is true. onDestroy clears the pager, the adapter, the image list and the params.
 */
package com.mellalix.didi.client;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.imgloader.ImageHelper;
import com.mellalix.didi.client.jpush.JpushService;
import com.mellalix.didi.client.login.Login;

public class DidiClientGuide extends BaseActivity {

	/**
	 * Intent extra read in initData; when true, the top area is hidden and the last page's join
	 * text is clickable, otherwise that text is invisible.
	 */
	public static final String IS_WELCOME = "is_welcome";
	private LinearLayout llFNPGBottomMain, llFNPGTips;
	private ViewPager vpFNPGGuide;
	/**
	 * The array length sets both the number of pages and the number of dots; the last entry is
	 * drawn inside the special last-page layout.
	 */
	private int[] guideImages = new int[] { R.drawable.found_new_plays_guide_firest,
			R.drawable.found_new_plays_guide_second,
			R.drawable.found_new_plays_guide_third,
			R.drawable.found_new_plays_guide_fourth,
			R.drawable.found_new_plays_guide_fivth };
	/**
	 * Index of the dot currently marked selected; it starts at 0 to match the pager's first page.
	 */
	private int currentPage = 0;
	private View loFNPGTop;
	private boolean isWelcome;

	@Override
	public void initData() {
		isWelcome = getIntent().getBooleanExtra(IS_WELCOME, false);
		if (isWelcome) {
			loFNPGTop.setVisibility(View.GONE);
		}
		llFNPGBottomMain.setVisibility(View.GONE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so each dot gets 10 px on every side whatever the screen
		// density.
		lp.setMargins(10, 10, 10, 10);
		for (int i = 0; i < guideImages.length; i++) {
			ImageView dot = new ImageView(mContext);
			dot.setLayoutParams(lp);
			// A selector drawable, so calling setSelected on a dot switches its image.
			dot.setImageResource(R.drawable.selector_iv_found_new_plays_blue_tips);
			llFNPGTips.addView(dot);
		}
		// Needs at least one guide image, since getChildAt(0) would otherwise be null.
		llFNPGTips.getChildAt(0).setSelected(true);

		// Shared by every plain image page, so it must exist before the adapter starts creating
		// pages.
		vl = new ViewPager.LayoutParams();
		vl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		vl.height = ViewGroup.LayoutParams.MATCH_PARENT;

		mNewPlaysGuideViewpaperAdapter = new NewPlaysGuideViewpaperAdapter();
		vpFNPGGuide.setAdapter(mNewPlaysGuideViewpaperAdapter);
	}

	/**
	 * {setTabChange 描述：切换小圆点}.
	 * 
	 * @param page
	 *            the page
	 */
	private void setTabChange(int page) {
		((ImageView) llFNPGTips.getChildAt(currentPage)).setSelected(false);
		currentPage = page;
		((ImageView) llFNPGTips.getChildAt(currentPage)).setSelected(true);
	}

	@Override
	public void initEvent() {
		// Keeps the selected dot in step with the page; only page selection is handled.
		vpFNPGGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				setTabChange(page);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void initView() {
		mContext = this;
		// With no saved login, the push service is stopped before the guide is shown.
		if (ClientApplication.getApplication().getLoginInfo() == null) {
			JpushService.stopJpushService(mContext);
		}
		setContentView(R.layout.found_new_plays_guide);

		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getString(R.string.function_introduce));

		loFNPGTop = (View) this.findViewById(R.id.loFNPGTop);
		llFNPGBottomMain = (LinearLayout) this
				.findViewById(R.id.llFNPGBottomMain);
		vpFNPGGuide = (ViewPager) this.findViewById(R.id.vpFNPGGuide);
		llFNPGTips = (LinearLayout) this.findViewById(R.id.llFNPGTips);
	}

	@Override
	public boolean debug() {
		return BuildConfig.DEBUG;
	}

	private Context mContext;
	private NewPlaysGuideViewpaperAdapter mNewPlaysGuideViewpaperAdapter;
	private ViewPager.LayoutParams vl;

	@Override
	protected void onDestroy() {
		if (vpFNPGGuide != null) {
			vpFNPGGuide.removeAllViews();
			vpFNPGGuide.setAdapter(null);
			vpFNPGGuide = null;
		}
		if (mNewPlaysGuideViewpaperAdapter != null) {
			mNewPlaysGuideViewpaperAdapter = null;
		}
		// getCount checks this field for null, so after destroy the adapter reports zero pages.
		guideImages = null;
		vl = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	ImageView iv;

	private class NewPlaysGuideViewpaperAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guideImages != null ? guideImages.length : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view itself, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = (View) object;

			// Plain pages are the ImageView itself, while the last page is a layout, so its two
			// image views are looked up and each is passed to recyleSrcMemory before the page is
			// removed.
			if (v instanceof ImageView) {
				ImageView iv = (ImageView) v;
				recyleSrcMemory(iv);
			} else {
				ImageView ivWLPLast = (ImageView) v
						.findViewById(R.id.ivWLPLast);
				if (ivWLPLast != null) {
					recyleSrcMemory(ivWLPLast);
				}
				ImageView ivWLPRenwu = (ImageView) v
						.findViewById(R.id.ivWLPRenwu);
				if (ivWLPRenwu != null) {
					recyleSrcMemory(ivWLPRenwu);
				}
			}
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view;
			// Every page except the last is a new FIT_XY ImageView filled from the drawable at its
			// position; the iv field is overwritten each time and holds the most recently built
			// page.
			if (position != guideImages.length - 1) {
				iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setLayoutParams(vl);
				iv.setImageBitmap(ImageHelper.drawableToBitmap(getResources()
						.getDrawable(guideImages[position])));
				((ViewPager) container).addView(iv, 0);
				view = iv;
			} else {
				// The last page holds the final guide image, a second fixed image and the join
				// text.
				view = LayoutInflater.from(mContext).inflate(
						R.layout.welcome_last_page, null);
				ImageView ivWLPLast = (ImageView) view
						.findViewById(R.id.ivWLPLast);
				ivWLPLast.setImageBitmap(ImageHelper
						.drawableToBitmap(getResources().getDrawable(
								guideImages[position])));
				ImageView ivWLPRenwu = (ImageView) view
						.findViewById(R.id.ivWLPRenwu);
				ivWLPRenwu.setImageBitmap(ImageHelper.drawableToBitmap(
						getResources().getDrawable(R.drawable.preson_ico_123)));
				TextView tvWLPJoin = (TextView) view
						.findViewById(R.id.tvWLPJoin);
				if (isWelcome) {
					tvWLPJoin.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The extra tells Login it was opened from the guide; onBackPressed
							// then finishes the guide so it leaves the back stack.
							Intent intent = new Intent(mContext, Login.class);
							intent.putExtra("isFrom_didi_guide", true);
							startActivity(intent);
							onBackPressed();
						}
					});
				} else {
					tvWLPJoin.setVisibility(View.INVISIBLE);
				}

				((ViewPager) container).addView(view, 0);
			}
			return view;
		}
	}
}
