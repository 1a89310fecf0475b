/*
 * Collects a charter car request and publishes it: departure, destination, start time, car type, a
 * needs-driver flag and a remark. The last chosen departure, destination and car type are read
 * back from ShareLastProperty to prefill the form. Each new pick from the address search or car
 * type screens is written back there. A shared onClick dispatches on view id. locationFlag records
 * which end was tapped, so the later address result lands in the right field. Publishing first
 * checks that all four choices exist and that the time is not already past. Only then does it
 * build the request map and call publish.
 */
package com.mellalix.didi.client.didi;

import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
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

public class DidiarrangeCar extends AudioRecordActivity implements View.OnClickListener {
	private LinearLayout didi_lin_Departure,didi_lin_Destination,didi_lin_kaishi,recordBtn,llDBCCarType;
	RecentDatePickerPopupWindow dateWindow;
	private TextView departure,destination,time,cartextview;
	private String arragecarTimeValue;
	Button publish;
	EditText reMark;
	CheckBox sijiBox;
	
	/**
	 * Stores the last chosen departure, destination and car type under fixed keys, so reopening
	 * the form shows them again.
	 */
	ShareLastProperty property;
	LocationBean Departure;
	LocationBean Destination;
	private DidiCarTypeForSelectBenn  dForSelectBenn;//车辆选择返回数据的实体类
	/**地址选择标志位**/
	private int locationFlag = 0;//0表示起始位置 1表示终点位置

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		setContentView(R.layout.didi_bao_car);
	    init();
	}
	private void init() {
		CommonTitleBar.addLeftBackAndMidTitle(DidiarrangeCar.this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DidiarrangeCar.this.finish();
			}
		}, "包车");

		llDBCCarType = (LinearLayout) findViewById(R.id.llDBCCarType);

		//定义录音按钮
		recordBtn = (LinearLayout) findViewById(R.id.linear_didi_arrangecar_record);
		// 录音按钮点击监听
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});


		//租车开始时间
		didi_lin_Departure = (LinearLayout)findViewById(R.id.didi_lin_Departure);
		didi_lin_Destination = (LinearLayout)findViewById(R.id.didi_lin_Destination);
		didi_lin_kaishi = (LinearLayout)findViewById(R.id.didi_lin_kaishi);
		// The picked date string goes both to arragecarTimeValue, which the publish check tests,
		// and to the time text, which is what gets sent as demandtime.
		dateWindow = new RecentDatePickerPopupWindow(DidiarrangeCar.this, new RecentDatePickerPopupWindow.OnDatePickerInfoListener() {
			
			
			@Override
			public void onDateReceiver(String date) {
				arragecarTimeValue = date;
				time.setText(arragecarTimeValue);
				time.setTextAppearance(getApplicationContext(), R.style.selected_item_style);
				
			}
		});
		//各个控件
		departure = (TextView)findViewById(R.id.departure);
		destination = (TextView)findViewById(R.id.destination);
		time = (TextView) findViewById(R.id.time);
		cartextview = (TextView) findViewById(R.id.cartextview);
		reMark = (EditText)findViewById(R.id.didibaicar_text);
		publish = (Button) findViewById(R.id.didikuanti_but);
		sijiBox = (CheckBox) findViewById(R.id.cb_baocar_needsiji);

		//拿到上次的值
		property = new ShareLastProperty(getApplicationContext());
		/**每当从地址搜索页面返回 就会拿刚刚存入的数据**/
		Departure = property.getLocation("didi_b_departure_key");
		Destination = property.getLocation("didi_b_destnation_key");
		dForSelectBenn = (DidiCarTypeForSelectBenn) property.getObject("didi_b_cartype_key");

		// Prefilled text joins city, district, place name and typed detail, without the province
		// that a fresh pick in onActivityResult includes.
		if (Departure!=null) {
			departure.setText(Departure.getCity() + Departure.getDistrict() + Departure.getLocName() + Departure.detailAddInput);
			departure.setTextAppearance(DidiarrangeCar.this, R.style.selected_item_style);			
		}
		if (Destination!=null) {
			destination.setText(Destination.getCity() + Destination.getDistrict() + Destination.getLocName() + Destination.detailAddInput);
			destination.setTextAppearance(DidiarrangeCar.this, R.style.selected_item_style);
		}
		if (dForSelectBenn!=null) {
			cartextview.setText(dForSelectBenn.getDidiCarTypeForSelectname());
			cartextview.setTextAppearance(DidiarrangeCar.this, R.style.selected_item_style);
		}
	
	}
	@Override
	public void initData() {
		
	}

	@Override
	public void initEvent() {
		// 车类型选择
		llDBCCarType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCarTypeForSelect();
			}
		});
		
		//将监听设置给控件
		didi_lin_Departure.setOnClickListener(this);
		didi_lin_Destination.setOnClickListener(this);
		didi_lin_kaishi.setOnClickListener(this);
		publish.setOnClickListener(this);
		
	}
	
	@Override
	protected FrameLayout getContainerView() {
		return (FrameLayout)findViewById(R.id.frame_arrangecar);
	}

	@Override
	protected View getRecordBtnView() {
		return findViewById(R.id.linear_didi_arrangecar_record);
	}
	
	/**各个点击控件*/
	@Override
	public void onClick(View view) {
		//控件起始位置
		if (view.getId() == R.id.didi_lin_Departure) {
			locationFlag = 0;
			selectPosition();
		}
		//控件终点位置
		if (view.getId() == R.id.didi_lin_Destination) {
			locationFlag = 1;
			selectPosition();
		}
		//用车时间控件点击事件
		if (view.getId() == R.id.didi_lin_kaishi) {
			// A tap on the time row toggles the picker: it opens at the bottom of the container,
			// or closes if already open.
			if (!dateWindow.isShowing()) {
				dateWindow.showAtLocation((View) findViewById(R.id.frame_arrangecar), Gravity.BOTTOM, 0, 0);
			}else{
				dateWindow.dismiss();
			}
		}
		//发布
		if (view.getId() == R.id.didikuanti_but) {
			//信息不完整
			if (Departure == null|| Destination == null
					| arragecarTimeValue == null | dForSelectBenn == null) {
				// All four choices are required: departure, destination, time and car type; any
				// missing one stops publishing with a toast.
				showToast(getApplicationContext(), "请填入完整信息!", Toast.LENGTH_SHORT);
			}
			//用车时间验证
			else if(arragecarTimeValue != null && TimeHelper.isEarly(time.getText().toString())){
					// A time that TimeHelper.isEarly reports is cleared from both the view and the
					// field, so the user must pick again before publishing.
					showToast(getApplicationContext(), CommonTips.getTimeExpired(), Toast.LENGTH_SHORT);
					time.setText("");
					arragecarTimeValue = null;
			}
			else {//正常下面网络请求
				// The button stays unclickable for 500 ms, so repeated taps inside that window do
				// not publish twice.
				publish.setClickable(false);
				Handler handler = new Handler(getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						publish.setClickable(true);
					}
				},500L);
				
				Map<String, String> params = new HashMap<>();
				String sid = "4";//请求业务
				String userid = ClientApplication.getApplication().getLoginInfo().getUserid();//用户id
						String remark = reMark.getEditableText().toString();
						// isdriver is "1" when the needs-driver box is ticked and "0" otherwise.
						String s =  (sijiBox.isChecked())?"1":"0";
						String category = dForSelectBenn.getDidiCarTypeForSelectid();//选车id

						// City and coordinates come from the departure; endcity and the end
						// coordinates come from the destination below.
						String city = Departure.getCity();
						// Joins province, city, district and place name, then a hyphen and the
						// typed detail, e.g. parts P, C, D, L and detail X give "PCDL-X".
						String location = Departure.getProvince()+Departure.getCity()+Departure.getDistrict()+Departure.getLocName()+"-"+Departure.detailAddInput;
						String longitude = String.valueOf(Departure.longitude);
						String latitude = String.valueOf(Departure.latitude);

						String endcity = Destination.getCity();
						String endlocation = Destination.getProvince()+Destination.getCity()+Destination.getDistrict()+Destination.getLocName()+"-"+Destination.detailAddInput;
						String endlongitude = String.valueOf(Destination.longitude);
						String endlatitude = String.valueOf(Destination.latitude);

						// Read from the view, which holds the same string the date picker stored
						// in arragecarTimeValue.
						String demandtime =time.getText().toString();
				params.put("sid", sid);
				params.put("userid", userid);
						params.put("remark", remark);
						params.put("isdriver", s);
						params.put("category", category);
						params.put("city", city);
						params.put("longitude", longitude);
						params.put("latitude", latitude);
						params.put("location", location);
						params.put("endcity", endcity);
						params.put("endlongitude", endlongitude);
						params.put("endlatitude", endlatitude);
						params.put("endlocation", endlocation);
						params.put("demandtime", demandtime);

				publish(true,params,true);
			}
		}
	}

	/**
	 * 处理返回的数据 地址查找或者车辆选择
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			//地址查找
			if (requestCode == LOCATION_REQUEST_CODE) {
				// A null address result leaves an empty label and sets the chosen end to null, so
				// the next publish asks for complete info again.
				String str = "";
				LocationBean locationBean = (LocationBean) data
						.getSerializableExtra("location_result");
				if (locationBean != null) {
					str = locationBean.getProvince() +locationBean.getCity()+locationBean.getDistrict()+locationBean.getLocName()+locationBean.detailAddInput;
				}
				// locationFlag, set when the row was tapped, decides which end takes this result.
				if (locationFlag == 0) {
					departure.setText(str);
					Departure = locationBean;
					departure.setTextAppearance(DidiarrangeCar.this, R.style.selected_item_style);
					//存入,以便刷新后获为上一次的值
					property.putLocation("didi_b_departure_key", Departure);
				} else if(locationFlag == 1){
					destination.setText(str);
					Destination = locationBean;
					destination.setTextAppearance(DidiarrangeCar.this, R.style.selected_item_style);
					//存入,以便刷新后获为上一次的值
					property.putLocation("didi_b_destnation_key", Destination);
				}
			}
			//车辆选择
			if (requestCode == CAR_TYPE_REQUEST_CODE) {
				// The field takes the returned value even if it is null; the shown name and the
				// stored choice change only for a non-null pick.
				dForSelectBenn =(DidiCarTypeForSelectBenn)data.getSerializableExtra("didicartypeforselect_result");
				if (dForSelectBenn != null) {
					cartextview.setText(dForSelectBenn.getDidiCarTypeForSelectname());
					cartextview.setTextAppearance(DidiarrangeCar.this, R.style.selected_item_style);
					//存入,以便刷新后获为上一次的值
					property.putObject("didi_b_cartype_key", dForSelectBenn);
				}
			}
		}
	}
}
