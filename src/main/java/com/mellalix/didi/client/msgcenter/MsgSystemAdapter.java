/*
 * Binds system messages to list rows that show an optional picture, a title, content, a relative
 * time, and a checkbox while MsgSystems.isShowCheckBox is set. Checked states live in the static
 * isSelected map, which gets a false entry for each position whenever an adapter is constructed. A
 * null list is tolerated: the count is then zero and getItem returns null.
 */
package com.mellalix.didi.client.msgcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.util.TimeHelper;

import java.util.HashMap;
import java.util.List;

public class MsgSystemAdapter extends BaseAdapter {

	private Context mContext;
	private List<SystemBeanMsg> messageSystemList;

	public AsyncImageLoader loader = null;
	/**
	 * Static and keyed by row position; each constructor replaces it, so it reflects only the
	 * newest adapter.
	 */
	public static HashMap<Integer, Boolean> isSelected;
	

	public MsgSystemAdapter(Context context, List<SystemBeanMsg> list) {
		mContext = context;
		messageSystemList = list;
		isSelected =new HashMap<Integer, Boolean>();
		loader = AsyncImageLoader.getInstance(mContext);
		// Image parameters are set on the loader before any row queues a task.
		loader.setImageParams(100, 100);
		// With a null list the map stays empty.
		if (null != list) {
			initDate(list);
		}
	}

	public void initDate(List<SystemBeanMsg> list) {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	/**
	 * Swaps the list only and neither extends nor resets the selection map; the public initDate
	 * adds false entries for every position of a given list.
	 */
	public void setNewAdapter(List<SystemBeanMsg> lsit) {
		this.messageSystemList = lsit;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (messageSystemList == null) ? 0 : messageSystemList.size();
	}

	@Override
	public Object getItem(int position) {
		return (messageSystemList == null) ? null : messageSystemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgSystemHolder holder = null;
		if (convertView == null) {
			holder = new MsgSystemHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_system_lv_item, null);

			holder.ivMSIPicture = (ImageView) convertView.findViewById(R.id.ivMSIPicture);
			holder.tvMSITitle = (TextView) convertView.findViewById(R.id.tvMSITitle);
			holder.tvMSIContent = (TextView) convertView.findViewById(R.id.tvMSIContent);
			holder.tvMSIDate = (TextView) convertView.findViewById(R.id.tvMSIDate);
			holder.cbMSISelect = (CheckBox) convertView.findViewById(R.id.cbMSISelect);
			convertView.setTag(holder);

		} else {
			holder = (MsgSystemHolder) convertView.getTag();
		}

		SystemBeanMsg sysMsg = messageSystemList.get(position);
        // A null, empty or literal "null" picture hides the image view; any other value shows it
        // and loads the image asynchronously.
        if(null==sysMsg.getPic() ||sysMsg.getPic().equals("") ||sysMsg.getPic().equals("null")){
        	holder.ivMSIPicture.setVisibility(View.GONE);
        }else{
        	holder.ivMSIPicture.setVisibility(View.VISIBLE);
        	loader.addTask(sysMsg.getPic(), holder.ivMSIPicture);
        }
		holder.tvMSITitle.setText(sysMsg.getTitle());
		holder.tvMSIContent.setText(sysMsg.getContent());
		holder.tvMSIDate.setText(TimeHelper.friendly_time(sysMsg.getMsgtime()));
		// The checkbox reads its state from the map only while the static flag is on.
		if (MsgSystems.isShowCheckBox) {
			holder.cbMSISelect.setVisibility(View.VISIBLE);
			holder.cbMSISelect.setChecked(isSelected.get(position));
		}else{
			holder.cbMSISelect.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public class MsgSystemHolder {
		public ImageView ivMSIPicture;
		public TextView tvMSITitle;
		public TextView tvMSIContent;
		public TextView tvMSIDate;
		public CheckBox cbMSISelect;

	}
	
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		MsgSystemAdapter.isSelected = isSelected;
	}
	
}
