/*
 * Shows a screen titled for truck type. Its back action closes the screen, and its right-hand done
 * button has an empty handler. It loads no data and registers no other events.
 */
package com.mellalix.didi.client.didi;

import android.view.View;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;

public class Didihoucarlen extends BaseActivity {

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		setContentView(R.layout.didi_kuai_di);
		init();
	}

	@Override
	public void initData() {
	}

	private void init() {
		CommonTitleBar.addRightTextToTitleBar(this, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, "货车类型", "完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void initEvent() {
	}
}
