/*
 * Shows one bottom-anchored toast with a custom layout and reuses it across calls. `showToast`
 * builds the shared toast on first use and afterwards only refreshes its content before showing it
 * again, while `dismiss` cancels it and clears the slot.
 */
package com.mellalix.didi.client.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.common.XMLPropertyReader;

public class NormalToast extends Toast {
	Context mContext = null;
	private NormalToast(Context context) {
		super(context);
		mContext = context;
	}
	
	private static NormalToast makeToastText(Context context, CharSequence text, int duration){
		NormalToast result = new NormalToast(context);
		
		// The view, gravity and duration are set by the same helper that refreshes the reused
		// toast, so a new toast and a reused one look the same.
		setContent(context, result, text, duration);
		return result;
	}
	
	/**
	 * Shared by every caller, so repeated `showToast` calls reuse one Toast instead of creating a
	 * new one each time.
	 */
	private static Toast mToast;
	private static void setContent(Context context, Toast toast, CharSequence text, int duration){
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.view_tips_normal, null);
		TextView loading_msg = (TextView) v.findViewById(R.id.txt_normal_tips);
		loading_msg.setText(text);
		toast.setView(v);
		// The margin comes from a dimension resource converted to pixels, so the toast is lifted
		// by that much above the bottom edge.
		int offset = XMLPropertyReader.getDimenToPix(R.dimen.common_normaltoast_marginbottom);
		toast.setGravity(Gravity.BOTTOM, 0, offset);
		toast.setDuration(duration);
	}
	
	public static void showToast(Context context, CharSequence text, int duration){
		if (mToast != null){
			// The view is inflated again with the caller's context, even though the toast itself
			// was built with the earlier one.
			setContent(context, mToast, text, duration);
		} else {
			mToast = makeToastText(context, text, duration);
		}
		mToast.show();
	}
	
	public static void dismiss(){
		if (mToast != null){
			mToast.cancel();
		}
		// Cleared even when nothing was showing, so the next `showToast` builds a fresh toast.
		mToast = null;
	}
}
