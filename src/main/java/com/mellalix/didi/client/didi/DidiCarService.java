/*
 * Lets the user post a car service request made of service labels, a desired time, a remark and
 * the current location. initView builds a grid of four labels and a date popup that writes its
 * pick into the time text view, and reads the city once. initEvent toggles labels in and out of
 * list2, opens and closes the popup, and runs the publish button. Publishing needs a non-empty
 * time that has not passed and a known location; it then builds the request map and calls publish.
 * The two getter overrides hand the base class its container and record-button views.
 */
package com.mellalix.didi.client.didi;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.AudioRecordActivity;
import com.mellalix.didi.client.common.CommonTips;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.view.RecentDatePickerPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 滴滴汽车服务
 */
@SuppressLint("ResourceAsColor")
public class DidiCarService extends AudioRecordActivity {
	private Button btnfabu;
	private GridView carservicegridView;
	private EditText editText;
	List<String> gridlist;
	private LinearLayout carservice_linearlayout;
	private TextView tv_carservice_shijin;
	private String userid;
	private String cityname;
	/**
	 * Constant sent as the "sid" parameter with every request from this screen.
	 */
	private String sid = "33";

	/**
	 * Labels currently checked, in tap order; joined into the "label" parameter on publish.
	 */
	ArrayList<String> list2 = new ArrayList<String>();
	private LinearLayout recordBtn;

	/**
	 * Built once in initView and reused by each tap on the time row.
	 */
	RecentDatePickerPopupWindow dateWindow;

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		setContentView(R.layout.didi_carservice);
		CommonTitleBar.addLeftBackAndMidTitle(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		}, "汽车服务");
		btnfabu = (Button) findViewById(R.id.didikuanti_but);
		editText = (EditText) findViewById(R.id.didicarservice_text);
		carservicegridView = (GridView) findViewById(R.id.service_carservice_gridView);
		gridlist = new ArrayList<String>();
		gridlist.add("洗车");
		gridlist.add("打蜡");
		gridlist.add("保养");
		gridlist.add("其它");
		carservicegridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		DiDiGVAdapter da = new DiDiGVAdapter(this, gridlist);
		carservicegridView.setAdapter(da);
		carservice_linearlayout = (LinearLayout) findViewById(R.id.didi_carservice_linearlayout);
		tv_carservice_shijin = (TextView) findViewById(R.id.tv_carservice_shijin);
		// The chosen date goes straight into the time text view, which is the only place publish
		// reads it from.
		dateWindow = new RecentDatePickerPopupWindow(this,
				new RecentDatePickerPopupWindow.OnDatePickerInfoListener() {

					@Override
					public void onDateReceiver(String date) {
						tv_carservice_shijin.setText(date);
					}
				});
		recordBtn = (LinearLayout) findViewById(R.id.linear_didi_havegoods_record);
		// Returning false leaves each touch unconsumed, so the view's normal touch handling still
		// runs.
		recordBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// cityname stays null if no location exists yet, and it is not read again later, so "city"
		// carries the value from screen creation.
		if (ClientApplication.getApplication().getLocationBean() != null)
			cityname = ClientApplication.getApplication().getLocationBean()
					.getCity();
	}

	@Override
	public void initEvent() {

		carservicegridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Depends on the grid adapter tagging each cell view with an ItemHolder; otherwise
				// the cast fails.
				ItemHolder holder = (ItemHolder) view.getTag();

				// Toggles first and then branches on the new state, so taps alternate between
				// adding and removing the label and list2 holds at most one copy of each.
				holder.cb.toggle();
				if (holder.cb.isChecked()) {
					holder.nb.setVisibility(View.VISIBLE);
					holder.cb
							.setTextColor(getResources().getColor(R.color.white));
					list2.add(gridlist.get(position));
				} else {
					holder.nb.setVisibility(View.INVISIBLE);
					holder.cb
							.setTextColor(getResources().getColor(R.color.giv));
					list2.remove(gridlist.get(position));
				}
			}
		});
		carservice_linearlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// One tap on the time row shows the popup at the bottom of the carservice frame; a
				// tap while it is showing dismisses it.
				if (!dateWindow.isShowing()) {
					dateWindow.showAtLocation((View) findViewById(R.id.carservice),
							Gravity.BOTTOM, 0, 0);
				} else {
					dateWindow.dismiss();
				}

			}
		});
		btnfabu.setOnClickListener(new OnClickListener() { /* 发布 */

					@Override
					public void onClick(View v) {
						closeSoftKeyBoard();
						// Only the time is required here; with no labels and an empty remark the
						// request still goes out.
						if (!tv_carservice_shijin.getText().toString()
								.equals("")) {
							// Each label gets a trailing comma: checking 洗车 then 保养 gives
							// "洗车,保养,"; no checked labels gives "".
							StringBuilder sb = new StringBuilder();
							for (String s : list2) {
								sb.append(s).append(",");
							}
							// A time already in the past is cleared, so the user has to pick a new
							// one before publishing.
							if (TimeHelper.isEarly(tv_carservice_shijin
									.getText().toString())) {
								tv_carservice_shijin.setText("");
								showToast(getApplicationContext(),
										CommonTips.getTimeExpired(), 0);
							} else {
								// The button is disabled for 500 ms to absorb repeated taps, then
								// re-enabled on the main looper whatever the publish outcome.
								btnfabu.setClickable(false);
								new Handler(getMainLooper())
										.postDelayed(new Runnable() {

											@Override
											public void run() {
												btnfabu.setClickable(true);
											}
										}, 500);
								userid = ClientApplication.getApplication()
										.getLoginInfo().getUserid();
								// Location is checked again at publish time; without it the
								// failure notice is shown and nothing is sent.
								if (ClientApplication.getApplication()
										.getLocationBean() != null) {
									String longitude = String
											.valueOf(ClientApplication.getApplication()
													.getLocationBean()
													.longitude);
									String latitude = String
											.valueOf(ClientApplication.getApplication()
													.getLocationBean()
													.latitude);
									Map<String, String> params = new HashMap<String, String>();
									params.put("sid", sid);
									params.put("userid", userid);
									params.put("remark", editText
											.getText().toString());
									params.put("label",
											sb.toString());
									params.put(
											"demandtime",
											tv_carservice_shijin
													.getText().toString());
									// May be null when no location was available in initView, even
									// though a location exists now.
									params.put("city", cityname);
									params.put("longitude", longitude);
									params.put("latitude", latitude);

									publish(true, params, true);
								} else {
									showlocationFaliuer();
								}
							}
						} else {
							showToast(getApplicationContext(),
									"请填入完整信息!", 0);
						}
					}
				});
	}

	@Override
	protected FrameLayout getContainerView() {
		// The same carservice frame also anchors the date popup.
		return ((FrameLayout) findViewById(R.id.carservice));

	}

	@Override
	protected View getRecordBtnView() {
		// Same view as recordBtn, looked up again by its id.
		return findViewById(R.id.linear_didi_havegoods_record);

	}

	@Override
	public void initData() {

	}

}
