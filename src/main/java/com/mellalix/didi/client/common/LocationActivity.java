/*
 * Hosts a map fragment where the user picks a location, either the fragment's current location or
 * a tapped point of interest, and returns it to the caller under RESULT_LOCATION. When
 * IS_SHOW_ADDINPUT is true, which is the default, a detail-address dialog opens first and only its
 * confirm button sends the result. Otherwise the title bar's confirm button sends it at once. The
 * choice is held in the static field locationInfo, which is filled from the fragment's static
 * locationBean. While the fragment's main layout is hidden, back calls showMapOrSearch(0) instead
 * of finishing.
 */
package com.mellalix.didi.client.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.didi.DidiRemarkEditText;
import com.mellalix.didi.client.view.BDMapFragment;
import com.mellalix.didi.client.view.TipsToast;

/**
 * 显示地图上的位置信息
 * 
 */
public class LocationActivity extends BaseActivity {

	private Context mContext;
	private BDMapFragment mBDMapFragment;
	//详细地址对话框
	private ShowDetailAddInput mShowDetailAddInput;
	//定位结果的intent参数字符串键名
	public static final String RESULT_LOCATION = "location_result";
	/**
	 * Static, so a value from an earlier launch stays unless the fragment has a location in
	 * initData.
	 */
	public static LocationBean locationInfo = null;
	public static boolean isShowAddInput = false;

	// 是否展示详细地址输入弹窗的传递参数
	public static final String IS_SHOW_ADDINPUT = "isShowAddInput";

	@Override
	public boolean debug() {
		return true;
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		// 是否展示详细地址输入弹窗
		isShowAddInput = intent.getBooleanExtra(IS_SHOW_ADDINPUT, true);
		if (BDMapFragment.locationBean != null) {
			locationInfo = BDMapFragment.locationBean;
		}
	}

	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.location_activity);
		CommonTitleBar.addRightTextToTitleBar(this, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "位置获取", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the fragment's location if none was set, since the fragment may have found
				// one after initData ran.
				if (locationInfo == null && BDMapFragment.locationBean != null) {
					locationInfo = BDMapFragment.locationBean;
				}
				if (locationInfo == null) {
					showToast("暂且获取不到位置信息，请再次尝试",
							TipsToast.DialogType.LOAD_FAILURE);
				} else if (locationInfo.getProvince() == null
						|| locationInfo.getCity() == null
						|| locationInfo.getDistrict() == null) {
					showToast("暂且获取不到位置信息，请再次尝试",
							TipsToast.DialogType.LOAD_FAILURE);
				} else {
					if (isShowAddInput) {
						// 展示详细地址输入弹窗，确定时，才回传父Activity
						mShowDetailAddInput = new ShowDetailAddInput(mContext,
								(locationInfo.getProvince().equals(
										locationInfo.getCity()) ? ""
										: locationInfo.getProvince())
										+ " "
										+ locationInfo.getCity()
										+ " "
										+ locationInfo.getDistrict() + " "
										+ locationInfo.getLocName(), "确定",
								"取消", locationInfo.getLocName());
					} else {
						// 直接回传父Activity
						Intent intent = getIntent();
						// onBackPressed may only switch the fragment back to its map view instead
						// of finishing, with the result already set.
						intent.putExtra(RESULT_LOCATION, locationInfo);
						setResult(RESULT_OK, intent);
						onBackPressed();
					}
				}
			}
		});
		
		mBDMapFragment = (BDMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fmMap);// MapView是地图主控件

	}

	@Override
	public void initEvent() {
		mBDMapFragment.setPoiClickListener(new BDMapFragment.PoiClickListener() {
			@Override
			public void onPoiClick(LocationBean Info) {
				if (locationInfo == null) {
					locationInfo = new LocationBean();
				}
				locationInfo = (LocationBean) Info.clone();
				// With the flag off, a tap only stores the location, and the title bar's confirm
				// button sends it.
				if (isShowAddInput) {
					// 展示详细地址输入弹窗
					new ShowDetailAddInput(mContext,
							(locationInfo.getProvince().equals(locationInfo
									.getCity()) ? "" : locationInfo
									.getProvince())
									+ " "
									+ locationInfo.getCity()
									+ " "
									+ locationInfo.getDistrict()
									+ " "
									+ Info.getLocName(), "确定", "取消",
							locationInfo.getLocName());
				}
			}
		});
	}
	
	/**
	 * 消息提示toast
	 * @param content 提示内容
	 * @param type 加载失败类型
	 */
    private void showToast(String content, TipsToast.DialogType type) {
    	TipsToast.showToast(mContext, content, 0, type);
	}


	// 详细地址对话框
	private class ShowDetailAddInput extends Dialog {
		/**
		 * The window actually shown. It opens inside the constructor, so creating the object is
		 * enough to display the dialog.
		 */
		Dialog dlg;

		protected ShowDetailAddInput(Context context, String title,
				String leftStr, String rightStr, String addressForSelect) {
			super(context);
			dlg = new Dialog(context);
			// 设置透明背景
			dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.dialog_for_detail_add_input);

			TextView tvTitle = (TextView) window
					.findViewById(R.id.tvDFDAITitle);
			tvTitle.setText(title);
			final DidiRemarkEditText etDFDAIDetailAdd = (DidiRemarkEditText) window
					.findViewById(R.id.etDFDAIDetailAdd);
			TextView tvLeft = (TextView) window.findViewById(R.id.tvDFDAILeft);
			tvLeft.setText(leftStr);
			tvLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (etDFDAIDetailAdd.getText().toString().trim() == null) {
						locationInfo.setDetailAddInput("");
					} else {
						locationInfo.setDetailAddInput(etDFDAIDetailAdd
								.getText().toString().trim());
					}
					// The returned location has an empty province when it matched the city, as the
					// title did.
					if (locationInfo.getProvince().equals(locationInfo.getCity())) {
						locationInfo.setProvince("");
					}
					// 直接回传父Activity
					Intent intent = LocationActivity.this.getIntent();
					intent.putExtra(RESULT_LOCATION, locationInfo);
					LocationActivity.this.setResult(RESULT_OK, intent);
					dlg.dismiss();
					LocationActivity.this.onBackPressed();
				}
			});
			TextView tvRight = (TextView) window.findViewById(R.id.tvDFDAIRight);
			tvRight.setText(rightStr);
			tvRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing keeps locationInfo, so the title bar's confirm button can still send
					// it.
					dlg.cancel();
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		mBDMapFragment = null;
		super.onDestroy();
	}

	@Override
    public void onBackPressed() {
        // llMLMain is a static view on the fragment.
        if (BDMapFragment.llMLMain.getVisibility() == View.GONE) {
        	BDMapFragment.showMapOrSearch(0);
		} else {
			finish();
		}
    }

}
