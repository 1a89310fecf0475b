/*
 * Lets the user pick one of four options, each shown as a text view, and returns its text and its
 * 1-based code to the calling screen. initView looks up the four views and highlights the one
 * named by the incoming "choose" extra. initEvent routes taps on them to onClick, which writes the
 * result into the same launching intent and finishes with RESULT_OK. The intent field is filled in
 * initView and read in onClick, so a tap can only be handled after initView has run.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;

/**
 * @ClassName DidiBaoxianScratch
 * 车身划痕险
 */
public class DidiBaoxianScratch extends BaseActivity implements View.OnClickListener{

	private TextView didibaoxianscratch_textview;
	private TextView didibaoxianscratch_textview2;
	private TextView didibaoxianscratch_textview3;
	private TextView didibaoxianscratch_textview4;
	/**
	 * Holds the launching intent; it is read for the previous choice and then reused as the result
	 * carrier.
	 */
	private Intent intent;
	
	
	private Context mContext;
	
	
	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initEvent() {
		didibaoxianscratch_textview.setOnClickListener(this);
		didibaoxianscratch_textview2.setOnClickListener(this);
		didibaoxianscratch_textview3.setOnClickListener(this);
		didibaoxianscratch_textview4.setOnClickListener(this);
	}

	@Override
	public void initView() {
		this.mContext=this;
		setContentView(R.layout.didi_baoxian_scratch);
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();		
			}
		}, "车身划痕险");
		didibaoxianscratch_textview=(TextView)findViewById(R.id.didibaoxianscratch_textview);
		didibaoxianscratch_textview2=(TextView)findViewById(R.id.didibaoxianscratch_textview2);
		didibaoxianscratch_textview3=(TextView)findViewById(R.id.didibaoxianscratch_textview3);
		didibaoxianscratch_textview4=(TextView)findViewById(R.id.didibaoxianscratch_textview4);
		
		intent=getIntent();
		// "choose" uses the same codes "1" to "4" that onClick writes as "choose_result", so a
		// caller that passes back the last result gets that option highlighted. Null or any other
		// value leaves nothing pressed.
		String choose = intent.getStringExtra("choose");
		if(choose!=null){
			if("1".equals(choose)){
				didibaoxianscratch_textview.setPressed(true);
			}else if("2".equals(choose)){
				didibaoxianscratch_textview2.setPressed(true);
			}else if("3".equals(choose)){
				didibaoxianscratch_textview3.setPressed(true);
			}else if("4".equals(choose)){
				didibaoxianscratch_textview4.setPressed(true);
			}
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Each branch sends the tapped view's displayed text under "DidiBaoxianScratch_result" and
		// its code under "choose_result". Because the launching intent is reused, the original
		// "choose" extra also goes back to the caller unchanged.
		switch (v.getId()) {
		case R.id.didibaoxianscratch_textview:
			intent.putExtra("DidiBaoxianScratch_result", didibaoxianscratch_textview.getText().toString());
			intent.putExtra("choose_result", "1");
  			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.didibaoxianscratch_textview2:
			intent.putExtra("DidiBaoxianScratch_result", didibaoxianscratch_textview2.getText().toString());
			intent.putExtra("choose_result", "2");
  			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.didibaoxianscratch_textview3:
			intent.putExtra("DidiBaoxianScratch_result", didibaoxianscratch_textview3.getText().toString());
			intent.putExtra("choose_result", "3");
  			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.didibaoxianscratch_textview4:
			intent.putExtra("DidiBaoxianScratch_result", didibaoxianscratch_textview4.getText().toString());
			intent.putExtra("choose_result", "4");
  			setResult(RESULT_OK,intent);
			finish();
			break;
		}
	}

}
