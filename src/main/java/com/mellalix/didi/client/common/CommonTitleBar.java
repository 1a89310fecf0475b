/*
 * Fills a screen's title bar at run time with views built in code. It looks up the left, middle
 * and right LinearLayout containers by id in the calling Activity's layout, makes them visible,
 * and appends a back label, text or image buttons, or a two-option radio switcher inflated from
 * XML, each wired to listeners the caller supplies. The add methods only append, so calling one
 * twice on the same screen doubles its views. Icon choices reach the shared builders through the
 * static leftResId and rightResId fields, so calls must not overlap.
 */
package com.mellalix.didi.client.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;

public class CommonTitleBar {
	/**
	 * Ids given to created views: the back label gets titleId (1), and the right views built by
	 * addRightImgToTitleBar and addRightTextToTitleBar get rightId (2), so callers can find them
	 * with findViewById.
	 */
	public static final int leftId = 0, titleId = 1, rightId = 2;
	/**
	 * Size in sp for the back label and right text; it is public and mutable, so a change affects
	 * every bar built afterwards.
	 */
	public static int textSize = 20;

	/**
	 * A leftResId of 0 means the default icon_back. rightResId is overwritten before each use, so
	 * its starting value is never shown.
	 */
	private static int leftResId = 0, rightResId = 1;

	/**
	 * Read through ClientApplication when the class first loads, so the application object must
	 * exist before any call. Both margins come from the same dimension, already in pixels.
	 */
	public static float margin_left_size = ClientApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.commontitle_marginleft_dimen);
	public static float margin_right_size = ClientApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.commontitle_marginleft_dimen);

	/**
	 * 获取左侧区域
	 * 
	 * @param context
	 */
	public static LinearLayout getTitleLayoutLeft(Activity context) {
		// findViewById returns null when the Activity's layout has no layout_left, and
		// setVisibility would then throw NullPointerException; the right and middle lookups behave
		// the same way.
		LinearLayout layout_left = (LinearLayout) context.findViewById(R.id.layout_left);
		layout_left.setVisibility(View.VISIBLE);
		return layout_left;
	}

	/**
	 * 获取右侧区域
	 * 
	 * @param context
	 */
	public static LinearLayout getTitleLayoutRight(Activity context) {
		LinearLayout layout_right = (LinearLayout) context.findViewById(R.id.layout_right);
		layout_right.setVisibility(View.VISIBLE);
		return layout_right;
	}

	/**
	 * 获取中间区域
	 * 
	 * @param context
	 */
	public static LinearLayout getTitleLayoutMid(Activity context) {
		LinearLayout layout_mid = (LinearLayout) context.findViewById(R.id.layout_mid);
		layout_mid.setVisibility(View.VISIBLE);
		return layout_mid;

	}

	/**
	 * Unlike the three getters above, this one leaves visibility unchanged and returns whatever
	 * the lookup gives, null included.
	 */
	public static LinearLayout getTitleLayout(Activity context) {
		LinearLayout linear_parent = (LinearLayout) context.findViewById(R.id.linear_parent);
		return linear_parent;

	}

	public static void addLeftBackAndMidTitle(Activity context, int leftresId, OnClickListener leftClickListener, String midTitle) {
		// Sets the static icon only for the nested call, then resets it to 0 so the next call
		// without an icon falls back to icon_back.
		leftResId = leftresId;
		addLeftBackAndMidTitle(context, leftClickListener, midTitle);
		leftResId = 0;
	}

	public static void addLeftBackAndMidTitle(Activity context, OnClickListener leftClickListener, String midTitle) {
		TextView backbtn = new TextView(context);
		backbtn.setTextSize(textSize);
		backbtn.setId(titleId);
		Drawable img = context.getResources().getDrawable(leftResId != 0 ? leftResId : R.drawable.icon_back);
		// setCompoundDrawables draws with the drawable's existing bounds, so without this the icon
		// would have zero size.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		backbtn.setCompoundDrawables(img, null, null, null);
		backbtn.setTextColor(context.getResources().getColor(R.color.white_color));
		backbtn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		// The title text sits beside the arrow inside the left container, not in the middle one.
		backbtn.setText(midTitle);
		backbtn.setOnClickListener(leftClickListener);
		backbtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		LinearLayout titleBarLeft = getTitleLayoutLeft(context);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		titleBarLeft.setLayoutParams(mLayoutParams);
		// The margin is set on the params object after it is attached; because the view holds that
		// same object, the margin still applies at the next layout pass.
		mLayoutParams.setMargins((int) margin_left_size, 0, 0, 0);
		titleBarLeft.setGravity(Gravity.CENTER_VERTICAL);
		titleBarLeft.setVisibility(View.VISIBLE);
		titleBarLeft.addView(backbtn);
	}

	public static void addRightImgToTitleBar(Activity context, int leftresId, OnClickListener leftClickListener, String midTitle, int rightresId, OnClickListener rightClickListener) {
		// A leftresId of 0 takes the overload that keeps the default back icon.
		if (leftresId != 0) {
			addLeftBackAndMidTitle(context, leftresId, leftClickListener, midTitle);
		} else {
			addLeftBackAndMidTitle(context, leftClickListener, midTitle);
		}
		rightResId = rightresId;
		ImageButton rightBar = new ImageButton(context);
		LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		rightBar.setLayoutParams(layoutParams);
		rightBar.setPadding(6, 6, 0, 6);
		rightBar.setId(rightId);
		// Resource 0 clears the button's default background so only the image shows.
		rightBar.setBackgroundResource(0);
		rightBar.setImageResource(rightResId);
		rightBar.setOnClickListener(rightClickListener);

		LinearLayout titleBarRight = getTitleLayoutRight(context);
		titleBarRight.addView(rightBar);
	}

	public static void addRightTextToTitleBar(Activity context, int leftresId, OnClickListener leftClickListener, String midTitle, String rightText, OnClickListener rightClickListener) {
		if (leftresId != 0) {
			addLeftBackAndMidTitle(context, leftresId, leftClickListener, midTitle);
		} else {
			addLeftBackAndMidTitle(context, leftClickListener, midTitle);
		}
		TextView rightBar = new TextView(context);
		LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		rightBar.setLayoutParams(layoutParams);
		rightBar.setPadding(6, 6, 20, 6);
		rightBar.setText(rightText);
		rightBar.setTextSize(textSize);
		rightBar.setGravity(Gravity.CENTER);
		// A color state list lets the text color follow the pressed or selected state, and
		// setSelected(false) below starts it unselected.
		rightBar.setTextColor(context.getResources().getColorStateList(R.color.selector_common_btn_textcolor));
		rightBar.setSelected(false);
		rightBar.setId(rightId);
		rightBar.setOnClickListener(rightClickListener);

		LinearLayout titleBarRight = getTitleLayoutRight(context);
		titleBarRight.addView(rightBar);
	}

	/**
	 * 添加左右中切换按钮
	 * 
	 * @param context
	 * @param listener
	 * @param leftText
	 * @param rightText
	 */

	public static void addSwitcherBtnToTitleBar(Activity context, OnCheckedChangeListener listener, String leftText, String rightText) {
		// Inflated with a null parent, so the root's layout_* attributes are not applied when it
		// is added to the middle container.
		View child = context.getLayoutInflater().inflate(R.layout.common_titlebar_switcher, null);
		RadioGroup radioGroup = (RadioGroup) child.findViewById(R.id.titlebar_switch_group);

		// The listener receives the group and the checked id, titlebar_switch_left or
		// titlebar_switch_right.
		radioGroup.setOnCheckedChangeListener(listener);
		RadioButton leftRadioButton = (RadioButton) radioGroup.findViewById(R.id.titlebar_switch_left);
		leftRadioButton.setText(leftText);

		RadioButton rightRadioButton = (RadioButton) radioGroup.findViewById(R.id.titlebar_switch_right);
		rightRadioButton.setText(rightText);

		LinearLayout titleBarMid = getTitleLayoutMid(context);
		titleBarMid.addView(child);

	}

	/**
	 * 添加左右中切按钮和右侧图形按钮
	 * 
	 * @param context
	 * @param listener
	 * @param leftText
	 * @param rightText
	 * @param rightresId
	 * @param rightClickListener
	 */
	public static void addRightImgSwitcherBtnToTitleBar(Activity context, OnCheckedChangeListener listener, String leftText, String rightText, int rightresId,
			OnClickListener rightClickListener) {

		addSwitcherBtnToTitleBar(context, listener, leftText, rightText);
		rightResId = rightresId;
		ImageButton rightBar = new ImageButton(context);
		LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins in pixels on both sides of the image; unlike in addRightImgToTitleBar, this
		// button gets no id.
		layoutParams.setMargins((int) margin_right_size, 0, (int) margin_right_size, 0);
		rightBar.setLayoutParams(layoutParams);
		rightBar.setBackgroundResource(0);
		rightBar.setImageResource(rightResId);
		rightBar.setOnClickListener(rightClickListener);

		LinearLayout titleBarRight = getTitleLayoutRight(context);
		titleBarRight.addView(rightBar);

	}

	/**
	 * 添加左侧返回标题和右侧单选按钮组
	 * 
	 * @param context
	 * @param leftresId
	 * @param leftClickListener
	 * @param onCheckedChangeListener
	 * @param midTitle
	 * @param rightText
	 * @param rightClickListener
	 */
	public static void addRightRadioGroupToTitleBar(Activity context, int leftresId, OnClickListener leftClickListener, OnCheckedChangeListener onCheckedChangeListener, String midTitle,
			String rightText, OnClickListener rightClickListener) {
		// Builds the same back label as addLeftBackAndMidTitle, except that the icon is always
		// icon_back whatever leftresId holds.
		TextView backbtn = new TextView(context);
		backbtn.setTextSize(textSize);
		backbtn.setId(titleId);
		Drawable img = context.getResources().getDrawable(R.drawable.icon_back);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		backbtn.setCompoundDrawables(img, null, null, null);
		backbtn.setTextColor(context.getResources().getColor(R.color.white_color));
		backbtn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		backbtn.setText(midTitle);
		backbtn.setOnClickListener(leftClickListener);
		backbtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		LinearLayout titleBarLeft = getTitleLayoutLeft(context);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		titleBarLeft.setLayoutParams(mLayoutParams);
		mLayoutParams.setMargins((int) margin_left_size, 0, 0, 0);
		titleBarLeft.setGravity(Gravity.CENTER_VERTICAL);
		titleBarLeft.setVisibility(View.VISIBLE);
		titleBarLeft.addView(backbtn);
		View child = View.inflate(context, R.layout.selectctiyorstate, null);
		// The cast assumes the selectctiyorstate layout's root is a RadioGroup; any other root
		// throws ClassCastException here.
		RadioGroup rightBar = (RadioGroup) child;
		rightBar.setOnCheckedChangeListener(onCheckedChangeListener);
		LinearLayout titleBarRight = getTitleLayoutRight(context);
		titleBarRight.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams mLayoutParamsRight = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		// Margins in pixels: 10 at the top and 15 on the right.
		mLayoutParamsRight.setMargins(0, 10, 15, 0);
		titleBarRight.setLayoutParams(mLayoutParamsRight);
		titleBarRight.addView(rightBar);
	}

	/**
	 * 添加左侧返回标题和右侧切换按钮
	 * 
	 * @param context
	 * @param listener
	 * @param leftClickListener
	 * @param leftText
	 * @param rightText
	 * @param midTitle
	 */
	public static void addLeftTextSwitcherBtnToTitleBar(Activity context, OnCheckedChangeListener listener, OnClickListener leftClickListener, String leftText, String rightText,String midTitle) {

		// Same switcher as addSwitcherBtnToTitleBar, but placed in the right container, with the
		// back label and title on the left.
		View child = context.getLayoutInflater().inflate(R.layout.common_titlebar_switcher, null);
		RadioGroup radioGroup = (RadioGroup) child.findViewById(R.id.titlebar_switch_group);
		radioGroup.setOnCheckedChangeListener(listener);
		RadioButton leftRadioButton = (RadioButton) radioGroup.findViewById(R.id.titlebar_switch_left);
		leftRadioButton.setText(leftText);
		RadioButton rightRadioButton = (RadioButton) radioGroup.findViewById(R.id.titlebar_switch_right);
		rightRadioButton.setText(rightText);
		addLeftBackAndMidTitle(context, leftClickListener, midTitle);
		LinearLayout titleBarRight = getTitleLayoutRight(context);
		titleBarRight.addView(child);
	}
}
