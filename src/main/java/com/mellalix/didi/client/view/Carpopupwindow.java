/*
 * Builds a popup that shows one text string, inflated from the carpopupwindow layout and sized to
 * wrap its content. It takes focus and accepts touches outside itself. Its background is a
 * ColorDrawable whose ARGB value is all zero, so nothing is drawn behind the layout.
 */
package com.mellalix.didi.client.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellalix.didi.client.R;

public class Carpopupwindow extends PopupWindow {

	private View conentView;
	
	public Carpopupwindow(Activity context,String str) {      
		super(context);      		  
		LayoutInflater aPopupInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView=aPopupInflater.inflate(R.layout.carpopupwindow, null);
		TextView tv = (TextView) conentView.findViewById(R.id.popupText);
		tv.setText(str);
		this.setContentView(conentView);
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		
	}
}
