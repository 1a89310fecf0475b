/*
 * Hotel request form: initView builds the screen, fills the preset tag grid and takes the city
 * from the current location. initEvent wires the city picker, two date rows that share one popup,
 * tag toggling and the publish button. The shared picflag field tells the popup's callback which
 * date field it is filling, so each date row sets it before showing the popup. Publishing checks
 * the start date and city, joins the chosen tags and sends them with the location through the
 * inherited publish call. The city can also be replaced by a result returned to onActivityResult.
 */
package com.mellalix.didi.client.didi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.AudioRecordActivity;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.view.RecentDatePickerPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ResourceAsColor", "ResourceAsColor" })
public class DidiHotel extends AudioRecordActivity{
	private String cityname;//选中的城市名
	private String cityid;
	private Button btnfabu;
	private TextView tv_didihotel_city,tv_data,tv_datas;//出发城市,日期,结束日期
	private LinearLayout lin_didihotel_city, lin_didihotel_date,lin_didihotel_dates;//城市，日期，结束日期
	// Tags currently toggled on in the grid, in the order they were chosen; they are joined into
	// the label parameter on publish.
	ArrayList<String> list2 = new ArrayList<String>();
	private LinearLayout recordBtn;//语音
	private RecentDatePickerPopupWindow dPickerPopupWindow;//日期
	private GridView gridView;
	// Fixed tag texts shown by the grid; a grid position indexes this list, so list2 holds the
	// same strings.
	List<String> gridlist;
	DidiCityId cityInfo = null;
	// Value sent as the sid parameter of every publish from this screen.
	private String sid = "32";
	private String userid;
	private EditText editText;
	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		setContentView(R.layout.didi_hotel);
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		}, "酒店");
		lin_didihotel_city = (LinearLayout)findViewById(R.id.lin_didihotel_city);
		gridView = (GridView)findViewById(R.id.service_didihotelservice_gridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lin_didihotel_date = (LinearLayout)findViewById(R.id.lin_didihotel_date);
		lin_didihotel_dates = (LinearLayout)findViewById(R.id.lin_didihotel_dates);
		editText = (EditText)findViewById(R.id.didihotelservice_edittext);
		gridlist = new ArrayList<String>();
		gridlist.add("海滨");
		gridlist.add("客栈");
		gridlist.add("交通便利");
		gridlist.add("景区旅游");
		//酒店星级
		gridlist.add("三星级");
		gridlist.add("四星级");
		gridlist.add("五星级");
		gridView.setAdapter(new DiDiGVAdapter(this, gridlist));
		recordBtn = (LinearLayout)findViewById(R.id.linear_didi_havegoods_record);
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}
		});
		btnfabu = (Button)findViewById(R.id.didikuanti_but);//发布
		tv_didihotel_city = (TextView)findViewById(R.id.tv_didihotel_city);//城市
		tv_data = (TextView)findViewById(R.id.tv_data);//日期
		tv_datas = (TextView)findViewById(R.id.tv_datas);//结束日期

		dPickerPopupWindow = new RecentDatePickerPopupWindow(this,new RecentDatePickerPopupWindow.OnDatePickerInfoListener() {
			
			@Override
			public void onDateReceiver(String date) {
				// picflag 1 means the start date row opened the popup; any other value is handled
				// as the end date.
				if (picflag == 1) {
					tv_data.setText(date);
					// The new start date is kept only if no end date is set yet or
					// compareDateDiff_ accepts the pair; otherwise it is cleared with a message.
					if(!(compareDateDiff_(date,tv_datas.getText().toString())) && !tv_datas.getText().toString().equals("")){
						showToast(getApplicationContext(), getString(R.string.hotel_ticket_msg2), Toast.LENGTH_SHORT);
						tv_data.setText("");
					}
				}else{
					// An end date equal to the start date is refused and the end field cleared;
					// otherwise it is set, then cleared again if compareDateDiff_ rejects the
					// start and end pair.
					if (tv_data.getText().toString().equals(date)) {
						showToast(getApplicationContext(), getString(R.string.hotel_ticket_msg3), Toast.LENGTH_SHORT);
						tv_datas.setText("");
					}else{
						tv_datas.setText(date);
						if(!(compareDateDiff_(tv_data.getText().toString(),date))){
							showToast(getApplicationContext(), getString(R.string.hotel_ticket_msg), Toast.LENGTH_SHORT);
							tv_datas.setText("");
						}
					}
				}
				
			}
		});
		// Without a location fix cityname stays unset here, and the city is then only filled by a
		// later pick.
		if(ClientApplication.getApplication().getLocationBean() != null){
			cityname = ClientApplication.getApplication().getLocationBean().getCity();
		}
		userid = ClientApplication.getApplication().getLoginInfo().getUserid();
		tv_didihotel_city.setText(cityname);
	}

	@Override
	public void initData() {
		
	}
	// 1: picking the start date, 2: picking the end date
	int picflag = 0;
	@Override
	public void initEvent() {
		getContainerView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int heightDiff = getContainerView().getRootView().getHeight() - getContainerView().getHeight();
			}
		});
		lin_didihotel_city.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectCity(true);
			}
		});
		// picflag is changed before the toggle, so tapping a date row while the popup is open
		// still switches which field the next date goes to.
		lin_didihotel_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				picflag = 1;
				if (!dPickerPopupWindow.isShowing()) {
					dPickerPopupWindow.showAtLocation((View) findViewById(R.id.didihotel), Gravity.BOTTOM, 0, 0);
					// setStatus(0) is called only for the start date; the end-date row shows the
					// popup without it.
					dPickerPopupWindow.setStatus(0);
				} else {
					dPickerPopupWindow.dismiss();
				}
			}
		});
		lin_didihotel_dates.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				picflag = 2;
				if (!dPickerPopupWindow.isShowing()) {
					dPickerPopupWindow.showAtLocation((View) findViewById(R.id.didihotel), Gravity.BOTTOM, 0, 0);
				} else {
					dPickerPopupWindow.dismiss();
				}
				
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The ItemHolder comes from the clicked view's tag; the new checkbox state decides
				// whether the tag is added or removed and how the cell is coloured.
				ItemHolder holder = (ItemHolder) view.getTag();
				holder.cb.toggle();
				if (holder.cb.isChecked()) {
					holder.nb.setVisibility(View.VISIBLE);
					holder.cb.setTextColor(getResources().getColor(R.color.white));
					list2.add(gridlist.get(position));
				} else {
					holder.nb.setVisibility(View.INVISIBLE);
					holder.cb.setTextColor(getResources().getColor(R.color.giv));
					// remove(Object) drops the first equal string, which is the one added when the
					// cell was checked.
					list2.remove(gridlist.get(position));
				}
			}
		});
		btnfabu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeSoftKeyBoard();
				// Only the start date and city are required; the end date, tags and remark may be
				// empty.
				if (!tv_data.getText().toString().equals("") && tv_didihotel_city != null &&
						!"".equals(tv_didihotel_city.getText().toString())) {
					// Each tag is followed by a comma, e.g. 海滨 then 三星级 gives "海滨,三星级,"; with no
					// tags the label is empty.
					StringBuilder sb = new StringBuilder();
					for(String s: list2){
						sb.append(s);
						sb.append(",");
					}
					
					// The button is disabled for 500 ms and then re-enabled on the main thread, so
					// a quick double tap does not publish twice.
					btnfabu.setClickable(false);
					Handler handler = new Handler(getMainLooper());
					handler.postDelayed(new Runnable() {
						public void run() {
							btnfabu.setClickable(true);
						}
					}, 500);
					// Longitude and latitude are sent with the request, so without a location
					// nothing is sent and showlocationFaliuer is called instead.
					if(ClientApplication.getApplication().getLocationBean() != null){
						String longitude = String.valueOf(ClientApplication.getApplication().getLocationBean().longitude);
						String latitude = String.valueOf(ClientApplication.getApplication().getLocationBean().latitude);
						Map<String, String> params = new HashMap<String, String>();
						params.put("sid", sid);
						params.put("userid", userid);
						params.put("remark", editText.getText().toString());//描述
						params.put("label", sb.toString());//标签
						params.put("city", tv_didihotel_city.getText().toString());
						params.put("demandtime", tv_data.getText().toString());
						params.put("endtime", tv_datas.getText().toString());
						params.put("longitude",longitude);
						params.put("latitude",latitude);
						publish(true, params, true);
					}else{
						showlocationFaliuer();
					}
				}else{
					Toast.makeText(getApplicationContext(), "请填入完整信息!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	
	}
	@Override
	protected FrameLayout getContainerView() {
		return (FrameLayout) findViewById(R.id.didihotel);
	}

	@Override
	protected View getRecordBtnView() {
		return findViewById(R.id.linear_didi_havegoods_record);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only an OK city pick is handled; the returned name replaces the shown city, and the
		// object is kept in cityInfo even when it is null.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CITYINFO_REQUEST_CODE:
				DidiCityId cityInfo = (DidiCityId) data.getSerializableExtra("didizengshilist_result");
				if (cityInfo != null) {
					tv_didihotel_city.setText(cityInfo.getCityname());
				}
				this.cityInfo = cityInfo;
			}
		}
	};
}
