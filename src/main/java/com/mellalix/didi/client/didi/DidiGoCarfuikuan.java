/*
 * Lets the user pick a payment method from three fixed labels. Tapping one returns a
 * GoCarfuikuanBenn with the matching id and name in the result intent under
 * "didigocarfuikuan_result" and closes the screen. getPayMethodById maps a stored id back to its
 * label.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;

public class DidiGoCarfuikuan extends BaseActivity {
	private ListView gocarfuikua_list;
	private DidiPurchaseacarbudgetBaseAdapter didiPurchaseacarbudgetBaseAdapter;
	/**
	 * Index-aligned with carfuiuanname. The adapter only receives the names, and the tapped
	 * position indexes both arrays, so both must keep the same order and length.
	 */
	private String[] carfuikuanid = { "21", "22", "23" };
	private String[] carfuiuanname = { "不限", "现金全款", "按揭分期" };
	private Context mContext;

	public static String getPayMethodById(String id) {
		// An unknown id falls back to "不限". A null id throws NullPointerException because equals
		// is called on it.
		return id.equals("21") ? "不限"
				: id.equals("22") ? "现金全款"
						: id.equals("23") ? "按揭分期" : "不限";
	}

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.didi_car_fukuan);
		init();
	}

	private void init() {
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, "付款方式");
		gocarfuikua_list = (ListView) findViewById(R.id.gocarfuikua_list);
		didiPurchaseacarbudgetBaseAdapter = new DidiPurchaseacarbudgetBaseAdapter(
				carfuiuanname, mContext);
		gocarfuikua_list.setAdapter(didiPurchaseacarbudgetBaseAdapter);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		gocarfuikua_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GoCarfuikuanBenn goCarfuikuanBenn = new GoCarfuikuanBenn();
				goCarfuikuanBenn.setGocarfuikuanid(carfuikuanid[position]);
				goCarfuikuanBenn.setGocarfuikuanname(carfuiuanname[position]);
				// The launching intent is reused as the result, so any extras it arrived with are
				// returned alongside the choice.
				Intent intent = getIntent();
				intent.putExtra("didigocarfuikuan_result", goCarfuikuanBenn);
				setResult(RESULT_OK, intent);
				finish();

			}
		});
	}
}
