/*
 * Shows five coverage options and returns the one the user taps to the calling activity. The
 * caller's intent may carry "choose" ("1" to "5") to mark the current pick as pressed, and
 * ISDRIVER to choose the title. A tap writes the option's text and its index into that same intent
 * and finishes with RESULT_OK; the back button finishes without setting a result here.
 */
package com.mellalix.didi.client.didi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;

public class DidiBaoxianDriverAndPassenger extends BaseActivity implements
		View.OnClickListener {
	private TextView DidiBaoxianDriverAndPassenger_textview,
			DidiBaoxianDriverAndPassenger_textview2,
			DidiBaoxianDriverAndPassenger_textview3,
			DidiBaoxianDriverAndPassenger_textview4,
			DidiBaoxianDriverAndPassenger_textview5;
	private Context mContext;
	private Intent intent;
	/**
	 * Static, so its value outlives this activity and can be read by other classes; each initData
	 * overwrites it from the intent.
	 */
	public static boolean isDriver;
	public static final String ISDRIVER = "isDriver";
	private TextView tvMiddleTitle;
	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.didi_baoxian_driver_and_passenger);
		CommonTitleBar.addLeftBackAndMidTitle(DidiBaoxianDriverAndPassenger.this,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onBackPressed();
					}
				}, "车上人员责任险-司机");
		
		tvMiddleTitle = (TextView) findViewById(R.id.tv_middle_title);
		DidiBaoxianDriverAndPassenger_textview = (TextView) findViewById(R.id.DidiBaoxianDriverAndPassenger_textview);
		DidiBaoxianDriverAndPassenger_textview2 = (TextView) findViewById(R.id.DidiBaoxianDriverAndPassenger_textview2);
		DidiBaoxianDriverAndPassenger_textview3 = (TextView) findViewById(R.id.DidiBaoxianDriverAndPassenger_textview3);
		DidiBaoxianDriverAndPassenger_textview4 = (TextView) findViewById(R.id.DidiBaoxianDriverAndPassenger_textview4);
		DidiBaoxianDriverAndPassenger_textview5 = (TextView) findViewById(R.id.DidiBaoxianDriverAndPassenger_textview5);

		intent = getIntent();
		
		// A missing extra or any value other than "1" to "5" leaves no option pressed; setPressed
		// only changes how the view is drawn.
		String str=intent.getStringExtra("choose");
		if(str!=null){
			if ("1".equals(str)) {
				DidiBaoxianDriverAndPassenger_textview
						.setPressed(true);
			} else if ("2".equals(str)) {
				DidiBaoxianDriverAndPassenger_textview2
				.setPressed(true);
			} else if ("3".equals(str)) {
				DidiBaoxianDriverAndPassenger_textview3
				.setPressed(true);
			} 
			else if ("4".equals(str)) {
				DidiBaoxianDriverAndPassenger_textview4
				.setPressed(true);
			} 
			else if ("5".equals(str)) {
				DidiBaoxianDriverAndPassenger_textview5
				.setPressed(true);
			} 
		}
	}

	@Override
	public void initData() {
		// Without the extra, the driver case is assumed.
		isDriver = getIntent().getBooleanExtra(ISDRIVER, true);// 默认司机
		// tvMiddleTitle is found in initView, so this needs initView to have run first.
		if (isDriver) {
			tvMiddleTitle.setText("车上人员责任险-司机");
		} else {
			tvMiddleTitle.setText("车上人员责任险-乘客");
		}
	}

	@Override
	public void initEvent() {
		DidiBaoxianDriverAndPassenger_textview.setOnClickListener(this);
		DidiBaoxianDriverAndPassenger_textview2.setOnClickListener(this);
		DidiBaoxianDriverAndPassenger_textview3.setOnClickListener(this);
		DidiBaoxianDriverAndPassenger_textview4.setOnClickListener(this);
		DidiBaoxianDriverAndPassenger_textview5.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Finishing without setResult leaves the result to whatever default the caller receives.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.DidiBaoxianDriverAndPassenger_textview) {
			

			// Because the intent is the one from getIntent, the returned result also carries the
			// incoming extras such as "choose" and ISDRIVER alongside the new keys.
			intent.putExtra("Didibaoxiandriverandpassenger_result",
					DidiBaoxianDriverAndPassenger_textview.getText()
							.toString());
			
			intent.putExtra("choose_result",
					"1");

			setResult(Activity.RESULT_OK, intent);
			finish();

		}

		// Each branch finishes the activity, and the ids are distinct, so one click matches at
		// most one branch.
		if (v.getId() == R.id.DidiBaoxianDriverAndPassenger_textview2) {
			intent.putExtra("Didibaoxiandriverandpassenger_result",
					DidiBaoxianDriverAndPassenger_textview2.getText()
							.toString());
			intent.putExtra("choose_result",
					"2");
			setResult(Activity.RESULT_OK, intent);
			finish();

		}
		if (v.getId() == R.id.DidiBaoxianDriverAndPassenger_textview3) {
			intent.putExtra("Didibaoxiandriverandpassenger_result",
					DidiBaoxianDriverAndPassenger_textview3.getText()
							.toString());
			intent.putExtra("choose_result",
					"3");
			setResult(Activity.RESULT_OK, intent);
			finish();

		}
		if (v.getId() == R.id.DidiBaoxianDriverAndPassenger_textview4) {
			intent.putExtra("Didibaoxiandriverandpassenger_result",
					DidiBaoxianDriverAndPassenger_textview4.getText()
							.toString());
			intent.putExtra("choose_result",
					"4");
			setResult(Activity.RESULT_OK, intent);
			finish();

		}
		if (v.getId() == R.id.DidiBaoxianDriverAndPassenger_textview5) {
			intent.putExtra("Didibaoxiandriverandpassenger_result",
					DidiBaoxianDriverAndPassenger_textview5.getText()
							.toString());
			intent.putExtra("choose_result",
					"5");
			setResult(Activity.RESULT_OK, intent);
			finish();

		}
	}
}
