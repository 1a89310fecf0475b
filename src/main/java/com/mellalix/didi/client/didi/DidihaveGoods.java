/*
 * Lets a shipper fill in a goods order and submit it. The order holds a pickup place, a delivery
 * place, a truck type, a pickup time, handling and door-delivery flags, and a remark. initView
 * reads the last-used pickup, delivery and truck choices back from ShareLastProperty, so the form
 * opens prefilled. onActivityResult writes each new choice back under the same keys when a picker
 * returns. onClick handles the rows: the time row toggles a date popup, and the location rows open
 * a picker after noting which side asked. The confirm button validates the fields and builds the
 * parameter map passed to publish.
 */
package com.mellalix.didi.client.didi;

import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.AudioRecordActivity;
import com.mellalix.didi.client.common.CommonTips;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.LocationBean;
import com.mellalix.didi.client.common.ShareLastProperty;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.view.RecentDatePickerPopupWindow;

import java.util.HashMap;
import java.util.Map;

public class DidihaveGoods extends AudioRecordActivity implements View.OnClickListener {
	private LinearLayout didi_truck_type, recordBtn;
	LinearLayout getGoodsTime;
	TextView getGoodsTimeText;
	/** 取货地 */
	private LinearLayout giveGoodsLocation;
	/** 送货地 */
	private LinearLayout sendGoodsLocation;
	/** 取货地显示标签 */
	private TextView giveGoodsText;
	/** 送货地显示标签 */
	private TextView sendGoodsText;
	/** 车型显示标签 */
	private TextView trucktypetextview;
	/** 是否搬运 */
	CheckBox banyunBox;
	/** 是否送货上门 */
	CheckBox tihuoBox;
	/** 备注 */
	EditText reMark;
	/** 确定 */
	private Button publish;
	/**
	 * Current pickup, delivery and truck choices. Each stays null until restored from storage or
	 * returned by a picker, and submission needs all three to be non-null.
	 */
	private LocationBean sendBean;
	private LocationBean giveBean;
	DidiTruckTypeBeen truckBean;

	/**
	 * Says which side the next location result fills: 0 means pickup, and any other value means
	 * delivery.
	 */
	private int locationFlag = 0;
	/**
	 * Pickup time chosen in the date popup. Null means it has not been chosen, or it was cleared
	 * after being found expired.
	 */
	private String getGoodsTimeValue = null;

	ShareLastProperty property;
	RecentDatePickerPopupWindow dateWindow;

	@Override
	public void initView() {
		// The title bar's back button calls onBackPressed, which just finishes this screen.
		setContentView(R.layout.didi_la_huo);
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "我有货");
		didi_truck_type = (LinearLayout) findViewById(R.id.didi_truck_type);
		recordBtn = (LinearLayout) findViewById(R.id.linear_didi_havegoods_record);
		getGoodsTime = (LinearLayout) findViewById(R.id.didi_havegoods_time);
		getGoodsTimeText = (TextView) findViewById(R.id.tv_didi_havegoods_time);
		giveGoodsLocation = (LinearLayout) findViewById(R.id.linear_didi_havegoods_getlocation);
		sendGoodsLocation = (LinearLayout) findViewById(R.id.linear_didi_havegoods_sendlocation);
		giveGoodsText = (TextView) findViewById(R.id.tv_didi_havegoods_getlocation);
		sendGoodsText = (TextView) findViewById(R.id.tv_didi_havegoods_sendlocation);
		publish = (Button) findViewById(R.id.didikuanti_but);
		reMark = (EditText) findViewById(R.id.didikuati_text);
		tihuoBox = (CheckBox) findViewById(R.id.cb_havegoods_tihuo);
		banyunBox = (CheckBox) findViewById(R.id.cb_havegoods_banyun);

		// The popup reports the picked date as text. It is stored, shown on the label, and the
		// label switches to the selected style.
		dateWindow = new RecentDatePickerPopupWindow(this, new RecentDatePickerPopupWindow.OnDatePickerInfoListener() {
			@Override
			public void onDateReceiver(String theDate) {
				getGoodsTimeValue = theDate;
				getGoodsTimeText.setText(getGoodsTimeValue);
				getGoodsTimeText.setTextAppearance(getApplicationContext(), R.style.selected_item_style);
			}
		});

		trucktypetextview = (TextView) findViewById(R.id.didi_trucktypetextview);

		// Restores the last saved choices under the keys that onActivityResult writes. The pickup
		// time is not restored and must be picked again each time.
		property = new ShareLastProperty(getApplicationContext());
		giveBean = property.getLocation("didi_g_getgoods_key");
		sendBean = property.getLocation("didi_g_sendgoods_key");
		truckBean = (DidiTruckTypeBeen) property.getObject("didi_t_trucktype_key");
		if (giveBean != null) {
			// A restored label leaves out the province, while a label set from a fresh picker
			// result includes it.
			giveGoodsText.setText(giveBean.getCity() + giveBean.getDistrict() + giveBean.getLocName() + giveBean.detailAddInput);
			giveGoodsText.setTextAppearance(this, R.style.selected_item_style);
		}
		if (sendBean != null) {
			sendGoodsText.setText(sendBean.getCity() + sendBean.getDistrict() + sendBean.getLocName() + sendBean.detailAddInput);
			sendGoodsText.setTextAppearance(this, R.style.selected_item_style);
		}
		if (truckBean != null) {
			trucktypetextview.setText(truckBean.getCheckBoxname());
			trucktypetextview.setTextAppearance(this, R.style.selected_item_style);
		}

	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		getGoodsTime.setOnClickListener(this);
		giveGoodsLocation.setOnClickListener(this);
		sendGoodsLocation.setOnClickListener(this);
		publish.setOnClickListener(this);

		// Passes the current truck choice to the selector; it is null on first use if nothing was
		// saved.
		didi_truck_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDidiTruck(truckBean);
			}
		});
	}

	/**
	 * The base activity asks for this frame and the record button below. The frame is also the
	 * anchor for the date popup.
	 */
	@Override
	protected FrameLayout getContainerView() {
		return (FrameLayout) findViewById(R.id.frame_havegoods);
	}

	@Override
	protected View getRecordBtnView() {
		return findViewById(R.id.linear_didi_havegoods_record);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, so a cancelled picker leaves the current choice and
		// label untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == LOCATION_REQUEST_CODE) {
				String locationName = "";
				LocationBean location = (LocationBean) data.getSerializableExtra("location_result");
				if (location != null) {
					locationName = location.getProvince() + location.getCity() + location.getDistrict() + location.getLocName() + location.detailAddInput;
				}
				// If the returned location is null, the label becomes an empty string and null is
				// stored as the choice. The next submit then shows the incomplete-information
				// toast.
				if (locationFlag == 0) {
					giveGoodsText.setText(locationName);
					giveBean = location;
					property.putLocation("didi_g_getgoods_key", giveBean);
					giveGoodsText.setTextAppearance(this, R.style.selected_item_style);

				} else {
					sendGoodsText.setText(locationName);
					sendBean = location;
					if (location != null) {
						System.out.println("sendBean bean.getLongitude()==" + location.getLongitude());
					}
					property.putLocation("didi_g_sendgoods_key", sendBean);
					sendGoodsText.setTextAppearance(this, R.style.selected_item_style);
				}
			}
			// Unlike locations, a null truck result is ignored and the previous truck choice
			// stays.
			if (requestCode == TRUCK_TYPE_REQUEST_CODE) {
				DidiTruckTypeBeen truck = (DidiTruckTypeBeen) data.getSerializableExtra("didiTruckType_result");
				if (truck != null) {
					trucktypetextview.setText(truck.getCheckBoxname());
					truckBean = truck;
					property.putObject("didi_t_trucktype_key", truckBean);
					trucktypetextview.setTextAppearance(this, R.style.selected_item_style);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.didi_havegoods_time:
			closeSoftKeyBoard();
			// A second tap on the time row closes the popup instead of opening it again.
			if (!dateWindow.isShowing()) {
				dateWindow.showAtLocation((View) findViewById(R.id.frame_havegoods), Gravity.BOTTOM, 0, 0);
			} else {
				dateWindow.dismiss();
			}
			break;
		case R.id.linear_didi_havegoods_getlocation:
			// The flag is read only when the picker's result arrives in onActivityResult. There it
			// decides whether the pickup or the delivery fields receive the result.
			selectPosition();
			locationFlag = 0;
			break;
		case R.id.linear_didi_havegoods_sendlocation:
			selectPosition();
			locationFlag = 1;
			break;
		case R.id.didikuanti_but:
			closeSoftKeyBoard();
			// Delivery, pickup, time and truck must all be set, or a toast asks for complete
			// information. The remark and both check boxes are optional.
			if (null != sendBean && null != giveBean && null != getGoodsTimeValue && null != truckBean) {
				if (null != getGoodsTimeValue) {
					// The label text equals getGoodsTimeValue here, because the popup callback
					// sets both. If that time is already past, the user is told it expired. The
					// label then goes back to its prompt text and style, the value is cleared, and
					// nothing is sent.
					if (TimeHelper.isEarly(getGoodsTimeText.getText().toString())) {
						Toast.makeText(getApplicationContext(), CommonTips.getTimeExpired(), Toast.LENGTH_SHORT).show();
						getGoodsTimeText.setText(getResources().getString(R.string.lahuo_time));
						getGoodsTimeText.setTextAppearance(this, R.style.select_item_style);
						getGoodsTimeValue = null;
						break;
					}
				}
				// Disables the button for 500 ms on the main thread, so a quick second tap does
				// not submit the order twice.
				publish.setClickable(false);
				new Handler(getMainLooper()).postDelayed(new Runnable() {

					@Override
					public void run() {
						publish.setClickable(true);
					}
				}, 500);

				Map<String, String> params = new HashMap<String, String>();

				String sid = "20";
				String userid = ClientApplication.getApplication().getLoginInfo().getUserid();
				String remark = reMark.getEditableText().toString();
				String category = truckBean.getCheckBoxid();
				// Truck dimensions are joined with commas in the order length, inner width,
				// height, bearing weight. For example, 4.2, 2.1, 1.9 and 3 give "4.2,2.1,1.9,3".
				String truck = truckBean.getLength() + "," + truckBean.getInnerwidth() + "," + truckBean.getHigh() + "," + truckBean.getBearingweight();

				print("truck", "get car info ==" + truck);
				// Each check box is sent as "1" when checked and "0" otherwise.
				String ishandling = banyunBox.isChecked() ? "1" : "0";
				String istodoor = tihuoBox.isChecked() ? "1" : "0";
				String city = giveBean.getCity();
				// The start address puts a hyphen between the place name and the detail text,
				// while the end address below joins them directly.
				String location = giveBean.getProvince() + giveBean.getCity() + giveBean.getDistrict() + giveBean.getLocName() + "-" + giveBean.detailAddInput;
				String longitude = String.valueOf(giveBean.longitude);
				String latitude = String.valueOf(giveBean.latitude);
				String endcity = sendBean.getCity();
				String endlocation = sendBean.getProvince() + sendBean.getCity() + sendBean.getDistrict() + sendBean.getLocName() + sendBean.detailAddInput;
				String endlongitude = String.valueOf(sendBean.longitude);
				String endlatitude = String.valueOf(sendBean.latitude);
				String demandtime = getGoodsTimeValue;

				params.put("sid", sid);
				params.put("userid", userid);
				params.put("remark", remark);
				params.put("category", category);
				params.put("truck", truck);
				params.put("ishandling", ishandling);
				params.put("istodoor", istodoor);

				params.put("city", city);
				params.put("longitude", longitude);
				params.put("latitude", latitude);
				params.put("location", location);
				params.put("endcity", endcity);
				params.put("endlocation", endlocation);
				params.put("endlongitude", endlongitude);
				params.put("endlatitude", endlatitude);
				params.put("demandtime", demandtime);

				// The filled map goes to the inherited publish method along with two true flags.
				publish(true, params, true);
			} else {
				Toast.makeText(getApplicationContext(), "请填入完整信息!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
