/*
 * Car insurance agency request form. initView restores the last car, insurance types, insurer and
 * start date from ShareLastProperty, and falls back to the car on the login profile. The pickers
 * and onActivityResult then update both the fields and that saved copy, so the next visit starts
 * from the same choices. initEvent wires the pickers, a watcher that keeps the claim count from
 * starting with 0, and the publish button. Publishing requires a car and a start date and sends
 * the collected values with the current location through the inherited publish call.
 */
package com.mellalix.didi.client.didi;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.autoselect.SelectCarInfo;
import com.mellalix.didi.client.base.AudioRecordActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.ShareLastProperty;
import com.mellalix.didi.client.login.LoginUserInfoBean;
import com.mellalix.didi.client.view.Carpopupwindow;
import com.mellalix.didi.client.view.DatePickerPopupWindow;

import java.util.HashMap;
import java.util.Map;

public class DidiInsuranceAgent extends AudioRecordActivity {
	private LinearLayout llDCBXCarType;
	private LinearLayout llDCBXType;
	private LinearLayout llDCBXCompany;
	private LinearLayout didi_lin_kaishi;//开始时间
	private LinearLayout recordBtn;//语音
	
	private TextView shijin_textview_s,cartype_textview,company_texyview,numtextview;//开始时间,车型,公司,险种
	private DatePickerPopupWindow dPickerPopupWindow;//日期
	private LinearLayout didi_lin_number;
	private TextView pop_textview;
	EditText cishu ;
	private Carpopupwindow carpopupwindow; 
	Button publish;
	/**
	 * Car to send; it may come from saved state, the login profile or the car picker, and publish
	 * refuses to send while it is null.
	 */
	SelectCarInfo carInfo;
	/**
	 * Chosen insurer; its id becomes the category parameter, which stays empty when none is
	 * chosen.
	 */
	BaoxianGongsiBenn baoxing;
	/**
	 * Value sent as insure: the JSON from the type picker, or the
	 * didi_car_baoxian_insurancetype_value string when no types are chosen or none were saved.
	 */
	String baoxianDetail;
	private static final int REQUESTCAR = 0;	

	/**
	 * Store that keeps the last choices between visits under the didi_a_* keys.
	 */
	ShareLastProperty property; 
	/**
	 * Last selection state from the insurance type screen, passed back to it so it reopens with
	 * the same choices.
	 */
	private HashMap<String, String> chooseMap;
	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		cishu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// a count may not start with 0
				if (s.toString().length()>0) {
					
					// Any text whose first character is 0 is cleared as a whole, e.g. typing 0 or
					// pasting 05 leaves the field empty; the setText call re-enters this watcher
					// with empty text, which stops at the length check.
					String firstLetter = s.toString().substring(0, 1);
					if ("0".equals(firstLetter)) {
						cishu.setText("");
					}
				}
			}
		});
		llDCBXCarType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectModel(false);
			}
		});
		llDCBXType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With a saved or returned selection the type screen is opened directly with it;
				// otherwise selecltBaoxianType is used without one.
				if (chooseMap != null) {
					Intent intent = new Intent(DidiInsuranceAgent.this, DidiBaoxianType.class);
					intent.putExtra("choose", chooseMap);
					startActivityForResult(intent,INSURANCE_TYPE_REQUEST_CODE);
				}else{
					selecltBaoxianType();
				}
				
			}
			
		});
		llDCBXCompany.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selecltBaoxianGongsi();
			}
		});
		didi_lin_kaishi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A second tap on the row while the popup is showing closes it.
				if (!dPickerPopupWindow.isShowing()) {
					dPickerPopupWindow.showAtLocation((View) findViewById(R.id.frame_carxain), Gravity.BOTTOM, 0, 0);
				} else {
					dPickerPopupWindow.dismiss();
				}
			}
		});
		publish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only a car and a start date are required; the count, insurer and insurance types
				// fall back to defaults.
				if (carInfo != null && !shijin_textview_s.getText().toString().isEmpty()) {
					// Blocks a second tap for 500 ms; the button is re-enabled on the main thread.
					publish.setClickable(false);
					Handler handler = new Handler(getMainLooper());
					handler.postDelayed(new Runnable() {
						public void run() {
							publish.setClickable(true);
						}
					}, 500);
					Map<String, String> params = new HashMap<String, String>();
					String sid = "25";
					String userid = ClientApplication.getApplication().getLoginInfo().getUserid();
					String brandid = carInfo.getBrandId();
					String modelid = carInfo.getModelId();
					String detailid = carInfo.getDetailId();
					String category = "";
					if (baoxing != null) {
						category = baoxing.getBaoxiangongsiid();
					}
					String times;
					// An empty count is sent as 0.
					if (cishu.getText().toString().equals("")) {
						times = "0";
					}else{
						times = cishu.getText().toString();
					}
					String insure = baoxianDetail;
					String demandtime = shijin_textview_s.getText().toString();
					// The city comes from the location fix, not from the form, so without a
					// location nothing is sent and showlocationFaliuer is called.
					if(ClientApplication.getApplication().getLocationBean() != null){
						String longitude = String.valueOf(ClientApplication.getApplication().getLocationBean().longitude);
						String latitude = String.valueOf(ClientApplication.getApplication().getLocationBean().latitude);
						String city = ClientApplication.getApplication().getLocationBean().getCity();
						params.put("longitude",longitude);
						params.put("latitude",latitude);
						params.put("sid", sid);
						params.put("userid", userid);
						params.put("demandtime", demandtime);
						params.put("brandid", brandid);
						params.put("modelid", modelid);
						params.put("detailid", detailid);
						params.put("category", category);
						Log.i("ii", ""+times);
						params.put("times", times);
						params.put("insure", insure);
						params.put("city", city);
						publish(true, params, true);
					}else{
						showlocationFaliuer();
					}
				}else{
					Toast.makeText(getApplicationContext(), "请填入完整信息!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void initView() {
		setContentView(R.layout.didi_car_baoxian);
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "代办车险");
		llDCBXCarType = (LinearLayout)findViewById(R.id.llDCBXCarType);
		llDCBXType = (LinearLayout)findViewById(R.id.llDCBXType);
		llDCBXCompany =(LinearLayout)findViewById(R.id.llDCBXCompany);
		recordBtn = (LinearLayout)findViewById(R.id.linear_didi_carxian_record);
		didi_lin_kaishi = (LinearLayout)findViewById(R.id.didi_lin_kaishi);
		shijin_textview_s = (TextView)findViewById(R.id.shijin_textview_s);
		didi_lin_number = (LinearLayout) findViewById(R.id.didi_lin_number);
		pop_textview = (TextView) findViewById(R.id.pop_textview);
		cishu = (EditText)findViewById(R.id.edit_baoxian_cishu);
		publish = (Button)findViewById(R.id.didikuanti_but);
		carpopupwindow = new Carpopupwindow(this, "亲,请输入出险的次数！");
		numtextview = (TextView)findViewById(R.id.numtextview);
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}
		});
		cartype_textview = (TextView)findViewById(R.id.cartype_textview);
		company_texyview = (TextView)findViewById(R.id.company_texyview);
		// The listener uses property, which is assigned further down in initView; it is in place
		// before any date can be picked.
		dPickerPopupWindow = new DatePickerPopupWindow(this, new DatePickerPopupWindow.OnDatePickerInfoListener() {
			
			@Override
			public void onDateReceiver(String date) {
				shijin_textview_s.setText(date);
				property.putObject("didi_a_time_key", date);
			}
		});
		dPickerPopupWindow.setAutoScrollDirect(1);
		
		// restore the last entered values
		property = new ShareLastProperty(
				getApplicationContext());
		// Each saved value is cast straight to its type, and null means it was never saved.
		baoxianDetail = (String) property.getObject("didi_a_baoxiandetail_json");
		carInfo = (SelectCarInfo) property.getObject("didi_a_carinfo_key");
		String strTime = (String) property.getObject("didi_a_time_key");
		String strBaoxianDetail = (String) property.getObject("didi_a_baoxiandetail_key");
		baoxing = (BaoxianGongsiBenn) property.getObject("didi_a_baoxiancomplany_key");
		
		chooseMap = (HashMap<String, String>) property.getObject("didi_a_baoxianchoose_key");
		// Without a saved car, one is built from the login profile unless its brand id is the
		// string "null"; a model name of "null" is shown as empty.
		if (carInfo != null) {
			cartype_textview.setText(carInfo.getModelName().equals("null")?"":carInfo.getModelName()) ;	
		}else{
			LoginUserInfoBean UserInfoBean = ClientApplication.getApplication().getLoginInfo();
			if(!"null".equals(UserInfoBean.getBrandid())){
				carInfo = new SelectCarInfo();
				carInfo.setBrandId(UserInfoBean.getBrandid());
				carInfo.setModelId(UserInfoBean.getModelid());
				carInfo.setDetailId(UserInfoBean.getDetailid());
				carInfo.setBrandName(UserInfoBean.getBrandname());
				carInfo.setModelName(UserInfoBean.getModelname());
				carInfo.setDetailName(UserInfoBean.getDetailname());
				cartype_textview.setText(carInfo.getModelName().equals("null")?"":carInfo.getModelName()) ;	
			}
			
		}
		
		// The display text and baoxianDetail are saved together on each type pick, so with no
		// saved text the default detail string replaces whatever JSON was restored.
		if (strBaoxianDetail!= null) {
			numtextview.setText(strBaoxianDetail);
		}else{
			baoxianDetail = getString(R.string.didi_car_baoxian_insurancetype_value);
		}
		if (strTime != null) {
			shijin_textview_s.setText(strTime);
		}
		if (baoxing != null) {
			company_texyview.setText(baoxing.getBaoxiangongsiname());
		}
		
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		
		// An empty type field shows 全保; this check runs on every resume.
		if("".equals(numtextview.getText().toString().trim())){
			numtextview.setText("全保");
		}
	}

	@Override
	protected FrameLayout getContainerView() {
		return (FrameLayout) findViewById(R.id.frame_carxain);
	}

	@Override
	protected View getRecordBtnView() {
		return findViewById(R.id.linear_didi_carxian_record);
	}
	@Override
	public boolean debug() {
		return false;
	}
	@Override
	public void onBackPressed() {
		this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CARCHOICE_REQUEST_CODE:
				SelectCarInfo selectCarInfo = (SelectCarInfo) data.getSerializableExtra("result_key");
				if (selectCarInfo != null) {
					// An empty model name shows the brand name instead; the car is saved for the
					// next visit.
					cartype_textview.setText(selectCarInfo.getModelName().equals("")?selectCarInfo.getBrandName():selectCarInfo.getModelName());
					carInfo = selectCarInfo;
					property.putObject("didi_a_carinfo_key", carInfo);
				}
				break;
			case INSURANCE_COMPANY_REQUEST_CODE:
				BaoxianGongsiBenn baoxianGongsiBenn = (BaoxianGongsiBenn) data.getSerializableExtra("didicbaoxiangonsi_result");
				if (baoxianGongsiBenn != null) {
					company_texyview.setText(baoxianGongsiBenn.getBaoxiangongsiname());
					baoxing = baoxianGongsiBenn;
					property.putObject("didi_a_baoxiancomplany_key", baoxing);
				}
				break;
			case INSURANCE_TYPE_REQUEST_CODE:
				numtextview.setText(data.getStringExtra("didibaoxiantype_result"));
				chooseMap = (HashMap<String, String>) data.getSerializableExtra("choose_result");
				// A blank type text falls back to the default detail string; otherwise the JSON
				// extra becomes the detail to send.
				if("".equals(data.getStringExtra("didibaoxiantype_result").trim())){
					baoxianDetail = getString(R.string.didi_car_baoxian_insurancetype_value);
				}else{
					baoxianDetail = data.getStringExtra("didibaoxiantype_resultjson");
				}
				// Text, detail and selection map are saved under three keys so initView can
				// restore them on the next visit.
				property.putObject("didi_a_baoxiandetail_key", data.getStringExtra("didibaoxiantype_result"));
				property.putObject("didi_a_baoxiandetail_json", baoxianDetail);
				property.putObject("didi_a_baoxianchoose_key", chooseMap);
				
				break;
			}
		}
		
	}
	
}
