/*
 * Binds merchant reply rows to list items, drawing either a date or a checkbox depending on
 * MsgMerchants.isShowSelect. Checkbox state is held in the static isSelected map keyed by row
 * position, which each new adapter replaces and which MsgMerchants reads and writes directly. Each
 * row's child views are cached in a MsgMerchantsHolder stored as the view's tag.
 */
package com.mellalix.didi.client.msgcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg.Merchant;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class MsgMerchantsAdapter extends BaseAdapter {

	private Context mContext;
	private List<Merchant> msgMerchantsList;

	private AsyncImageLoader loader;

	/**
	 * Static, so only the most recently constructed adapter's selections are reachable; each key
	 * is a row position.
	 */
	public static HashMap<Integer, Boolean> isSelected;

	public MsgMerchantsAdapter(Context context, List<Merchant> list) {
		mContext = context;
		msgMerchantsList = list;
		loader = AsyncImageLoader.getInstance(mContext);
		// Replacing the map here means that creating an adapter drops all earlier selections.
		isSelected = new HashMap<Integer, Boolean>();
		initDate(list);
	}

	private void initDate(List<Merchant> list) {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}
	
	/**
	 * Release loader.
	 */
	public void loadrRelease(){
		loader.release();
	}

	public void setNewAdapter(List<Merchant> list) {
		// Adds unchecked entries only for positions beyond the old list's size and keeps existing
		// checks: going from 3 to 5 merchants adds keys 3 and 4. When the list shrinks, nothing is
		// added or removed.
		for (int i = 0; i < list.size() - msgMerchantsList.size(); i++) {
			getIsSelected().put(msgMerchantsList.size() + i, false);
		}
		this.msgMerchantsList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return msgMerchantsList.size();
	}

	@Override
	public Object getItem(int position) {

		return msgMerchantsList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgMerchantsHolder holder = null;
		if (convertView == null) {
			holder = new MsgMerchantsHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_merchants_lv_item, null);

			holder.ivMMIAvater = (CircleImageView) convertView.findViewById(R.id.ivMMIAvater);
			holder.tvMMIUnreadCount = (TextView) convertView.findViewById(R.id.tvMMIUnreadCount);
			holder.tvMMIName = (TextView) convertView.findViewById(R.id.tvMMIName);
			holder.tvMMIDate = (TextView) convertView.findViewById(R.id.tvMMIDate);
			holder.tvMMILastContent = (TextView) convertView.findViewById(R.id.tvMMILastContent);
			holder.cbMMISelect = (CheckBox) convertView.findViewById(R.id.cbMMISelect);
			holder.rlMMIRight = (RelativeLayout) convertView.findViewById(R.id.rlMMIRight);

			convertView.setTag(holder);
		} else {
			holder = (MsgMerchantsHolder) convertView.getTag();
		}

		
		Merchant m = msgMerchantsList.get(position);
		// Selection mode hides the date, shows the checkbox with the map's state for this position
		// and drops the right padding; normal mode shows a relative time built from the creation
		// date, with 5 pixels of right padding.
		if (MsgMerchants.isShowSelect) {
			holder.tvMMIDate.setVisibility(View.GONE);
			holder.cbMMISelect.setVisibility(View.VISIBLE);
			holder.cbMMISelect.setChecked(isSelected.get(position));
			holder.rlMMIRight.setPadding(0, 0, 0, 0);
		} else {
			holder.cbMMISelect.setVisibility(View.GONE);
			holder.tvMMIDate.setVisibility(View.VISIBLE);
			holder.tvMMIDate.setText(TimeHelper.friendly_time(m.getCreateDate()));
			holder.rlMMIRight.setPadding(0, 0, 5, 0);
		}
		
		holder.tvMMILastContent.setText(m.getContent());
		// Only the badge's visibility is set here, never its text.
		if(m.getUnReadCount()>0){
			holder.tvMMIUnreadCount.setVisibility(View.VISIBLE);
		}else{
			holder.tvMMIUnreadCount.setVisibility(View.GONE);
		}
		
		// A null, empty or literal "null" photo falls back to the default avatar; any other value
		// is loaded asynchronously into the row.
		if(m.getPhoto()!=null&&!m.getPhoto().equals("")&&!m.getPhoto().equals("null")){
			loader.addTask(m.getPhoto(), holder.ivMMIAvater);
		}else{
			holder.ivMMIAvater.setImageResource(R.drawable.default_avator);
		}
		
		holder.tvMMIName.setText(m.getBusinessName());

		return convertView;
	}

	/**
	 * Public so MsgMerchants can reach the checkbox from a tapped row's tag.
	 */
	public class MsgMerchantsHolder {
		public CircleImageView ivMMIAvater;
		public TextView tvMMIUnreadCount;
		public TextView tvMMIName;
		public TextView tvMMIDate;
		public TextView tvMMILastContent;
		public CheckBox cbMMISelect;
		public RelativeLayout rlMMIRight;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		MsgMerchantsAdapter.isSelected = isSelected;
	}
	

}
