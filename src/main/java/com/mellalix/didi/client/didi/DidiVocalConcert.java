/*
 * Lets the user publish a concert request: pick tags from a grid for a city, type a remark and
 * send both with the device coordinates. When the screen is built, the city name comes from the
 * app's stored location and is shown. The city id comes from a lookup and is used to request the
 * tag list. The city picker's result repeats that request for the chosen city. Replies go through
 * a Handler, which rebuilds ladbellist and the grid adapter. Grid taps keep list2, the ticked
 * tags, in step, and the publish button joins list2 into one comma-joined parameter.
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

/**
 * ClassName : [DidiVocalConcert]
 * Description : 演唱会
 */

public class DidiVocalConcert extends AudioRecordActivity {
	private LinearLayout recordBtn, lin_didivocalconcert_city;
	private EditText editText;//内容
	private Button btnfabu;//发布
	private GridView gridView;
	private TextView tv_didivocalconcert_city;//手机定位 设置当前城市
	private DidiVocalconcertHandler didiVocalconcertHandler;
	/**
	 * Tags from the latest successful tag reply, in grid order; grid click positions index into
	 * this list, so it is only replaced together with the adapter.
	 */
	protected static List<String> ladbellist ;
	DidiCityId cityInfo = null;
	private String cityname;
	/**
	 * Business code sent with both the tag request and the publish request of this screen.
	 */
	private String sid = "30";
	private String userid;//用户id
	private String cityid;//获取定位城市的id
	private String citynamenicode;//将定位城市 先转unicode然后传回去
	/**
	 * Tags the user has ticked, in tick order; joined into the label parameter on publish and
	 * emptied whenever a new tag list arrives.
	 */
	ArrayList<String> list2 = new ArrayList<String>();

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		setContentView(R.layout.didi_vocalconcert);
		CommonTitleBar.addLeftBackAndMidTitle(DidiVocalConcert.this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DidiVocalConcert.this.finish();
			}
		}, "演唱会");
		lin_didivocalconcert_city = (LinearLayout)findViewById(R.id.lin_didivocalconcert_city);
		recordBtn = (LinearLayout) findViewById(R.id.linear_didi_havegoods_record);
		// 录音按钮点击监听
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		btnfabu = (Button)findViewById(R.id.didikuanti_but);
		editText = (EditText)findViewById(R.id.didivocalconcertservice_edittext);
		tv_didivocalconcert_city = (TextView)findViewById(R.id.tv_didivocalconcert_city);
		gridView = (GridView) findViewById(R.id.service_didivocalconcertservice_gridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ClientApplication.getApplication();
		//拿到定位城市
		if (ClientApplication.getLocationBean()!=null) {
			ClientApplication.getApplication();
			// The city id lookup below is keyed by the Unicode form of the located city name, not
			// the plain name.
			cityname = ClientApplication.getLocationBean().getCity();
			// 将中文转换成unicode码
			citynamenicode = ClientApplication.getApplication().toUnicode(cityname, true);
			ClientApplication.getApplication();
			//得到定位城市的id
			cityid = ClientApplication.getCityId(citynamenicode).trim();
		}
		tv_didivocalconcert_city.setText(cityname);
		// Loads the tag grid for the located city; without a stored location cityid is still null
		// here and goes into the request map as a null value.
		VisitLabel(sid,cityid,true);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		//主布局监听
		getContainerView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int heightDiff = getContainerView().getRootView().getHeight() - getContainerView().getHeight();
			}
		});
		//手机定位 点击切换可选的其他城市
		lin_didivocalconcert_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCity(true);
			}
		});
		//checkbox监听
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// The adapter keeps its holder as the cell's tag; toggling the checkbox and
					// the marker view together keeps list2 matching what is shown.
					DidiGVDableAdapter.ItemViewolder holder = (DidiGVDableAdapter.ItemViewolder) view.getTag();
					holder.cb.toggle();
					if (holder.cb.isChecked()) {
						holder.nb.setVisibility(View.VISIBLE);
						list2.add(ladbellist.get(position));//把选中的标签加入list2
					} else {
						holder.nb.setVisibility(View.INVISIBLE);
						// Removal is by value, so with duplicate tag strings only one copy is
						// taken out.
						list2.remove(ladbellist.get(position));
					}
				}
			});
		btnfabu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeyBoard();
				// Each tag gets a trailing comma, e.g. ticking "A" then "B" gives "A,B,"; with
				// nothing ticked the label parameter is an empty string.
				StringBuilder sb = new StringBuilder();
				for (String label : list2) {
					sb.append(label);
					sb.append(",");
				}
				// The button stays unclickable for 500 ms, so repeated taps inside that window do
				// not publish twice.
				btnfabu.setClickable(false);
				Handler handler = new Handler(getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						btnfabu.setClickable(true);
					}
				}, 500L);
				userid = ClientApplication.getApplication().getLoginInfo().getUserid();
				// Publishing needs a device location for the coordinates, and they always come
				// from it, even when the city shown was picked by hand.
				if (ClientApplication.getLocationBean()!=null) {
					String longitude = String.valueOf(ClientApplication.getLocationBean().longitude);
					String latitude = String.valueOf(ClientApplication.getLocationBean().latitude);
					Map<String, String> params = new HashMap<>();
					params.put("sid", sid);
					params.put("userid", userid);
					params.put("remark", editText.getText().toString());
					params.put("label", sb.toString());
					// The city sent is the text on screen, either the located name or the one
					// returned by the city picker.
					params.put("city", tv_didivocalconcert_city.getText().toString().trim());
					params.put("longitude", longitude);
					params.put("latitude", latitude);
					publish(true,params,true);
				} else{
					showlocationFaliuer();
				}

			}
		});
	}

	@Override
	protected FrameLayout getContainerView() {
		return (FrameLayout) findViewById(R.id.didivocalconcert);
	}

	@Override
	protected View getRecordBtnView() {
		return findViewById(R.id.linear_didi_havegoods_record);
	}


	/**
	 * 处理返回的数据
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// City picker reply: show the chosen name and reload the tags for its id; a null
				// result leaves the label and grid as they were.
				case CITYINFO_REQUEST_CODE:
					DidiCityId cityInfo = (DidiCityId) data
							.getSerializableExtra("didizengshilist_result");
					if (cityInfo != null) {
						tv_didivocalconcert_city.setText(cityInfo.getCityname());
						VisitLabel(sid,cityInfo.getCityid(),true);
					}
					this.cityInfo = cityInfo;
					break;
				default:
					break;
			}
		}
	}
	//联网获取label上的数据
	/**
	 *
	 * @param sid 请求业务
	 * @param cityid 发布范围
	 * @param showDialog 显示样式（显示加载圈或者显示呼吸灯）
	 */
	protected void VisitLabel(String sid, String cityid, boolean showDialog) {
		Map<String, String> params = new HashMap<>();
		params.put("sid", sid);
		params.put("cityid", cityid);
		didiVocalconcertHandler = new DidiVocalconcertHandler();
		IInfoReceive iReceive = new IInfoReceive() {
			@Override
			public void onMsgReceiver(IInfoReceive.ResponseObj receiveInfo) {
				if (didiVocalconcertHandler != null) {
					Message message = Message.obtain();
					message.obj = receiveInfo;
					didiVocalconcertHandler.sendMessage(message);
				}
			}
		};
		requestInterface = new DiDiRequestInterface(iReceive);
		requestInterface.setActivity(this);
		requestInterface.sendLabel(params, true);
	}
	/**
	 * 处理返回的数据 同上
	 */
	private class DidiVocalconcertHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			IInfoReceive.ResponseObj receiveInfo = (IInfoReceive.ResponseObj) msg.obj;
			try {
				JSONObject jsonObject = new JSONObject(receiveInfo.getJsonStr());
				if (jsonObject.getString("status").equals("1")) { // 请求成功
					// the labels checked in the former city's grid are gone with it
					list2.clear();
					ladbellist = new ArrayList<>();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						ladbellist.add((String) jsonArray.get(i));
					}
					// A new adapter is set so that positions in later clicks line up with the new
					// ladbellist.
					gridView.setAdapter(new DidiGVDableAdapter(DidiVocalConcert.this,ladbellist));
				} else {
					Toast.makeText(getApplicationContext(),
							jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
