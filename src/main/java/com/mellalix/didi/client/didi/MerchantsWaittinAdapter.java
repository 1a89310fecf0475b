/*
 * List adapter with one row per Integer in the given list; the integers' values are never shown.
 * getView inflates merchants_waiting_lv_item only when no recycled row is passed in, and caches
 * the row's text view in a WaitingHolder tag. On every call it attaches a click listener that
 * shows a toast.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.R;

import java.util.List;

public class MerchantsWaittinAdapter extends BaseAdapter{

	private Context mContext;
	private List<Integer> WaitingList;
	
	
	public MerchantsWaittinAdapter(Context context, List<Integer> list){
		this.mContext = context;
		// The caller's list is kept by reference, so getCount and getItem reflect later changes to
		// it.
		this.WaitingList = list;
	}
	
	@Override
	public int getCount() {
		return this.WaitingList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.WaitingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WaitingHolder holder;
		if (convertView == null) {
			holder = new WaitingHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.merchants_waiting_lv_item, null);
			holder.tvMWMerchantsCheck = (TextView) convertView.findViewById(R.id.tvMWMerchantsCheck);
			convertView.setTag(holder);
		} else {
			holder = (WaitingHolder) convertView.getTag();
		}

		// Set on every bind, replacing any listener left on a recycled row.
		holder.tvMWMerchantsCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "定TA了的！", Toast.LENGTH_SHORT).show();
			}
		});

		return convertView;
	}

	public class WaitingHolder {

		public TextView tvMWMerchantsCheck;

	}

}
