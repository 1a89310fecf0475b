/*
 * Shows three glass-damage coverage options and returns the tapped one to the calling activity. An
 * incoming "choose" extra ("1" to "3") marks the current pick as pressed. A tap writes the
 * option's text under "didibaoxianglasssingle_result" and its index under "choose_result" into the
 * incoming intent, then finishes with RESULT_OK.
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

public class DidiBaoxianGlassSingle extends BaseActivity implements
		View.OnClickListener {
	private TextView didiBaoxianGlassSingle_textview,
			didiBaoxianGlassSingle_textview2,
			didiBaoxianGlassSingle_textview3;
	private Context mContext;
	private Intent intent;

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {

		mContext = this;
		setContentView(R.layout.didi_baoxian_glass_single);
		CommonTitleBar.addLeftBackAndMidTitle(DidiBaoxianGlassSingle.this,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onBackPressed();
					}
				}, "玻璃单独破损险");
		didiBaoxianGlassSingle_textview = (TextView) findViewById(R.id.didiBaoxianGlassSingle_textview);
		didiBaoxianGlassSingle_textview2 = (TextView) findViewById(R.id.didiBaoxianGlassSingle_textview2);
		didiBaoxianGlassSingle_textview3 = (TextView) findViewById(R.id.didiBaoxianGlassSingle_textview3);

		intent = getIntent();
		
		// A missing extra or any other value leaves no option pressed.
		String str=intent.getStringExtra("choose");
		if(str!=null){
			if ("1".equals(str)) {
				didiBaoxianGlassSingle_textview.setPressed(true);
			} else if ("2".equals(str)) {
				didiBaoxianGlassSingle_textview2
				.setPressed(true);
			} else if ("3".equals(str)) {
				didiBaoxianGlassSingle_textview3
				.setPressed(true);
			}
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		didiBaoxianGlassSingle_textview.setOnClickListener(this);
		didiBaoxianGlassSingle_textview2.setOnClickListener(this);
		didiBaoxianGlassSingle_textview3.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The returned intent is the one from getIntent, so it keeps the incoming "choose" extra
		// next to the new keys.
		if (v.getId() == R.id.didiBaoxianGlassSingle_textview) {
			intent.putExtra("didibaoxianglasssingle_result",
					didiBaoxianGlassSingle_textview.getText()
							.toString());
			intent.putExtra("choose_result",
					"1");

			setResult(Activity.RESULT_OK, intent);
			finish();

		}

		// Each branch finishes the activity, and only the clicked view's id matches, so at most
		// one result is written per tap.
		if (v.getId() == R.id.didiBaoxianGlassSingle_textview2) {
			intent.putExtra("didibaoxianglasssingle_result",
					didiBaoxianGlassSingle_textview2.getText()
							.toString());
			intent.putExtra("choose_result",
					"2");
			setResult(Activity.RESULT_OK, intent);
			finish();

		}
		if (v.getId() == R.id.didiBaoxianGlassSingle_textview3) {
			intent.putExtra("didibaoxianglasssingle_result",
					didiBaoxianGlassSingle_textview3.getText()
							.toString());
			intent.putExtra("choose_result",
					"3");
			setResult(Activity.RESULT_OK, intent);
			finish();

		}
	

	}
}
