/*
 * Empty activity: it sets no layout and registers no data or events.
 */
package com.mellalix.didi.client.didi;

import com.mellalix.didi.client.base.BaseActivity;

public class Didisanxian extends BaseActivity {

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
