/*
 * Shows a two-button dialog from the baidudialog layout with settable title, content, colours and
 * button labels. Both buttons route through onClick, which dismisses the dialog and then calls the
 * matching listener, if one is set, with which 0 for OK or 1 for Cancel.
 */
package com.mellalix.didi.client.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mellalix.didi.client.R;

public class BackstageDialog extends Dialog implements View.OnClickListener {
	protected TextView mContextView;
	protected TextView mTitleView;
	
	protected Button mButtonOK;
	protected Button mButtonCancel;

	/**
	 * Either listener may stay null; a click on that button then only dismisses the dialog.
	 */
	protected DialogInterface.OnClickListener mOkClickListener;
	protected DialogInterface.OnClickListener mCancelClickListener;
	private Context mContext;
	
	public BackstageDialog(Context context) {
		super(context);
		this.mContext = context;
		initView(mContext);
	}
	
	protected void initView(Context context) {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baidudialog);
		
		mButtonOK = (Button) findViewById(R.id.btnOK);
		mButtonCancel = (Button) findViewById(R.id.btnCancel);
		
		mContextView = (TextView) findViewById(R.id.tv_baidudialog_content);
		mTitleView = (TextView) findViewById(R.id.tv_baidudialog_title);
		
		mButtonCancel.setOnClickListener(this);
		mButtonOK.setOnClickListener(this);
		
		Window dialogWindow = getWindow();      
		dialogWindow.getAttributes(); 
		// ColorDrawable takes an ARGB value and the top byte here is zero, so the window
		// background is fully transparent and only the layout's own background shows.
		ColorDrawable dw = new ColorDrawable(0x00ff00); //绿色
		dialogWindow.setBackgroundDrawable(dw);
	}

	public void setOnOKButtonListener(DialogInterface.OnClickListener onClickListener){
		mOkClickListener = onClickListener;
	}
	public void setOnCancelButtonListener(DialogInterface.OnClickListener onClickListener){
		mCancelClickListener = onClickListener;
	}

	/**
	 * Replaces the OK button background with the given drawable resource and applies a fixed text
	 * colour; concatenating with an empty string turns a null label into the text "null".
	 */
	public void setOnOkButtonText(String str, int resId){
		mButtonOK.setBackgroundResource(resId);
		mButtonOK.setTextColor(getContext().getResources().getColor(R.color.publish_cerdialog_cancletextcolor));
		mButtonOK.setText(""+str);
	}

	public void setOnCancelButtonText(String str, int resId){
		mButtonCancel.setBackgroundResource(resId);
		mButtonCancel.setTextColor(getContext().getResources().getColor(R.color.white));
		mButtonCancel.setText(""+str);
	}
	
	/**
	 * Hides OK entirely and gives Cancel a different background, so the single remaining button is
	 * restyled.
	 */
	public void setOkButtonInVisible(){
		mButtonOK.setVisibility(View.GONE);
		mButtonCancel.setBackgroundResource(R.drawable.selector_middleblue_middlegreen_bg);
	}
	
	public void setDialogContent(String str){
		mContextView.setText(str);
	}
	public void setDialogTitle(String str){
		mTitleView.setText(str);
	}
	
	public void setDialogTitleColor(int color){
		mTitleView.setTextColor(color);
	}
	
	public void setDialogBgColor(int color){
		findViewById(R.id.linear_baidudialog_parent).setBackgroundColor(color);
	}
	
	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.btnOK:
			onButtonOK();
			break;
		case R.id.btnCancel:
			onButtonCancel();
		default:
			break;
		}
		
	}
	
	protected void onButtonOK(){
		dismiss();
		if(null != mOkClickListener){
			mOkClickListener.onClick(BackstageDialog.this, 0);
		}
		
	}
	
	protected void onButtonCancel(){
		dismiss();
		if(null != mCancelClickListener){
			mCancelClickListener.onClick(BackstageDialog.this, 1);
		}
	}

}
