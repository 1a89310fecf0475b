/*
 * Runs a tyre rescue request form: the user picks a location and a car model in picker screens,
 * can attach up to two photos, toggles one or both of the two tyre tags in a grid and may add a
 * remark. Picker results come back through onActivityResult, keyed by the request code constants.
 * The location and car shown and sent with the request are saved in ShareLastProperty under fixed
 * keys, so the next visit to the form starts filled in. Publishing checks that the form is
 * complete, then passes a parameter map and the two photo paths to publish. initEvent uses views
 * bound in init, so initView must run first.
 */
package com.mellalix.didi.client.didi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.mellalix.didi.client.imgloader.ImageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DidiTyreRescue extends AudioRecordActivity implements View.OnClickListener {

	LinearLayout recordBtn; // 录音

	LinearLayout locationLinearLayout;
	LinearLayout cartypeLinearLayout; // 车型
	TextView cartype;
	TextView location; // 定位
	EditText reMark; // 个性备注
	Button publish; // 发布
	ImageView photo1, photo2; // 照片

	/**
	 * Stays null until a car is restored or picked; publishing is refused while it is null, and
	 * the same holds for bean.
	 */
	SelectCarInfo carInfo = null;

	/**
	 * Holds the texts of the checked tags in the order they were checked; the grid click handler
	 * adds a text on check and removes it on uncheck.
	 */
	List<String> checkedList = new ArrayList<String>(); // 记录被选中的标签

	GridView gridView;
	LocationBean bean;
	ShareLastProperty property;

	/**
	 * Keeps the decoded thumbnails so onDestroy can recycle them.
	 */
	Bitmap[] bitmaps = new Bitmap[2];
	/**
	 * The photo slot the pending pick will fill, 0 for the first image and 1 for the second;
	 * onClick sets it before selectPhoto and onActivityResult reads it.
	 */
	int picflag = 0;
	boolean isSelectPhoto = false;
	List<String> list = new ArrayList<String>();

	List<String> gridlist;
	DiDiGVAdapter diDiGVAdapter;

	@Override
	public boolean debug() {
		return true;
	}

	@Override
	public void initView() {
		setContentView(R.layout.didi_jiuyuan_luntai);
		init();
	}

	private void init() {

		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DidiTyreRescue.this.finish();
			}
		}, "轮胎救援");

		recordBtn = (LinearLayout) findViewById(R.id.linear_didi_tyrerescue_record);

		locationLinearLayout = (LinearLayout) findViewById(R.id.linear_didi_jiuyuan_location);

		cartypeLinearLayout = (LinearLayout) findViewById(R.id.linear_didi_jiuyuan_cartype);
		location = (TextView) findViewById(R.id.tv_didi_jiuyuan_location);
		cartype = (TextView) findViewById(R.id.tv_didi_jiuyuan_cartype);
		reMark = (EditText) findViewById(R.id.service_jiuyuan_text);
		publish = (Button) findViewById(R.id.didikuanti_but);
		photo1 = (ImageView) findViewById(R.id.iv_didi_jiuyuan_first);
		photo2 = (ImageView) findViewById(R.id.iv_didi_jiuyuan_second);

		gridView = (GridView) findViewById(R.id.service_jiuyuan_gridView);

		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gridlist = new ArrayList<String>();
		gridlist.add("换胎");
		gridlist.add("补胎");

		diDiGVAdapter = new DiDiGVAdapter(this, gridlist);
		gridView.setAdapter(diDiGVAdapter);

		property = new ShareLastProperty(getApplicationContext());

		// Reads the same keys that onActivityResult writes, so the last location and car are shown
		// again.
		bean = property.getLocation("didi_r_key");
		carInfo = (SelectCarInfo) property.getObject("didi_r_selectcarinfo_key");

		if (bean != null) {
			// The text joins city, district, place name and the typed detail with no separators;
			// the parameter sent on publish is built separately and also holds the province.
			location.setText(bean.getCity() + bean.getDistrict() + bean.getLocName() + bean.detailAddInput);
			location.setTextAppearance(this, R.style.selected_item_style);
		}

		if (carInfo != null) {
			cartype.setText(carInfo.getBrandName() + carInfo.getDetailName() + carInfo.getModelName());
			cartype.setTextAppearance(this, R.style.selected_item_style);
		}

		// Two placeholders give list one entry per photo slot, because onActivityResult calls
		// list.set(0 or 1), which needs that index to exist; a slot with no photo keeps its
		// placeholder when published.
		list.add("");
		list.add("");

	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {

		recordBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent me) {
				// Returning false leaves the touch unconsumed, so the view's other touch handling
				// still receives it.
				return false;
			}
		});

		photo1.setOnClickListener(this);
		photo2.setOnClickListener(this);
		locationLinearLayout.setOnClickListener(this);
		cartypeLinearLayout.setOnClickListener(this);
		publish.setOnClickListener(this);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The tag of each grid cell must be an ItemHolder; whether a tag is checked is
				// read from that cell's checkbox, not from checkedList.
				ItemHolder holder = (ItemHolder) view.getTag();

				holder.cb.toggle();

				if (holder.cb.isChecked()) {
					holder.nb.setVisibility(View.VISIBLE);
					holder.cb.setTextColor(getResources().getColor(R.color.white));

					checkedList.add(holder.cb.getText().toString());
				} else {
					holder.nb.setVisibility(View.INVISIBLE);
					holder.cb.setTextColor(getResources().getColor(R.color.giv));

					// remove(Object) drops the first equal text; with the two distinct tags,
					// checkedList mirrors the checked cells.
					checkedList.remove(holder.cb.getText().toString());

				}
			}
		});
	}

	@Override
	protected FrameLayout getContainerView() {
		return (FrameLayout) this.findViewById(R.id.frame_tyrerescue);
	}

	@Override
	protected View getRecordBtnView() {
		return this.findViewById(R.id.linear_didi_tyrerescue_record);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.iv_didi_jiuyuan_first) {
			picflag = 0;
			selectPhoto();
		} else if (id == R.id.iv_didi_jiuyuan_second) {
			picflag = 1;
			selectPhoto();
		} else if (id == R.id.linear_didi_jiuyuan_cartype) {
			selectModel(true);
		} else if (id == R.id.linear_didi_jiuyuan_location) {
			selectPosition();
		} else if (id == R.id.didikuanti_but) {

			closeSoftKeyBoard();
			// Remark and photos are optional; a missing location or car, or no checked tag, gives
			// a toast and nothing is sent.
			if (bean == null || carInfo == null || checkedList.size() == 0) {
				Toast.makeText(getApplicationContext(), "请填入完整信息!", Toast.LENGTH_SHORT).show();
				return;
			}
			// The button is disabled for 500 ms to absorb repeated taps; it is enabled again on
			// the main looper whatever publish does.
			publish.setClickable(false);
			new Handler(getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					publish.setClickable(true);
				}
			}, 500);

			Map<String, String> params = new HashMap<String, String>();

			String sid = "22";
			String userid = ClientApplication.getApplication().getLoginInfo().getUserid();
			String remark = reMark.getEditableText().toString();

			StringBuilder sb = new StringBuilder();

			for (String s : checkedList) {
				sb.append(s);
				sb.append(",");
			}

			// Drops the trailing comma: ["补胎", "换胎"] becomes "补胎,换胎,", then "补胎,换胎".
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}

			String label = sb.toString();

			String brandid = carInfo.getBrandId();
			String modelid = carInfo.getModelId();
			String detailid = carInfo.getDetailId();
			String city = bean.getCity();

			// Province, city, district and place name are run together, then a dash, then the
			// typed detail.
			String location = bean.getProvince() + bean.getCity() + bean.getDistrict() + bean.getLocName() + "-"
					+ bean.detailAddInput;

			String longitude = String.valueOf(bean.longitude); // 经度
			String latitude = String.valueOf(bean.latitude); // 纬度

			params.put("sid", sid);
			params.put("userid", userid);
			params.put("remark", remark);
			params.put("label", label);
			params.put("brandid", brandid);
			params.put("modelid", modelid);
			params.put("detailid", detailid);
			params.put("city", city);
			params.put("longitude", longitude);
			params.put("latitude", latitude);
			params.put("location", location);
			publish(true, params,
					true, list);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

			// 0: 选择照片, 1: 选择位置, 2: 选择车型
			if (requestCode == PHOTO_REQUEST_CODE) {

				isSelectPhoto = true;
				// The picker may return either a list or a single path under the same key; only
				// the first entry of a list is used.
				ArrayList<String> paths = data.getStringArrayListExtra("getphoto.pathkey");

				String path;

				if (paths == null) {
					path = data.getStringExtra("getphoto.pathkey");

				} else {

					path = paths.get(0);
				}

				// Decoded at 150 by 150, then stored in the slot chosen by picflag, both as the
				// thumbnail and as the path that publish sends.
				Bitmap temp = ImageHelper.getBitmapFromPath(path, 150, 150);
				if (picflag == 0) {
					bitmaps[0] = temp;
					photo1.setImageBitmap(temp);
					list.set(0, path);

				} else {
					bitmaps[1] = temp;
					photo2.setImageBitmap(temp);
					list.set(1, path);

				}

			} else if (requestCode == LOCATION_REQUEST_CODE) {

				// A null result clears the text, sets this.bean to null and saves null, so
				// publishing is refused until another location is picked.
				LocationBean bean = (LocationBean) data.getSerializableExtra("location_result");

				String str = "";

				if (bean != null) {
					str = bean.getProvince() + bean.getCity() + bean.getDistrict() + bean.getStreet() + bean.getLocName()
							+ bean.detailAddInput;

				}

				location.setText(str);
				this.bean = bean;

				property.putLocation("didi_r_key", bean);
				location.setTextAppearance(this, R.style.selected_item_style);

			} else if (requestCode == CARCHOICE_REQUEST_CODE) {

				// A null result clears the text and saves null under the key, while this.carInfo
				// keeps the car picked before.
				SelectCarInfo carInfo = (SelectCarInfo) data.getSerializableExtra("result_key");

				String str = "";
				if (carInfo != null) {
					str = carInfo.getBrandName() + carInfo.getDetailName() + carInfo.getModelName();
					this.carInfo = carInfo;
				}

				cartype.setText(str);
				property.putObject("didi_r_selectcarinfo_key", carInfo);

				cartype.setTextAppearance(this, R.style.selected_item_style);

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The isRecycled check avoids recycling twice, and setting the entry to null drops the
		// reference.
		if (bitmaps[0] != null && !bitmaps[0].isRecycled()) {
			bitmaps[0].recycle();
			bitmaps[0] = null;
		}
		if (bitmaps[1] != null && !bitmaps[1].isRecycled()) {
			bitmaps[1].recycle();
			bitmaps[1] = null;
		}
	}

}
