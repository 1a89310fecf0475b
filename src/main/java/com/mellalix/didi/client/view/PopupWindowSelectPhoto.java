/*
 * Item popup for picking a photo source. It slides in from the bottom of the screen and uses
 * full-width text rows. Window and item handling come from `APopupWindow`, and this class only
 * supplies the position and the look of each row.
 */
package com.mellalix.didi.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalix.didi.client.R;

public class PopupWindowSelectPhoto extends APopupWindow {

	public PopupWindowSelectPhoto(Context context, int bgColor, View relyview) {
		super(context, bgColor, relyview);
		// Applies the picture-select enter/exit animation to this window.
		this.setAnimationStyle(R.style.animation_picture_select_anim);
	}

	@Override
	protected void showlocation(View relyview) {
		// Pinned to the bottom edge of the window that holds the anchor, with no offset.
		this.showAtLocation(relyview, Gravity.BOTTOM, 0, 0);
	}
	@SuppressWarnings("deprecation")
	@Override
	protected View getItemView(Bitmap drawable, String title, int bgDrawableId, int textColorResId,
					int textSize) {
		// Each row is a centered TextView that fills the container's width. Its margins and
		// padding are raw pixel values. The text size uses `setTextSize`'s default unit (sp), and
		// the color comes from a resource id.
		TextView name = new TextView(getContext());
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 10, 0, 10);
		name.setLayoutParams(lp);

		name.setText(title);
		name.setGravity(Gravity.CENTER);
		name.setTextSize(textSize);
		name.setTextColor(getContext().getResources()
					.getColor(textColorResId));
		name.setBackgroundResource(bgDrawableId);
		name.setPadding(0, 20, 0, 20);
		return name;
	}
}
