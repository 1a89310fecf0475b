/*
 * Runs the sell-car form. It restores the last chosen city, car model and registration date from
 * ShareLastProperty, lets the user pick them again through a date popup and result-returning
 * screens, and lets the user attach up to two photos. On publish it checks the fields and hands a
 * parameter map, the current location and the photo paths to publish(). Each picked value is
 * written back to ShareLastProperty under the key it is read from, so it reappears on the next
 * visit. The photo click handlers set picflag, and onActivityResult reads it to decide which slot
 * a returned photo fills.
 */
package com.mellalix.didi.client.didi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.mellalix.didi.client.view.Carpopupwindow;
import com.mellalix.didi.client.view.DatePickerPopupWindow;
import com.mellalix.didi.client.view.ResizeLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 卖车
 * 
 */
public class DidisellCar extends AudioRecordActivity {
	private EditText editText;
	private LinearLayout registrationBtn;
	private LinearLayout mileageBtn;
	private LinearLayout placeBtn;
	private TextView cartype_textview;
	private TextView location_textview;
	private EditText reMark;
	private LinearLayout recordBtn;
	Button publish;
	private Carpopupwindow carpopupwindow;
	private DatePickerPopupWindow dPickerPopupWindow;
	private TextView shan_textview;
	private TextView shijin_textview;
	private ImageView photo1;
	private ImageView photo2;
	private static final int REQUESTCAR = 0;
	/**
	 * Car model for the listing; null until it is restored from ShareLastProperty or returned by
	 * the model picker, and publishing stops with a toast while it is null.
	 */
	SelectCarInfo carInfo = null;
	LocationBean locationBean = null;
	/**
	 * City for the listing; null until it is restored or returned by the city picker, and
	 * publishing also requires it.
	 */
	DidiCityId cityInfo = null;
	/**
	 * Slot the next returned photo goes into: 0 for photo1, 1 for photo2.
	 */
	int picflag = 0;
	/**
	 * Thumbnails shown in the two photo views, kept here so onDestroy can recycle them.
	 */
	Bitmap bitmaps[] = new Bitmap[2];
	boolean isSelectPhoto = false;
	/**
	 * Photo paths passed to publish(), indexed like bitmaps; init seeds two empty strings so
	 * list.set(0 or 1, ...) in onActivityResult always finds a slot, and an unpicked photo stays
	 * an empty string.
	 */
	List<String> list = new ArrayList<String>();
	ShareLastProperty property;
	private LinearLayout llDSCCarType;
	/**
	 * Whether the soft keyboard is up, inferred from root layout height changes in initEvent;
	 * checked before openMeilgeInput so its keyboard toggle does not close a keyboard that is
	 * already open.
	 */
	boolean isOpenSoftKeyBoard = false;

	@Override
	public boolean debug() {
		return true;
	}

	@Override
	public void initView() {
		setContentView(R.layout.didi_sell_car);
		init();
	}

	private void init() {
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		}, "卖车");
		llDSCCarType = (LinearLayout) findViewById(R.id.llDSCCarType);
		// 语音
		recordBtn = (LinearLayout) findViewById(R.id.linear_didi_sellcar_record);
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// 上架登记
		registrationBtn = (LinearLayout) findViewById(R.id.registrationBtn);
		mileageBtn = (LinearLayout) findViewById(R.id.mileageBtn);
		placeBtn = (LinearLayout) findViewById(R.id.placeBtn);
		cartype_textview = (TextView) findViewById(R.id.cartype_textview);
		placeBtn = (LinearLayout) findViewById(R.id.placeBtn);
		location_textview = (TextView) findViewById(R.id.location_textview);
		editText = (EditText) findViewById(R.id.editText);
		reMark = (EditText)findViewById(R.id.didibaicar_text);
		publish = (Button) findViewById(R.id.didikuanti_but);
		photo1 = (ImageView) findViewById(R.id.photo1);
		photo2 = (ImageView) findViewById(R.id.photo2);
		shan_textview = (TextView) findViewById(R.id.shan_textview);
		// Tip popup that publish shows beside the mileage field when mileage is empty.
		carpopupwindow = new Carpopupwindow(this, "亲,请输入里程数！");
		shijin_textview = (TextView) findViewById(R.id.shijin_textview);
		// A picked date goes to the label and to ShareLastProperty; property is only assigned a
		// few lines below, which works because this callback runs only after a click has shown the
		// popup.
		dPickerPopupWindow = new DatePickerPopupWindow(this, new DatePickerPopupWindow.OnDatePickerInfoListener() {
			@Override
			public void onDateReceiver(String date) {
				shijin_textview.setText(date);
				property.putObject("didi_s_time_key", date);
			}
		});
		dPickerPopupWindow.setAutoScrollDirect(1);
		property = new ShareLastProperty(getApplicationContext());
		// Restore the previous selections; each may be null on first use, and then its label keeps
		// the layout's text.
		cityInfo = (DidiCityId) property.getObject("didi_s_city_key");
		carInfo = (SelectCarInfo) property.getObject("didi_s_carinfo_key");
		String strTime = (String) property.getObject("didi_s_time_key");
		if (cityInfo != null) {
			location_textview.setText((cityInfo.getCityname()));
		}
		if (carInfo != null) {
			cartype_textview.setText(carInfo.getDetailName());
		}
		if (strTime != null) {
			shijin_textview.setText(strTime);
		}
		list.add("");
		list.add("");
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		ResizeLinearLayout ll = (ResizeLinearLayout) findViewById(R.id.linear_sellcar_root);
		ll.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A shrinking root height is taken as the keyboard opening, and a growing or
				// unchanged one as the keyboard closing.
				if (h < oldh) {
					// 软键盘显示
					isOpenSoftKeyBoard = true;
				} else {
					// 软键盘消失
					isOpenSoftKeyBoard = false;
				}
			}
		});
		llDSCCarType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectModel(true);
			}
		});
		placeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectCity(true);
			}
		});

		photo1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// picflag is set after selectPhoto() returns; this still routes correctly because
				// the chosen photo only arrives later in onActivityResult.
				selectPhoto();
				picflag = 0;

			}
		});
		photo2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPhoto();
				picflag = 1;
			}
		});
		registrationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button toggles the date popup, which is shown at the bottom of
				// frame_sellcar.
				if (dPickerPopupWindow.isShowing()) {
					dPickerPopupWindow.dismiss();
				} else {
					dPickerPopupWindow.showAtLocation((View) findViewById(R.id.frame_sellcar), Gravity.BOTTOM, 0, 0);

				}
			}
		});
		mileageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMeilgeInput();
			}
		});
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Car model, city and registration date are required; if any is missing, a toast
				// is shown and the keyboard is hidden.
				if ((carInfo == null) || (cityInfo == null) || shijin_textview.getText().toString() == null
						|| shijin_textview.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填入完整信息!", Toast.LENGTH_SHORT).show();
					closeSoftKeyBoard();
				} else {
					// Empty mileage: show the tip left of shan_textview (screen x minus popup
					// width plus 70, y plus 10), open the keyboard after 50 ms unless it is
					// already up, and hide the tip after 2 s.
					if (editText.getText().toString().equals("") || editText.getText().toString() == null) {
						int location[] = new int[2];
						shan_textview.getLocationOnScreen(location);
						carpopupwindow.showAtLocation(shan_textview, 0, location[0] - carpopupwindow.getWidth() + 70,
								location[1] + 10);
						// 延迟弹出键盘
						new Handler(getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								if(!isOpenSoftKeyBoard){
									openMeilgeInput();
								}
							}
						}, 50);
						new Handler(getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								carpopupwindow.dismiss();
							}
						}, 2000);
					} else {
						closeSoftKeyBoard();
						// Publish is made unclickable for 500 ms so a quick double tap does not
						// send twice.
						publish.setClickable(false);
						new Handler(getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								publish.setClickable(true);
							}
						}, 500);
						Map<String, String> params = new HashMap<String, String>();
						String sid = "24";
						String userid = ClientApplication.getApplication().getLoginInfo().getUserid();
						String remark = reMark.getEditableText().toString();
						String mileage = editText.getText().toString();
						String brandid = carInfo.getBrandId();
						String modelid = carInfo.getModelId();
						String detailid = carInfo.getDetailId();
						String belong = cityInfo.getCityname();
						String demandtime = shijin_textview.getText().toString();
						// Coordinates and city come from the application's last location; without
						// one, nothing is sent and showlocationFaliuer() runs instead.
						if (ClientApplication.getLocationBean() != null) {
							String longitude = String.valueOf(ClientApplication.getLocationBean().longitude);
							String latitude = String.valueOf(ClientApplication.getLocationBean().latitude);
							String city = ClientApplication.getLocationBean().getCity();
							params.put("city", city);
							params.put("longitude", longitude);
							params.put("latitude", latitude);
							params.put("sid", sid);
							params.put("userid", userid);
							params.put("remark", remark);
							params.put("mileage", mileage);
							params.put("belong", belong);
							params.put("demandtime", demandtime);
							params.put("brandid", brandid);
							params.put("modelid", modelid);
							params.put("detailid", detailid);
							// list carries the two photo paths in slot order.
							publish(true, params, true, list);
						} else {
							showlocationFaliuer();
						}
					}
				}

			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clears the field when it holds two or more characters and starts with 0, so
				// typing 05 empties it while a lone 0 stays; the setText("") call re-enters here
				// with length 0 and stops.
				if (s.toString().length() > 1) {
					String firstLetter = s.toString().substring(0, 1);
					if ("0".equals(firstLetter)) {
						editText.setText("");
					}
				}
			}
		});

	}

	/**
	 * 打开input键盘
	 */
	private void openMeilgeInput() {
		// The field is made focusable and given focus before the keyboard is requested;
		// toggleSoftInput flips the keyboard state, so a call while the keyboard is open can close
		// it.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 2);
		imm.toggleSoftInput(2, 1);
	}

	@Override
	protected FrameLayout getContainerView() {
		// Supplies frame_sellcar to AudioRecordActivity as its container.
		return (FrameLayout) findViewById(R.id.frame_sellcar);
	}

	@Override
	protected View getRecordBtnView() {
		// Supplies the voice-record button to AudioRecordActivity.
		return findViewById(R.id.linear_didi_sellcar_record);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK, such as a cancelled picker, leaves the form unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case PHOTO_REQUEST_CODE :// 拍照返回
					isSelectPhoto = true;
					// The photo screen may return either a list of paths or a single path under
					// the same key; from a list only the first path is used.
					ArrayList<String> paths = data.getStringArrayListExtra("getphoto.pathkey");
					String path_;
					if (paths == null) {
						path_ = data.getStringExtra("getphoto.pathkey");
					} else {
						path_ = paths.get(0);
					}
					// The thumbnail is decoded with 150 by 150 bounds before it is placed in the
					// slot chosen by picflag.
					Bitmap temp = ImageHelper.getBitmapFromPath(path_, 150, 150);
					if (picflag == 0) {
						bitmaps[0] = temp;
						photo1.setImageBitmap(temp);
						list.set(0, (path_));
					} else {
						bitmaps[1] = temp;
						photo2.setImageBitmap(temp);
						list.set(1, (path_));
					}
					break;
				case CARCHOICE_REQUEST_CODE :// 车型返回
					SelectCarInfo selectCarInfo = (SelectCarInfo) data.getSerializableExtra("result_key");
					if (selectCarInfo != null) {
						// Shows the model name, or the brand name when the model name is empty.
						cartype_textview.setText(
							selectCarInfo.getModelName().equals("") ? selectCarInfo.getBrandName() : selectCarInfo.getModelName());
					}
					// carInfo is replaced even when the result is null, and that null is also
					// stored, clearing the saved model.
					carInfo = selectCarInfo;
					property.putObject("didi_s_carinfo_key", carInfo);
					break;
				case CITYINFO_REQUEST_CODE :// 选择城市
					// This local shadows the field; this.cityInfo is assigned below, even when the
					// result is null.
					DidiCityId cityInfo = (DidiCityId) data.getSerializableExtra("didizengshilist_result");
					if (cityInfo != null) {
						location_textview.setText(cityInfo.getCityname());
					}
					this.cityInfo = cityInfo;
					property.putObject("didi_s_city_key", cityInfo);
					break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each slot is recycled only if it is set and not yet recycled, then cleared so it cannot
		// be recycled twice.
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
