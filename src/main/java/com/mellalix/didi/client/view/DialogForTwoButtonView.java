/*
 * Builds and immediately shows a separate AlertDialog in dlg, with a title, a content line and two
 * tappable texts. Each tap cancels dlg and then passes the view to its optional listener. The
 * constructed object itself is not shown. One content value, the hint_confirm_express_number
 * string, gets a locked, centred and coloured layout.
 */
package com.mellalix.didi.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;

public class DialogForTwoButtonView extends AlertDialog {
	AlertDialog dlg;
	
	public DialogForTwoButtonView(Context mContext, String title, String content, String leftStr,
			final APopupWindow.onClickItemListener leftOnClickListener, String rightStr, final APopupWindow.onClickItemListener rightOnClickListener) {
		super(mContext);
		dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_for_two_button);
		TextView tvTitle = (TextView) window.findViewById(R.id.tvDFCTitle);
		tvTitle.setText(title);
		TextView tvContent = (TextView) window.findViewById(R.id.tvDFCContent);
		
		// content must be non-null here. For this string the dialog cannot be cancelled by back or
		// by an outside touch, so only the two buttons close it.
		if(content.equals(ClientApplication.getApplication().getString(R.string.hint_confirm_express_number))){
			dlg.setCancelable(false);//不可取消 
			dlg.setCanceledOnTouchOutside(false);  
			tvContent.setGravity(Gravity.CENTER);
			// Worked case: content "abc" becomes "*abc*", length 5. The orange span covers 0 to 5
			// and the second span covers 1 to 4. The span added later draws over the first, so
			// only the two asterisks stay orange.
			String contentSec="*"+content+"*";
			SpannableStringBuilder style_temp = new SpannableStringBuilder(contentSec);
			style_temp.setSpan(new ForegroundColorSpan(ClientApplication.getApplication().getResources().getColor(R.color.orange_need)), 0, contentSec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableStringBuilder style_last= new SpannableStringBuilder(style_temp);
			style_last.setSpan(new ForegroundColorSpan(ClientApplication.getApplication().getResources().getColor(R.color.dialog_content_textcolor)), 1, contentSec.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvContent.setText(style_last); 
			
		}else{
			tvContent.setText(content);
		}
		
		TextView tvLeft = (TextView) window.findViewById(R.id.tvDFCLeft);
		tvLeft.setText(leftStr);
		tvLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogForTwoButtonView.this.dlg.cancel();
				if (leftOnClickListener != null) {
					leftOnClickListener.clickItem(v);
				}
			}
		});
		TextView tvRight = (TextView) window.findViewById(R.id.tvDFCRight);
		tvRight.setText(rightStr);
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogForTwoButtonView.this.dlg.cancel();
				if (rightOnClickListener != null) {
					rightOnClickListener.clickItem(v);
				}
			}
		});
	}

}
