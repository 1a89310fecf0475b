/*
 * Base popup that stacks item views vertically in a padded LinearLayout and shows them relative to
 * an anchor view given at construction. Subclasses build each item view in getItemView and place
 * the window in showlocation. The addItem overloads fill in a default background selector, white
 * text and size 20. Every added item dismisses the popup before calling its listener.
 */
package com.mellalix.didi.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mellalix.didi.client.R;

public abstract class APopupWindow extends PopupWindow{

	LinearLayout container;
	Context mContext;
	View rely;
	/**
	 * Color resource id. 0 selects R.color.gray as the container background.
	 */
	int bgColor=0;
	
	public APopupWindow(Context ctx,View relyview,int bgColor){
		super(ctx);
		this.mContext=ctx;
		rely= relyview;
		this.bgColor=bgColor;
		container=new LinearLayout(ctx);
		LinearLayout.LayoutParams container_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(container_params);
		container.setPadding(20, 20, 20, 20);
		container.setOrientation(LinearLayout.VERTICAL);
		// bgColor is resolved as a resource through getColor, not used as a raw ARGB value.
		if(bgColor != 0)
			container.setBackgroundColor(ctx.getResources().getColor(bgColor));
		else
			container.setBackgroundColor(ctx.getResources().getColor(R.color.gray));

		setContentView(container);
		
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // 0xB0000000 is black with alpha 0xB0, which is 176 of 255.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);
	}
	
	/**
	 * Same parameters as the other constructor in a different order. The negative check runs only
	 * after that constructor has finished, including the color lookup.
	 */
	public APopupWindow(Context ctx,int bgColor,View relyview) {
		this(ctx,relyview,bgColor);
		
		if(this.bgColor<0){
			throw new RuntimeException("your give color is unaviable");
		}
	}

	public final void addItem(String title,onClickItemListener itemClick){
		addItem(title,itemClick,null);
	}
	
	public final void addItem(String title,onClickItemListener itemClick,Bitmap drawable){
		addItem(title,itemClick,R.drawable.selector_middleblue_middlegreen_bg,R.color.white,drawable);
	}
	
	public final void addItem(String title,onClickItemListener itemClick,int bgDrawableId,int textColorResId,Bitmap drawable){
		int default_textSize = 20;
		addItem(title, itemClick, bgDrawableId, textColorResId, default_textSize,drawable);

	}
	
	/**
	 * Uses the same selector, white text and size 20 as the shorter addItem overloads, with no
	 * bitmap.
	 */
	public final void addCancelItem(String title,onClickItemListener itemClick) {
		
		int bgDrawableId = R.drawable.selector_middleblue_middlegreen_bg;
		
		int textColorResId = R.color.white;
		
		int default_textSize = 20;
		addItem(title, itemClick, bgDrawableId, textColorResId, default_textSize,null);
	}
	
	public final void addItem(String title,onClickItemListener listener,int bgDrawableId,int textColorResId,int textSize,Bitmap drawable){
		View item = getItemView(drawable,title, bgDrawableId, textColorResId, textSize);
		// A null view from getItemView is skipped, so nothing is added.
		if(item != null){
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses first, so the listener runs with the popup already closed and
					// receives the clicked item view.
					dismiss();
					if(listener!=null)
						listener.clickItem(v);
				}
			});
			container.addView(item);
		}
	}
	
	protected abstract View getItemView(Bitmap drawable,String title,int bgDrawableId,int textColorResId,int textSize);
	
	public void show(){
		// Placement is left to the subclass, using the anchor stored at construction.
		showlocation(rely);
	}

	protected abstract void showlocation(View relyView);

	protected LinearLayout getContainer() {
		return container;
	}

	protected View getRelyView() {
		return rely;
	}

	protected int getBgColor() {
		return bgColor;
	}

	protected Context getContext() {
		return mContext;
	}
	
	

	public interface onClickItemListener{
		public void clickItem(View tag);
	}
	

}
