/*
 * Runs the express delivery request screen. The start is a full location chosen through
 * selectPosition. The destination is a city, optionally narrowed to a district and a lower
 * district, chosen through selectCity. Both are restored from ShareLastProperty at startup and
 * saved back after each successful pick. Publishing requires both and sends sid "1" with the start
 * coordinates and address plus the destination city and destination text.
 */
package com.mellalix.didi.client.didi;

import android.content.Intent;
import android.os.Handler;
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
import com.mellalix.didi.client.base.AudioRecordActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.LocationBean;
import com.mellalix.didi.client.common.ShareLastProperty;

import java.util.HashMap;
import java.util.Map;

public class DidiExpress extends AudioRecordActivity implements View.OnClickListener {

	private LinearLayout linear_record, didi_lin_zhongdian, didi_lin_kaishi;
	private TextView startlocationText, endlocationText;
	private EditText reMark;
	private Button btnfabu;
	LocationBean startlocationBean, endlocationBean;
	ShareLastProperty property;
	DidiCityId cityInfo;

	@Override
	public boolean debug() {
		return true;
	}

	@Override
	public void initView() {
		setContentView(R.layout.didi_kuai_di);
		init();
	}

	private void init() {
		CommonTitleBar.addLeftBackAndMidTitle(this,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, "快递");
		reMark = (EditText) findViewById(R.id.didikuati_text);
		btnfabu = (Button) findViewById(R.id.didikuanti_but);
		didi_lin_kaishi = (LinearLayout) findViewById(R.id.didi_lin_kaishi);
		didi_lin_zhongdian = (LinearLayout) findViewById(R.id.didi_lin_zhongdian);
		linear_record = (LinearLayout) findViewById(R.id.linear_didi_express_record);
		startlocationText = (TextView) findViewById(R.id.tv_didi_express_starttext);
		endlocationText = (TextView) findViewById(R.id.tv_didi_express_endtext);

		property = new ShareLastProperty(getApplicationContext());
		// The start location and the destination city use their own dedicated getters in
		// ShareLastProperty, not keyed lookups.
		startlocationBean = property.getpropertyforExpressStartLocation();
		cityInfo = property.getpropertyforCitySelection();
		if (startlocationBean != null) {
			startlocationText.setText(startlocationBean.getCity()
					+ startlocationBean.getDistrict()
					+ startlocationBean.getLocName()
					+ startlocationBean.detailAddInput);
			
			startlocationText.setTextColor(getResources().getColor(R.color.didi_express_color));
		}
		if (cityInfo != null) {
			// The destination text grows one level at a time. A null district shows only the city,
			// and a district without a lower district shows city+district. The same three-way rule
			// is repeated when publishing and in onActivityResult, so all three copies must be
			// changed together.
			if (cityInfo.getDistrictname()==null) {
				endlocationText.setText(cityInfo.getCityname());
			} else if (cityInfo.getLowerDistrictname()==null) {
				endlocationText.setText(cityInfo.getCityname()+cityInfo.getDistrictname());
			} else {
				endlocationText.setText(cityInfo.getCityname()
						+ cityInfo.getDistrictname()
						+ cityInfo.getLowerDistrictname());
			}
			endlocationText.setTextColor(getResources().getColor(R.color.didi_express_color));
		}
		
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {	
		btnfabu.setOnClickListener(this);
		didi_lin_kaishi.setOnClickListener(this);
		didi_lin_zhongdian.setOnClickListener(this);
		linear_record.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.didikuanti_but:
			// Both the start and the destination must be set. The remark may be empty.
			if(startlocationBean==null||cityInfo==null){
				Toast.makeText(getApplicationContext(), "请填入完整信息!", Toast.LENGTH_SHORT).show();	
			}else{
				// Disables the button for 500 ms against a double tap, as on the other request
				// screens.
				btnfabu.setClickable(false);
				new Handler(getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						btnfabu.setClickable(true);
					}
				}, 500);
				Map<String, String> params = new HashMap<String, String>();
				String sid = "1";
				String userid = ClientApplication.getApplication().getLoginInfo().getUserid();
				String remark = reMark.getEditableText().toString();
				String city = startlocationBean.getCity();
				// Built like the rescue screen's location: province, city, district and place
				// name, then "-" and the detail input.
				String location = startlocationBean.getProvince()
						+ startlocationBean.getCity()
						+ startlocationBean.getDistrict()
						+ startlocationBean.getLocName() + "-"
						+ startlocationBean.detailAddInput;
				String longitude = "" + startlocationBean.longitude;
				String latitude = "" + startlocationBean.latitude;
				// endcity is always the bare city name. Only endlocation includes the district
				// levels.
				String endcity = cityInfo.getCityname();
				String endlocation;
				if (cityInfo.getDistrictname()==null) {
					endlocation = cityInfo.getCityname();
				}else {
					if (cityInfo.getLowerDistrictname()==null) {
						endlocation = cityInfo.getCityname()+cityInfo.getDistrictname();
					}else {
						endlocation = cityInfo.getCityname()
								+ cityInfo.getDistrictname()
								+ cityInfo.getLowerDistrictname();
					}	
				}
				// Logs the computed destination through the base class's print helper.
				print("city", "endloacation=="+endlocation);
				params.put("sid", sid);
				params.put("userid", userid);
				params.put("remark", remark);
				params.put("longitude", longitude);
				params.put("latitude", latitude);
				params.put("endcity", endcity);
				params.put("city", city);
				params.put("location", location);
				params.put("endlocation", endlocation);
				publish(true, params, true);
			}
			
			break;
		case R.id.didi_lin_kaishi:
			selectPosition();
			break;
		case R.id.didi_lin_zhongdian:
			selectCity(false);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case LOCATION_REQUEST_CODE:
				String address = "";
				// A null result shows the failure text but also sets startlocationBean to null.
				// That blocks publishing and is passed to the saved start location.
				LocationBean bean = (LocationBean) data
						.getSerializableExtra("location_result");
				if (null != bean) {
					address =bean.getProvince() + bean.getCity()+ bean.getDistrict()
							+ bean.getLocName()  + bean.detailAddInput;
				}else{
					address = "获取位置失败!";
				}
				startlocationBean = bean;
				startlocationText.setText(address);
				property.putpropertyforExpressStartLocation(startlocationBean);
				startlocationText.setTextColor(getResources().getColor(R.color.didi_express_color));
				break;
			
			case CITYINFO_REQUEST_CODE:
				
				DidiCityId cityInfo = (DidiCityId) data
						.getSerializableExtra("didizengshilist_result");
				// The field takes the result even when it is null, which blocks publishing. The
				// label and the stored selection change only for a non-null result.
				this.cityInfo = cityInfo;
				if (cityInfo!=null) {
					if (cityInfo.getDistrictname()==null) {
						endlocationText.setText(cityInfo.getCityname());
					} else if (cityInfo.getLowerDistrictname()==null) {
						endlocationText.setText(cityInfo.getCityname()+cityInfo.getDistrictname());
					} else {
						endlocationText.setText(cityInfo.getCityname()
								+ cityInfo.getDistrictname()
								+ cityInfo.getLowerDistrictname());
					}
					property.putpropertyforCitySelection(cityInfo);
					endlocationText.setTextColor(getResources().getColor(R.color.didi_express_color));
				}
				break;
			}
		}
	}

	@Override
	protected FrameLayout getContainerView() {
		// Frame and record button view handed to AudioRecordActivity.
		return (FrameLayout) findViewById(R.id.frame_express);
	}

	@Override
	protected View getRecordBtnView() {
		return findViewById(R.id.linear_didi_express_record);
	}

}
