/*
 * Backs a ListView of nearby map points from a Baidu map search. Each row shows a point's name and
 * address, and the name is orange in the selected row. setNewList swaps the list and the selection
 * together and refreshes the list. Rows are reused through PoiHolder, so each bind must set every
 * field.
 */
package com.mellalix.didi.client.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.MKPoiInfo;
import com.mellalix.didi.client.R;

import java.util.List;

/**
 * 地图选点页的周边地点列表：每行显示地点名称和地址，选中的一行名称高亮
 */
public class BDMapFragmentAdapter extends BaseAdapter {

	private Context mContext;
	private List<MKPoiInfo> mList;
	/**
	 * -1 matches no position, so no row is highlighted.
	 */
	private int selectedIndex = -1;

	public BDMapFragmentAdapter(Context context, List<MKPoiInfo> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * @param selectedIndex 选中的行，-1为无
	 */
	public void setNewList(List<MKPoiInfo> list, int selectedIndex) {
		mList = list;
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are not called for it.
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
		PoiHolder holder;
		// A new row caches its two text views in the tag, and a recycled row takes them back from
		// it, which avoids repeated lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mapview_location_poi_lv_item, parent, false);
			holder = new PoiHolder();
			holder.tvMLIPoiName = (TextView) convertView.findViewById(R.id.tvMLIPoiName);
			holder.tvMLIPoiAddress = (TextView) convertView.findViewById(R.id.tvMLIPoiAddress);
			convertView.setTag(holder);
		} else {
			holder = (PoiHolder) convertView.getTag();
		}
		MKPoiInfo poi = mList.get(position);
		holder.tvMLIPoiName.setText(poi.name);
		holder.tvMLIPoiAddress.setText(poi.address);
		// The colour is set on every bind, both ways, because a recycled row keeps the colour it
		// had at its old position.
		holder.tvMLIPoiName.setTextColor(mContext.getResources().getColor(
				position == selectedIndex ? R.color.orange_need : R.color.black_color));
		return convertView;
	}

	class PoiHolder {
		TextView tvMLIPoiName;
		TextView tvMLIPoiAddress;
	}
}
