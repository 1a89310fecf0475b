/*
 * Feeds a grid of at most four string tags, each shown as a CheckBox. Positions 1 to 3 get fixed
 * colored bar backgrounds, and position 0 keeps the layout's own background.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.mellalix.didi.client.R;

import java.util.List;

public class DidiGVDableAdapter extends BaseAdapter {
	public List<String> list;
	private Context context;
	private ItemViewolder holder;

	public DidiGVDableAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (list != null) {
			// Caps the count at four. A list of 6 tags shows 4, and a null list shows none.
			count = list.size() > 4 ? 4 : list.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			// getItem does not apply the four-item cap, so it accepts any index the list has.
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ItemViewolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.didi_gvdablead, null);
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.requestment_tag_item);
			holder.nb = (ImageView) convertView
					.findViewById(R.id.imageView1);
			// The original background is captured once, when the view is inflated. Recycled views
			// can carry a colored bar from another position, so position 0 restores this saved
			// drawable.
			holder.bg = holder.cb.getBackground();
			convertView.setTag(holder);
		} else {
			holder = (ItemViewolder) convertView.getTag();
		}
		holder.cb.setText(list.get(position));
		switch (position) {
		case 1:
			holder.cb.setBackgroundResource(R.drawable.pink_bar);
			break;
		case 2:
			holder.cb.setBackgroundResource(R.drawable.orange_bar);
			break;
		case 3:
			holder.cb.setBackgroundResource(R.drawable.blue_bar);
			break;
		default:
			holder.cb.setBackgroundDrawable(holder.bg);
			break;
		}
		return convertView;
	}

	class ItemViewolder {
		public CheckBox cb;
		public ImageView nb;
		public Drawable bg;
	}

}
