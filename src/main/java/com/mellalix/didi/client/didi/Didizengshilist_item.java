/*
 * City-selection screen that sets its layout and a title bar titled 选择城市 with the right-hand text
 * 国内; the left control finishes the activity, and the other hooks do nothing.
 */
package com.mellalix.didi.client.didi;

import android.view.View;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;

/**
 * 
 * 选择城市
 * 
 */
public class Didizengshilist_item extends BaseActivity {

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		setContentView(R.layout.didizengshilist_item);
		init();
	}

	private void init() {
		CommonTitleBar.addRightTextToTitleBar(this, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, "选择城市", "国内", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {

	}
}
