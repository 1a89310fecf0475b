/*
 * Lets the user pick labels for a movie-ticket request, optionally change the city, add a remark
 * and publish it. initView reads the located city, resolves its id and calls VisitLabel. The reply
 * is handed as a Message to DidiMovieTicketHandler, which fills the static ladbellist and the
 * grid. Grid clicks add labels to list2 or remove them. A city picked through selectCity comes
 * back in onActivityResult and reloads the labels. The publish button joins list2 and sends it,
 * with the location and remark, through the inherited publish call.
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

public class DidiMovieTicket extends AudioRecordActivity {
	private DidiMovieTicketHandler didiMovieTicketHandler;
	private TextView tv_didimovieticket_city;
	private GridView gridView;
	/**
	 * Labels currently checked in the grid, in the order they were checked.
	 */
	ArrayList<String> list2 = new ArrayList<String>();
	/**
	 * Static, so it is shared by every instance of this screen. It is replaced, not appended to,
	 * on each successful label reply, and the click listener indexes it by grid position.
	 */
	protected static List<String> ladbellist;
	private EditText editText;
	private LinearLayout lin_didimovieticket_city;
	private String cityname;
	private String citynamenicode;
	private String cityid;
	private Button btnfabu;
	private String userid;
	private LinearLayout recordBtn;
	DidiCityId cityInfo=null;
	/**
	 * Service id sent with both the label request and the publish request.
	 */
	private String sid="29";

	@Override
	public boolean debug() {
		return false;
	}

	
	@Override
	protected FrameLayout getContainerView(){
		return (FrameLayout) findViewById(R.id.didimovieticket);
	}

	@Override
	protected View getRecordBtnView() {
		return findViewById(R.id.linear_didi_havegoods_record);
	}

	@Override
	public void initView() {
		setContentView(R.layout.didi_movieticket);

		/**
		 * set title
		 */
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, "电影票");

		/**
		 * get view
		 */
		lin_didimovieticket_city = (LinearLayout) findViewById(R.id.lin_didimovieticket_city);
		recordBtn=(LinearLayout) findViewById(R.id.linear_didi_havegoods_record);
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		btnfabu = (Button) findViewById(R.id.didikuanti_but);
		tv_didimovieticket_city = (TextView) findViewById(R.id.tv_didimovieticket_city);
		gridView = (GridView) findViewById(R.id.service_didimovieticketservice_gridView);
		gridView.setSelector(new ColorDrawable(
				Color.TRANSPARENT));
		// Without a location, the city name and id stay null, and the label request below is still
		// sent with that id.
		if (ClientApplication.getApplication().getLocationBean() != null) {
			/**
			 * current city name
			 */
			cityname = ClientApplication.getApplication().getLocationBean()
					.getCity();
			// The city name is converted by toUnicode first, so getCityId receives the converted
			// form, not the display name.
			citynamenicode = ClientApplication.getApplication().toUnicode(
					cityname, true);
			/**
			 * get city id
			 */
			cityid = ClientApplication.getApplication()
					.getCityId(citynamenicode).trim();
		}
		editText = (EditText) findViewById(R.id.didimovieticketservice_edittext);
		tv_didimovieticket_city.setText(cityname);
		
		// 获取电影票服务对应的项目标签
		VisitLabel(sid, cityid, true);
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
						// 屏幕高度减去实际可视高度得到软键盘占用的高度
						int heightDiff = getContainerView()
								.getRootView()
								.getHeight()
								- getContainerView()
										.getHeight();
					}
				});

		// 点击选择标签
		gridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 获取ViewHolder
						DidiGVDableAdapter.ItemViewolder holder = (DidiGVDableAdapter.ItemViewolder) view
								.getTag();
						// 改变CheckBox的状态
						holder.cb.toggle();
						// 将CheckBox的选中状况记录下来
						if (holder.cb.isChecked() == true) {
							holder.nb.setVisibility(View.VISIBLE);
							list2.add(ladbellist.get(position));
						} else {
							holder.nb.setVisibility(View.INVISIBLE);
							// remove(Object) drops the first equal string, so unchecking undoes
							// the matching add.
							list2.remove(ladbellist.get(position));
						}
					}
				});

		// 点击选择城市
		lin_didimovieticket_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectCity(true);
			}
		});

		/** 发布新需求 */
		btnfabu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeSoftKeyBoard();
				StringBuilder sb = new StringBuilder();

				// Each label is followed by a comma, so labels "a" and "b" give "a,b," and no
				// selection gives an empty string.
				for (String id : list2) {
					sb.append(id);
					sb.append(",");
				}
				// 防止重复点击
				btnfabu.setClickable(false);
				Handler handler = new Handler(getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						btnfabu.setClickable(true);
					}
				}, 500);

				userid = ClientApplication.getApplication().getLoginInfo()
						.getUserid();
				String longitude = "";
				String latitude = "";
				// Publishing needs a location fix for longitude and latitude. Without one, nothing
				// is sent and showlocationFaliuer is called instead.
				if (ClientApplication.getApplication().getLocationBean() != null) {
					// 经度值
					longitude = String.valueOf(ClientApplication
							.getApplication().getLocationBean().longitude);
					// 纬度值
					latitude = String.valueOf(ClientApplication.getApplication()
							.getLocationBean().latitude);

					/** 请求参数 */
					Map<String, String> params = new HashMap<String, String>();
					params.put("sid", sid);
					params.put("userid", userid);
					params.put("remark", editText.getText().toString());
					params.put("label", sb.toString());// 标签
					// The city is read from the displayed text, so it reflects a city picked in
					// onActivityResult as well as the located one.
					params.put("city", tv_didimovieticket_city.getText()
							.toString().trim());// 城市
					params.put("longitude", longitude);
					params.put("latitude", latitude);
					// 发布要求
					publish(true, params, true);
				} else {
					showlocationFaliuer();
				}

			}
		});

	}

	/**
	 * Builds a new handler and a new request object on every call. The callback reads the
	 * didiMovieTicketHandler field when the reply arrives, so a reply to an earlier call is
	 * delivered to the newest handler.
	 */
	protected void VisitLabel(String sid, String cityid, boolean showDialog) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("cityid", cityid);
		didiMovieTicketHandler = new DidiMovieTicketHandler();
		IInfoReceive iReceive = new IInfoReceive() {

			@Override
			public void onMsgReceiver(IInfoReceive.ResponseObj receiveInfo) {
				if (didiMovieTicketHandler != null) {
					Message msg = Message.obtain();
					msg.obj = receiveInfo;
					didiMovieTicketHandler.sendMessage(msg);
				}

			}
		};
		requestInterface = new DiDiRequestInterface(iReceive);
		requestInterface.setActivity(this);
		requestInterface.sendLabel(params, true);// 获取自定义标签
	}

	/**
	 * Created without a looper argument from VisitLabel, which runs from initView and
	 * onActivityResult. It is therefore bound to the UI thread, so whichever thread delivers the
	 * reply, the grid and list2 are changed there.
	 */
	private class DidiMovieTicketHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			IInfoReceive.ResponseObj receiveInfo = (IInfoReceive.ResponseObj) msg.obj;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(receiveInfo.getJsonStr());
				// Only status "1" counts as success. Any other value shows the reply's info text
				// in a toast and leaves the current grid and selections alone.
				if (jsonObject.getString("status").equals("1")) {
					// the labels checked in the former city's grid are gone with it
					list2.clear();
					ladbellist = new ArrayList<String>();
					JSONArray ladbelja = jsonObject.getJSONArray("data");
					for (int i = 0; i < ladbelja.length(); i++) {
						// Each data element must be a string. Anything else throws, and, like
						// malformed JSON or a missing key, ends in the catch below before the new
						// adapter is set.
						ladbellist.add((String) ladbelja.get(i));
					}

					DidiGVDableAdapter didiGVDableAdapter = new DidiGVDableAdapter(
							DidiMovieTicket.this, ladbellist);
					gridView.setAdapter(didiGVDableAdapter);
				} else {
					// 回复处理失败提示
					Toast.makeText(DidiMovieTicket.this.getApplicationContext(),
							jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// A cancelled or failed pick leaves the city and the labels unchanged.
		if(resultCode!=RESULT_OK){
			return;
		}
		switch (requestCode) {
		case CITYINFO_REQUEST_CODE:
			DidiCityId cityInfo = (DidiCityId) result
					.getSerializableExtra("didizengshilist_result");
			if (cityInfo != null) {
				tv_didimovieticket_city.setText(cityInfo.getCityname());
			}
			// The field is overwritten even when the returned extra is null.
			this.cityInfo=cityInfo;
			// Labels are fetched again only for a real city, using its id rather than the
			// displayed name.
			if (cityInfo != null) {
				// 获取电影票服务对应的项目标签
				VisitLabel(sid, cityInfo.getCityid(), true);
			}
			
			break;
		default:
			break;
		}
	}
}
