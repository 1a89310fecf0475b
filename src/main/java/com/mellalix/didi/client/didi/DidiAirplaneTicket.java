/*
 * Collects a ticket request (departure and arrival city, one or two dates, trip type and a remark)
 * and sends it through publish with service id "31". initView binds the views and fills the
 * departure city from the current location, and initEvent wires the date rows, city rows,
 * trip-type radio group and submit button. The date popup and the city picker are each shared by
 * the departure and return sides, so every row click sets picflag before opening them, and the
 * callbacks read it to know which side to fill. City results arrive in onActivityResult, and
 * submission reads the text views plus cityname and citynames.
 */
package com.mellalix.didi.client.didi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.AudioRecordActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.view.NormalToast;
import com.mellalix.didi.client.view.RecentDatePickerPopupWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * Supplies the record button and container views to AudioRecordActivity through getRecordBtnView
 * and getContainerView.
 */
public class DidiAirplaneTicket extends AudioRecordActivity {
	private LinearLayout recordBtn;
	private Button btnfabu;
	private RecentDatePickerPopupWindow dPickerPopupWindow;
	private LinearLayout lin_didiacirplaneticket_date, lin_didiacirplaneticket_dates;
	private TextView tv_data, tv_datas;
	private RadioGroup radioGroup;
	/**
	 * Holds the last city result from onActivityResult; it stays null until a city comes back.
	 */
	DidiCityId cityInfo = null;
	private LinearLayout lin_city,lin_citys;
	private TextView tv_airplaneticket_city,tv_airplaneticket_citys;
	/**
	 * cityname is sent as "city" and starts as the location's city, or null without a location,
	 * until the picker replaces it; citynames is sent as "endcity" and stays null until an arrival
	 * city is picked.
	 */
	private String userid, cityname, cityid,citynames;
	private EditText editText;
	private String endcityid; // 选择到达城市的id
	private View view;
	// 1: departure side selected, 2: return / arrival side selected
	int picflag = 0;
	// 1: one-way, 2: round trip
	int picflags = 0;
	// 发布滴滴
	private String category = "";
	/**
	 * Sent as "sid" in both publish paths.
	 */
	private String sid = "31";

	@Override
	public void initView() {
		setContentView(R.layout.didi_airplane_ticket);
		CommonTitleBar.addLeftBackAndMidTitle(this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, "机票");

		recordBtn = (LinearLayout) findViewById(R.id.linear_didi_havegoods_record);
		// Returning false leaves the touch unconsumed, so it still reaches the view's normal
		// handling.
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		btnfabu = (Button) findViewById(R.id.didikuanti_but);
		lin_didiacirplaneticket_date = (LinearLayout) findViewById(R.id.lin_didiacirplaneticket_date);
		lin_didiacirplaneticket_dates = (LinearLayout) findViewById(R.id.lin_didiacirplaneticket_dates);
		tv_data = (TextView) findViewById(R.id.tv_data);
		tv_datas = (TextView) findViewById(R.id.tv_datas);

		// The same callback serves both date rows; for example, picking a return date equal to the
		// departure date clears the return field and shows a toast instead of storing it.
		dPickerPopupWindow = new RecentDatePickerPopupWindow(this,
				new RecentDatePickerPopupWindow.OnDatePickerInfoListener() {
					@Override
					public void onDateReceiver(String year) {
						// Departure side: the date is shown first and then checked against any
						// return date already set.
						if (picflag == 1) {
							tv_data.setText(year);
							if (!compareDateDiff_(year, tv_datas.getText()
									.toString())) {
								// With no return date yet, the departure date is kept as is; only
								// a conflict with an existing return date clears it.
								if(tv_datas.getText()
									.toString().equals("")){
									
								}else{
									showToast(
											getApplicationContext(),
											getString(R.string.aiplane_ticket_msg2),
											0);
							tv_data.setText("");
								}
							}
						} else {
							// Return side: a date equal to the departure date is rejected before
							// compareDateDiff_ is asked.
							if (tv_data.getText().toString().equals(year)) {
								showToast(
												getApplicationContext(),
												getString(R.string.aiplane_ticket_msg3),
												0);
								tv_datas.setText("");
							} else {
								tv_datas.setText(year);
								if (!compareDateDiff_(tv_data.getText()
										.toString(), year)) {
									showToast(
													getApplicationContext(),
													getString(R.string.aiplane_ticket_msg),
													0);
									tv_datas.setText("");
								}
							}
						}
					}
				});
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// userid and cityid come from the login info, while the departure city is read only when a
		// location exists, so the departure text can start empty.
		userid = ClientApplication.getApplication().getLoginInfo().getUserid();
		if (ClientApplication.getLocationBean() != null) {
			cityname = ClientApplication.getLocationBean().getCity();
		}
		cityid = ClientApplication.getApplication().getLoginInfo().getCityid();
		lin_city = (LinearLayout) findViewById(R.id.lin_city);
		lin_citys = (LinearLayout) findViewById(R.id.lin_citys);
		tv_airplaneticket_city = (TextView) findViewById(R.id.tv_airplaneticket_city);
		tv_airplaneticket_citys = (TextView) findViewById(R.id.tv_airplaneticket_citys);
		editText = (EditText) findViewById(R.id.didiairpaneticket_edittext);
		tv_airplaneticket_city.setText(cityname);
		view=findViewById(R.id.view);
	}

	@Override
	protected View getRecordBtnView() {
		return findViewById(R.id.linear_didi_havegoods_record);
	}

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		getContainerView().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int nChangeHeight = getContainerView().getRootView()
								.getHeight()
								- getContainerView().getHeight();
					}
				});

		lin_didiacirplaneticket_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picflag = 1;
				// A second tap on the row dismisses the popup instead of opening it again.
				if (!dPickerPopupWindow.isShowing()) {
					dPickerPopupWindow.showAtLocation(
							(View) findViewById(R.id.airplaneticket), Gravity.BOTTOM, 0,
							0);
					// setStatus(3) is called only when the popup opens for the departure date.
					dPickerPopupWindow.setStatus(3);
				} else {
					dPickerPopupWindow.dismiss();
				}
			}
		});
		lin_didiacirplaneticket_dates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picflag = 2;
				if (!dPickerPopupWindow.isShowing()) {
					dPickerPopupWindow.showAtLocation(
							(View) findViewById(R.id.airplaneticket), Gravity.BOTTOM, 0,
							0);
				} else {
					dPickerPopupWindow.dismiss();
				}
			}
		});
		lin_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// picflag tells onActivityResult whether the returned city is the departure or the
				// arrival.
				picflag = 1;
				selectCity(false);
			}
		});
		lin_citys.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picflag = 2;
				selectCity(false);
			}
		});
		btnfabu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeyBoard();
				// One-way needs a category, an arrival city and a departure date; the return date
				// is not checked, and the radio handler has already cleared it.
				if(picflags==1){
					if(category.equals("")||tv_airplaneticket_citys.getText().toString().equals("")||tv_data.getText().toString().equals("")){
						showToast(getApplicationContext(), "请填入完整信息!", 0);
					}else{
						// The button is disabled and re-enabled after 500 ms on the main looper,
						// which blocks quick repeated taps on this path.
						btnfabu.setClickable(false);
						Handler handler = new Handler(getMainLooper());
						Runnable task = new Runnable() {
							@Override
							public void run() {
								btnfabu.setClickable(true);
							}
						};
						handler.postDelayed(task, 500);
						// Coordinates come from the live location here; without one,
						// showlocationFaliuer runs and nothing is sent.
						if (ClientApplication.getLocationBean() != null){
							String	longitude =String.valueOf(ClientApplication.getLocationBean().longitude);
							String	latitude = String.valueOf(ClientApplication.getLocationBean().latitude);
							Map<String, String> params = new HashMap<String, String>();
							params.put("sid", sid);
							params.put("userid", userid);
							params.put("remark",editText.getText().toString());
							params.put("city",cityname);
							params.put("endcity", citynames);
							params.put("demandtime", tv_data.getText().toString());
							params.put("endtime", tv_datas.getText().toString());
							params.put("category", category);

							params.put("longitude",longitude);
							params.put("latitude",latitude);
							publish(true, params, true);
						} else {
							showlocationFaliuer();
						}
					}
				}else{
					// This branch also runs while picflags is still 0, but category stays "" until
					// a trip type is picked, so the check always fails then and nothing is sent.
					if(category.equals("")||tv_airplaneticket_citys.getText().toString().equals("")||tv_data.getText().toString().equals("")||tv_datas.getText().toString().equals("")){
						showToast(getApplicationContext(), "请填入完整信息!", 0);
					}else{
						Map<String, String> params = new HashMap<String, String>();
						params.put("sid", sid);
						params.put("userid", userid);
						params.put("remark",editText.getText().toString());
						params.put("city",cityname);
						params.put("endcity", citynames);
						params.put("demandtime", tv_data.getText().toString());
						params.put("endtime", tv_datas.getText().toString());
						params.put("category", category);
						// Coordinates here come from the login info, and no location check is
						// made.
						params.put("longitude",ClientApplication.getApplication().getLoginInfo().getLongitude());
						params.put("latitude",ClientApplication.getApplication().getLoginInfo().getLatitude());
						publish(true, params, true);
					}
				}
			}
		});
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rboneway) {
							// Category codes 41 and 42 are sent as "category". INVISIBLE keeps the
							// space the return row takes in the layout. The return date is
							// cleared here, so an earlier value is not sent as "endtime".
							category = "41";
							tv_datas.setText("");
							lin_didiacirplaneticket_dates.setVisibility(View.INVISIBLE);
							view.setVisibility(View.INVISIBLE);
							picflags=1;
						} else if (checkedId == R.id.rbreturns) {
							category = "42";
							// Showing the return row again does not bring back the date cleared by
							// one-way, so it must be picked again.
							lin_didiacirplaneticket_dates
									.setVisibility(View.VISIBLE);
							view.setVisibility(View.VISIBLE);
							picflags=2;
						}
					}
				});
	}

	@Override
	protected FrameLayout getContainerView() {
		return (FrameLayout) findViewById(R.id.airplaneticket);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only RESULT_OK is handled; a cancelled pick leaves every field unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case CITYINFO_REQUEST_CODE:
				DidiCityId cityInfo = (DidiCityId) data
						.getSerializableExtra("didizengshilist_result");
				if (cityInfo != null) {
					// Departure side: both the label and cityname are replaced, with no check
					// against the arrival city.
					if(picflag==1){
						tv_airplaneticket_city.setText(cityInfo.getCityname());
						cityname=cityInfo.getCityname();
					}else{
						// The check compares against the label text, which is the location city or
						// the last departure pick.
						if(tv_airplaneticket_city.getText().toString().equals(cityInfo.getCityname())){
							NormalToast
							.showToast(
									getApplicationContext(),
									"到达城市与出发城市相同!",
									0);
							tv_airplaneticket_citys.setText("");
							// same city chosen: keep the previous cityInfo
							break;
						}else{
						tv_airplaneticket_citys.setText(cityInfo.getCityname());
						citynames=cityInfo.getCityname();
						}
					}
				}
				this.cityInfo = cityInfo;
				break;
			default:
				break;
			}
			break;
		}
	
	}
}
