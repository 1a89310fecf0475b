/*
 * Drives a form for publishing an available truck, collecting a destination, a start and end date,
 * a truck type, intended cities and a remark. initView builds the views and restores the last
 * destination, truck and intended cities from ShareLastProperty. initEvent wires the clicks.
 * onClick then either opens a picker or sends the form through publish. onActivityResult takes
 * each picker's result, shows it and saves it back under the same keys. Before a picker opens,
 * cityFlag and locationFlag are set so that the shared callback knows which field the result
 * belongs to.
 */
package com.mellalix.didi.client.didi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.AudioRecordActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.ShareLastProperty;
import com.mellalix.didi.client.view.RecentDatePickerPopupWindow;
import com.mellalix.didi.client.view.RecentDatePickerPopupWindow.OnDatePickerInfoListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DidihaveCar extends AudioRecordActivity implements OnClickListener {
	private LinearLayout didi_lin_kaishi;
	private TextView didihavecaraddr;
	private LinearLayout didi_lin_location;
	private TextView startdate, lastdate;
	private LinearLayout didi_lin_Startdate,lin_havecar_add;
	private LinearLayout didi_lin_lastdate;
	Button publish;
	EditText reMark;
	TextView yixiangcity;
	ImageView addCity;
	/**
	 * 0 sends the next picked date to the start field and 1 sends it to the end field; onClick
	 * sets it before the shared date window opens.
	 */
	private int locationFlag = 0;
	/**
	 * Count checked against 3 before a further intended-city picker may open.
	 */
	private int zeishu = 0;
	public int getZeishu() {
		return zeishu;
	}
	TextView tv_cars_has_textview;
	DidiTruckTypeBeen truckBean;
	/**
	 * Chosen destination; publishing requires it to be non-null, and it supplies endcity and
	 * endlocation.
	 */
	DidiCityId descriCity;
	CarsSelectAndEditBenn carsSelectAndEditBenn;
	ShareLastProperty property;
	RecentDatePickerPopupWindow dateWindow;
	private LinearLayout recordBtn;
	/**
	 * Intended cities joined with trailing commas, for example "A,B,". It is sent as the pass
	 * parameter and must be non-null and non-empty to publish.
	 */
	StringBuilder citySB;
	/**
	 * 1 marks a destination pick (one DidiCityId) and 0 an intended-city pick (a list), since both
	 * come back under the same request code.
	 */
	int cityFlag = 0;

	@Override
	public void initView() {
		setContentView(R.layout.didi_cars_has);
		CommonTitleBar.addLeftBackAndMidTitle(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "我有车");
		didi_lin_kaishi = (LinearLayout) findViewById(R.id.didi_lin_kaishi);
		recordBtn = (LinearLayout) findViewById(R.id.linear_didi_havecar_record);
		// Returning false leaves each touch unconsumed, so the view's other handling still
		// receives it.
		recordBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}

		});
		didi_lin_location = (LinearLayout) findViewById(R.id.didi_lin_location);
		didihavecaraddr = (TextView) findViewById(R.id.didihavecaraddr);
		didi_lin_Startdate = (LinearLayout) findViewById(R.id.didi_lin_Startdate);
		didi_lin_lastdate = (LinearLayout) findViewById(R.id.didi_lin_lastdate);
		startdate = (TextView) findViewById(R.id.startdate);
		lastdate = (TextView) findViewById(R.id.lastdate);	
		reMark = (EditText) findViewById(R.id.didibaicar_text);
		publish = (Button) findViewById(R.id.didikuanti_but);
		addCity = (ImageView) findViewById(R.id.iv_havecar_add);
		yixiangcity = (TextView) findViewById(R.id.tv_havecar_yixiangcity);
		OnDatePickerInfoListener dateListener = new OnDatePickerInfoListener() {
			@Override
			public void onDateReceiver(String dateTxt) {
				// Choosing a start date clears the end date, so an end date chosen against an
				// older start never survives.
				if (locationFlag == 0) {
					startdate.setText(dateTxt);
					lastdate.setText("");
				} else {
					// An end date equal to the start is rejected before compareDateDiff_ runs;
					// otherwise the date is shown first and cleared again if the comparison
					// returns false.
					if (startdate.getText().toString().equals(dateTxt)) {
						showToast(getApplicationContext(), getString(R.string.car_has_dateSelect_msg2),
								Toast.LENGTH_SHORT);
						lastdate.setText("");
					} else {
						lastdate.setText(dateTxt);
						boolean fg = compareDateDiff_(startdate.getText().toString(), dateTxt);
						if (!fg) {
							showToast(getApplicationContext(), getString(R.string.car_has_dateSelect_msg),
									Toast.LENGTH_SHORT);
							lastdate.setText("");
						}
					}
				}
			}
		};
		dateWindow = new RecentDatePickerPopupWindow(this, dateListener);
		tv_cars_has_textview = (TextView) findViewById(R.id.tv_cars_has_textview);
		lin_havecar_add = (LinearLayout) findViewById(R.id.lin_havecar_add);
		// Both date fields open filled with the window's current and next day, so the form can be
		// published without touching the pickers.
		startdate.setText(dateWindow.getCurrDay());
		lastdate.setText(dateWindow.getNextDay());
		Context context=getApplicationContext();
		property=new ShareLastProperty(context);
		 // Restores the last selections saved by onActivityResult under these keys; each may be
		 // null on first use.
		 descriCity = (DidiCityId) property.getObject("didi_i_sendgoods_key");
		 carsSelectAndEditBenn = (CarsSelectAndEditBenn) property.getObject("didi_i_trucktype_key");
		String collectCity = (String) property.getObject("didi_i_collectcity_key");
		if(descriCity!=null) {
			// The address grows as city, then city plus district, then city plus district plus
			// lower district, depending on which parts are non-null.
			if(descriCity.getDistrictname()==null ) {
				didihavecaraddr.setText(descriCity.getCityname());
			} else if( descriCity.getLowerDistrictname() == null) {
				didihavecaraddr.setText(String.valueOf(descriCity.getCityname())+descriCity.getDistrictname());
			} else {
				 didihavecaraddr.setText(String.valueOf(descriCity.getCityname())+descriCity.getDistrictname()+descriCity.getLowerDistrictname());
			}
			didihavecaraddr.setTextAppearance(this, R.style.selected_item_style);

		}
       if(carsSelectAndEditBenn!=null) {
    	   tv_cars_has_textview.setText(carsSelectAndEditBenn.getTruckname());
    	   tv_cars_has_textview.setTextAppearance(this, R.style.selected_item_style);
       }

       if(collectCity!=null) {
    	   citySB=new StringBuilder();
    	   // The saved value is space-separated and is rebuilt here into the comma form: "A B "
    	   // splits into ["A","B"] (split drops trailing empties) and becomes "A,B,".
    	   String[] s = collectCity.split(" ");
    	   for (int i = 0; i < s.length; i++) {
    		   citySB.append(s[i]);
    		   citySB.append(",");
		}
    	  
    	  yixiangcity.setText(collectCity);
    	  yixiangcity.setTextAppearance(this, R.style.selected_item_style);

       } else {
    	   // Without a saved list, the located city becomes the single intended city, held in
    	   // citySB with no trailing comma.
    	   if(ClientApplication.getApplication().getLocationBean() != null && ClientApplication.getApplication().getLocationBean().getCity() != null) { //默认当前城市为意向城市
    			   String city = ClientApplication.getApplication().getLocationBean().getCity();
    			 citySB=new StringBuilder(city); 
    			 yixiangcity.setText(ClientApplication.getApplication().getLocationBean().getCity());
    			 yixiangcity.setTextAppearance(this, R.style.selected_item_style);
    		 }
       }
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		didi_lin_kaishi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current truck's id so the picker can show it, or "" when none is
				// selected.
				if (carsSelectAndEditBenn != null) {
					selecltAndEdit(carsSelectAndEditBenn.getId());
				}
				else 
					selecltAndEdit("");
			}
		});
		didi_lin_location.setOnClickListener(this);
		didi_lin_Startdate.setOnClickListener(this);
		didi_lin_lastdate.setOnClickListener(this);
		lin_havecar_add.setOnClickListener(this);
		publish.setOnClickListener(this);
	}
	@Override
	protected FrameLayout getContainerView() {
		return (FrameLayout) findViewById(R.id.frame_havecar);
	}
	
	@Override
	protected View getRecordBtnView(){
		return findViewById(R.id.linear_didi_havecar_record);
	}
	@Override
	public boolean debug() {
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.didi_lin_location: // 地点跳转
			// The flag is set before the picker opens so onActivityResult treats the result as a
			// single destination.
			cityFlag = 1;
			selectCity(false);
			break;
		case R.id.didi_lin_Startdate:
			locationFlag = 0; // 开始时间
			// A second tap on the field closes the open window instead of reopening it.
			if (!dateWindow.isShowing()) {
				dateWindow.showAtLocation((View) findViewById(R.id.frame_havecar), Gravity.BOTTOM, 0, 0);
				dateWindow.setStatus(1);
				dateWindow.setCurrenDay();
			} else {
				dateWindow.dismiss();
			}
			break;
		case R.id.didi_lin_lastdate: // 结束时间
			locationFlag = 1;
			if (!dateWindow.isShowing()) {
				dateWindow.showAtLocation((View) findViewById(R.id.frame_havecar), Gravity.BOTTOM, 0, 0);
				// Status 3 and the next day preset the picker for the end date, while the start
				// field uses status 1 and the current day.
				dateWindow.setStatus(3);
				dateWindow.setNextDay();
			} else {
				dateWindow.dismiss();
			}
			break;
		case R.id.didikuanti_but:
			closeSoftKeyBoard();
			// Publishing needs a destination, both dates, a non-empty intended-city string and a
			// non-empty truck label; otherwise only a toast is shown.
			if (descriCity != null && !"".equals(startdate.getText().toString()) && !"".equals(lastdate.getText().toString()) && citySB!=null && !citySB.toString().equals("") && !tv_cars_has_textview.getText().toString().equals("")) {
					// Blocks repeat taps for 500 ms so one press cannot send the form twice.
					publish.setClickable(false);
					new Handler(getMainLooper()).postDelayed(new Runnable() {

						@Override
						public void run() {
							publish.setClickable(true);
						}
					}, 500);
					Map<String, String> params = new HashMap<String, String>();
					String sid = "21";
					String userid = ClientApplication.getApplication().getLoginInfo().getUserid();
					String remark = reMark.getEditableText().toString();
					String category=null;
					// With no truck selected the category falls back to "7"; otherwise it is
					// looked up from the truck name.
					if (carsSelectAndEditBenn == null) {
					category="7";
					}else{
						
						category = DidiTruckType.getTruckIDByName(carsSelectAndEditBenn.getTruckname());
					}
					// Dimensions are sent as "length,width,height,load", for example "6,2,2,10",
					// or as "" when no truck is selected.
					String truck = carsSelectAndEditBenn == null ? "" : carsSelectAndEditBenn.getLength() + "," + carsSelectAndEditBenn.getWidth() + ","
							+ carsSelectAndEditBenn.getHeight() + "," + carsSelectAndEditBenn.getLoad();
					String endcity = descriCity.getCityname();
					// endlocation adds only the district to the city; the lower district shown on
					// screen is not sent.
					String endlocation = descriCity.getCityname()+ (descriCity.getDistrictname()!=null?descriCity.getDistrictname():"");
					// Without a location fix nothing is sent, because latitude and longitude are
					// required parameters.
					if(ClientApplication.getApplication().getLocationBean()==null) {
						showlocationFaliuer();
					} else {
						String latitude = String.valueOf(ClientApplication.getApplication().getLocationBean().getLatitude());
						String longitude = String.valueOf(ClientApplication.getApplication().getLocationBean().getLongitude());
						String demandtime = startdate.getText().toString();
						String endtime = lastdate.getText().toString();
						String pass = citySB.toString();
						params.put("sid", sid);
						params.put("userid", userid);
						params.put("remark", remark);
						params.put("category", category);
						params.put("demandtime", demandtime);
						params.put("endtime", endtime);
						params.put("pass", pass);
						params.put("endcity", endcity);
						params.put("endlocation", endlocation);
						params.put("longitude", longitude);
						params.put("latitude", latitude);
						params.put("truck", truck);
						publish(true, params,true);
					}
				
			} else {
				Toast.makeText(getApplicationContext(), "请填入完整信息!", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.lin_havecar_add:
			if (zeishu == 3) {
				Toast.makeText(getApplicationContext(), "最多选择三个城市", Toast.LENGTH_SHORT).show();
			} else {
				// 0 makes onActivityResult read the result as a list of intended cities.
				cityFlag = 0;
				selectCity2("show_city", true);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case CITYINFO_REQUEST_CODE:
				// Uses cityFlag, not the request code, to tell the two city pickers apart.
				if (cityFlag == 0) {
					List<DidiCityId> cityInfo = (List<DidiCityId>) data
							.getSerializableExtra("didizengshilist_result");
				if(cityInfo!=null) {
					citySB=new StringBuilder();
					for (int i = 0; i < cityInfo.size(); i++) {
						citySB.append(cityInfo.get(i).getCityname());
						citySB.append(",");
					}
					// Commas become spaces for display and storage, so "A,B," is saved as "A B ",
					// the form initView splits again.
					String tmp = citySB.toString().replace(",", " ");
					yixiangcity.setText(tmp);
					yixiangcity.setTextAppearance(this, R.style.selected_item_style);
					property.putObject("didi_i_collectcity_key", tmp);
				}
				} else {
					DidiCityId cityInfo = (DidiCityId) data.getSerializableExtra("didizengshilist_result");
					// The destination is replaced even when the result is null, which leaves
					// publishing blocked until a new pick.
					descriCity = cityInfo;
					if (cityInfo != null) {
					if(cityInfo.getDistrictname()==null ) {
						didihavecaraddr.setText(cityInfo.getCityname());
					} else if( cityInfo.getLowerDistrictname() == null) {
						 didihavecaraddr.setText(String.valueOf(cityInfo.getCityname())+cityInfo.getDistrictname());
					} else {
						 didihavecaraddr.setText(String.valueOf(cityInfo.getCityname())+cityInfo.getDistrictname()+cityInfo.getLowerDistrictname());
					}
					property.putObject("didi_i_sendgoods_key", cityInfo);
					didihavecaraddr.setTextAppearance(this, R.style.selected_item_style);
					}
				}
				break;
			case CAR_SELECT_AND_EDIT_REQUEST_CODE:
				// When no truck comes back but a "checkboxId" extra does, the selection is cleared
				// on screen and in storage; with neither present, only the field is set to null.
				carsSelectAndEditBenn = (CarsSelectAndEditBenn) data
						.getSerializableExtra("didicarsselectandedit_result");
					if(carsSelectAndEditBenn!=null) {
						tv_cars_has_textview.setText(carsSelectAndEditBenn.getTruckname());
							tv_cars_has_textview.setTextAppearance(this, R.style.selected_item_style);
							property.putObject("didi_i_trucktype_key", carsSelectAndEditBenn);
					}
					else if(data.getStringExtra("checkboxId")!=null){
						carsSelectAndEditBenn=null;
						tv_cars_has_textview.setText("");
						property.putObject("didi_i_trucktype_key", null);
					}

				break;
			}
		}
	}
}
