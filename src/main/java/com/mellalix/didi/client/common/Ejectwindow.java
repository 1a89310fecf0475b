/*
 * Shows and hides a floating window by sending start intents to EjectwindowServive. toservice
 * passes a title and the screen y just below a given view, and stopshow passes an empty title and
 * position 0.
 */
package com.mellalix.didi.client.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.service.EjectwindowServive;

public class Ejectwindow {
	static PopupWindow pop = null;

	static View ejectwindow = null;

	public static void toservice(Context activity, View view, String titlename) {
		// The window frame is read from the Activity, so any other context, or a null view, makes
		// this do nothing.
		if (activity == null || !(activity instanceof Activity) || view == null) {
			return;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		int bottomY = view.getBottom();

		// 获取状态栏高度
		Rect frame = new Rect();
		((Activity) activity).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Intent ejectintent = new Intent(activity, EjectwindowServive.class);
		ejectintent.putExtra("titlename", titlename);
		// For example, a view whose top is at 300 on screen, with height 80 and a status bar of
		// 50, gives 300 + 80 - 50 = 330.
		ejectintent.putExtra("location", y + view.getHeight() - statusBarHeight);
		ClientApplication.getApplication().startService(ejectintent);
	}

	public static void stopshow(Context context) {
			Intent ejectintent = new Intent(context, EjectwindowServive.class);
			ejectintent.putExtra("titlename","");
			ejectintent.putExtra("location", 0);
			context.startService(ejectintent);
	}
	public void initPop(Context context) {
	}
}
