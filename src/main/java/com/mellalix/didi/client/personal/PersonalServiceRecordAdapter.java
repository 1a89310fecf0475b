/*
 * Fills a list view with a user's service orders, one row per bean, and marks rows whose order id
 * appears in a second list of ids. Rows reuse views through a holder stored as the view's tag, so
 * getView resets each visibility it may change before choosing what to show. The status line is
 * chosen from the order status, the service id, the express flag and the first progress entry, in
 * that order of priority. The adapter also listens to scrolling: it locks the image loader during
 * touch scrolls and flings and unlocks it when the list comes to rest.
 */
package com.mellalix.didi.client.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.didi.DidiRule;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;

import java.util.List;

public class PersonalServiceRecordAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	
	private Context mContext;
	/**
	 * Rows follow this list's order and size, and it must be non-null for getCount and getView.
	 */
	private List<ServiceRecordBean> myServiceRecordList;
	/**
	 * Order ids that get the notice mark; null or empty means no row is marked.
	 */
	private List<String> serviceRecordIdList;
	private AsyncImageLoader loader;
	
	public PersonalServiceRecordAdapter(Context context, List<ServiceRecordBean> myServiceRecordList, List<String> myRecordId){
		mContext = context;
		this.myServiceRecordList = myServiceRecordList;
		this.serviceRecordIdList = myRecordId;
		// The loader is kept so scroll changes can lock and unlock it and loaderRelease can free
		// it.
		loader = AsyncImageLoader.getInstance(mContext);
	}
	
	public void setNew(List<ServiceRecordBean> myServiceRecordList, List<String> myRecordId){
		// Both lists are taken by reference, so later changes the caller makes to them appear on
		// the next redraw.
		this.myServiceRecordList = myServiceRecordList;
		this.serviceRecordIdList = myRecordId;
		notifyDataSetChanged();
	}
	
	public void loaderRelease(){
		loader.release();
	}
	
	@Override
	public int getCount() {
		return myServiceRecordList.size() ;
	}

	@Override
	public Object getItem(int position) {
		return myServiceRecordList != null? myServiceRecordList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it shifts when rows are inserted before it.
		return position;
	}
	
	/**
	 * Holds a row's child views once they are found, so reused rows skip findViewById.
	 */
	public class RecordHolder{
		private ImageView ivMSRPic, ivPSRNotice;
		public TextView tvMSRDate, tvMSRName, tvMSRType, tvMSRRequest, tvMSRMerchantsRequest;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder holder ;
		// A row is inflated only when the list has no view to recycle; its holder is stored as the
		// tag for later reuse.
		if(convertView == null){
			holder = new RecordHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_service_record_lv_item, null);
			holder.ivMSRPic = (ImageView) convertView.findViewById(R.id.ivMSRPic);
			holder.ivPSRNotice = (ImageView) convertView.findViewById(R.id.ivPSRNotice);
			holder.tvMSRDate = (TextView) convertView.findViewById(R.id.tvMSRDate);
			holder.tvMSRName = (TextView) convertView.findViewById(R.id.tvMSRName);
			holder.tvMSRType = (TextView) convertView.findViewById(R.id.tvMSRType);
			holder.tvMSRRequest = (TextView) convertView.findViewById(R.id.tvMSRRequest);
			holder.tvMSRMerchantsRequest = (TextView) convertView.findViewById(R.id.tvMSRMerchantsRequest);
			convertView.setTag(holder);
		}
		else{
			holder = (RecordHolder) convertView.getTag();
		}
		
		ServiceRecordBean bean = myServiceRecordList.get(position);
		
		// The icon is looked up by name from the service id, e.g. sid "3" looks for drawable sms_3
		// in this package.
		int playerlevid = mContext.getResources().getIdentifier("sms_"+bean.getSid(), "drawable", mContext.getPackageName());
		holder.ivMSRPic.setImageResource(playerlevid);
		// The mark is hidden first because a recycled row may still show it from an earlier order.
		holder.ivPSRNotice.setVisibility(View.GONE);
		//表示有最新订单
		if(serviceRecordIdList != null && serviceRecordIdList.size() > 0){
			for(int i = 0; i < serviceRecordIdList.size(); i++){
				// This is a linear scan: the first matching order id shows the mark and stops the
				// loop.
				if(serviceRecordIdList.get(i).equals(bean.getOrderid())){
					holder.ivPSRNotice.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
		
		holder.tvMSRDate.setText(bean.getCreatetime());
		// A business name that arrived as the text "null" is shown as blank.
		holder.tvMSRName.setText(bean.getBusinessname().equals("null") ? "" : bean.getBusinessname());
		holder.tvMSRType.setText(mContext.getString(R.string.service_type) + DidiRule.getFirstNameFromSid(bean.getSid()));
		holder.tvMSRRequest.setText(mContext.getString(R.string.service_demand) + DidiRule.getServiceNameFromSid(bean.getSid()));
		// The line is made visible again because a recycled row may have hidden it; the branches
		// below hide it when there is nothing to show.
		holder.tvMSRMerchantsRequest.setVisibility(View.VISIBLE);
		
		// orderstatus must be numeric text, since Integer.valueOf throws NumberFormatException
		// otherwise. Status 1 takes priority over every other case.
		if(Integer.valueOf(bean.getOrderstatus()) == 1){
			holder.tvMSRMerchantsRequest.setText(mContext.getString(R.string.request_finish_from_merchant));
		}
		else if(bean.getSid().equals("1") && bean.getExpress() != null && !bean.getExpress().equals("2") && Integer.valueOf(bean.getOrderstatus()) < 2){
			if(!bean.getExpress().equals("2")){
				holder.tvMSRMerchantsRequest.setText(mContext.getString(R.string.notice_merchant_to_bind));
			}
		}
		else{
			// Only the first progress entry is read: its text wins, then a picture marker if it
			// has images, otherwise the line is hidden.
			if(bean.getProcess() != null && bean.getProcess().size() > 0){
				if(bean.getProcess().get(0).getContent() != null && !bean.getProcess().get(0).getContent().equals("") && !bean.getProcess().get(0).getContent().equals("null")){
					holder.tvMSRMerchantsRequest.setText(mContext.getString(R.string.service_progress) + bean.getProcess().get(0).getContent());
				}
				else{
					if(bean.getProcess().get(0).getImageStringList() != null && bean.getProcess().get(0).getImageStringList().size() > 0){
						holder.tvMSRMerchantsRequest.setText(mContext.getString(R.string.service_progress) + mContext.getString(R.string.msg_picture));
					}
					else{
						holder.tvMSRMerchantsRequest.setVisibility(View.GONE);
					}
				}
				
			}
			else{
				// With no progress entries, status 2 or higher shows the completed text and
				// anything lower hides the line; e.g. status "3" shows completed.
				if(Integer.valueOf(bean.getOrderstatus()) >= 2){
					holder.tvMSRMerchantsRequest.setText(mContext.getString(R.string.service_progress) + mContext.getString(R.string.personal_service_complete));
				}
				else{
					holder.tvMSRMerchantsRequest.setVisibility(View.GONE);
				}
				
			}
		}
		
		return convertView;
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image loading pauses while the user drags or flings and resumes at rest; any other state
		// leaves the loader as it is.
		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			loader.unlock();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			loader.lock();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			loader.lock();
			break;
		}
	}

}
