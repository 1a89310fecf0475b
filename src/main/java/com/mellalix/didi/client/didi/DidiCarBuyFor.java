/*
 * Shows a list of car purchase purposes and returns the one the user picks to the screen that
 * opened it. Only the names go to the list adapter, so a row's position is also its index into the
 * matching id and name arrays. A tap wraps that id and name in a CarBuyForBenn, puts it on the
 * launching intent under "didicarbuyfor_result" and finishes with RESULT_OK. A static lookup turns
 * an id back into its label without needing an instance.
 */
package com.mellalix.didi.client.didi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;

public class DidiCarBuyFor extends BaseActivity {
	/**
	 * Parallel to carbuyforname: index i of one pairs with index i of the other, so both must keep
	 * the same length and order; position 1 gives "15" and "家用".
	 */
	private String[] carbuyforid = { "14", "15", "16", "17", "18", "19", "20" };
	private String[] carbuyforname = { "不限", "家用", "商用", "休闲", "越野", "跑车", "性能车" };
	private ListView didicarbuyfor_listview;
	private DidiPurchaseacarbudgetBaseAdapter didiPurchaseacarbudgetBaseAdapter;
	private Context mContext;

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.didi_car_buf_for);
		init();

	}

	private void init() {
		CommonTitleBar.addLeftBackAndMidTitle(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		}, "购车用途");
		didicarbuyfor_listview = (ListView) findViewById(R.id.didicarbuyfor_listview);
		// The adapter gets only the names, which keeps list positions equal to array indices.
		didiPurchaseacarbudgetBaseAdapter = new DidiPurchaseacarbudgetBaseAdapter(
				carbuyforname, mContext);
		didicarbuyfor_listview.setAdapter(didiPurchaseacarbudgetBaseAdapter);

	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {
		didicarbuyfor_listview
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CarBuyForBenn carBuyForBenn = new CarBuyForBenn();
						carBuyForBenn.setCarbuyforid(carbuyforid[position]);
						carBuyForBenn.setCarbuyforname(carbuyforname[position]);
						// The launching intent is reused, so any extras it already carries go back
						// to the caller with the result.
						Intent intent = getIntent();
						intent.putExtra("didicarbuyfor_result", carBuyForBenn);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});

	}

	/**
	 * Checks "14" through "20" in turn, so "18" gives "越野"; any other id falls back to "不限", the
	 * same label as "14", and a null id throws because equals is called on it.
	 */
	public static String getCheYongtuById(String id) {
		return id.equals("14") ? "不限" : id.equals("15") ? "家用" : id
				.equals("16") ? "商用" : id.equals("17") ? "休闲" : id
				.equals("18") ? "越野" : id.equals("19") ? "跑车" : id
				.equals("20") ? "性能车" : "不限";
	}
}
