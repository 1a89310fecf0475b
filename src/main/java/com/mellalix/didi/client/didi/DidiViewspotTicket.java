/*
 * Runs a scenic spot ticket request form whose tag choices are loaded from the server for a city.
 * The starting city comes from the application's current location, which is turned into a city id
 * that VisitLabel sends to the server. The reply reaches a Handler that rebuilds the tag grid from
 * the returned array. Picking another city through selectCity reloads the tags for that city.
 * Publishing sends the remark, the checked tags, the shown city name and the current coordinates.
 */
package com.mellalix.didi.client.didi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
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
import com.mellalix.didi.client.common.IInfoReceive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DidiViewspotTicket extends AudioRecordActivity {
	/**
	 * The city name after toUnicode(cityname, true), used as the lookup key for getCityId.
	 */
	private String citynamenicode;
	private EditText editText;
	private DidiViewspotTicketHandler didiViewspotTicketHandler;
	private GridView gridView;
	private LinearLayout lin_didiviewspotticket_city;
	private TextView tv_didiviewspotticket_city;
	private LinearLayout recordBtn;

	/**
	 * Static, so every instance shares it; each successful tag load replaces it, and grid
	 * positions index into it.
	 */
	protected static List<String> ladbellist;
	private Button btnfabu;
	private String cityid;
	private String userid;
	private String sid = "28";
	private String cityname;
	private String[] label = {};

	/**
	 * The tags the user has checked, added on check and removed on uncheck.
	 */
	ArrayList<String> list2 = new ArrayList<String>();
	DidiCityId cityInfo = null;

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		setContentView(R.layout.didi_viewportticket);
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DidiViewspotTicket.this.finish();
			}
		}, "景点门票");

		recordBtn = (LinearLayout) findViewById(R.id.linear_didi_havegoods_record);
		recordBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		btnfabu = (Button) findViewById(R.id.didikuanti_but);
		lin_didiviewspotticket_city = (LinearLayout) findViewById(R.id.lin_didiviewspotticket_city);
		tv_didiviewspotticket_city = (TextView) findViewById(R.id.tv_didiviewspotticket_city);
		gridView = (GridView) findViewById(R.id.service_didihotelservice_gridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// With no current location, cityname and cityid stay null, the city text is set to null,
		// and VisitLabel still runs with a null cityid.
		if (ClientApplication.getApplication().getLocationBean() != null) {
			cityname = ClientApplication.getApplication().getLocationBean().getCity();
			citynamenicode = ClientApplication.getApplication().toUnicode(cityname, true);
			cityid = ClientApplication.getApplication().getCityId(citynamenicode).trim();
		}

		userid = ClientApplication.getApplication().getLoginInfo().getUserid();
		tv_didiviewspotticket_city.setText(cityname);
		editText = (EditText) findViewById(R.id.didiviewspotticketservice_edittext);
		VisitLabel(sid, cityid, true);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {

		getContainerView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				@SuppressWarnings("unused")
				int heightDiff = getContainerView().getRootView().getHeight() - getContainerView().getHeight();
			}
		});

		lin_didiviewspotticket_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCity(true);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes ladbellist, which is the list the current adapter was built
				// from.
				DidiGVDableAdapter.ItemViewolder holder = (DidiGVDableAdapter.ItemViewolder) view.getTag();
				holder.cb.toggle();
				if (holder.cb.isChecked()) {
					holder.nb.setVisibility(View.VISIBLE);
					list2.add(ladbellist.get(position));
				} else {
					holder.nb.setVisibility(View.INVISIBLE);
					list2.remove(ladbellist.get(position));
				}
			}
		});

		btnfabu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeyBoard();
				Map<String, String> params = new HashMap<String, String>();
				StringBuilder sb = new StringBuilder();
				// 将选中的标签拼接到StringBuilder中
				for (String str : list2) {
					// Each tag is followed by a comma, so checking "a" and then "b" sends "a,b,".
					sb.append(str).append(",");
				}

				// The button is disabled for 500 ms to absorb repeated taps, even when publishing
				// then stops because there is no location.
				btnfabu.setClickable(false);
				new Handler(getMainLooper()).postDelayed(new Runnable() {

					@Override
					public void run() {
						btnfabu.setClickable(true);
					}
				}, 500);
				params.put("sid", sid);
				params.put("userid", userid);
				params.put("remark", editText.getText().toString());
				params.put("label", sb.toString());
				// The city is sent as the shown name, so a city picked in the picker is sent by
				// its name.
				params.put("city", tv_didiviewspotticket_city.getText().toString().trim());

				// The coordinates come from the current location, not from the picked city; with
				// no location the user sees showlocationFaliuer and nothing is sent.
				if (ClientApplication.getApplication().getLocationBean() == null) {
					showlocationFaliuer();
				} else{
					params.put("longitude",
							ClientApplication.getApplication().getLocationBean().getLongitude() + "");
					params.put("latitude",
							ClientApplication.getApplication().getLocationBean().getLatitude() + "");
					publish(true, params, true);

				}
			}
		});
	}

	@Override
	protected FrameLayout getContainerView() {
		return (FrameLayout) this.findViewById(R.id.viewportticket);
	}

	@Override
	protected View getRecordBtnView() {
		return this.findViewById(R.id.linear_didi_havegoods_record);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case CITYINFO_REQUEST_CODE:

					// A null result leaves the shown city and tags as they are, but still
					// overwrites this.cityInfo.
					DidiCityId cityInfo = (DidiCityId) data.getSerializableExtra("didizengshilist_result");

					if(cityInfo != null) {
						tv_didiviewspotticket_city.setText(cityInfo.getCityname());
						VisitLabel(sid, cityInfo.getCityid(), true);
					}
					this.cityInfo = cityInfo;
					break;
			}
		}
	}

	/**
	 * Each call sends the sid and city id through a new DiDiRequestInterface that replaces
	 * requestInterface, and creates a new handler for the reply.
	 */
	protected void VisitLabel(String sid, String cityid, boolean showDialog) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("cityid", cityid);
		// A Handler made without a Looper binds to the calling thread's looper. Both callers run
		// on the main thread, so handleMessage updates the grid on the main thread whichever
		// thread calls onMsgReceiver.
		didiViewspotTicketHandler = new DidiViewspotTicketHandler();
		IInfoReceive iReceive = new IInfoReceive() {
			@Override
			public void onMsgReceiver(IInfoReceive.ResponseObj receiveInfo) {
				if (didiViewspotTicketHandler != null) {
					Message message = Message.obtain();
					message.obj = receiveInfo;
					didiViewspotTicketHandler.sendMessage(message);
				}
			}
		};
		requestInterface = new DiDiRequestInterface(iReceive);
		requestInterface.setActivity(this);
		requestInterface.sendLabel(params, true);
	}

	private class DidiViewspotTicketHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			IInfoReceive.ResponseObj receiveInfo = (IInfoReceive.ResponseObj) msg.obj;
			try {
				// A reply with bad JSON, a missing key or a non-string tag is printed and ignored,
				// and the grid is left unchanged; a status other than "1" shows the server's info
				// text.
				JSONObject jsonObject = new JSONObject(receiveInfo.getJsonStr());
				if (jsonObject.getString("status").equals("1")) {
					// the labels checked in the former city's grid are gone with it
					list2.clear();
					ladbellist = new ArrayList<String>();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						ladbellist.add((String) jsonArray.get(i));
					}
					gridView.setAdapter(new DidiGVDableAdapter(DidiViewspotTicket.this, ladbellist));
				} else {
					Toast.makeText(getApplicationContext(), jsonObject.getString("info"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
