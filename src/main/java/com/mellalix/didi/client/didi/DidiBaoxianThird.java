/*
 * Lets the user pick one of eight options, each shown as a text view, and returns the option's
 * text and its 1-based code to the calling screen. initView inflates the layout and delegates to
 * init, which sets the title bar, looks up the eight views and highlights the one named by the
 * incoming "choose" extra. initEvent routes taps on all eight views to onClick. onClick writes the
 * result into the same launching intent and finishes with RESULT_OK. The views and the intent are
 * filled in init, so initEvent and onClick depend on initView having run first.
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
 * @ClassName DidiBaoxianThird
 * 第三者责任险
 */
public class DidiBaoxianThird extends BaseActivity implements View.OnClickListener{

	private TextView didiBaoxianThird_textview1;
	private TextView didiBaoxianThird_textview2;
	private TextView didiBaoxianThird_textview3;
	private TextView didiBaoxianThird_textview4;
	private TextView didiBaoxianThird_textview5;
	private TextView didiBaoxianThird_textview6;
	private TextView didiBaoxianThird_textview7;
	private TextView didiBaoxianThird_textview8;
	
	
	/**
	 * Holds the launching intent. It is read in init for the previous choice, and onClick then
	 * reuses it to carry the result.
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
		// Every option view has to be registered here; a view left out would ignore taps, even
		// though onClick has a case for it.
		didiBaoxianThird_textview1.setOnClickListener(this);
		didiBaoxianThird_textview2.setOnClickListener(this);
		didiBaoxianThird_textview3.setOnClickListener(this);
		didiBaoxianThird_textview4.setOnClickListener(this);
		
		didiBaoxianThird_textview5.setOnClickListener(this);
		didiBaoxianThird_textview6.setOnClickListener(this);
		didiBaoxianThird_textview7.setOnClickListener(this);
		didiBaoxianThird_textview8.setOnClickListener(this);
	}

	@Override
	public void initView() {
		this.mContext = this;
		setContentView(R.layout.didi_baoxian_third);
		// The layout must be set before init, because init's findViewById calls search that
		// layout.
		init();
	}

	private void init() {
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "第三责任险");
		didiBaoxianThird_textview1=(TextView)findViewById(R.id.didiBaoxianThird_textview1);
		didiBaoxianThird_textview2=(TextView)findViewById(R.id.didiBaoxianThird_textview2);
		didiBaoxianThird_textview3=(TextView)findViewById(R.id.didiBaoxianThird_textview3);
		didiBaoxianThird_textview4=(TextView)findViewById(R.id.didiBaoxianThird_textview4);
		didiBaoxianThird_textview5=(TextView)findViewById(R.id.didiBaoxianThird_textview5);
		didiBaoxianThird_textview6=(TextView)findViewById(R.id.didiBaoxianThird_textview6);
		didiBaoxianThird_textview7=(TextView)findViewById(R.id.didiBaoxianThird_textview7);
		didiBaoxianThird_textview8=(TextView)findViewById(R.id.didiBaoxianThird_textview8);
		
		
		// The intent is stored in the field here, and onClick later writes into it, so this
		// assignment has to happen before any tap.
		intent=getIntent();
		// "choose" uses the same codes "1" to "8" that onClick sends back as "choose_result". A
		// caller that returns the last result therefore gets that option highlighted again. Null
		// or any other value leaves no view pressed.
		String choose = intent.getStringExtra("choose");
		if(choose!=null){
			if("1".equals(choose)){
				didiBaoxianThird_textview1.setPressed(true);
			}else if("2".equals(choose)){
				didiBaoxianThird_textview2.setPressed(true);
			}else if("3".equals(choose)){
				didiBaoxianThird_textview3.setPressed(true);
			}else if("4".equals(choose)){
				didiBaoxianThird_textview4.setPressed(true);
			}else if("5".equals(choose)){
				didiBaoxianThird_textview5.setPressed(true);
			}else if("6".equals(choose)){
				didiBaoxianThird_textview6.setPressed(true);
			}else if("7".equals(choose)){
				didiBaoxianThird_textview7.setPressed(true);
			}else if("8".equals(choose)){
				didiBaoxianThird_textview8.setPressed(true);
			}
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Each branch sends the tapped view's displayed text under "didibaoxianthird_result" and
		// its position code under "choose_result". For example, tapping the fifth view returns its
		// text with "5". Because the launching intent is reused, the incoming "choose" extra is
		// returned as well.
		switch (v.getId()) {
		case R.id.didiBaoxianThird_textview1:
			intent.putExtra("didibaoxianthird_result", didiBaoxianThird_textview1.getText().toString());
			intent.putExtra("choose_result", "1");
  			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.didiBaoxianThird_textview2:
			intent.putExtra("didibaoxianthird_result", didiBaoxianThird_textview2.getText().toString());
			intent.putExtra("choose_result", "2");
  			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.didiBaoxianThird_textview3:
			intent.putExtra("didibaoxianthird_result", didiBaoxianThird_textview3.getText().toString());
			intent.putExtra("choose_result", "3");
  			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.didiBaoxianThird_textview4:
			intent.putExtra("didibaoxianthird_result", didiBaoxianThird_textview4.getText().toString());
			intent.putExtra("choose_result", "4");
  			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.didiBaoxianThird_textview5:
			intent.putExtra("didibaoxianthird_result", didiBaoxianThird_textview5.getText().toString());
			intent.putExtra("choose_result", "5");
  			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.didiBaoxianThird_textview6:
			intent.putExtra("didibaoxianthird_result", didiBaoxianThird_textview6.getText().toString());
			intent.putExtra("choose_result", "6");
  			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.didiBaoxianThird_textview7:
			intent.putExtra("didibaoxianthird_result", didiBaoxianThird_textview7.getText().toString());
			intent.putExtra("choose_result", "7");
  			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.didiBaoxianThird_textview8:
			intent.putExtra("didibaoxianthird_result", didiBaoxianThird_textview8.getText().toString());
			intent.putExtra("choose_result", "8");
  			setResult(RESULT_OK,intent);
			finish();
			break;
		}
	}

}
