/*
 * An activity that closes itself as soon as it is created and shows nothing; its view, data and
 * event hooks are empty and debug is off.
 */
package com.mellalix.didi.client.personal;

import android.os.Bundle;

import com.mellalix.didi.client.base.BaseActivity;

public class ForDownloadActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
	
	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initEvent() {
		
	}

}
