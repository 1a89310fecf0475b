/*
 * Renders a view that is not attached to a window into a bitmap at its own natural size, and also
 * wraps that bitmap as a drawable built with the view's resources.
 */
package com.mellalix.didi.client.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 地图覆盖物工具：把一个（未显示的）View按其自身大小绘制成图片，用作地图标注或弹出层
 */
public class BMapUtil {

	public static Bitmap getBitmapFromView(View view) {
		// An UNSPECIFIED spec lets the view take the size it wants; layout must follow before
		// drawing, otherwise the view has no bounds and draws nothing.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Drawable getDrawableFromView(View view) {
		return new BitmapDrawable(view.getResources(), getBitmapFromView(view));
	}
}
