/*
 * Hides the soft keyboard for an activity by setting its window's input mode to always hidden.
 */
package com.mellalix.didi.client.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class Util {
	
	/**
	 * 隐藏输入法键盘
	 * @param act
	 */
	public static void closeSoftKeyBoard(Activity act){
    	Window win = act.getWindow();
    	win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
	
}
