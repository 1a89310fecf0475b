/*
 * Small dropdown with two rows for a merchant-waiting state. The first row shows a tip toast. The
 * second opens the response list and closes the popup. `showPopupWindow` toggles the popup: it
 * shows it under the anchor or dismisses it if it is already open.
 */
package com.mellalix.didi.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.didi.DidiResponsedList;

public class PopupWindowRequirement extends PopupWindow{

	private View conentView;
	private LinearLayout linearLayout;
	private LinearLayout linearLayout2;
	public PopupWindowRequirement(final Activity context) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fixed width of 400 pixels is applied below, so the layout's own width does not
			// decide the window size.
			conentView = inflater.inflate(R.layout.pop_merchants_waiting_bar, null);
			context.getWindowManager().getDefaultDisplay().getHeight();
			context.getWindowManager().getDefaultDisplay().getWidth();
			// 设置弹出窗口的View
			this.setContentView(conentView);
			// 设置弹出窗口的宽
			this.setWidth(400);
			// 设置弹出窗口的高
			this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置弹出窗口可点击
			this.setFocusable(true);
			// The transparent background set below lets a Back press or an outside touch close the
			// popup and fire its dismiss listener.
			this.setOutsideTouchable(true);

			// 刷新状态
			this.update();
			// 实例化一个透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(0);
			// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener，设置其他控件变化等操作
			this.setBackgroundDrawable(dw);
			
			//商家抢单
			linearLayout = (LinearLayout) conentView.findViewById(R.id.merchartswaingbaipopwindow_01);
			linearLayout2 = (LinearLayout) conentView.findViewById(R.id.merchartswaingbaipopwindow_02);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The third argument is passed to TipsToast as its duration value.
					TipsToast.showToast(context, "还没有商户响应哦", 0, TipsToast.DialogType.LOAD_SUCCESS);
				}
			});
			linearLayout2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DidiResponsedList.class);
					
					// The demand id is passed as a String extra under the key "demandid".
					intent.putExtra("demandid", "11");
					
					context.startActivity(intent);
					dismiss();
					}
			});
		}
		
		public void showPopupWindow(View parent, Context context) {
			// Calling this while the popup is open closes it instead, so one button can both open
			// and close it.
			if (!this.isShowing()) {
				// 以下拉方式显示popupwindow
				this.showAsDropDown(parent, 0, 5);
			} else {
				this.dismiss();
			}
		}
	}
