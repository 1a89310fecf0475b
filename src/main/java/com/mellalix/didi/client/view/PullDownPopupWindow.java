/*
 * Dropdown item menu built on `APopupWindow`. It opens 100 pixels to the right of the anchor's
 * left edge and uses fixed-width text rows. It strips the container's padding and adds a right
 * margin, and it sizes the window to its content.
 */
package com.mellalix.didi.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalix.didi.client.R;

public class PullDownPopupWindow extends APopupWindow {

	public PullDownPopupWindow(Context context, View relyview, int bgColor) {
		super(context, relyview, bgColor);
		// The container's layout params must be LinearLayout params, or the cast below fails. The
		// 30-pixel right margin keeps rows off the window's right edge.
		this.getContainer().setPadding(0, 0, 0, 0);
		((LinearLayout.LayoutParams) this.getContainer().getLayoutParams())
				.setMargins(0, 0, 30, 0);
		this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.animation_picture_select_anim);
	}

	@Override
	protected View getItemView(Bitmap drawable, String title, int bgDrawableId, int textColorResId,
					int textSize) {
		// Each row is 300 pixels wide, with a 1-pixel top margin that leaves a thin gap between
		// rows, and centered text padded by 20 pixels on every side.
		TextView name = new TextView(getContext());
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					300, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 1, 0, 0);
		name.setLayoutParams(lp);

		name.setText(title);
		name.setGravity(Gravity.CENTER);
		name.setTextSize(textSize);
		name.setTextColor(getContext().getResources()
					.getColor(textColorResId));
		name.setBackgroundResource(bgDrawableId);
		name.setPadding(20, 20, 20, 20);
		return name;
	}

	@Override
	protected void showlocation(View relyview) {
		// Drops below the anchor, shifted 100 pixels to the right and with no vertical offset.
		showAsDropDown(relyview, 100, 0);
	}
}
