/*
 * Lets the user pick one of six vehicle types from fixed rows and returns the choice to the screen
 * that opened it. initData fills parallel id and name arrays and creates one result bean; initView
 * binds the six rows; initEvent makes this activity their click listener. initEvent therefore
 * needs the rows from initView, and a click needs the arrays and the bean from initData. onClick
 * maps the tapped row to an index, fills the bean, attaches it to the launching intent under
 * "didicartypeforselect_result", sets RESULT_OK and finishes.
 */
package com.mellalix.didi.client.didi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;

public class DidiCarTypeForSelect extends BaseActivity implements
		OnClickListener {

	private LinearLayout didi_lin_thecar;
	private LinearLayout didi_lin_commercialvehicle;
	private LinearLayout didi_lin_minibus;
	private LinearLayout didi_lin_chinaandpakistan;
	private LinearLayout didi_lin_bus;
	private LinearLayout didi_lin_offroadvehicle;
	private DidiCarTypeForSelectBenn cForSelectBenn;
	private String[] cartypeforselectname;
	private String[] cartypeforselectid;

	@Override
	public void initData() {
		// Index i here pairs with index i of the names: 0 is "8"/小轿车 through 5 is "13"/越野车, and
		// onClick uses indices 0 to 5 in row order.
		cartypeforselectid = new String[] { "8", "9", "10", "11", "12", "13" };
		// One bean is reused, and each click overwrites both of its fields before it is sent.
		cForSelectBenn = new DidiCarTypeForSelectBenn();
		cartypeforselectname = new String[] { "小轿车", "商务车", "小巴", "中巴", "大巴",
				"越野车" };
	}
	
	/**
	 * Ids outside "8" to "13" give "其他", a label this screen never offers; a null id throws
	 * because equals is called on it.
	 */
	public static String getCarTypeById(String id){
		return id.equals("8")?"小轿车":id.equals("9")?"商务车":id.equals("10")?"小巴":id.equals("11")?"中巴":id.equals("12")?"大巴":id.equals("13")?"越野车":"其他";
		
	}

	@Override
	public void initEvent() {
		didi_lin_thecar.setOnClickListener(this);
		didi_lin_commercialvehicle.setOnClickListener(this);
		didi_lin_minibus.setOnClickListener(this);
		didi_lin_chinaandpakistan.setOnClickListener(this);
		didi_lin_bus.setOnClickListener(this);
		didi_lin_offroadvehicle.setOnClickListener(this);
	}

	@Override
	public void initView() {
		setContentView(R.layout.didi_car_type_for_select);
		// The back arrow goes through onBackPressed, which finishes without setting a result, so
		// the caller gets RESULT_CANCELED.
		CommonTitleBar.addLeftBackAndMidTitle(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		}, "汽车类型");

		didi_lin_thecar = (LinearLayout) findViewById(R.id.didi_lin_thecar);
		didi_lin_commercialvehicle = (LinearLayout) findViewById(R.id.didi_lin_commercialvehicle);
		didi_lin_minibus = (LinearLayout) findViewById(R.id.didi_lin_minibus);
		didi_lin_chinaandpakistan = (LinearLayout) findViewById(R.id.didi_lin_chinaandpakistan);
		didi_lin_bus = (LinearLayout) findViewById(R.id.didi_lin_bus);
		didi_lin_offroadvehicle = (LinearLayout) findViewById(R.id.didi_lin_offroadvehicle);
	}

	@Override
	public boolean debug() {
		return false;
	}

	/**
	 * Only finishes; a result set just before, as onClick does, is delivered unchanged.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {

		// The checks are separate ifs rather than else-ifs, but the row ids differ, so at most one
		// branch runs per click; tapping didi_lin_bus, for example, sends "12" and "大巴".
		if (v.getId() == R.id.didi_lin_thecar) {
			cForSelectBenn.setDidiCarTypeForSelectid(cartypeforselectid[0]);
			cForSelectBenn.setDidiCarTypeForSelectname(cartypeforselectname[0]);
			// The launching intent carries the bean back, together with any extras it already had.
			Intent intent = getIntent();
			intent.putExtra("didicartypeforselect_result", cForSelectBenn);
			setResult(Activity.RESULT_OK, intent);
			onBackPressed();
		}

		if (v.getId() == R.id.didi_lin_commercialvehicle) {
			cForSelectBenn.setDidiCarTypeForSelectid(cartypeforselectid[1]);
			cForSelectBenn.setDidiCarTypeForSelectname(cartypeforselectname[1]);
			Intent intent = getIntent();
			intent.putExtra("didicartypeforselect_result", cForSelectBenn);
			setResult(Activity.RESULT_OK, intent);
			onBackPressed();
		}

		if (v.getId() == R.id.didi_lin_minibus) {
			cForSelectBenn.setDidiCarTypeForSelectid(cartypeforselectid[2]);
			cForSelectBenn.setDidiCarTypeForSelectname(cartypeforselectname[2]);
			Intent intent = getIntent();
			intent.putExtra("didicartypeforselect_result", cForSelectBenn);
			setResult(Activity.RESULT_OK, intent);
			onBackPressed();
		}

		if (v.getId() == R.id.didi_lin_chinaandpakistan) {
			cForSelectBenn.setDidiCarTypeForSelectid(cartypeforselectid[3]);
			cForSelectBenn.setDidiCarTypeForSelectname(cartypeforselectname[3]);
			Intent intent = getIntent();
			intent.putExtra("didicartypeforselect_result", cForSelectBenn);
			setResult(Activity.RESULT_OK, intent);
			onBackPressed();
		}

		if (v.getId() == R.id.didi_lin_bus) {
			cForSelectBenn.setDidiCarTypeForSelectid(cartypeforselectid[4]);
			cForSelectBenn.setDidiCarTypeForSelectname(cartypeforselectname[4]);
			Intent intent = getIntent();
			intent.putExtra("didicartypeforselect_result", cForSelectBenn);
			setResult(Activity.RESULT_OK, intent);
			onBackPressed();
		}

		if (v.getId() == R.id.didi_lin_offroadvehicle) {
			cForSelectBenn.setDidiCarTypeForSelectid(cartypeforselectid[5]);
			cForSelectBenn.setDidiCarTypeForSelectname(cartypeforselectname[5]);
			Intent intent = getIntent();
			intent.putExtra("didicartypeforselect_result", cForSelectBenn);
			setResult(Activity.RESULT_OK, intent);
			onBackPressed();
		}

	}

}
