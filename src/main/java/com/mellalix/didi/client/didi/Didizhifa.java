/*
 * Activity with no layout or behaviour of its own: every BaseActivity hook has an empty body and
 * debug() returns false.
 */
package com.mellalix.didi.client.didi;

import com.mellalix.didi.client.base.BaseActivity;

/**
 * 
 * 滴滴直发
 * 
 */
public class Didizhifa extends BaseActivity {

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
