/*
 * Shows a titled single-choice list in a dialog. setData supplies the strings, and the adapter
 * shows a checkbox only on the row at choicePosition; a tap moves that mark. After a tap, a task
 * delayed by 100 ms hides the dialog and reports the chosen index to the optional listener. The
 * handler is bound to the thread that constructs the dialog.
 */
package com.mellalix.didi.client.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mellalix.didi.client.R;

public class ContextMenuDialog extends Dialog implements AdapterView.OnItemClickListener{
	protected ListView mListView;
	protected TextView titleView;
	private Context mContext;

	private String title;

	private String[] items;
	
	private ContextMenuDialogChoiceListener l;
	private int choicePosition=0;
	
	public ContextMenuDialog(Context context) {
		this(context, "");
	}
	
	public ContextMenuDialog(Context context,String title) {
		this(context, title,null);
	}

	public ContextMenuDialog(Context context, String title, ContextMenuDialogChoiceListener choiceListener) {
		super(context);
		this.mContext = context;
		this.title=title;
		this.l=choiceListener;
		setContent();
	}

	private void setContent() {
		setCancelable(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.didi_around_type_dialog);
		mListView = (ListView) findViewById(R.id.lv_around_type_dialog_listview);
		titleView = (TextView) findViewById(R.id.tv_around_type_dialog_title);
		titleView.setText(title);
		
	    Window dialogWindow = getWindow();      
	    dialogWindow.getAttributes(); 
	    ColorDrawable dw = new ColorDrawable(0x00ff00); //绿色
	    dialogWindow.setBackgroundDrawable(dw);
		mListView.setOnItemClickListener(this);
	}
	public void setChoicePosition(int position){
		// A position is accepted only after setData and only from 0 to items.length-1. With three
		// items, 2 is kept, while 3 or -1 is ignored and the previous choice stays.
		if(items!=null&&position>=0&&position<=items.length-1){
			choicePosition=position;
		}
	}

	public void setTitle(String str) {
		if (str == null) {
			title = "";
		} else {
			title= str;
		}
		titleView.setText(title);
	}

	public String getTitle() {

		return title;
	}


	public void setData(String[] items) {
		this.items = items;
		// The adapter reads the outer items and choicePosition fields directly, so no data is
		// copied into it.
		mListView.setAdapter(new ContextMenuDialogAdapter());
	}

	private class ContextMenuDialogAdapter extends BaseAdapter {

		public int getCount() {
			return items == null ? 0 : items.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView.
			View view = LayoutInflater.from(mContext).inflate(R.layout.didi_around_type_dialog_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_around_type_dialog_item_content);
			CheckBox cb = (CheckBox) view.findViewById(R.id.cb_around_type_dialog_item_cb);
			tv.setText(items[position]);
			if(choicePosition==position){
				cb.setVisibility(View.VISIBLE);
			}else{
				cb.setVisibility(View.GONE);
			}
			return view;
		}

	}

	public interface ContextMenuDialogChoiceListener{
		public void onChoice(int position);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// getChildCount covers only rows currently laid out; off-screen rows get the right
		// checkbox state when getView rebuilds them from choicePosition.
		for(int index=0;index<arg0.getChildCount();index++){
			View v=arg0.getChildAt(index);
			v.findViewById(R.id.cb_around_type_dialog_item_cb).setVisibility(View.GONE);
		}
		((CheckBox)arg1.findViewById(R.id.cb_around_type_dialog_item_cb)).setVisibility(View.VISIBLE);
		this.choicePosition=position;
		// The dialog stays up for 100 ms with the new checkbox visible. hide, unlike dismiss,
		// keeps the dialog so that show can reopen it.
		handler.postDelayed(delayRunnable, 100);
	}
	Handler handler=new Handler();
	Runnable delayRunnable=new Runnable() {
		
		@Override
		public void run() {
			hide();
			if(l!=null){
				l.onChoice(choicePosition);
			}
		}
	};
}
