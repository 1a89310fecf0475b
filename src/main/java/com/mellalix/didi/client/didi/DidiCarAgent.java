/*
 * Car-errand request page: the user picks a city, toggles service labels in a grid, types a remark
 * and may record voice, then submits the request. Voice recording is handled by the
 * AudioRecordActivity base, which gets its button and container from the two overrides at the end.
 * initView runs findView and then init; findView must come first because init uses the grid labels
 * and city view it prepares. onActivityResult updates city and cityInfo from picker screens, and
 * cityInfo is persisted so the last picked city is restored on the next visit. On submit, the
 * selected labels and location are gathered into a parameter map and passed to publish.
 */
package com.mellalix.didi.client.didi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.autoselect.SelectCarInfo;
import com.mellalix.didi.client.base.AudioRecordActivity;
import com.mellalix.didi.client.common.CarSoundRecorderHelper;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.LocationBean;
import com.mellalix.didi.client.common.ShareLastProperty;
import com.mellalix.didi.client.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @attention 汽车代办页面
 */
public class DidiCarAgent extends AudioRecordActivity {
	private static final String RECORD_FILENAME = "didirecord";

	private TextView where;
	private EditText reMark;
	private Button btnfabu;

	private String cartype;

	/**
	 * Persists the last picked DidiCityId under "didi_d_city_key"; init reads it back and
	 * onActivityResult writes it.
	 */
	ShareLastProperty property;
	DidiCityId cityInfo;

	private TextView where_s;
	private TableRow tableRow;
	private GridView service_GridView_daiban;
	/**
	 * The five service labels, in grid order, so a grid position indexes this list directly.
	 */
	List<String> gridlist;
	ArrayList<DidiThirdServiceInfoBean> list;

	private RelativeLayout relativeLayout;
	private Button imagebtnluyin;
	private TextView textviewbtnluyin;

	private Dialog mRecordDialog;
	private MediaPlayer mPlayer = null;
	private String voice = "";
	private CarSoundRecorderHelper sound = null;
	private String flag = "talk";
	private TextView record_dialog_img_shitextview;
	private String city = null;
	
	/**
	 * Labels currently checked, kept in the order they were checked; on submit they are joined
	 * into "label".
	 */
	ArrayList<String> list2 = new ArrayList<String>();
	private TextView CarType;
	public static final int CAR_REQUEST_CODE = 0;
	public static final int LOCATION_REQUEST_CODE = 1;
	private ClientApplication mClientApplication = ClientApplication.getApplication();

	private void init() {
		service_GridView_daiban = (GridView) findViewById(R.id.service_daiban_gridView);
		service_GridView_daiban.setSelector(new ColorDrawable(Color.TRANSPARENT));
		list = (ArrayList<DidiThirdServiceInfoBean>) getIntent().getSerializableExtra("thirdlist");
		// The adapter is built from gridlist, which findView has already filled.
		service_GridView_daiban.setAdapter(new DiDiGVAdapter(this,gridlist));
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, "汽车代办");
		// Joins brand, model and detail with single spaces; a null part shows as "null", as Java
		// string concatenation renders it.
		cartype = mClientApplication.getLoginInfo().getBrandname() + " " + mClientApplication.getLoginInfo().getModelname()+" "+mClientApplication.getLoginInfo().getDetailname();
		final LocationBean location = ClientApplication.getLocationBean();

		// The guard tests getProvince but then shows getCity. If no location is available, city
		// stays null until a location result arrives.
		if (location != null && location.getProvince() != null) {
			where_s.setText(location.getCity());
			city = location.getCity();
		}
		property = new ShareLastProperty(getApplicationContext());

		// 上次选择的城市
		cityInfo = (DidiCityId) property
				.getObject("didi_d_city_key");
		// A persisted city replaces the location text shown, and on submit belong also prefers it.
		if (cityInfo != null) {
			where_s.setTextAppearance(this, R.style.selected_item_style);
			where_s.setText(cityInfo.getCityname());
		}
	}

	
	

	@Override
	public boolean debug() {
		return false;
	}

	@Override
	public void initView() {
		setContentView(R.layout.carservice_daiban_item);
		findView();
		init();

	}

	/**
	 * 查找控件并初始化代办项目列表
	 */
	private void findView() {
		where = (TextView) findViewById(R.id.service_daiban_position_text);
		reMark = (EditText) findViewById(R.id.service_daiban_text);
		btnfabu = (Button) findViewById(R.id.service_daiban_but);

		relativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutbtnluyin1);
		imagebtnluyin = (Button) findViewById(R.id.imagebtnluyin1);
		textviewbtnluyin = (TextView) findViewById(R.id.textviewbtnluyin1);
		// The recording area starts hidden.
		relativeLayout.setVisibility(View.GONE);
		
		where_s = (TextView) findViewById(R.id.service_daiban_position_text_S);
		
		gridlist = new ArrayList<String>();
		gridlist.add("违章");
		gridlist.add("年审");
		gridlist.add("过户");
		gridlist.add("签档");
		gridlist.add("换证");
		tableRow = (TableRow) findViewById(R.id.tablerow);
	
	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {
		Util.closeSoftKeyBoard(this);
		tableRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectCity(true);

			}
		});

		btnfabu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 防止连续点击
				btnfabu.setClickable(false);
				closeSoftKeyBoard();
				// Re-enables the button after 500 ms on the main thread, so repeat taps within
				// that window are ignored.
				new Handler(getMainLooper()).postDelayed(new Runnable() {

					@Override
					public void run() {
						btnfabu.setClickable(true);
					}
				}, 500);

				// Only the city text is required; the remark and labels may be empty.
				if (where_s.getText().length() > 0) {
					StringBuilder sb=new StringBuilder();
					// Example: checked ["违章","过户"] builds "违章,过户,", and then the trailing comma is
					// removed, giving "违章,过户".
					for (String str : list2) {
						sb.append(str);
						sb.append(",");
					}
					Map<String, String> params = new HashMap<String, String>();
					String sid = "26";
					String userid = ClientApplication.getApplication().getLoginInfo().getUserid();
					String remark = reMark.getEditableText().toString();
					// belong uses the picked or persisted city name, or otherwise the trimmed
					// displayed text.
					String belong = cityInfo != null ? cityInfo.getCityname() : where_s.getText().toString().trim();
					// May be null when no location was available and no location result has been
					// received.
					String cityinfo = city;
					String label = "";
					if (sb.length()>0) {
						label = sb.deleteCharAt(sb.length()-1).toString();
					}

					// Without a location bean nothing is published; the location-failure message
					// is shown instead.
					if (ClientApplication.getLocationBean() != null) {
						String longitude = String.valueOf(ClientApplication.getLocationBean().longitude);
						String latitude = String.valueOf(ClientApplication.getLocationBean().latitude);
						params.put("longitude", longitude);
						params.put("latitude", latitude);
						params.put("sid", sid);
						params.put("userid", userid);
						params.put("remark", remark);
						params.put("belong", belong);
						params.put("city", cityinfo);
						params.put("label", label);

						publish(true, params, true);
					} else {
						showlocationFaliuer();
					}

				} else {
					showToast(getApplicationContext(), "请填入完整信息!",
							Toast.LENGTH_SHORT);
				}

			}
		});
		
		service_GridView_daiban.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				// Relies on the adapter's tag being an ItemHolder with a checkable cb and an nb
				// view. Toggling here keeps list2 in step with the checkbox.
				ItemHolder holder = (ItemHolder) view.getTag();
				holder.cb.toggle();
				if (holder.cb.isChecked()) {
					list2.add(gridlist.get(position));
					holder.nb.setVisibility(View.VISIBLE);
					holder.cb.setTextColor(getResources().getColor(R.color.white));
				}else {
					holder.nb.setVisibility(View.INVISIBLE);
					holder.cb.setTextColor(getResources().getColor(R.color.giv));
					// Removes the first matching label. Each label is added once per check, so
					// list2 mirrors the checked items.
					list2.remove(gridlist.get(position));
				}
				
			}
		});
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAR_REQUEST_CODE:
				SelectCarInfo carinfo=(SelectCarInfo) data.getSerializableExtra("result_key");
				CarType.setText(carinfo.getBrandName()+" " +carinfo.getModelName()+" "+carinfo.getDetailName());
				break;

			case LOCATION_REQUEST_CODE:
				// This updates city, the "city" parameter, but not cityInfo, so belong still
				// prefers a previously saved cityInfo.
				LocationBean bean = (LocationBean) data.getSerializableExtra("location_result");
				city = bean.getCity();
				where_s.setText(city);
				where_s.setTextAppearance(DidiCarAgent.this,R.style.selected_item_style);
				break;
			case CITYINFO_REQUEST_CODE:
				// The picked city is persisted only when it is non-null, but the field is
				// overwritten even with null, and belong then falls back to the displayed text.
				DidiCityId cityInfo = (DidiCityId) data.getSerializableExtra("didizengshilist_result");
				
				
				if (cityInfo!= null) {
					where_s.setText(cityInfo.getCityname());
					property.putObject("didi_d_city_key", cityInfo);
					where_s.setTextAppearance(DidiCarAgent.this,R.style.selected_item_style);
				}
				this.cityInfo = cityInfo;
				break;

			default:
				break;
			}
		}
	}
	

	@Override
	protected View getRecordBtnView() {
		// Supplies the record button to AudioRecordActivity.
		return findViewById(R.id.service_daiban_luyinbtn);
	}

	@Override
	protected FrameLayout getContainerView() {
		// Supplies the frame that AudioRecordActivity uses as its container.
		return (FrameLayout)findViewById(R.id.frame_daiban);
	}
}
