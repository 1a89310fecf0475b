/*
 * Hosts the nearby-merchant list. initView inflates the layout, initData finds the XListView and
 * initEvent turns off pull-to-refresh and pull-to-load. setData must come after these steps
 * because it attaches a new adapter to that list view. Taps on a normal merchant open its detail
 * page, and onDestroyView empties the data, releases the adapter and detaches it.
 */
package com.mellalix.didi.client.didi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseFragment;
import com.mellalix.didi.client.personal.PersonalMerchantDetail;
import com.mellalix.didi.client.view.XListView;

import java.util.List;

/**
 * 商机 - 周边服务
 */
public class DiDiAroundBusinessListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/** 商家列表 */
	XListView listView = null;
	/** 附近商家列表的数据 */
	List<NearMerchants> data = null;
	/**
	 * Rebuilt on each setData call and kept so onDestroyView can release it.
	 */
	DiDiAroundBusinessListAdapter adapter = null;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.didi_aroundbusiness_list, null);
	}

	@Override
	public void initData() {
		listView = (XListView) getParentView().findViewById(
				R.id.lv_aroundbusiness_list);
	}

	@Override
	public void initEvent() {
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
	}

	@Override
	public boolean debug() {
		return true;
	}

	public void setData(List<NearMerchants> data, String sid) {
		this.data = data;

		// data goes to the adapter by reference, so the fragment and the adapter read one list.
		adapter = new DiDiAroundBusinessListAdapter(getActivity(), data,
				listView, sid);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) { // 过滤列表头条目
			return;
		}

		// Position counts the list header as row 0, so a tap at position 3 reads data index 2.
		// Only type "1" merchants open a detail page; taps on any other type do nothing here.
		Intent detail = new Intent();
		// 通过位置，从附近商家的数据列表中捞出当前数据
		NearMerchants bean = data.get(position - 1);

		// 如果是普通商家
		if (bean.getType().equals("1")) {
			// 跳转之个人端商家详情页
			detail.setClass(getActivity(), PersonalMerchantDetail.class);
			detail.putExtra("merchant_id", bean.getMid());
			detail.putExtra("isFromItemSelf", true);
			getActivity().startActivity(detail);
		}

	}

	/**
	 * 退出
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// 清空数据
		if (data != null) {
			// clear() empties the very list object passed to setData, so the caller's reference to
			// it is emptied too.
			data.clear();
			data = null;
		}
		
		// adapter
		if(adapter!=null){
			adapter.release();
			adapter = null;
		}
		// Detaches the adapter from the list view before the view reference is dropped.
		listView.setAdapter(null);
		listView = null;
	}

}
