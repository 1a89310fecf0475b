/*
 * Shows merchants as markers on a Baidu MapView in one of two modes. In demand-waiting mode a
 * swipeable ViewPager of merchant cards is used. In nearby-merchant mode, switched on by
 * setIsNearBusinessMap, the markers come from NearMerchants and the cards stay hidden. Host
 * activities push data in through the addAll..., addResponsedBusinesser and update... methods, and
 * every marker, including the user's own position, goes into the single itemOverlay. geoList holds
 * the same points, which the tap and update code read by overlay item index, and geoMaps maps each
 * merchant id to its point; in demand mode MerchantDetailBeanList is read with those same indexes.
 * Choosing, cancelling and collecting a merchant go through DiDiRequestInterface, whose replies
 * are moved to the UI thread with runOnUiThread before they touch dingMid or the cards. initData
 * and initEvent use the views that initView looks up, so initView must run first.
 */
package com.mellalix.didi.client.didi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseFragment;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.didi.client.common.LocationBean;
import com.mellalix.didi.client.common.XMLPropertyReader;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.personal.MerchantDetailBean;
import com.mellalix.didi.client.personal.PersonalMerchantDetail;
import com.mellalix.didi.client.util.BMapUtil;
import com.mellalix.didi.client.util.DistanceUtils;
import com.mellalix.didi.client.view.APopupWindow;
import com.mellalix.didi.client.view.BackstageDialog;
import com.mellalix.didi.client.view.DialogForTwoButtonView;
import com.mellalix.didi.client.view.PopupWindowSelectPhoto;
import com.mellalix.didi.client.view.TipsToast;
import com.mellalix.didi.client.xmpp.PersonalChat;
import com.mellalix.didi.client.xmpp.XmppIntentBean;
import com.mellalix.didi.client.xmpp.XmppPropetity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边商家地图
 */
public class DiDiAroundBusinessMapFragment extends BaseFragment {

	/**
	 * Application object used as the Toast context and as the source of the logged-in user's id,
	 * photo and nickname for requests and for the own-position bubble.
	 */
	private ClientApplication mClientApplication = ClientApplication
			.getApplication();
	/**
	 * 定位SDK的核心类
	 */
	public static LocationClient mLocClient;
	/**
	 * Registered on mLocClient by setLocationOptionAndStart and unregistered in onDestroyView.
	 * Because mLocClient is static, each start replaces whatever client was stored there before,
	 * including one stored by another instance.
	 */
	public MyLocationListenner myListener = null;
	BMapManager mBMapMan = null;
	/**
	 * MapController完成地图控制
	 */
	private MapController mMapController = null;

	/**
	 * MapView 是地图主控件
	 */
	private MapView mMapView = null;
	/**
	 * 弹出泡泡图层
	 */
	private PopupOverlay pop = null;
	/**
	 * Bubble for the short "order grabbed" notice. showPopOverlayNotice schedules its hide after
	 * DELAY_TO_HIDE_POP, and any tap on the map hides it at once.
	 */
	private PopupOverlay popNotice = null;
	/**
	 * Inflated once by initPopOverlay. Its llMVPopOverlayMain is drawn into a bitmap for both pop
	 * and popNotice, so each show overwrites the image and text left by the previous one.
	 */
	private View viewCache = null;
	private View llMVPopOverlayMain = null;
	private ImageView ivMVPopOverlayImg = null;
	private TextView tvMVPopOverlayText = null;
	private PopupOverlay markpop = null;
	/**
	 * Position in nearMerchantsList of the merchant whose bubble markpop is showing;
	 * markpopListener reads it to pick the phone number to dial.
	 */
	private int showMarkPopupIndex = 0;
	private TextView markName, markAddress, markDistance;
	private View markLayout;
	private FrameLayout bottomTips;
	/**
	 * Locate-me button. initData brings it in front of the map, and its click runs
	 * refreshLocationCenterOvelay.
	 */
	ImageView bd_image_1;
	private Context mContext;
	/**
	 * Shared instance from AsyncImageLoader.getInstance. onCreate sets its image size to 80 by 80
	 * on that shared instance.
	 */
	private AsyncImageLoader imageLoader;

	/**
	 * Demand-mode merchants. showPopOverlay, showPopOverlayNotice and the update methods read it
	 * with geoList indexes, and a point past its size is treated as the user's own marker.
	 */
	private List<MerchantDetailBean> MerchantDetailBeanList = null;
	/**
	 * Nearby-mode merchants in marker order. It is the caller's own list object, so
	 * removeAlllastNearBusinessCount clears the caller's list too.
	 */
	private List<NearMerchants> nearMerchantsList = null;
	/**
	 * Set true once addLocationCenterOvelay adds a valid own-position marker, and no shown code
	 * sets it back. onTap and addMark use it to account for that marker's slot.
	 */
	boolean locationSucc = false;
	/**
	 * Maps a merchant id to its marker point; a repeated id overwrites the older point.
	 * onDestroyView nulls it only when it is non-empty, and initView creates a new map when it
	 * finds null.
	 */
	private Map<String, GeoPoint> geoMaps = new HashMap<String, GeoPoint>();

	private LocationBean locationBean = null;

	private LocationOverlay myLocationOverlay = null;

	/**
	 * 经纬度点
	 */
	private List<GeoPoint> geoList;

	/**
	 * The one overlay holding every marker. The first add creates it, with that add's drawable as
	 * the default marker. It is expected at index 0 of the map's overlays, because the update
	 * methods and removeAlllastNearBusinessCount read or remove that slot.
	 */
	private OverlayTest itemOverlay;

	private MapTouchListener mMapTouchListener;

	/**
	 * Milliseconds before the notice bubble hides itself.
	 */
	private static final int DELAY_TO_HIDE_POP = 2000;

	/**
	 * Id of the merchant chosen for the current demand, or "" when none is chosen. Cards compare
	 * against it to show the chosen state, and the choose button uses it to decide between
	 * choosing directly and asking to switch.
	 */
	private String dingMid = "";
	/**
	 * Last center coordinates passed to addLocationCenterOvelay, kept even when they are invalid.
	 * null, "" and "null" all count as no center for the refresh methods.
	 */
	private String centerLatiude = "";
	private String centerLongtiude = "";

	public ViewPager viewPager;
	private baimapPagerAdapter pagerAdapter;
	/** 代表是否是附近商家地图 as boolean */
	private boolean isInvisibleViewPager = false;

	@Override
	public boolean debug() {
		return true;
	}

	/**
	 * Only a MerchantsWaitingbai host receives the callback, so collection changes made on the
	 * detail screen come back here only under that activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MerchantsWaitingbai) {
			MerchantsWaitingbai waiting = (MerchantsWaitingbai) activity;
			waiting.setResultCallback(callback);
		}
	}

	/**
	 * Receives the merchant whose collected flag changed. It also re-reads the chosen merchant for
	 * demandid from MsgCenterManager, so a choice made on the detail screen appears on the cards.
	 */
	MerchantsWaitingbai.ResultCallback callback = new MerchantsWaitingbai.ResultCallback() {

		@Override
		public void onCallbackResult(boolean isCollected, String mid) {
			// Does nothing before initViewPagerData has built the adapter or after onDestroyView
			// has dropped it.
			if (pagerAdapter != null) {
				dingMid = MsgCenterManager.getInstance()
						.getMidDingByMsgCenterId(demandid);// 需求id
				if (mid != null) {
					for (MerchantDetailBean bean : pagerAdapter.getAdapterData()) {
						if (bean.getMid().equals(mid)) {
							bean.setCollected(isCollected);
							break;
						}
					}
				}
				// Because getItemPosition returns POSITION_NONE, this rebuilds every card, even
				// when mid was null or matched no card.
				pagerAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Releases the pending request and location updates first, so no callback reaches a torn-down
	 * view, then the overlay items, the map view and the lists. bd_image_1 is dereferenced without
	 * a check, so this expects initView to have run.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		print("map", "map onDestroy");
		if (requestInterface != null) {
			try {
				requestInterface.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			requestInterface = null;
		}
		// Unregistering before stop keeps a fix that is already in flight from calling back into
		// this fragment.
		if (mLocClient != null) {
			if (myListener != null) {
				mLocClient.unRegisterLocationListener(myListener);
			}
			mLocClient.stop();
			mLocClient = null;
		}

		if (itemOverlay != null) {
			itemOverlay.removeAll();
			itemOverlay = null;
		}

		if (mMapView != null) {
			mMapView.getOverlays().clear();
			mMapView.destroyDrawingCache();
			mMapView.destroy();
			mMapView = null;
		}

		if (MerchantDetailBeanList != null) {
			MerchantDetailBeanList.clear();
			MerchantDetailBeanList = null;
		}

		// An empty map is kept as it is. A nulled one is recreated by initView when the view is
		// built again.
		if (geoMaps.size() > 0) {
			geoMaps.clear();
			geoMaps = null;
		}

		bd_image_1.setImageBitmap(null);
		bd_image_1.setImageResource(0);
		bd_image_1 = null;

		pop = null;
		popNotice = null;
		markpop = null;
		markLayout = null;

		// Detaching the adapter first lets ViewPager drop its pages through destroyItem before the
		// remaining child views are removed.
		if (viewPager != null) {
			viewPager.setAdapter(null);
			viewPager.removeAllViews();
			viewPager = null;
		}

		if (pagerAdapter != null) {
			pagerAdapter = null;
		}
		System.gc();
	}

	/**
	 * mContext holds the host activity. instantiateItem casts it to Activity, and the marker and
	 * card inflaters use it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		imageLoader = AsyncImageLoader.getInstance(getActivity()
				.getApplicationContext());
		imageLoader.setImageParams(80, 80);
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.merchantswaitiangabaimapfragment,
				container, false);
		bd_image_1 = (ImageView) view.findViewById(R.id.bd_image_1);
		// geoMaps is null here only after a previous onDestroyView cleared a non-empty map.
		if (geoMaps == null) {
			geoMaps = new HashMap<String, GeoPoint>();
		}
		mMapView = (MapView) view
				.findViewById(R.id.merchantswaitiangabaimapfragmentbmapsView);
		mMapView.setBuiltInZoomControls(true);
		viewPager = (ViewPager) view.findViewById(R.id.baimapviewpager);
		bottomTips = (FrameLayout) view
				.findViewById(R.id.frame_didi_waitingbai_bottom);
		return view;
	}

	/**
	 * Needs the views found by initView. The map is centered on the last cached fix, converted
	 * from degrees to microdegrees (latitude 39.915 becomes 39915000), at zoom 13. The overlay
	 * list is emptied so the first marker overlay lands at index 0. Then the card pager is built
	 * and hidden until a marker is tapped, and the three popup overlays are created.
	 */
	@Override
	public void initData() {

		mMapController = mMapView.getController();
		mMapTouchListener = new MapTouchListener();
		mMapView.regMapTouchListner(mMapTouchListener);
		LocationBean location = ClientApplication.getLocationBean();
		if (location != null) {
			mMapController.setCenter(new GeoPoint(
					(int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6)));
		}
		mMapController.setZoom(13);
		mMapView.getOverlays().clear();
		bd_image_1.bringToFront();

		initViewPagerData();

		invisibleViewPager();

		initPopOverlay();

		initMarkPopOverlay();

	}

	/**
	 * @Description:设置定位参数并开始定位
	 */
	public void setLocationOptionAndStart() {
		// Each call builds a fresh client and listener and stores them in the fields. The listener
		// stops the client after its first callback, so one call yields a single fix despite the
		// 2000 ms scan span. Coordinates come back as bd09ll latitude and longitude.
		mLocClient = new LocationClient(getActivity());
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(2000); // 定位时间间隔
		option.setIsNeedAddress(true);

		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Adds the user's center marker. The strings are stored first, so the refresh methods see
	 * exactly what was passed. An invalid pair only shows a toast (duration 0 is
	 * Toast.LENGTH_SHORT). A valid pair is parsed with Double.valueOf, which throws on any other
	 * non-numeric text.
	 */
	public void addLocationCenterOvelay(boolean moveCenter, String lat,
			String lon) {
		centerLatiude = lat;
		centerLongtiude = lon;
		if (lat == null
				|| lon == null
				|| "".equals(lat)
				|| "".equals(lon)
				|| ("null".equals(lat) || "null".equals(lon))) {
			Toast.makeText(
					mClientApplication,
					getString(R.string.publish_demand_centerpoint_faiuler), 0)
					.show();
		} else {
			locationSucc = true;
			// 定位成功标志

			Drawable mark = getResources().getDrawable(R.drawable.point);
			// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
			GeoPoint p1 = new GeoPoint((int) (Double.valueOf(lat) * 1E6),
					(int) (Double.valueOf(lon) * 1E6));
			// 构造OverlayItem的三个参数依次为：item的位置，标题文本，文字片段
			OverlayItem item1 = new OverlayItem(p1, "item1", "item1");

			// 设置overlay显示的图标
			item1.setMarker(mark);
			if (geoList == null) {
				geoList = new ArrayList<GeoPoint>();
			}

			// When this is the first marker, the overlay takes location_point as its default;
			// item1 still carries its own point drawable.
			if (itemOverlay == null) {
				itemOverlay = new OverlayTest(getResources().getDrawable(
						R.drawable.location_point), mMapView);
				mMapView.getOverlays().add(itemOverlay);
			}
			if (moveCenter) {
				mMapView.getController().enableClick(true);
				mMapView.getController().setCenter(p1);
			}
			// The point becomes the last geoList entry, which updateResponsedMark relies on. If an
			// equal point is already there, that slot is overwritten in place instead.
			int index = geoList.lastIndexOf(p1);
			if (index != -1) {
				geoList.set(index, p1);
			} else {
				geoList.add(p1);
			}
			// 将 overlayItem 添加到 OverLay
			itemOverlay.addItem(item1);
			// 将 OverLay 添加到 mapViews
			if (mMapView.getOverlays().size() == 0) {
				mMapView.getOverlays().add(itemOverlay);
			}
			mMapView.refresh();
		}
	}

	/**
	 * Recenters on the stored center without adding a marker or reloading merchants; with no
	 * stored center it only shows a toast.
	 */
	public void refreshLocationCenter() {
		if (centerLatiude == null
				|| centerLongtiude == null
				|| "".equals(centerLatiude)
				|| "".equals(centerLongtiude)
				|| ("null".equals(centerLatiude) || "null"
						.equals(centerLongtiude))) {
			Toast.makeText(
					mClientApplication,
					getString(R.string.publish_demand_centerpoint_faiuler), 0)
					.show();
		} else {
			mMapView.getController().enableClick(true);
			mMapView.getController().setCenter(
					new GeoPoint((int) (Double.valueOf(centerLatiude) * 1E6),
							(int) (Double.valueOf(centerLongtiude) * 1E6)));
			mMapView.refresh();
		}
	}

	/**
	 * Click action of the locate-me button. With no stored center, nearby mode under
	 * DiDiAroundBusiness shows the host's loading dialog and starts a new fix, whose listener
	 * reloads merchants; any other case only shows a toast. With a stored center the map
	 * recenters, and nearby mode reloads merchants around that center.
	 */
	public void refreshLocationCenterOvelay() {
		if (centerLatiude == null
				|| centerLongtiude == null
				|| "".equals(centerLatiude)
				|| "".equals(centerLongtiude)
				|| ("null".equals(centerLatiude) || "null"
						.equals(centerLongtiude))) {

			if (isInvisibleViewPager
					&& getActivity() instanceof DiDiAroundBusiness) {
				DiDiAroundBusiness at = (DiDiAroundBusiness) getActivity();
				// 定位当前位置
				at.showLoadDialog();
				setLocationOptionAndStart();
			} else {
				Toast.makeText(
						mClientApplication,
						getString(R.string.publish_demand_centerpoint_faiuler),
						0).show();
			}

		} else {
			mMapView.getController().enableClick(true);
			mMapView.getController().setCenter(
					new GeoPoint((int) (Double.valueOf(centerLatiude) * 1E6),
							(int) (Double.valueOf(centerLongtiude) * 1E6)));
			mMapView.refresh();

			if (isInvisibleViewPager) {
				if (getActivity() instanceof DiDiAroundBusiness) {
					DiDiAroundBusiness at = (DiDiAroundBusiness) getActivity();
					at.getNearBusinesses(Double.valueOf(centerLatiude),
							Double.valueOf(centerLongtiude), true);
				}
			}
		}

	}

	/**
	 * @Description:添加mark
	 * @param isYao
	 *            为true且已定位时插入到当前位置之前
	 * @param mid
	 */
	public void addMark(boolean isYao, String mid, String latitude,
			String longitude, int drawableId) {
		// Double.parseDouble throws on empty or "null" text, which addAllSendedBusinesserFromMap
		// filters out first. With isYao set, an own-position marker present and geoList non-empty,
		// the point goes in front of the last entry so the user's position stays last: [m1, m2,
		// me] becomes [m1, m2, gp, me].
		GeoPoint gp = new GeoPoint((int) (Double.parseDouble(latitude) * 1E6),
				(int) (Double.parseDouble(longitude) * 1E6));
		if (geoList == null) {
			geoList = new ArrayList<GeoPoint>();
		}
		geoMaps.put(mid, gp);
		if (isYao) {
			if (geoList.size() > 0 && locationSucc) {
				geoList.add(geoList.size() - 1, gp);
			} else {
				geoList.add(gp);
			}
		} else {
			geoList.add(gp);
		}
		// Pans to each new marker, so after a bulk add the map rests on the last one.
		mMapController.animateTo(gp);
		// drawableId matters only when this call creates the overlay. The item has no marker of
		// its own and shows the overlay default.
		if (itemOverlay == null) {
			itemOverlay = new OverlayTest(getResources().getDrawable(
					drawableId), mMapView);
			mMapView.getOverlays().add(itemOverlay);
		}
		OverlayItem item = new OverlayItem(gp, "item1", "item1");
		itemOverlay.addItem(item);
		mMapView.refresh();
	}

	/**
	 * Marker for a merchant whose type is not "1": a small view showing at most the first two
	 * characters of the company name ("ABCDE" shows "AB"), rendered to a bitmap.
	 */
	public void addAroundOutMark(NearMerchants bean) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.didi_aroundbusiness_map_outmark, null);
		TextView tv = (TextView) view
				.findViewById(R.id.tv_aroundbusiness_map_outmark_name);
		if (bean.getCompany().length() > 2) {
			tv.setText(bean.getCompany().substring(0, 2));
		} else {
			tv.setText(bean.getCompany());
		}
		Bitmap bitmap = BMapUtil.getBitmapFromView(view);
		Drawable drawable = new BitmapDrawable(bitmap);
		if (drawable != null) {
			GeoPoint gp = new GeoPoint((int) (Double
					.parseDouble(bean.getLat()) * 1E6),
					(int) (Double.parseDouble(bean.getLon()) * 1E6));
			if (geoList == null) {
				geoList = new ArrayList<GeoPoint>();
			}
			// Recorded so that onTap can find a merchant id from a tapped point.
			geoMaps.put(bean.getMid(), gp);
			geoList.add(gp);
			mMapController.animateTo(gp);
			if (itemOverlay == null) {
				itemOverlay = new OverlayTest(drawable, mMapView);
				mMapView.getOverlays().add(itemOverlay);
			}

			OverlayItem item = new OverlayItem(gp, "item1", "item1");
			item.setMarker(drawable);
			itemOverlay.addItem(item);
			mMapView.refresh();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

	}

	/**
	 * Marker for a type "1" merchant, with its name, star rating and logo drawn into a bitmap. The
	 * bitmap is taken right after the first logo task is queued, so the marker shows whatever the
	 * view holds at that moment; the second logo task below redraws it when the image arrives.
	 */
	public void addAroundMark(NearMerchants bean) {
		final View view = LayoutInflater.from(mContext).inflate(
				R.layout.didi_aroundbusiness_map_mark, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_around_text);
		tv.setText(bean.getName());
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.image_around_logo);
		RatingBar ratingBar = (RatingBar) view
				.findViewById(R.id.ratingbar_around_mark_bar);
		// Float.valueOf throws NumberFormatException on a non-numeric star value.
		ratingBar.setRating(Float.valueOf(bean.getStars()));

		imageLoader.addTask(bean.getLogo(), imageView);

		Bitmap bitmap = BMapUtil.getBitmapFromView(view);
		Drawable drawable = new BitmapDrawable(bitmap);
		if (drawable != null) {
			GeoPoint gp = new GeoPoint((int) (Double
					.parseDouble(bean.getLat()) * 1E6),
					(int) (Double.parseDouble(bean.getLon()) * 1E6));
			if (geoList == null) {
				geoList = new ArrayList<GeoPoint>();
			}

			geoMaps.put(bean.getMid(), gp);
			geoList.add(gp);
			mMapController.animateTo(gp);
			if (itemOverlay == null) {
				itemOverlay = new OverlayTest(drawable, mMapView);
				mMapView.getOverlays().add(itemOverlay);
			}

			final OverlayItem item = new OverlayItem(gp, "item1", "item1");
			item.setMarker(drawable);
			itemOverlay.addItem(item);
			mMapView.refresh();
			final OverlayTest overlay = itemOverlay;
			// When the logo arrives the marker is taken from the view again, unless this overlay
			// has left the map meanwhile. The loader holds this view only weakly, so the overlay
			// keeps it.
			ImageView logo = new ImageView(mContext) {
				@Override
				public void setImageBitmap(Bitmap bm) {
					imageView.setImageBitmap(bm);
					if (overlay == itemOverlay) {
						item.setMarker(new BitmapDrawable(BMapUtil
								.getBitmapFromView(view)));
						overlay.updateItem(item);
						mMapView.refresh();
					}
				}
			};
			overlay.logoViews.add(logo);
			imageLoader.addTask(bean.getLogo(), logo);

			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

	}

	/**
	 * Pans smoothly to the point and redraws.
	 */
	public void moveMark(GeoPoint point) {
		mMapController.animateTo(point);
		mMapView.refresh();
	}

	/**
	 * Moves a responding merchant behind all other merchants. Its marker switches to the accept
	 * icon and is re-added last in geoList and the overlay, and its bean moves to the end of
	 * MerchantDetailBeanList. Expects mid in geoMaps and MerchantDetailBeanList to be set.
	 */
	public void updateResponsedMark(boolean isMove, String mid) {
		if (mMapView.getOverlays().size() > 0) {

			// 回复的mark
			GeoPoint point = geoMaps.get(mid);
			GeoPoint centerPoint = null;

			// When geoList holds more points than there are beans, the last point is the user's
			// own marker. It is taken out first and added back afterwards so it stays last.
			// Example: geoList [a, b, c, me] with beans [A, B, C] and the mid of b ends as [a, c,
			// b, me] and [A, C, B].
			if (MerchantDetailBeanList != null) {
				if (geoList.size() > MerchantDetailBeanList.size()) {
					centerPoint = geoList.get(geoList.size() - 1);
				}

			}

			itemOverlay = (OverlayTest) mMapView.getOverlays().get(0);
			int index = geoList.indexOf(point);
			MerchantDetailBean bean = MerchantDetailBeanList.get(index);
			int centerIndex = geoList.indexOf(centerPoint);
			OverlayItem item = itemOverlay.getItem(index);

			if (centerIndex != -1) {
				// 当前位置
				OverlayItem centeritem = itemOverlay.getItem(centerIndex);
				// 更新 list
				geoList.remove(centerPoint);
				itemOverlay.removeItem(centeritem);
			}
			item.setMarker(getResources().getDrawable(
					R.drawable.accept_location_point));
			// 更新 list
			geoList.remove(point);
			itemOverlay.removeItem(item);

			// 将当前回复的放在最后
			geoList.add(point);
			itemOverlay.addItem(item);

			// 将 MerchantDetailBeanList 对应数据集更新
			MerchantDetailBeanList.remove(index);
			MerchantDetailBeanList.add(bean);

			// Microdegrees go back to degree strings (39915000 becomes "39.915").
			// addLocationCenterOvelay also recenters on the user, and isMove then pans on to the
			// merchant.
			if (centerPoint != null) {
				// 重新添加当前位置
				addLocationCenterOvelay(true, centerPoint.getLatitudeE6() / 1E6
						+ "", centerPoint.getLongitudeE6() / 1E6 + "");
			}
			mMapView.refresh();

			if (isMove) {
				moveMark(point);
			}
		}

	}

	/**
	 * @Description:更新已发送商家的标注
	 */
	private void updateSendedMark(boolean isMove, String mid) {
		// Swaps a merchant's marker to the receive icon in place and leaves every order unchanged.
		// An id missing from geoMaps is ignored.
		if (mMapView.getOverlays().size() > 0) {
			GeoPoint point = geoMaps.get(mid);
			if (point == null) {
				return;
			}
			itemOverlay = (OverlayTest) mMapView.getOverlays().get(0);
			int index = geoList.indexOf(point);
			MerchantDetailBean bean = MerchantDetailBeanList.get(index);
			// Two merchants at one spot share an equal GeoPoint. If the first match belongs to
			// another merchant, the last match is used. Example: A and B sit in slots 1 and 4 and
			// the mid of B is given; indexOf gives 1, bean A fails the check, and lastIndexOf
			// gives 4.
			if (!bean.getMid().equals(mid)) {
				index = geoList.lastIndexOf(point);
			}
			OverlayItem item = itemOverlay.getItem(index);

			item.setMarker(getResources().getDrawable(
					R.drawable.receive_location_point));
			itemOverlay.updateItem(item);
			mMapView.refresh();

			if (isMove) {
				moveMark(point);
			}
		}

	}

	/**
	 * A touch-down on the map hides the card pager while isInvisibleViewPager is set. Returning
	 * false leaves the event to the map for panning and taps.
	 */
	@Override
	public void initEvent() {
		mMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (isInvisibleViewPager) {
						invisibleViewPager();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		bd_image_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 定位事件
				refreshLocationCenterOvelay();
			}
		});
	}

	/**
	 * Formats with exactly six decimals (39.9 becomes "39.900000"), so a tapped point's degrees
	 * can be compared as text with the bean coordinates in showViewPager.
	 */
	private String getDoubleFigure(double db) {
		DecimalFormat df = new DecimalFormat("######0.000000");
		return df.format(db);
	}

	/**
	 * Shows the bottom bar with the number of merchants the demand was sent to. The bar's child
	 * views are looked up through getParentView on each call.
	 */
	public void ShowSendedMsg(int sendedCount) {
		bottomTips.setVisibility(View.VISIBLE);
		LinearLayout send = (LinearLayout) getParentView().findViewById(
				R.id.linear_didi_waitingbai_send);
		send.setVisibility(View.VISIBLE);
		TextView tips = (TextView) getParentView().findViewById(
				R.id.tv_didi_waitingbai_sendtips);
		tips.setText("" + sendedCount);
	}

	public void InvisibleSendedMsg() {
		if (bottomTips.getVisibility() == View.VISIBLE) {
			bottomTips.setVisibility(View.GONE);
		}
	}

	/**
	 * Current demand id, set by setCurrenDemandId. It is sent with choose and cancel requests,
	 * passed to the detail and chat screens, and used as the message-center key.
	 */
	private String demandid = "";

	/**
	 * Set by setCurrenSid. The value "23" greys out the choose label and hides the choose button
	 * on every card.
	 */
	private String sid = "";

	/**
	 * Selects cards whose latitude and longitude strings equal the given ones exactly, so a value
	 * written with a different number of decimals matches nothing and the pager stays as it was.
	 * When several cards match, the last one becomes the current page.
	 */
	public void showViewPager(String lat, String lon) {
		for (MerchantDetailBean bean : pagerAdapter.getAdapterData()) {
			String tmplat = bean.latitude;
			String tmplon = bean.longitude;
			if (tmplat.equals(lat) && tmplon.equals(lon)) {
				int position = pagerAdapter.getAdapterData().indexOf(bean);
				InvisibleSendedMsg();
				viewPager.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(position);
			}
		}
	}

	public void invisibleViewPager() {
		viewPager.setVisibility(View.GONE);
	}

	/**
	 * Creates an empty adapter; cards appear only after updateAdapter fills it.
	 */
	public void initViewPagerData() {
		pagerAdapter = new baimapPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * Card adapter. merchants is the list shown, and mids holds the same ids in the same order to
	 * number the cards. The list form of updateAdapter keeps the caller's list object, so later
	 * appends from the single-bean form land in that list.
	 */
	public class baimapPagerAdapter extends PagerAdapter {
		List<MerchantDetailBean> merchants = new ArrayList<MerchantDetailBean>();
		List<String> mids;

		public void updateAdapter(List<MerchantDetailBean> merchants) {
			if (mids == null) {
				mids = new ArrayList<String>();
			}
			mids.clear();
			this.merchants = merchants;
			for (MerchantDetailBean bean : merchants) {
				mids.add(bean.getMid());
			}
			notifyDataSetChanged();
		}

		public void updateAdapter(MerchantDetailBean merchant) {
			if (mids == null) {
				mids = new ArrayList<String>();
			}

			merchants.add(merchant);
			mids.add(merchant.getMid());
			notifyDataSetChanged();
		}

		public List<MerchantDetailBean> getAdapterData() {
			return merchants;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return merchants == null ? 0 : merchants.size();
		}

		/**
		 * Returning POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all cards,
		 * which is how the collected and chosen states get redrawn.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Builds one card. Distance runs from the cached fix to the merchant, with 0 used for a
		 * missing fix or empty coordinates. The card number is the merchant's place in mids plus
		 * one, so the third id shows "3.". Certification "2" selects the official icon and colour,
		 * and isenterprise "1" selects the enterprise label.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			Activity acbaity = (Activity) mContext;
			LayoutInflater inflaterbaity = acbaity.getLayoutInflater();
			inflaterbaity = LayoutInflater.from(mContext);
			View view = inflaterbaity.inflate(R.layout.merchants_waiting_vp_item, null);
			((ViewPager) container).addView(view);
			final MerchantDetailBean bean = merchants.get(position);

			View view1 = view.findViewById(R.id.popupwindowbaimapfragment_Rel);
			View view2 = view.findViewById(R.id.popupwindowbaimapfragment_lin1);
			View view3 = view.findViewById(R.id.popupwindowbaimapfragment_lin2);
			View view4 = view.findViewById(R.id.popupwindowbaimapfragment_lin3);

			// 用户收藏
			ImageView view5 = (ImageView) view
					.findViewById(R.id.iv_waiting_vp_shoucang);
			TextView dingText = (TextView) view
					.findViewById(R.id.tv_waiting_vp_ding);
			ImageView dingImage = (ImageView) view
					.findViewById(R.id.iv_waiting_vp_ding);

			// 商家名字
			TextView serviceName = (TextView) view
					.findViewById(R.id.textView2);

			RatingBar chengxin = (RatingBar) view
					.findViewById(R.id.ratingbar_waiting_vp_item_chengxin);
			RatingBar zhiliang = (RatingBar) view
					.findViewById(R.id.ratingbar_waiting_vp_item_zhiliang);
			RatingBar taidu = (RatingBar) view
					.findViewById(R.id.ratingbar_waiting_vp_item_taidu);

			// 认证图标
			ImageView renzhengImage = (ImageView) view
					.findViewById(R.id.iv_waiting_vp_item_renzheng);
			// 企业名字
			TextView qiyeName = (TextView) view
					.findViewById(R.id.tv_waiting_vp_item_qiyename);
			// 企业类型
			TextView qiyeType = (TextView) view
					.findViewById(R.id.tv_waiting_vp_item_qiyetype);

			// 商家距离
			TextView serviceDistance = (TextView) view
					.findViewById(R.id.textView6);
			// 商家收藏
			TextView serviceCollecte = (TextView) view
					.findViewById(R.id.textView10);
			serviceName.setText(bean.getBusinessname());

			double lat1 = 0, lon1 = 0;
			double lat2 = 0, lon2 = 0;
			if (ClientApplication.getLocationBean() != null) {
				lat1 = ClientApplication.getLocationBean().latitude;
				lon1 = ClientApplication.getLocationBean().longitude;
			}

			if (!"".equals(bean.getLatitude())
					&& !"".equals(bean.getLongitude())) {
				lat2 = Double.valueOf(bean.getLatitude());
				lon2 = Double.valueOf(bean.getLongitude());
			}

			String distance = DistanceUtils.getDistance(lat1, lon1, lat2, lon2);

			serviceDistance.setText(distance);

			TextView serviceIndex = (TextView) view
					.findViewById(R.id.textView1);

			int index = mids.indexOf(bean.getMid()) + 1;
			serviceIndex.setText("" + index + ".");

			chengxin.setRating(Float.valueOf(bean.getIntegrityindex()));

			zhiliang.setRating(Float.valueOf(bean.getServicequality()));

			taidu.setRating(Float.valueOf(bean.getAttitude()));

			// 认证图标
			if (bean.getAuth() != null && bean.getAuth().equals("2")) {
				renzhengImage.setImageResource(R.drawable.guanfan);
			} else {
				renzhengImage
						.setImageResource(R.drawable.no_certification_ico_android);
			}

			// 企业类型
			if ("1".equals(bean.getIsenterprise())) {
				qiyeType.setText(XMLPropertyReader
						.getString(R.string.publish_demand_qiye));
			} else {
				qiyeType.setText(XMLPropertyReader
						.getString(R.string.publish_demand_geren));
			}
			if ("2".equals(bean.getAuth())) {
				qiyeType.setTextColor(getResources().getColor(
						R.color.publish_hasrenzheng_textcolor));
			} else {
				qiyeType.setTextColor(getResources().getColor(
						R.color.publish_norenzheng_textcolor));
			}

			qiyeName.setText(bean.getCompany());

			if (bean.isCollected()) {
				serviceCollecte.setText("已收藏");
				view5.setImageResource(R.drawable.andoird_collect_ico_ok);
			} else {
				serviceCollecte.setText("收藏");
				view5.setImageResource(R.drawable.baimapsou);
			}

			// The choose section appears only in demand mode, and its state comes from sid and
			// dingMid.
			if (!isInvisibleViewPager) {
				view.findViewById(R.id.popupwindowbaimapfragment_lin)
						.setVisibility(View.VISIBLE);
				if ("23".equals(sid)) {
					dingText.setTextColor(XMLPropertyReader
							.getColor(R.color.common_unenable_color));
				} else {
					if (dingMid.equals(bean.getMid())) {
						dingText.setText(XMLPropertyReader
								.getString(R.string.publish_demand_dinged));
						dingImage.setImageResource(R.drawable.android_dianta_ico);
					} else {
						dingText.setText(XMLPropertyReader
								.getString(R.string.publish_demand_ding));
						dingImage.setImageResource(R.drawable.baimapta);
					}
				}

			} else {
				view.findViewById(R.id.popupwindowbaimapfragment_lin)
						.setVisibility(View.GONE);
			}

			// Opens the merchant's details with request code 0. Demand mode also passes the
			// demand, sid and collected flag; nearby mode passes only isFromItemSelf.
			view1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity()
							.getApplicationContext(),
							PersonalMerchantDetail.class);
					intent.putExtra("merchant_id", bean.getMid());
					if (!isInvisibleViewPager) {
						intent.putExtra("did", demandid);
						intent.putExtra("isfrommap", true);
						intent.putExtra("isCollect", bean.isCollected());
						intent.putExtra("sid", sid);
					} else {
						intent.putExtra("isFromItemSelf", true);
					}

					startActivityForResult(intent, 0);
				}
			});

			// Contact menu. Chat opens PersonalChat with a JID made from the merchant id, "_2_dd@"
			// and the configured service name. Phone uses ACTION_CALL, which places the call
			// directly and needs the CALL_PHONE permission.
			view2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupWindowSelectPhoto window = new PopupWindowSelectPhoto(
							mContext, 0, getParentView());
					window.addItem("在线沟通", new APopupWindow.onClickItemListener() {

						@Override
						public void clickItem(View v) {
							Intent xmpp = new Intent();
							xmpp.setClass(
									getActivity().getApplicationContext(),
									PersonalChat.class);
							XmppIntentBean xmppBean = new XmppIntentBean();
							xmppBean.setDemandId(demandid);
							xmppBean.setUserName(bean.getBusinessname());
							xmppBean.setUserLogo(bean.getPhoto());
							xmppBean.setUserJid(bean.getMid() + "_2_dd@"
									+ XmppPropetity.getXmppServiceName(getActivity().getApplicationContext()));

							xmpp.putExtra("bean", xmppBean);
							xmpp.putExtra("sid", sid);
							startActivityForResult(xmpp, 1);
						}
					});

					window.addItem("电话沟通", new APopupWindow.onClickItemListener() {

						@Override
						public void clickItem(View v) {
							String number = bean.getMobile();
							if (number == null || "".equals(number)) {
								Toast.makeText(getActivity(), "获取号码失败!",
										Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:" + number));
								getActivity().startActivity(intent);
							}

						}
					});
					window.addCancelItem("取消", new APopupWindow.onClickItemListener() {

						@Override
						public void clickItem(View v) {

						}
					});
					window.showAtLocation(getParentView(), Gravity.BOTTOM, 0, 0);
				}
			});

			if (isInvisibleViewPager || "23".equals(sid)) {
				view3.setVisibility(View.GONE);
				view.findViewById(R.id.linear_waiting_vp_shuxian)
						.setVisibility(View.GONE);
			} else {
				view3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With nothing chosen, a merchant whose auth is set and is not "2" goes
						// through the disclaimer first, while "2" or null chooses at once. With
						// another merchant chosen, the switch dialog appears. Tapping the merchant
						// already chosen does nothing.
						if ("".equals(dingMid)) {
							if (bean.getAuth() != null
									&& !bean.getAuth().equals("2")) {
								showCerNoticeDialog(bean.getMid(), "", 0);
							} else {
								set(bean.getMid());
							}
						} else {
							// 如果是不同的商家
							if (!bean.getMid().equals(dingMid)) {
								if (!"".equals(dingMid)) {
									// 如果之前有定
									if (!bean.getMid().equals(dingMid)) {
										showDingDialog(dingMid, bean.getMid(),
												bean.getAuth());
									}
								}
							}

						}
					}
				});
			}

			// The click target is view4, so the label is searched inside it. Type 1 removes a
			// collection and type 0 adds one.
			view4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView collected = (TextView) v
							.findViewById(R.id.textView10);
					// 1:取消收藏 0:收藏
					if (bean.isCollected()) {
						collect(bean.getMid(), 1, collected);
					} else {
						collect(bean.getMid(), 0, collected);
					}
				}
			});

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * No state is saved, so pages are rebuilt from merchants after a restore.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	class OverlayTest extends ItemizedOverlay<OverlayItem> {
		final List<ImageView> logoViews = new ArrayList<ImageView>();

		public OverlayTest(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		/**
		 * i is the overlay item index, read through geoList. In demand mode the matching card and
		 * the bubble are shown. In nearby mode the own-position marker, present when locationSucc
		 * is set, is counted out, so item 3 maps to nearMerchantsList[2]. Returning true marks the
		 * tap as handled.
		 */
		@Override
		protected boolean onTap(int i) {
			// 点击商家 回复中心
			if (i < geoList.size()) {
				GeoPoint point = geoList.get(i);
				if (point != null) {
					if (!isInvisibleViewPager) {
						showViewPager(getDoubleFigure(point.getLatitudeE6()
								/ 1E6),
								getDoubleFigure(point.getLongitudeE6() / 1E6));
						showPopOverlay(point, i);
					} else if (nearMerchantsList != null) {
						// 附近商家 & 附近商家回复中心
						int index = i;
						if (locationSucc) {
							index = i - 1;
						}
						// index < 0 时点击的是自己的位置
						if (nearMerchantsList != null
								&& nearMerchantsList.size() > 0
								&& index >= 0) {

							NearMerchants bean = nearMerchantsList
									.get(index);
							// A type "1" merchant opens its detail page. Its id is found by
							// scanning geoMaps for a point with identical microdegrees, taking the
							// first hit in HashMap order. Other types show the address bubble.
							if (bean.getType().equals("1")) {
								String mid = "";
								Iterator iter = geoMaps.entrySet()
										.iterator();
								while (iter.hasNext()) {
									@SuppressWarnings("unchecked")
									Map.Entry<String, GeoPoint> entry = (Map.Entry<String, GeoPoint>) iter
											.next();
									GeoPoint po = entry.getValue();
									if (po.getLatitudeE6() == point
											.getLatitudeE6()
											&& po.getLongitudeE6() == point
													.getLongitudeE6()) {
										mid = entry.getKey();
										break;
									}
								}

								if (!"".equals(mid)) {
									Intent intent = new Intent(
											getActivity()
													.getApplicationContext(),
											PersonalMerchantDetail.class);
									intent.putExtra("merchant_id", mid);
									intent.putExtra("isFromItemSelf", true);
									startActivityForResult(intent, 0);
								}
							} else {
								showMarkPopOverlay(point, index);
							}
						}
					}
				}
			}

			return true;
		}

		/**
		 * Any tap on the map hides both bubbles and cancels a pending auto-hide before the SDK
		 * handles the tap. Returning false leaves the tap to other handlers.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {

			if (pop != null) {
				try {
					pop.hidePop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (popNotice != null) {
				try {
					popNotice.hidePop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (hidePopNoticeHandler != null) {
					hidePopNoticeHandler.removeCallbacks(hidePonNoticeRunnable);
				}
			}

			// 调用父类自身的点击方法
			super.onTap(pt, mMapView);

			return false;
		}
	}

	public class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			return true;
		}
	}

	/**
	 * pop and popNotice share viewCache and a listener that ignores clicks.
	 */
	private void initPopOverlay() {
		viewCache = getActivity().getLayoutInflater().inflate(
				R.layout.mapview_popup_overlay, null);
		llMVPopOverlayMain = (View) viewCache
				.findViewById(R.id.llMVPopOverlayMain);
		ivMVPopOverlayImg = (ImageView) viewCache
				.findViewById(R.id.ivMVPopOverlayImg);
		tvMVPopOverlayText = (TextView) viewCache
				.findViewById(R.id.tvMVPopOverlayText);
		pop = new PopupOverlay(mMapView, popListener);
		popNotice = new PopupOverlay(mMapView, popListener);
	}

	PopupClickListener popListener = new PopupClickListener() {

		@Override
		public void onClickedPopup(int arg0) {

		}
	};

	/**
	 * 附近商家边框popView
	 */
	private void initMarkPopOverlay() {
		// Inflated once; showMarkPopOverlay refills its texts and redraws it on each tap.
		markLayout = getActivity().getLayoutInflater().inflate(
				R.layout.didi_aroundbusiness_map_outmark_popup, null);
		markName = (TextView) markLayout
				.findViewById(R.id.tv_aroundbusiness_map_outmark_popup_name);
		markDistance = (TextView) markLayout
				.findViewById(R.id.tv_aroundbusiness_map_outmark_popup_distance);
		markAddress = (TextView) markLayout
				.findViewById(R.id.tv_aroundbusiness_map_outmark_popup_address);
		markpop = new PopupOverlay(mMapView, markpopListener);
	}

	/**
	 * In nearby mode, a click on the bubble's only bitmap (index 0) opens the dialer for the
	 * merchant being shown, or shows a tip when the phone is empty or "null". ACTION_DIAL only
	 * fills in the number. FLAG_ACTIVITY_NEW_TASK is needed because the intent starts from the
	 * Application context.
	 */
	PopupClickListener markpopListener = new PopupClickListener() {

		@Override
		public void onClickedPopup(int arg0) {
			if (isInvisibleViewPager && nearMerchantsList != null && arg0 == 0) {
				if (showMarkPopupIndex < nearMerchantsList.size()) {
					NearMerchants bean = nearMerchantsList
							.get(showMarkPopupIndex);
					if (bean.getPhone() == null
							|| bean.getPhone().equals("")
							|| bean.getPhone().equals("null")) {
						showTips(mContext.getString(R.string.none_merchant_phone),
								0, TipsToast.DialogType.LOAD_FAILURE);
					} else {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						Uri uri = Uri.parse("tel:" + bean.getPhone());
						intent.setData(uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivity().getApplication().startActivity(intent);
					}

				}

			}
		}
	};

	/**
	 * @Description:在地图上添加附近商家标注
	 * @param merchants
	 */
	public void addAllNearBusinessesCount(List<NearMerchants> merchants) {
		// Keeps the caller's list and adds markers in list order; onTap relies on that order to
		// map item indexes back to merchants.
		nearMerchantsList = merchants;
		for (NearMerchants bean : merchants) {
			// 地图标注
			// 类型:1:热心企业 2：外来企业
			if (bean.getType().equals("1")) {
				addAroundMark(bean);
			} else {
				addAroundOutMark(bean);
			}
		}
	}

	/**
	 * Clears merchants, points, ids and markers before a new nearby search, emptying the callers'
	 * list objects in place. Overlay 0 is removed as the marker overlay and itemOverlay is nulled,
	 * so the next marker builds a new overlay and late logo loads see a different one. The stored
	 * center and locationSucc are kept.
	 */
	public void removeAlllastNearBusinessCount() {
		if (MerchantDetailBeanList != null) {
			MerchantDetailBeanList.clear();
		}
		if (nearMerchantsList != null) {
			nearMerchantsList.clear();
		}

		if (geoList != null) {
			geoList.clear();
		}

		geoMaps.clear();

		if (itemOverlay != null) {
			itemOverlay.removeAll();

			if (mMapView.getOverlays().size() > 0) {
				mMapView.getOverlays().remove(0);
			}
			itemOverlay = null;
		}

	}

	/**
	 * Keeps the caller's list as MerchantDetailBeanList and adds one marker per bean in order, so
	 * bean i lines up with point i. Every coordinate must parse.
	 */
	public void addAllSendedBusinessCount(List<MerchantDetailBean> merchants) {
		MerchantDetailBeanList = merchants;
		for (MerchantDetailBean bean : merchants) {
			String lat = bean.getLatitude();
			String lon = bean.getLongitude();
			addMark(false, bean.getMid(), lat, lon, R.drawable.location_point);
		}
	}

	public void addAllSendedBusinesserFromMap(List<MerchantDetailBean> merchants) {
		// A new list is built here, while addAllSendedBusinessCount keeps the caller's.
		MerchantDetailBeanList = new ArrayList<MerchantDetailBean>();
		for (MerchantDetailBean bean : merchants) {
			String lat = bean.getLatitude();
			String lon = bean.getLongitude();
			// Merchants with "null" coordinates get no marker and are left out of
			// MerchantDetailBeanList, so its positions match geoList.
			if (!("null".equals(lat) || "null".equals(lon))) {
				MerchantDetailBeanList.add(bean);
				addMark(false, bean.getMid(), lat, lon,
						R.drawable.receive_location_point);
			}
		}
	}

	/**
	 * Appends the bean and marks it at its registration coordinates, in front of the own-position
	 * point when there is one. updateResponesedBusiness then moves it to the end and shows the
	 * notice.
	 */
	public void addResponsedBusinesser(MerchantDetailBean bean) {
		if (bean != null) {

			if (MerchantDetailBeanList == null) {
				MerchantDetailBeanList = new ArrayList<MerchantDetailBean>();
			}
			MerchantDetailBeanList.add(bean);
			// 1.地图标注
			addMark(true, bean.getMid(), bean.getReglatitude(),
					bean.getReglongitude(), R.drawable.location_point);
			// 2.回复中心
			updateResponesedBusiness(bean, true);

		}
	}

	/**
	 * The order matters. updateResponsedMark reorders the markers and MerchantDetailBeanList
	 * first; then the card is appended and the stored bean is replaced by the new one with the
	 * same id. index stays 0 when no bean has that id. The notice uses geoList.get(index), and the
	 * card is selected by the bean's latitude and longitude strings.
	 */
	public void updateResponesedBusiness(MerchantDetailBean bean,
			boolean showNotice) {
		if (bean != null) {
			updateResponsedMark(true, bean.getMid());

			pagerAdapter.updateAdapter(bean);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 将 MerchantDetailBeanList 对应数据集更新
			int index = 0;
			for (MerchantDetailBean tmp : MerchantDetailBeanList) {
				if (tmp.getMid().equals(bean.getMid())) {
					index = MerchantDetailBeanList.lastIndexOf(tmp);
					MerchantDetailBeanList.set(index, bean);
					break;
				}
			}

			if (showNotice) {
				showPopOverlayNotice(geoList.get(index), index, "他抢单啦!");
			}

			showViewPager(bean.getLatitude(), bean.getLongitude());
		}
	}

	/**
	 * Skipped while the fragment is not attached to an activity.
	 */
	public void updateSendedBusiness(String mid) {
		if (mid != null) {
			if (getActivity() != null) {
				updateSendedMark(false, mid);
			}
		}
	}

	/**
	 * @Description:用户点击商家
	 * @param gp
	 * @param index
	 */
	private void showMarkPopOverlay(GeoPoint gp, int index) {
		// Remembered for markpopListener; the distance text comes from getTwoDouble.
		showMarkPopupIndex = index;
		NearMerchants bean = nearMerchantsList.get(index);
		markName.setText(bean.getName());
		markAddress.setText(bean.getAddress());
		markDistance.setText(getTwoDouble(bean.getDistance()));
		// The bubble is a bitmap snapshot of markLayout taken now, so later changes to its views
		// appear only on the next tap.
		Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(markLayout) };
		// POP的高 自己的位置和商家的不一致
		if (index < nearMerchantsList.size()) {
			markpop.showPopup(
					bitMaps,
					gp,
					XMLPropertyReader
							.getDimenToPix(R.dimen.dimen_waiting_mapview_merchant_pop_height));
		} else {
			markpop.showPopup(
					bitMaps,
					gp,
					XMLPropertyReader
							.getDimenToPix(R.dimen.dimen_waiting_mapview_location_pop_height));
		}
	}

	/**
	 * Hides the bubble of a tapped peer merchant, if one was created.
	 */
	public void dismissMarkPopOverlay() {
		if (markpop != null) {
			markpop.hidePop();
		}
	}

	/**
	 * @Description:显示商家或自己位置的泡泡
	 * @param index
	 */
	private void showPopOverlay(GeoPoint gp, int index) {
		// An index inside MerchantDetailBeanList is a merchant. A higher index is the user's own
		// marker, shown with the login photo and nickname, or a default label when the nickname is
		// null, "" or "null". The two cases also use different bubble heights.
		if (index < MerchantDetailBeanList.size()) {
			MerchantDetailBean bean = MerchantDetailBeanList.get(index);
			imageLoader.addTask(bean.getPhoto(), ivMVPopOverlayImg);
			tvMVPopOverlayText.setText("" + bean.getBusinessname());
		} else {
			imageLoader.addTask(ClientApplication.getApplication().getLoginInfo().getPhoto(),
					ivMVPopOverlayImg);

			String nick = ClientApplication.getApplication().getLoginInfo().getNickname();
			if ("".equals(nick) || "null".equals(nick) || nick == null) {
				nick = getResources()
						.getString(R.string.publish_demand_mylocation);
			}
			tvMVPopOverlayText.setText("" + nick);
		}
		// The snapshot is taken immediately, so the image view contributes whatever image it holds
		// at this moment.
		Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(llMVPopOverlayMain) };
		// POP的高 自己的位置和商家的不一致
		if (index < MerchantDetailBeanList.size()) {
			pop.showPopup(
					bitMaps,
					gp,
					XMLPropertyReader
							.getDimenToPix(R.dimen.dimen_waiting_mapview_merchant_pop_height));
		} else {
			pop.showPopup(
					bitMaps,
					gp,
					XMLPropertyReader
							.getDimenToPix(R.dimen.dimen_waiting_mapview_location_pop_height));
		}
	}

	private void showPopOverlayNotice(GeoPoint gp, int index, String text) {
		MerchantDetailBean bean = MerchantDetailBeanList.get(index);
		imageLoader.addTask(bean.getPhoto(), ivMVPopOverlayImg);
		tvMVPopOverlayText.setText("" + text);
		Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(llMVPopOverlayMain) };

		popNotice.showPopup(
				bitMaps,
				gp,
				XMLPropertyReader
						.getDimenToPix(R.dimen.dimen_waiting_mapview_merchant_pop_height));

		// Post, remove, post leaves exactly one pending hide, because removeCallbacks drops every
		// queued copy, including those from earlier notices. Each new notice therefore restarts
		// the 2000 ms timer.
		if (hidePopNoticeHandler != null) {
			hidePopNoticeHandler.postDelayed(hidePonNoticeRunnable,
					DELAY_TO_HIDE_POP);
			hidePopNoticeHandler.removeCallbacks(hidePonNoticeRunnable);
			hidePopNoticeHandler.postDelayed(hidePonNoticeRunnable,
					DELAY_TO_HIDE_POP);
		}
	}

	Runnable hidePonNoticeRunnable = new Runnable() {

		@Override
		public void run() {
			hidePopNoticeHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Bound to the Looper of the thread that constructs the fragment. Errors from hidePop are
	 * caught and only logged.
	 */
	Handler hidePopNoticeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (popNotice != null) {
				try {
					popNotice.hidePop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Swiping to a card pans the map to that merchant by parsing its latitude and longitude
		 * strings; non-numeric values throw.
		 */
		@Override
		public void onPageSelected(int arg0) {
			MerchantDetailBean bean = pagerAdapter.getAdapterData().get(arg0);
			if (bean != null) {
				GeoPoint point = new GeoPoint(
						(int) (Double.valueOf(bean.latitude) * 1E6),
						(int) (Double.valueOf(bean.longitude) * 1E6));
				moveMark(point);
			}
		}
	}

	/**
	 * @Description:未认证商家的免责声明对话框
	 */
	private void showCerNoticeDialog(final String mid, final String nextDingMid,
			final int dingType) {
		// Disclaimer for an uncertified merchant. The button labelled 取消 sits in the OK slot and
		// does nothing; the one labelled 确定 sits in the cancel slot and proceeds. dingType 0
		// chooses mid, and any other value cancels mid and then chooses nextDingMid.
		BackstageDialog backstageDialog = new BackstageDialog(mContext);
		backstageDialog
				.setDialogContent("该商家暂未通过示例平台官方认证，请谨慎选择!");
		backstageDialog.setDialogTitle("免责声明");
		backstageDialog
				.setDialogBgColor(getResources().getColor(
						R.color.publish_cerdialog_bgcolor));
		backstageDialog.setDialogTitleColor(getResources().getColor(
				R.color.publish_cerdialog_titlecolor));
		backstageDialog.setOnOkButtonText("取消",
				R.drawable.selector_qiangray_white_bg);
		backstageDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		backstageDialog.setOnCancelButtonText("确定",
				R.drawable.selector_middleblue_middlegreen_bg);
		backstageDialog.setOnCancelButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dingType == 0) {
					set(mid);
				} else {
					cancelset(mid, nextDingMid);
				}
			}
		});
		backstageDialog.show();
	}

	/**
	 * @Description:重新选择商户对话框
	 * @param lastMid
	 * @param mid
	 * @param authStatus
	 */
	private void showDingDialog(final String lastMid, final String mid,
			final String authStatus) {
		// Asks before switching. A new merchant with auth "2" or null switches at once through
		// cancelset. Otherwise the disclaimer runs with dingType 1, so it ends in the same
		// cancel-then-choose path.
		new DialogForTwoButtonView(mContext, "提示", "你已选择商户进行服务，是否重新选择？", "确定",
				new APopupWindow.onClickItemListener() {

					@Override
					public void clickItem(View v) {
						if (authStatus == null || authStatus.equals("2")) {
							cancelset(lastMid, mid);
						} else {
							showCerNoticeDialog(lastMid, mid, 1);
						}
					}
				}, "取消", new APopupWindow.onClickItemListener() {

					@Override
					public void clickItem(View v) {
					}
				});
	}

	/**
	 * Sends the choose request for demandid. On OK, dingMid and the message center take the id and
	 * the cards redraw; every reply shows its info text. A reply without "info" makes getString
	 * throw, which is caught and logged, so nothing is shown.
	 */
	private void set(final String mid) {
		String userid = mClientApplication.getLoginInfo().getUserid();
		IInfoReceive receive = new IInfoReceive() {

			@Override
			public void onMsgReceiver(IInfoReceive.ResponseObj receiveInfo) {
				try {
					JSONObject json = new JSONObject(
							receiveInfo.getJsonStr());
					final String info = json.getString("info");
					if (receiveInfo.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setDingMid(mid);
								// 更新消息中心数据库
								MsgCenterManager.getInstance()
										.updateMsgCenterMidDingBymsgCenterId(
												demandid, mid);

								pagerAdapter.notifyDataSetChanged();
								Toast.makeText(mClientApplication, "" + info,
										Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mClientApplication, "" + info,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Replaces requestInterface; onDestroyView can stop only the request stored last.
		requestInterface = new DiDiRequestInterface(receive);
		requestInterface.setActivity(getActivity());
		requestInterface.setDemandBusinesser(demandid, userid, mid, true);
	}

	DiDiRequestInterface requestInterface = null;

	/**
	 * Cancels the choice of mid. On OK with nextDingMid given, set runs next and does the state
	 * update and the toast. Otherwise dingMid is cleared both locally and in the message center.
	 * The info text falls back to the exception string when it is absent.
	 */
	private void cancelset(final String mid, final String nextDingMid) {
		String userid = mClientApplication.getLoginInfo().getUserid();
		IInfoReceive receive = new IInfoReceive() {

			@Override
			public void onMsgReceiver(IInfoReceive.ResponseObj receiveInfo) {
				try {
					JSONObject json = new JSONObject(
							receiveInfo.getJsonStr());
					final String info = json.optString("info", mClientApplication.getString(R.string.exception));
					if (receiveInfo.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (nextDingMid != null
										&& !"".equals(nextDingMid)) {
									set(nextDingMid);
								} else {
									setDingMid("");
									// 更新消息中心数据库
									MsgCenterManager.getInstance()
											.updateMsgCenterMidDingBymsgCenterId(
													demandid, "");
									pagerAdapter.notifyDataSetChanged();
									Toast.makeText(mClientApplication, "取消定成功!",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					} else {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mClientApplication, "" + info,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		requestInterface = new DiDiRequestInterface(receive);
		requestInterface.setActivity(getActivity());
		requestInterface.cancelDemandBusinesser(demandid, userid, mid, true);
	}

	/**
	 * @Description:收藏或取消收藏商家
	 * @param type
	 *            1:取消收藏 0:收藏
	 */
	private void collect(final String mid, final int type, final TextView tv) {
		// A FAILED reply is taken to mean the merchant is already collected, and it marks the
		// merchant collected whatever type was sent. Other non-OK types change nothing.
		String userid = mClientApplication.getLoginInfo().getUserid();
		IInfoReceive collectReceive = new IInfoReceive() {

			@Override
			public void onMsgReceiver(IInfoReceive.ResponseObj receiveInfo) {
				if (receiveInfo.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// On OK the label and the adapter flag follow the new state: type 1
							// leaves the merchant uncollected, type 0 collected.
							if (type == 1) {
								tv.setText("收藏");
								updateCollectStatus(mid, 0);
							} else {
								tv.setText("已收藏");
								updateCollectStatus(mid, 1);
							}
						}
					});

				} else if (receiveInfo.getMsgType() == IInfoReceive.ReceiveMsgType.FAILED) {

					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tv.setText("已收藏");
							updateCollectStatus(mid, 1);
							Toast.makeText(getActivity(), "您已收藏过!",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};
		requestInterface = new DiDiRequestInterface(collectReceive);
		requestInterface.setActivity(getActivity());
		requestInterface.collectDemandBusinesser(userid, mid, type + "", true);
	}

	public void setCurrenDemandId(String demandId) {
		demandid = demandId;
	}

	public void setCurrenSid(String sid) {
		this.sid = sid;
	}

	/**
	 * Status 1 marks the merchant collected and any other value uncollected. Only the first card
	 * with that id changes, and the cards rebuild through notifyDataSetChanged.
	 */
	public void updateCollectStatus(String mid, int status) {
		List<MerchantDetailBean> list = pagerAdapter.getAdapterData();
		for (MerchantDetailBean bean : list) {
			if (bean.getMid().equals(mid)) {
				if (status == 1) {

					bean.setCollected(true);
				} else {
					bean.setCollected(false);
				}
				pagerAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Turns a distance in metres into text. Empty, "null" or text starting with "0" gives "0米".
	 * Values below 1000 get one decimal and 米, so "250" gives "250.0米"; larger values become
	 * kilometres, so "1500" gives "1.5公里". A null argument throws at startsWith.
	 */
	private String getTwoDouble(String doubleStr) {

		if ("".equals(doubleStr) || "null".equals(doubleStr)
				|| doubleStr.startsWith("0")) {
			return "0米";
		} else {
			DecimalFormat df = new DecimalFormat("#.0");
			Double tmp = Double.valueOf(doubleStr);
			String danwei = "米";
			if (tmp < 1000) {
				String distance = df.format(tmp);
				if (distance.charAt(2) == '\0') {
					return distance.split(".")[0] + danwei;
				} else {
					return distance + danwei;
				}
			} else {
				danwei = "公里";
				tmp = tmp / 1000;
				String distance = df.format(tmp);
				if (distance.charAt(2) == '\0') {
					return distance.split(".")[0] + danwei;
				} else {
					return distance + danwei;
				}
			}
		}
	}

	/**
	 * Switches to nearby mode, and no shown code sets it back. Cards, taps, touches and location
	 * results read the flag when they run.
	 */
	public void setIsNearBusinessMap() {
		isInvisibleViewPager = true;
	}

	/**
	 * 长按地图查询该点附近的商家
	 */
	private class MapTouchListener implements MKMapTouchListener {

		@Override
		public void onMapClick(GeoPoint arg0) {
		}

		@Override
		public void onMapDoubleClick(GeoPoint arg0) {

		}

		/**
		 * A long press under DiDiAroundBusiness loads merchants around the pressed point,
		 * converting microdegrees to degrees (39915000 becomes 39.915).
		 */
		@Override
		public void onMapLongClick(GeoPoint arg0) {
			if (getActivity() instanceof DiDiAroundBusiness) {
				if (arg0 != null) {
					DiDiAroundBusiness activity = (DiDiAroundBusiness) getActivity();
					activity.getNearBusinesses(arg0.getLatitudeE6() / 1E6,
							arg0.getLongitudeE6() / 1E6, false);
				}
			}
		}
	}

	public void modifyLocationOverlayIcon(Drawable marker) {
		myLocationOverlay.setMarker(marker);
		mMapView.refresh();
	}

	/**
	 * 定位SDK监听函数
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Treated as a failure when there is no location or when its latitude prints as
			// Double.MIN_VALUE does. In nearby mode the host's loading dialog is hidden; then a
			// toast shows, the cached fix (if any) is marked without recentering, and the client
			// is stopped.
			if (location == null
					|| ("" + location.getLatitude()).equals("4.9E-324")) {
				print("point", "location faiuler");
				// 如果是附近商家模式
				if (isInvisibleViewPager) {
					if (getActivity() instanceof DiDiAroundBusiness) {
						DiDiAroundBusiness activity = (DiDiAroundBusiness) getActivity();
						activity.hideLoadDialog();
					}
				}

				showToast(getActivity(), "定位当前点失败!", 0);
				if (ClientApplication.getLocationBean() != null) {
					addLocationCenterOvelay(
							false,
							"" + ClientApplication.getLocationBean().getLatitude(),
							""
									+ ClientApplication.getLocationBean().getLongitude());
				}

				if (mLocClient != null) {
					mLocClient.stop();
				}

				return;
			}

			// Copies the fix into a new LocationBean and publishes it through ClientApplication,
			// where the card distances and the centering in initData read it.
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

			// 返回码
			// 61 GPS定位结果
			// 161 网络定位结果
			if (location.getLocType() == 61) {
				locationBean.setSpeed(location.getSpeed());
				locationBean.setSatellite(location.getSatelliteNumber());
				locationBean.setDirection(location.getDirection());
			} else if (location.getLocType() == 161) {
				locationBean.setLocName(location.getAddrStr());
				locationBean.setOperationers(location.getOperators());
			}

			ClientApplication.setLocationBean(locationBean);
			print("point",
					"latitude=="
							+ locationBean.getLatitude()
							+ " longtitude=="
							+ locationBean.getLongitude());

			// 如果是附近商家模式
			if (isInvisibleViewPager) {
				// In nearby mode the host receives the city and reloads merchants around the new
				// fix.
				if (getActivity() instanceof DiDiAroundBusiness) {
					DiDiAroundBusiness activity = (DiDiAroundBusiness) getActivity();

					LocationBean bean = ClientApplication.getLocationBean();
					activity.city = bean.getCity();
					activity.getNearBusinesses(bean.getLatitude(),
							bean.getLongitude(), true);
				}
			}

			// Stopping after one result makes each setLocationOptionAndStart call a single lookup.
			if (mLocClient != null) {
				mLocClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Changes only the local field; set and cancelset also write the id to the message center.
	 */
	public void setDingMid(String mid) {
		this.dingMid = mid;
	}

}
