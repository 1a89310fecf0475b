/*
 * Runs the jump-start rescue request screen ("搭电救援"). On startup it restores the last chosen
 * location and car model from ShareLastProperty. The user can re-pick either one through
 * selectPosition or selectModel. Each pick comes back through onActivityResult, which updates the
 * label, the field and the stored copy under the same key init reads, so the next visit starts
 * with that choice. The publish button turns the current location, remark and optional car ids
 * into a string map and passes it to the inherited publish method.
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
import com.mellalix.didi.client.autoselect.SelectCarInfo;
import com.mellalix.didi.client.base.AudioRecordActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.LocationBean;
import com.mellalix.didi.client.common.ShareLastProperty;

import java.util.HashMap;
import java.util.Map;

public class DidiElectricRescue extends AudioRecordActivity implements View.OnClickListener{

	TextView cartype,location; 
	LinearLayout locationLinearLayout,cartypeLinearLayout,recordBtn;
	EditText reMark;
	SelectCarInfo carInfo;
	LocationBean bean;
	ShareLastProperty property;
	Button publish;
	
	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		// The layout must be inflated before init runs its findViewById calls. initEvent uses the
		// views init assigns, so it has to run after initView.
		setContentView(R.layout.didi_jiuyuan_dadian);
		init();
	}

	private void init() {
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, "搭电救援");
		recordBtn = (LinearLayout) findViewById(R.id.linear_didi_electricrescue_record);
		locationLinearLayout = (LinearLayout) findViewById(R.id.linear_didi_dadian_location);
		cartypeLinearLayout = (LinearLayout) findViewById(R.id.linear_didi_dadian_cartype);
		location = (TextView) findViewById(R.id.tv_didi_dadian_location);
		cartype = (TextView) findViewById(R.id.tv_didi_dadian_cartype);
		reMark = (EditText) findViewById(R.id.didibaicar_text);
		publish = (Button) findViewById(R.id.didikuanti_but);
		property = new ShareLastProperty(getApplicationContext());
		// These two keys must match the ones written in onActivityResult. If either one changes
		// alone, the saved choice is no longer restored.
		bean = property.getLocation("didi_e_key");
		carInfo = (SelectCarInfo) property
				.getObject("didi_e_selectcarinfo_key");
		if (bean != null) {
			location.setText(bean.getCity() + bean.getDistrict()
					+ bean.getLocName() + bean.detailAddInput);
			location.setTextAppearance(this, R.style.selected_item_style);

		}
		if (carInfo != null) {
			cartype.setText(carInfo.getBrandName() + carInfo.getDetailName()
					+ carInfo.getModelName());
			cartype.setTextAppearance(this, R.style.selected_item_style);
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		// Returning false leaves every touch unconsumed, so the view's normal touch and click
		// handling still runs.
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		locationLinearLayout.setOnClickListener(this);
        cartypeLinearLayout.setOnClickListener(this);
        publish.setOnClickListener(this);
	}
	
	@Override
	protected FrameLayout getContainerView() {
		// Supplies AudioRecordActivity with the frame it hosts its recording UI in.
		return (FrameLayout) findViewById(R.id.frame_electricrescue);
	}

	@Override
	protected View getRecordBtnView() {
		// Returns the same view that init stores in recordBtn.
		return findViewById(R.id.linear_didi_electricrescue_record);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.linear_didi_dadian_cartype:
			// 车型选择
			selectModel(true);
			break;
		case R.id.linear_didi_dadian_location:
			// 位置选择
			selectPosition();
			break;
		// Only the location is required; the car model is optional and sent when picked.
		case R.id.didikuanti_but:
			// 发布
			if (bean == null) {
				Toast.makeText(getApplicationContext(), "请填入完整信息!", Toast.LENGTH_SHORT).show();
			} else {
				// Blocks repeat taps for 500 ms so one fast double tap cannot publish twice. The
				// Handler on the main looper re-enables the button on the UI thread.
				publish.setClickable(false);
				new Handler(getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						publish.setClickable(true);
					}
				}, 500);
				
                Map<String, String> params = new HashMap<String, String>();
				String sid = "27";
				String userid = ClientApplication.getApplication().getLoginInfo().getUserid();
				String remark = reMark.getEditableText().toString();
				String city = bean.getCity();
                // The sent location adds the province and puts a "-" before the detail input,
                // which the on-screen label does not. For example, province P, city C, district D,
                // place N and detail X give "PCDN-X".
                String location = "" + bean.getProvince() + bean.getCity() + bean.getDistrict() + bean.getLocName() + "-"
                        + bean.detailAddInput;
				// Concatenating with "" turns the numeric coordinates into their decimal string
				// form.
				String longitude = "" + bean.longitude;
				String latitude = "" + bean.latitude;
				params.put("sid", sid);
				params.put("userid", userid);
				params.put("remark", remark);
				params.put("city", city);
				params.put("longitude", longitude);
				params.put("latitude", latitude);
				params.put("location", location);
				if (carInfo != null) {
					params.put("brandid", carInfo.getBrandId());
					params.put("modelid", carInfo.getModelId());
					params.put("detailid", carInfo.getDetailId());
				}
				publish(true, params, true);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as backing out of the picker, leaves the fields,
		// labels and stored values unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case LOCATION_REQUEST_CODE:
				String addresstext = "";
				// This local bean shadows the field. A null result clears the label and sets the
				// field to null, so publishing shows the toast again until a new location is
				// picked.
				LocationBean bean = (LocationBean) data.getSerializableExtra("location_result");
				if (null != bean) {
					addresstext = bean.getProvince() + bean.getCity() + bean.getDistrict() + bean.getStreet()
							+ bean.getLocName() + bean.detailAddInput;
				}
				this.location.setText(addresstext);
				this.bean = bean;
				property.putLocation("didi_e_key", bean);
				location.setTextAppearance(this, R.style.selected_item_style);
				break;
			case CARCHOICE_REQUEST_CODE:
				// A null result clears the label and the field, so later requests go out without
				// the three car ids.
				SelectCarInfo carInfo = (SelectCarInfo) data.getSerializableExtra("result_key");
				String modelnametext = "";
				if (null != carInfo) {
					modelnametext = carInfo.getBrandName() + carInfo.getDetailName() + carInfo.getModelName();
				}
				this.carInfo = carInfo;
				this.cartype.setText(modelnametext);
				property.putObject("didi_e_selectcarinfo_key", carInfo);
				cartype.setTextAppearance(this, R.style.selected_item_style);
				break;
			}
		}
	}
}
