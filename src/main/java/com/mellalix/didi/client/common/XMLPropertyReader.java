/*
 * Static helpers that resolve resource ids into pixel sizes, strings, drawables and colors through
 * the application context, so callers need no Context of their own.
 */
package com.mellalix.didi.client.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.util.DensityUtil;

public class XMLPropertyReader {


	public static int getDimenToPix(int resId){
		Context context = ClientApplication.getApplication();
		DensityUtil	mDensityUtil = new DensityUtil(context);
		// The dimension resource is returned as a pixel size for the current density.
		return context.getResources().getDimensionPixelSize(resId);
	}
	
	public static String getString(int strId){
		Context context = ClientApplication.getApplication();
		// The string is resolved against the application's current configuration, such as its
		// locale.
		return context.getResources().getString(strId);
	}
	
	public static Drawable getDrawable(int drawableId){
		Context context = ClientApplication.getApplication();
		return context.getResources().getDrawable(drawableId);
	}
	
	public static int getColor(int colorId){
		Context context = ClientApplication.getApplication();
		return context.getResources().getColor(colorId);
	}
 
}
