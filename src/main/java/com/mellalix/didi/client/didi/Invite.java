/*
 * Runs the invite screen. initView sets the layout, a back-and-title bar and the button; initData
 * then inflates one clickable pic_item frame into the container. Each click on that frame inflates
 * another pic_item and inserts it just before the last child, so the clickable frame stays at the
 * end. Each new image's background alternates between the two drawables in imageSrc.
 */
package com.mellalix.didi.client.didi;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;

public class Invite extends BaseActivity {

	private Button mbut_pub;
	LinearLayout container;
	int[] imageSrc = { R.drawable.circle_icon_box_008,
			R.drawable.circle_icon_box_007 };
	int curImageIndex = 0;

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		setContentView(R.layout.act_invite_item);
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, "邀请");
		mbut_pub = (Button) findViewById(R.id.didi_com_but);
		mbut_pub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	@Override
	public void initData() {
		init();
	}

	@Override
	public void initEvent() {

	}

	private void init() {
		container = (LinearLayout) findViewById(R.id.container);
		final LayoutInflater inflater = getLayoutInflater();
		FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.pic_item, null);
		fl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FrameLayout con = (FrameLayout) inflater.inflate(R.layout.pic_item, null);
				ImageView pic = (ImageView) con.findViewById(R.id.pic);
				// The index advances before use, so starting from 0 the first added image gets
				// circle_icon_box_007 (index 1), the next circle_icon_box_008, and so on
				// alternately.
				curImageIndex = (curImageIndex + 1) % imageSrc.length;
				pic.setBackgroundResource(imageSrc[curImageIndex]);
				// Index getChildCount() - 1 puts the new view ahead of the original frame, which
				// init added last.
				container.addView(con, container.getChildCount() - 1);
				container.postInvalidate();
			}
		});
		container.addView(fl);
		container.invalidate();
	}
}
