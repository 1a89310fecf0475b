/*
 * Adapter and item-click handler in one: getView draws each item's text with the check state from
 * mFlags[position], and onItemClick flips that entry and updates the tapped row's box at once
 * without a full redraw.
 */
package com.mellalix.didi.client.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mellalix.didi.client.R;

import java.util.List;

/**
 * Rows of String.valueOf(item) with a check box; a tap on a row flips its flag. The flags array
 * passed in is the selection, returned by getSelectItem.
 */
public class MultiChoicAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context mContext;
	private List<T> mList;
	/**
	 * Must have at least getCount() entries; getView and onItemClick index it by position with no
	 * bounds check.
	 */
	private boolean[] mFlags;
	private int mCheckDrawableRes;

	public MultiChoicAdapter(Context context, List<T> list, boolean[] flags, int checkDrawableRes) {
		mContext = context;
		mList = list;
		mFlags = flags;
		mCheckDrawableRes = checkDrawableRes;
	}

	public boolean[] getSelectItem() {
		return mFlags;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.didi_consultation_dialog_lv_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvDCDIName);
			holder.check = (CheckBox) convertView.findViewById(R.id.cbDCDICheck);
			// 0 keeps the layout's own check box drawable.
			if (mCheckDrawableRes != 0) {
				holder.check.setButtonDrawable(mCheckDrawableRes);
			}
			convertView.setTag(holder);
		} else {
			// Recycled rows reuse their holder, so both fields are set again below for the new
			// position.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(String.valueOf(mList.get(position)));
		holder.check.setChecked(mFlags[position]);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Works only once the list has this adapter as its item click listener; the clicked view
		// is a row from getView, so its tag holds the ViewHolder.
		mFlags[position] = !mFlags[position];
		((ViewHolder) view.getTag()).check.setChecked(mFlags[position]);
	}

	private static class ViewHolder {
		TextView name;
		CheckBox check;
	}
}
