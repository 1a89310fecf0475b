/*
 * Shows a map fragment that finds the device's position, puts it on a map overlay and turns it
 * into an address plus a list of nearby places the user can pick. Location fixes from
 * MyLocationListenner and picks from the typed-place suggestion list both end in a reverse-geocode
 * request, whose result in onGetAddrResult fills tvShowLocation, the static locationBean and the
 * nearby-place list. Typing in etMLCityPoi runs a suggestion search; tapping a suggestion geocodes
 * it, moves the map there and then reverse-geocodes that point. Much state is static
 * (locationBean, mMKSearch, the suggestion list, several views and the loading dialog) so that
 * static helpers such as getPoiList and showMapOrSearch can reach it. initView must run before
 * initData, which uses mActivity and mMapView, and the search module is set up before location
 * starts because the first fix calls mMKSearch.
 */
package com.mellalix.didi.client.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseFragment;
import com.mellalix.didi.client.common.LocationActivity;
import com.mellalix.didi.client.common.LocationBean;
import com.mellalix.didi.client.didi.DidiRemarkEditText;

import java.util.ArrayList;
import java.util.List;

public class BDMapFragment extends BaseFragment {
	
	/**
	 * Result shared by the fix listener, the reverse-geocode callback and nearby-place taps; it
	 * stays null until the first fix or global fallback, is reset to null in onDestroyView, and
	 * its city narrows the suggestion search.
	 */
	public static LocationBean locationBean = null;
	
	private ClientApplication mClientApplication = ClientApplication.getApplication();
	private MapController mMapController = null;
	LocationData locData = null;
	//定位图层
	locationOverlay myLocationOverlay = null;
	/**
	 * Makes the pre-draw listener compute the centre only once, on the first frame that is drawn.
	 */
	private boolean isFirstGetWH = true;
	/**
	 * Pixel centre of the tip bubble in its parent, taken on the first draw; for example left 100
	 * and measured width 40 give 40/2 + 100 = 120.
	 */
	public static int mapCenterW = 0;
	public static int mapCenterH = 0;
	private TextView tvShowLocation = null;
	private MyMapView mMapView = null;
	private ListView lvPoiList = null;
	private ImageButton ibMLLocate = null;
	static Activity mActivity;
	
	private BDMapFragmentAdapter mBDMapFragmentAdapter;
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	/**
	 * Static so that the static showLoadingDialog and loadingHandler can show and dismiss it; it
	 * is null before initData and after onDestroyView.
	 */
	private static DialogLoading mLoadingDialog;
	private List<MKPoiInfo> poiList;
	private PoiClickListener mPoiClickListener;
	
	/**
	 * Modes for showMapOrSearch: SHOW_MAP shows the map part and SHOW_SEARCH_RESULT shows the
	 * suggestion list.
	 */
	public static final int SHOW_MAP = 0x0000;  
	private static final int SHOW_SEARCH_RESULT = 0x0001;
	/**
	 * Trimmed length of the last searched text, set to 0 whenever the box empties.
	 */
	int preTextCount = 0;
	// true while the found address is put into the search box, which is no new search
	private boolean isShowingAddress = false;
	//搜索模块
	public static MKSearch mMKSearch = null;
	/**
	 * These views are static so the static showMapOrSearch and hideSoftinput can use them without
	 * an instance.
	 */
	private static DidiRemarkEditText etMLCityPoi = null;
	private static List<LocationBean> cityPoiList; //输入地址后的建议地点
	private CityPoiAdapter mCityPoiAdapter; //输入地址后的建议地点
	public static LinearLayout llLocationTipMain = null;
	public static LinearLayout llMLMain = null;
	private static ListView lvMLCityPoi = null;
	
	
	/**
	 * One holder field shared by every getView call; it is reassigned on each call before it is
	 * read.
	 */
	private CityPoiAdapter.CityPoiHolder holder;
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mapview_location_poi, container, false);
		tvShowLocation = (TextView) view.findViewById(R.id.tvShowLocation);
		lvPoiList = (ListView)view.findViewById(R.id.lvPoiList);
		llMLMain = (LinearLayout) view.findViewById(R.id.llMLMain);
		lvMLCityPoi = (ListView) view.findViewById(R.id.lvMLCityPoi);
		etMLCityPoi = (DidiRemarkEditText) view.findViewById(R.id.etMLCityPoi);
		ibMLLocate = (ImageButton) view.findViewById(R.id.ibMLLocate);
		//弹出的气泡图层 
		llLocationTipMain = (LinearLayout) view.findViewById(R.id.llLocationTipMain);
        // The listener stays registered and runs before every draw, but returns true each time so
        // drawing goes on, and computes the centre only while isFirstGetWH is set.
        ViewTreeObserver vto = llLocationTipMain.getViewTreeObserver();  
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				//首次绘制时计算地图中心点
		        if(isFirstGetWH == true){  
		        	int left = llLocationTipMain.getLeft();  
		        	int top = llLocationTipMain.getTop();  
		        	int width = llLocationTipMain.getMeasuredWidth();  
		        	int height = llLocationTipMain.getMeasuredHeight();  
		        	mapCenterW = width/2 + left;  
		        	mapCenterH = height/2 + top;  
		        	isFirstGetWH = false;  
		        	}  
				return true;
			}
        });
       
        // initData, both adapters and showToast all rely on this activity reference, so it must be
        // taken here before initData runs.
        mActivity = getActivity();
      //地图部分
        mMapView = (MyMapView) view.findViewById(R.id.mMapView);
		mMapController = mMapView.getController();
		return view;
	}
	
	

	@Override
	public void initData() {
		// The dialog has to exist before showLoadingDialog, which does nothing while
		// mLoadingDialog is null; the null text means the dialog keeps the text given here.
		mLoadingDialog = new DialogLoading(mActivity, mActivity.getString(R.string.locate_ing));
		showLoadingDialog(null, false);
		//地图初始化             
		if (mClientApplication.mBMapManager == null) {
			mClientApplication.mBMapManager = new BMapManager(mActivity
					.getApplicationContext());
			mClientApplication.mBMapManager.init(new ClientApplication.MyGeneralListener());
		}
		mMapView.getController().setZoom(16);
        mMapView.getController().enableClick(true);
        mMapView.setBuiltInZoomControls(true);
        mMapView.setDoubleClickZooming(false);
        
        //配置搜索模块
  		iniiSearch(mClientApplication.mBMapManager);
        
      	// The same LocationData object is later filled by each fix and handed again to the
      	// overlay.
      	locData = new LocationData();
        myLocationOverlay = new locationOverlay(mMapView);
        myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
        myLocationOverlay.setData(locData);
        //设置定位数据
        setLocationOptionAndStart();
        // Adding the overlay changes the map's layers, which only shows after the refresh below.
        mMapView.getOverlays().add(myLocationOverlay);
        myLocationOverlay.enableCompass();
        //更新图层数据执行刷新后生效
        mMapView.refresh();
        
     
	}
	/**
	 * 
	 * 初始化定位配置并开始定位
	 */
	 private void setLocationOptionAndStart() {
        mLocClient = new LocationClient(mActivity);
        mLocClient.registerLocationListener(myListener); 
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        //设置坐标类型 
        option.setCoorType("bd09ll");
        // 设置发起定位请求 
        option.setScanSpan(0);       
        //反编出地址信息 
        option.setIsNeedAddress(true);   
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
	 /**
	  * 
	  * 配置搜索模块
	  * @param mBMapManager
	  */
	private void iniiSearch(BMapManager mBMapManager) {
		// One listener serves the whole fragment; only the suggestion and address callbacks do
		// anything, the other result types are ignored.
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapManager, new MKSearchListener() {
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int iError) {
				//获取输入地址的建议地点
				if(iError != 0 || res == null) {
					showToast("抱歉，未找到结果", TipsToast.DialogType.LOAD_FAILURE);
				} else if (etMLCityPoi.getText().toString().trim().length() > 0) {
					if(cityPoiList == null) {
						cityPoiList = new ArrayList<LocationBean>();
					}
					// The list is rebuilt from scratch, one entry per suggestion, keeping city,
					// district and the suggested key as the place name.
					cityPoiList.clear();
					for(int i = 0
							;i<res.getSuggestionNum()
							;i++) {
						LocationBean cityPoi = new LocationBean();
						cityPoi.setCity(res.getSuggestion(i).city);
						cityPoi.setDistrict(res.getSuggestion(i).district);
						cityPoi.setLocName(res.getSuggestion(i).key);
						cityPoiList.add(cityPoi);
					}
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					// Also switches the screen from the map part to the suggestion list.
					updateCityPoiListAdapter();
				}
			}
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			}
			
			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
				
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				
			}
			
			/**
			 *
			 * 获取点击获取的地址信息列表
			 */
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// Dismissed first, so the dialog closes on error and success alike.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				
				if (error != 0) {
					showToast("出错了，请稍后尝试",TipsToast.DialogType.LOAD_FAILURE);
				} else {
					// Type 0 answers a geocode started by tapping a suggestion; type 1 answers a
					// reverse geocode started by a fix, by getPoiList or by the type 0 branch
					// itself, so a type 0 result is always followed by a type 1 request.
					if(res.type == 0) {
						// 地理编码：通过地址检索坐标点
						cityPoiList.clear();
						showMapOrSearch(SHOW_MAP);
						mMapController.animateTo(res.geoPt);
						// Searching the address again would put the suggestions back over the map.
						isShowingAddress = true;
						etMLCityPoi.setText(res.strAddr);
						isShowingAddress = false;
						// Reverse-geocodes the found point so its address and nearby places fill
						// the lower list.
						mMKSearch.reverseGeocode(res.geoPt);
					}
					if(res.type == 1) {
						//反地理编码：通过坐标点检索详细地址及周边poi
						if(locationBean == null) {
							locationBean = new LocationBean();
						}
						locationBean.setProvince(res.addressComponents.province);
						locationBean.setCity(res.addressComponents.city);
						locationBean.setDistrict(res.addressComponents.district);
						// Points carry degrees times a million; for example 39915000 / 1e6 gives
						// 39.915.
						locationBean.setLongitude(res.geoPt.getLongitudeE6() / 1e6);
						locationBean.setLatitude(res.geoPt.getLatitudeE6() / 1e6);
						locationBean.setLocName(res.addressComponents.street);
						tvShowLocation.setText(res.strAddr);

						//获取POI信息列表
						if(poiList == null) {
							poiList = new ArrayList<MKPoiInfo>();
						}
						poiList.clear();
						// The result's list replaces the field by reference; when there is none,
						// the cleared list stays so the adapter shows nothing.
						if(res.poiList != null) {
							poiList = res.poiList;
						} else {
							showToast("此处周围暂无热门地名，请移动到别处获取",TipsToast.DialogType.LOAD_FAILURE);
						}
						LocationActivity.locationInfo = null;
						
						// Passes -1 as the index, whereas a tap on a nearby place passes the
						// tapped position.
						updatePoiListAdapter(poiList, -1);
					}
				}
				
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
				
			}
		});
	}
	/**
	 * 
	 * 点击触发定位
	 */
	public void requestLocClick() {
		// The listener's onReceiveLocation does the rest; the dialog closes when the address
		// result arrives or after DELAY_DISMISS.
		showLoadingDialog("定位中...", false);
        mLocClient.requestLocation();
    }
	/**
	 * 
	 * @param marker
	 * 修改定位图标
	 */
	public void modifyLocationOverlayIcon(Drawable marker){
		// The overlay keeps the new marker, but the map only shows it after a refresh.
		myLocationOverlay.setMarker(marker);
		//修改图层，需要刷新MapView生效
		mMapView.refresh();
	}
	/***
	 * 
	 * 根据经纬度获取当前位置
	 * @param g
	 */
	public static void getPoiList(GeoPoint g) {
		// Static entry point for other code; its answer arrives in onGetAddrResult as a type 1
		// result, which closes the dialog.
		showLoadingDialog("获取中...", false);
		mMKSearch.reverseGeocode(g);
	}
	//显示加载窗口
	private static void showLoadingDialog(String text, boolean isCancelOutsid){
		
		// With no dialog (before initData or after onDestroyView) nothing is shown and the second
		// check also fails, so no dismiss message is queued.
		if(mLoadingDialog != null){
			mLoadingDialog.setText(text);
			mLoadingDialog.setCanceledOnTouchOutside(isCancelOutsid);
			mLoadingDialog.show();
		}
		
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			// Every shown dialog gets an auto-dismiss message 8000 ms later, so a search that
			// never answers cannot leave it up. Messages queued by earlier calls are removed first.
			loadingHandler.removeMessages(0);
			loadingHandler.sendEmptyMessageDelayed(0, DELAY_DISMISS);
		}
	}
	/**
	 * Every message, whatever its what value, only closes the dialog if it is still showing.
	 */
	static Handler loadingHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			if(mLoadingDialog != null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}
		};
	};
	/**
	 * Milliseconds before a shown loading dialog is closed automatically.
	 */
	private static final int DELAY_DISMISS = 8000;
	@Override
	public void initEvent() {

		// 城市中的地点搜索（输入时）
		etMLCityPoi.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//搜索模块
				if (!isShowingAddress && etMLCityPoi.getText().toString().trim().length() > 0) {
					preTextCount = etMLCityPoi.getText().toString().trim()
							.length();
					//显示搜索能返回的信息数量
					// Before any fix there is no city yet: the search then covers every city.
					mMKSearch.suggestionSearch(etMLCityPoi.getText().toString()
							.trim(), locationBean == null ? null : locationBean.getCity());
					return;
				}
				//清空搜索框的搜索结果
				if (cityPoiList != null) {
					cityPoiList.clear();
				}
				preTextCount = 0;
				showMapOrSearch(SHOW_MAP);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//点击搜索结果列表中的条目，获取地址信息
		lvMLCityPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//根据地址获取经纬度
				mMapView.getController().setZoom(16);
				showLoadingDialog("获取中...", false);
				// Geocodes the tapped suggestion by its name within its city; the answer arrives
				// as a type 0 result in onGetAddrResult.
				mMKSearch.geocode(cityPoiList.get(arg2).getLocName(), 
						cityPoiList.get(arg2).getCity());
			}
		});

		//重新定位
		ibMLLocate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//获取定位
				requestLocClick();
			}
		});
		
		//周边条目选项 
		lvPoiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped place's point is turned into degrees for locData and locationBean,
				// then scaled back to millionths to build the GeoPoint for the map.
				locData.latitude = poiList.get(arg2).pt.getLatitudeE6() / 1e6;
				locData.longitude = poiList.get(arg2).pt.getLongitudeE6() / 1e6;
				GeoPoint gp = new GeoPoint((int)(locData.latitude * 1e6), 
						(int)(locData.longitude * 1e6));
				mMapController.animateTo(gp);
				// Passes the tapped position so the adapter gets the selected row together with
				// the list.
				updatePoiListAdapter(poiList, arg2);
				// The shared bean is changed in place, so the object handed to the listener is the
				// same static locationBean.
				locationBean.setLatitude(locData.latitude);
				locationBean.setLongitude(locData.longitude);
				locationBean.setLocName(poiList.get(arg2).name);
				locationBean.setAddStr(poiList.get(arg2).address);
				tvShowLocation.setText(poiList.get(arg2).name);
				// The callback is optional; without one, a tap only moves the map and updates the
				// shown name.
				if(mPoiClickListener != null) {
					mPoiClickListener.onPoiClick(locationBean);
				}
				
			}
		});
	}
	
	public void setPoiClickListener(PoiClickListener poiClickListener) {
		this.mPoiClickListener = poiClickListener;
	}
	public interface PoiClickListener {
		public void onPoiClick(LocationBean locationBean);
	}
	
	/**
	 * 
	 * @param list
	 * 更新周边地址列表
	 */
	private void updatePoiListAdapter(List<MKPoiInfo> list, int index) {
		// The first call makes the adapter from the given list; later calls give it the new list
		// and selected index through setNewList.
		if(mBDMapFragmentAdapter == null) {
			mBDMapFragmentAdapter = new BDMapFragmentAdapter(mActivity, list);
			lvPoiList.setAdapter(mBDMapFragmentAdapter);
		} else {
			mBDMapFragmentAdapter.setNewList(list, index);
		}
	}
	/**
	 * 
	 * 更新搜索地称列表
	 */
	private void updateCityPoiListAdapter() {

		// The adapter reads the static cityPoiList directly, so after the first call only a change
		// notice is needed.
		if (mCityPoiAdapter == null) {
			mCityPoiAdapter = new CityPoiAdapter();
			lvMLCityPoi.setAdapter(mCityPoiAdapter);
		} else {
			mCityPoiAdapter.notifyDataSetChanged();
		}
		showMapOrSearch(SHOW_SEARCH_RESULT);
	}
	
	/**
	 * 
	 * city中的地点
	 *
	 */
	class CityPoiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, which happens before the first suggestion result and
			// after onDestroyView.
			return cityPoiList != null ? cityPoiList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return cityPoiList != null ? cityPoiList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is given; a recycled row brings its
			// holder back through its tag.
			if (convertView == null) {
				holder = new CityPoiHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.mapview_location_poi_lv_item, null);
				holder.tvMLIPoiName = (TextView) convertView.findViewById(R.id.tvMLIPoiName);
				holder.tvMLIPoiAddress = (TextView) convertView.findViewById(R.id.tvMLIPoiAddress);
				convertView.setTag(holder);
			} else {
				holder = (CityPoiHolder) convertView.getTag();
			}
			LocationBean cityPoi = cityPoiList.get(position);
			holder.tvMLIPoiName.setText(cityPoi.getLocName());
			// City and district are joined with no separator between them.
			holder.tvMLIPoiAddress.setText(cityPoi.getCity() + cityPoi.getDistrict());
			return convertView;
		}
		public class CityPoiHolder {
			public TextView tvMLIPoiName = null;
			public TextView tvMLIPoiAddress = null;
		}
	}

	/**
	 * 
	 * @param stepType 0显示地图 1显示搜索列表
	 */
	public static void showMapOrSearch(int stepType) {
		// Any value other than SHOW_SEARCH_RESULT shows the map; showing the map also clears the
		// suggestions, so the list only comes back with a new suggestion result.
		if(stepType == SHOW_SEARCH_RESULT) {
			llMLMain.setVisibility(View.GONE);
			lvMLCityPoi.setVisibility(View.VISIBLE);
		} else {
			lvMLCityPoi.setVisibility(View.GONE);
			llMLMain.setVisibility(View.VISIBLE);
			if(cityPoiList != null) {
				cityPoiList.clear();
			}
		}
	}
	/**
	 * 
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			//定位失败时使用全局保存的位置
			if (location == null) {
				if(ClientApplication.getLocationBean() != null) {
					locationBean = (LocationBean) ClientApplication.getLocationBean().clone();
				}
				return;
			}
			// Each fix makes a new bean, so fields taken from an earlier nearby-place tap are
			// dropped.
			locationBean = new LocationBean();
			locationBean.setProvince(location.getProvince());
			locationBean.setCity(location.getCity()); 
			locationBean.setDistrict(location.getDistrict());
			locationBean.setStreet(location.getStreet());
			locationBean.setLatitude(location.getLatitude());
			locationBean.setLongitude(location.getLongitude());
			locationBean.setTime(location.getTime());
			locationBean.setLocType(location.getLocType());
			locationBean.setRadius(location.getRadius());
			//GPS定位结果记录速度、卫星数和方向，网络定位结果记录地址和运营商
			if(location.getLocType() == BDLocation.TypeGpsLocation) {
				locationBean.setSpeed(location.getSpeed());
				locationBean.setSatellite(location.getSatelliteNumber());
				locationBean.setDirection(location.getDirection());
			} else if(location.getLocType() == BDLocation.TypeNetWorkLocation) {
				locationBean.setLocName(location.getAddrStr());
				locationBean.setOperationers(location.getOperators());
			}
			//存到全局的变量中
			ClientApplication.setLocationBean(locationBean);
			//更新数据
			if (locData == null) {
				locData = new LocationData();
			}
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
			mMapView.refresh();
			//移动到当前位置
			mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)));
			//根据当前位置获取地址信息   周边地点
			GeoPoint ptCenter = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
			// The reverse geocode answer (type 1) fills the address line and nearby places and
			// closes the loading dialog.
			mMKSearch.reverseGeocode(ptCenter);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/***
	 * 定位图层
	 *
	 */
	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MyMapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			return true;
		}

	}

	/***
	 * 
	 * 隐藏输入法
	 */
	public static void hideSoftinput(Context mContext) {
		// 隐藏输入法
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the search box's window, so etMLCityPoi must still be
		// set.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(etMLCityPoi.getWindowToken(), 0);
		}
	}
	

	@Override
	public boolean debug() {
		return true;
	}
	private static void showToast(String content, TipsToast.DialogType type) {
		TipsToast.showToast(mActivity, content, 0, type);
	}
	/**
	 * 
	 * 释放地图、搜索和定位资源
	 */
	@Override
	public void onDestroyView() {
		// Static fields are set to null here as well, so static methods such as showMapOrSearch
		// and getPoiList must not be called after this.
		locData = null;
		locationBean = null;
		mMapController = null;
		myLocationOverlay.setData(null);
		myLocationOverlay.setMarker(null);
		myLocationOverlay = null;
		lvPoiList = null;
		lvMLCityPoi = null;
		if(poiList != null) {
			poiList.clear();
			poiList = null;
		}
		mBDMapFragmentAdapter = null;
		if(cityPoiList != null) {
			cityPoiList.clear();
			cityPoiList = null;
		}
		mCityPoiAdapter = null;
		// The dialog is closed before its reference is dropped; a dismiss message still queued
		// then finds mLoadingDialog null and does nothing.
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
		mLoadingDialog = null;
		mActivity = null;
		//销毁搜索
		mMKSearch.destory();
		//销毁地图
		if(mMapView != null) {
			mMapView.destroyDrawingCache();
			mMapView.destroy();
			mMapView = null;
		}
		//销毁定位
	    if (mLocClient != null) {  	
	    	if(myListener != null) {
	    		mLocClient.unRegisterLocationListener(myListener);
	    	}
	        mLocClient.stop();
	        mLocClient = null;
	    }
		// The base class runs last, after every resource of this fragment has been released.
		super.onDestroyView();
	}
}
