/*
 * Screen that lists the merchants passed in the launching intent, sorted with
 * MerchantDetailBean.DistanceCompator and shown through DidiSendedListAdapter. The title bar's
 * back button finishes the activity. initData needs the data and listView set up in initView, so
 * it has to run after initView. onDestroy releases the adapter.
 */
package com.mellalix.didi.client.didi;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.XMLPropertyReader;
import com.mellalix.didi.client.personal.MerchantDetailBean;

import java.util.ArrayList;
import java.util.Collections;

public class DidiSendedList extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private DidiSendedListAdapter enddemandAdapter_s;
	private ArrayList<MerchantDetailBean> data;
	private String demandId;

	@Override
	public boolean debug() {
		return true;
	}

	@Override
	public void initView() {
		// The intent must carry a parcelable list under "list", otherwise data is null and the
		// sort in initData throws.
		data = getIntent().getParcelableArrayListExtra("list");
		demandId = getIntent().getStringExtra("demandid");
		setContentView(R.layout.didi_sendedlist);
		CommonTitleBar.addLeftBackAndMidTitle(this, new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DidiSendedList.this.finish();
			}
		}, XMLPropertyReader.getString(R.string.publish_sendlist_title));
		listView = (ListView) findViewById(R.id.lv_sended_list);

	}

	@Override
	public void initData() {

		// Sorting in place also changes the order of the list the adapter receives, because the
		// same list object is passed to it.
		Collections.sort(data, new MerchantDetailBean.DistanceCompator());
		enddemandAdapter_s = new DidiSendedListAdapter(this, data);
		listView.setAdapter(enddemandAdapter_s);

	}

	@Override
	public void initEvent() {
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is nulled after release, so a repeated onDestroy path does not release it
		// again.
		if (enddemandAdapter_s != null) {
			enddemandAdapter_s.release();
			enddemandAdapter_s = null;
		}
	}

}
