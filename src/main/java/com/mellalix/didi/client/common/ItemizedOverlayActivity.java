/*
 * Shows each person in a location list passed in the intent as a map marker, and asks the map
 * search service for a driving route between the first two entries, which is drawn when the search
 * listener answers. Each marker is a snapshot of an inflated name-and-avatar view, and it is taken
 * again when that person's avatar arrives from the loader. initData uses the context and map view
 * that initView sets, so initView has to run first. The search object is created in initData and
 * released on back press or destroy, while the map view follows the activity's pause, resume, save
 * and restore calls.
 */
package com.mellalix.didi.client.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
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
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.util.BMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示覆盖物及行车路线Activity
 *
 */
public class ItemizedOverlayActivity extends BaseActivity {
	
	private Context mContext;
	private MapView mvIOAMap;
	private MapController mMapController = null;
	/**
	 * Filled from the "coordinate_list" extra. Entry 0 becomes the route start and entry 1 the
	 * route end, and every entry gets a marker.
	 */
	private List<LocationBean> coordinateList = null;
	private AsyncImageLoader loader = null;
	/**
	 * Gains one view per location each time initData runs, in list order.
	 */
	private List<ImageView> avatorViews = new ArrayList<ImageView>();
	//驾车路线
	private MKSearch mMKSearch = null;
	
	@Override
	public boolean debug() {
		return true;
	}

	@Override
	public void initData() {
		loader = AsyncImageLoader.getInstance(mContext);
		//得到mMapView的控制权，可以用它控制和驱动平移和缩放
        mMapController = mvIOAMap.getController();
        getResources().getDrawable(R.drawable.item_car_from);
        // Default marker for the overlay; every item added below replaces it with its own
        // drawable.
        Drawable mMarkOther = getResources().getDrawable(R.drawable.item_car_to);
        Intent intent = getIntent();
        // If the extra is absent the list is null and the size() call below throws a
        // NullPointerException.
        coordinateList = (ArrayList<LocationBean>) intent.getSerializableExtra("coordinate_list");//位置list
        final OverlayTest itemOverlay = new OverlayTest(mMarkOther, mvIOAMap);
        //预先加载头像
		ImageView iv = new ImageView(this);
    	// Queues every avatar URL once against a single throwaway view, before the per-item views
    	// ask for the same URLs again.
    	for (int j = 0; j < coordinateList.size(); j++) {
    		loader.addTask(coordinateList.get(j).getUserAvator(), iv);
    	}
        //用 OverlayItem 准备Overlay 数据
        OverlayItem mOverlayItem = null;
        // With fewer than two entries, end.pt (or both points, when the list is empty) is never
        // set before the search is sent.
        MKPlanNode start = new MKPlanNode();
        MKPlanNode end = new MKPlanNode();
        for (int i = 0; i < coordinateList.size(); i++) {
            // Degrees are scaled to micro-degrees and truncated, e.g. latitude 39.9151234 becomes
            // 39915123.
            GeoPoint geoPoint = new GeoPoint((int)(coordinateList.get(i).getLatitude() * 1e6), (int)(coordinateList.get(i).getLongitude() * 1e6));
        	// Only the first two entries feed the route; any later entries appear as markers only.
        	if (i == 0) {
        		start.pt = geoPoint;
        	} else if (i == 1) {
        		end.pt = geoPoint;
        	}
        	// 创建 OverlayItem 对象
        	mOverlayItem = new OverlayItem(geoPoint, coordinateList.get(i).getUserName(), "");
        	//设置该Item 的图标，多个Item 可以设置多个不同的图标，若不设置，则使用Overlay 的默认图标
        	final View view = getLayoutInflater().inflate(R.layout.mapview_custom_text_view, null);
        	final ImageView ivCVAvator = (ImageView) view.findViewById(R.id.ivCVAvator);
        	TextView tvCVName = (TextView) view.findViewById(R.id.tvCVName);
        	tvCVName.setText(coordinateList.get(i).getUserName());
        	// The marker is a drawable taken from the inflated view at this moment, after its name
        	// is set; the avatar is drawn into it again when it arrives.
        	Drawable marker = BMapUtil.getDrawableFromView(view);
        	mOverlayItem.setMarker(marker);
        	itemOverlay.addItem(mOverlayItem);
        	// Effectively final copy so the anonymous view below can capture the current item.
        	final OverlayItem item = mOverlayItem;
        	// When the avatar arrives the marker is taken from the view again. The loader holds this
        	// view only weakly, so avatorViews keeps it.
        	ImageView avator = new ImageView(this) {
        		// The loader delivers the bitmap through this call. The avatar is drawn into the
        		// inflated view, and that view is snapshotted again as the marker.
        		@Override
        		public void setImageBitmap(Bitmap bm) {
        			ivCVAvator.setImageBitmap(bm);
        			item.setMarker(BMapUtil.getDrawableFromView(view));
        			// updateItem makes the overlay use the new marker, and refresh redraws the map
        			// with it.
        			itemOverlay.updateItem(item);
        			mvIOAMap.refresh();
        		}
        	};
        	avatorViews.add(avator);
        	loader.addTask(coordinateList.get(i).getUserAvator(), avator);
        }
        mvIOAMap.setBuiltInZoomControls(true);
        mvIOAMap.getController().setZoom((float) 16);
        //向地图view 添加其准备好的itemizedOverlay
    	mvIOAMap.getOverlays().clear();
    	//地图上添入自定义覆盖物
    	mvIOAMap.getOverlays().add(itemOverlay);
    	
    	//行车路线
    	ClientApplication app = ClientApplication.getApplication();
        // Creates and initialises the shared map manager if the application has none, because the
        // search needs it.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(mContext.getApplicationContext());
            app.mBMapManager.init(new ClientApplication.MyGeneralListener());
        }
        iniiSearch(app.mBMapManager);
        mMKSearch.setDrivingPolicy(0);
        // The route is not returned here; it arrives in onGetDrivingRouteResult of the listener
        // set in iniiSearch.
        mMKSearch.drivingSearch(null, start, null, end);
        mvIOAMap.refresh();
	}
	
	/**
	 * Replaces mMKSearch with a new search bound to the given manager. Only the driving and
	 * walking callbacks do anything; the rest are empty.
	 */
	private void iniiSearch(BMapManager mBMapManager) {
		mMKSearch = new MKSearch();
	    mMKSearch.init(mBMapManager, new MKSearchListener(){

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				
			}

			// On success it draws the first route of the first plan and hides its start and end
			// icons behind a transparent image, so the avatar markers stay visible. It then zooms
			// to the route's span and pans to its start.
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				// 出错或没有找到检索结果
				if (error != 0 || res == null) {
					showToast(ItemizedOverlayActivity.this, "抱歉，未找到结果", 0);
					return ;
				}
				//画线
				RouteOverlay routeOverlay = new RouteOverlay(ItemizedOverlayActivity.this, mvIOAMap);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				//不显示marker
				routeOverlay.setEnMarker(getResources().getDrawable(R.drawable.transparent_img));//设置终点图标
				routeOverlay.setStMarker(getResources().getDrawable(R.drawable.transparent_img));//设置起点图标
				// 添加路线图层
				mvIOAMap.getOverlays().add(routeOverlay);
				// Redraws with the route layer added on top of the marker layer before the camera
				// moves.
				mvIOAMap.refresh();
				// 缩放地图至合适范围
				mvIOAMap.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
				// 移动至起点
				mvIOAMap.getController().animateTo(res.getStart().pt);
			}

			// Handles a walking result the same way as a driving one; this activity only sends a
			// driving search.
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				// 出错或没有找到检索结果
				if (error != 0 || res == null) {
					showToast(ItemizedOverlayActivity.this, "抱歉，未找到结果", 0);
					return ;
				}
				//画线
				RouteOverlay routeOverlay = new RouteOverlay(ItemizedOverlayActivity.this, mvIOAMap);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				//不显示marker
				routeOverlay.setEnMarker(getResources().getDrawable(R.drawable.transparent_img));//设置终点图标
				routeOverlay.setStMarker(getResources().getDrawable(R.drawable.transparent_img));//设置起点图标
				// 添加路线图层
				mvIOAMap.getOverlays().add(routeOverlay);
				mvIOAMap.refresh();
				// 缩放地图至合适范围
				mvIOAMap.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
				// 移动至起点
				mvIOAMap.getController().animateTo(res.getStart().pt);
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
				
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int iError) {
				
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
				
			}
	    });
	}
	
	/**
	 * Item taps return true, which consumes them with no action. Map taps go to the base class and
	 * return false, which leaves them unhandled.
	 */
	class OverlayTest extends ItemizedOverlay<OverlayItem> {

		public OverlayTest(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}
		//处理Item点击事件
		@Override
	    protected boolean onTap(int i)
	    {
	        return true;
	    }
		//处理地图点击事件
		@Override
	    public boolean onTap(GeoPoint pt, MapView mapView)
	    {
	        super.onTap(pt, mapView);
	        return false;
	    }
	}
	
	/**
	 * 构造一条折线覆盖（把各点依次用直线连起来）
	 */
	public void addCustomElementsDemo(List<GeoPoint> gpList) {
		// Each call stacks a new graphics layer on the map rather than replacing an earlier one.
		GraphicsOverlay mGraphicsOverlay = new GraphicsOverlay(mvIOAMap);
		mvIOAMap.getOverlays().add(mGraphicsOverlay);
		mGraphicsOverlay.setData(drawLine(gpList));
		// 刷新地图
		mvIOAMap.refresh();
	}
	/**
     * 构造一条折线，由gpList依次指定各点
     */
    public Graphic drawLine(List<GeoPoint> gpList) {
    	// Joins the points in list order into one polyline, drawn opaque red (255, 0, 0, alpha
    	// 255) at width 5.
    	Geometry lineString = new Geometry();
        GeoPoint [] lineArray=new GeoPoint[gpList.size()];
        for (int i=0;i<gpList.size();i++) {
        	lineArray[i]=gpList.get(i);
        }
        lineString.setPolyLine(lineArray);
        Symbol lineSymbol = new Symbol();
        // Color is an inner class of Symbol, so it is built through a Symbol instance.
        Symbol.Color c = lineSymbol.new Color();
        c.red = 255;
        c.green = 0;
        c.blue = 0;
        c.alpha = 255;
        lineSymbol.setLineSymbol(c, 5);
        return new Graphic(lineString, lineSymbol);
    }
	
	@Override
	public void initView() {
		// initData reads mContext and mvIOAMap, so both must be set here before it runs.
		mContext = this;
		setContentView(R.layout.itemized_overlay_activity);
		// The back arrow goes through onBackPressed, so it releases the search object too.
		CommonTitleBar.addLeftBackAndMidTitle(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "相对位置");
		mvIOAMap = (MapView) findViewById(R.id.mvIOAMap);//MapView是地图主控件
		
	}
	
	@Override
	public void initEvent() {
		
	}

    /**
     * The map view pauses before the activity does.
     */
    @Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
    	mvIOAMap.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
    	mvIOAMap.onResume();
		super.onResume();
	}
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		// The activity saves its state first, then the map view adds its own state to the same
		// bundle.
		super.onSaveInstanceState(outState);
		//在activity执行onSaveInstanceState时执行MapView.onSaveInstanceState(outState)，保存地图当前的状态
		mvIOAMap.onSaveInstanceState(outState);		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		//在activity执行onRestoreInstanceState时执行mMapView. onRestoreInstanceState(savedInstanceState)，恢复地图状态
		mvIOAMap.onRestoreInstanceState(savedInstanceState);	
	}
	
	/**
	 * The search object is released on this path, which the title bar's back button also
	 * uses, and otherwise in onDestroy.
	 */
	@Override
    public void onBackPressed() {
        //程序退出时调用MKSearch的destory()方法
        if(mMKSearch != null){
            mMKSearch.destory();
            mMKSearch = null;
        }
        // finish later leads to onDestroy, which skips the search release because mMKSearch is
        // already null.
        finish();
    }

	@Override
	protected void onDestroy() {
		// The null check skips a second destroy after onBackPressed has already released the
		// search.
		if (mMKSearch != null) {
			mMKSearch.destory();
			mMKSearch = null;
		}
		// Null only if initView never ran.
		if (mvIOAMap != null) {
			mvIOAMap.destroy();
		}
		super.onDestroy();
	}

}
