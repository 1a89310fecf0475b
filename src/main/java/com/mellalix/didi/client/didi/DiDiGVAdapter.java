package com.mellalix.didi.client.didi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.mellalix.didi.client.R;

import java.util.List;

/**
 * Grid adapter for the fixed labels of a request screen: each cell is a check box with the label
 * and a tick that shows while it is checked. The screens toggle a cell through its tag, an
 * ItemHolder, so they keep the checked labels themselves.
 */
public class DiDiGVAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public DiDiGVAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.didi_gvdablead, null);
			holder = new ItemHolder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.requestment_tag_item);
			holder.nb = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.nb.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.cb.setText(list.get(position));
		return convertView;
	}
}
