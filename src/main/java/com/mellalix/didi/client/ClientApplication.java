package com.mellalix.didi.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.mellalix.didi.client.common.LocationBean;
import com.mellalix.didi.client.common.ShareLastProperty;
import com.mellalix.didi.client.jpush.JpushService;
import com.mellalix.didi.client.login.LoginUserInfoBean;
import com.mellalix.didi.client.personal.MerchantDetailBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The application: the signed-in user and the last mobile and user id kept across starts, the
 * last located place, the city and car lists read from res/raw, and the notice switches.
 */
public class ClientApplication extends Application {

	private static final String PREFS = "client_application";
	private static final String LOGIN_INFO = "login_info";

	private static ClientApplication mApplication;
	private static LocationBean mLocationBean;

	public static String cityjsonstring = "";
	public static String statejsonstring = "";
	public static String carjsonstring = "";
	public static int carTypeCount = 0;

	public List<HashMap<String, Object>> list_brand;
	public List<HashMap<String, Object>> list_model;
	public List<HashMap<String, Object>> list_detail;

	public LocationClient mLocationClient;
	public BMapManager mBMapManager;
	/** Message 0 starts locating, or asks for a new fix when already started. */
	public Handler delayToLocateHandler;

	private SharedPreferences preferences;
	private LoginUserInfoBean loginInfo;
	private Drawable userAvator;
	private String verificationCode;
	private int startedActivities;
	private HashMap<String, MerchantDetailBean> merchantDetailBeans = new HashMap<String, MerchantDetailBean>();

	public static ClientApplication getApplication() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		preferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		loginInfo = (LoginUserInfoBean) new ShareLastProperty(this).getObject(LOGIN_INFO);
		registerActivityLifecycleCallbacks(new ShowingCounter());
		JpushService.initJpushService(this);

		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new AppLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		delayToLocateHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					if (mLocationClient.isStarted()) {
						mLocationClient.requestLocation();
					} else {
						mLocationClient.start();
					}
				}
			}
		};
		parseJSONData();
	}

	public static LocationBean getLocationBean() {
		return mLocationBean;
	}

	public static void setLocationBean(LocationBean locationBean) {
		mLocationBean = locationBean;
	}

	/** The signed-in user, or null when signed out. */
	public LoginUserInfoBean getLoginInfo() {
		return loginInfo;
	}

	/** Keeps the user across starts; null signs out. */
	public void setLoginInfo(LoginUserInfoBean loginInfo) {
		this.loginInfo = loginInfo;
		if (loginInfo == null) {
			// ShareLastProperty ignores null, so the stored user is removed from its file here.
			getSharedPreferences("sharelastproperty", Context.MODE_PRIVATE).edit().remove(LOGIN_INFO).commit();
		} else {
			new ShareLastProperty(this).putObject(LOGIN_INFO, loginInfo);
		}
	}

	public Drawable getUserAvator() {
		return userAvator;
	}

	public void setUserAvator(ImageView imageView) {
		userAvator = imageView == null ? null : imageView.getDrawable();
	}

	public String getLastMobile() {
		return preferences.getString("last_mobile", "");
	}

	public void setLastMobile(String mobile) {
		preferences.edit().putString("last_mobile", mobile).commit();
	}

	public String getLastUserid() {
		return preferences.getString("last_userid", "");
	}

	public void setLastUserid(String userid) {
		preferences.edit().putString("last_userid", userid).commit();
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The newest version the server told of, "" before any check. */
	public String getVersionNumber() {
		return preferences.getString("version_number", "");
	}

	public void setVersionNumber(String versionNumber) {
		preferences.edit().putString("version_number", versionNumber).commit();
	}

	/** Today as yyyyMMdd: a difference over 100 is more than a month. */
	public int getFormatTimeInt() {
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()));
	}

	/** The day of the last version check, 0 before any. */
	public int getUpdateFormatTimeInt() {
		return preferences.getInt("update_time", 0);
	}

	public void setUpdateFormatTimeInt() {
		preferences.edit().putInt("update_time", getFormatTimeInt()).commit();
	}

	/** True while one of the app's screens is started. */
	public boolean isAppShowing() {
		return startedActivities > 0;
	}

	public boolean isCloseBell() {
		return preferences.getBoolean("close_bell", false);
	}

	public void setIsCloseBell(boolean close) {
		preferences.edit().putBoolean("close_bell", close).commit();
	}

	public boolean isCloseVibrator() {
		return preferences.getBoolean("close_vibrator", false);
	}

	public void setIsCloseVibrator(boolean close) {
		preferences.edit().putBoolean("close_vibrator", close).commit();
	}

	public boolean isCloseReceiveSystemMsg() {
		return preferences.getBoolean("close_receive_system_msg", false);
	}

	public void setIsCloseReceiveSystemMsg(boolean close) {
		preferences.edit().putBoolean("close_receive_system_msg", close).commit();
	}

	/** Vibrates briefly unless the user turned vibration off. */
	public static void vibrator() {
		if (!mApplication.isCloseVibrator()) {
			((Vibrator) mApplication.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
		}
	}

	/** Plays the message sound unless the user turned it off. */
	public static void bell() {
		if (!mApplication.isCloseBell()) {
			MediaPlayer player = MediaPlayer.create(mApplication, R.raw.beep);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		}
	}

	public MerchantDetailBean getMerchantDetailBean(String mid) {
		return merchantDetailBeans.get(mid);
	}

	public void putMerchantDetailBean(String mid, MerchantDetailBean bean) {
		merchantDetailBeans.put(mid, bean);
	}

	public void removeMerchantDetailBeanList(String mid) {
		merchantDetailBeans.remove(mid);
	}

	public void cleanMerchantDetailBeanList() {
		merchantDetailBeans.clear();
	}

	/** Reads the city and province lists from res/raw. */
	public void parseJSONData() {
		cityjsonstring = readRaw(R.raw.city);
		statejsonstring = readRaw(R.raw.state);
	}

	public void clearJSONData() {
		cityjsonstring = "";
		statejsonstring = "";
		carjsonstring = "";
		carTypeCount = 0;
		list_brand = null;
		list_model = null;
		list_detail = null;
	}

	/** The car models list of res/raw/car. */
	public String getCarString() {
		return readRaw(R.raw.car);
	}

	/**
	 * The id of a city in the city list, found by its name as toUnicode writes it (the list keeps
	 * its names escaped); "" when the city is not listed.
	 */
	public static String getCityId(String unicodeName) {
		int name = cityjsonstring.indexOf("\"cityname\":\"" + unicodeName + "\"");
		if (name < 0) {
			return "";
		}
		int start = cityjsonstring.lastIndexOf('{', name);
		int id = cityjsonstring.indexOf("\"cityid\":\"", start);
		if (id < 0) {
			return "";
		}
		id += "\"cityid\":\"".length();
		return cityjsonstring.substring(id, cityjsonstring.indexOf('"', id));
	}

	/** Writes each character outside ASCII as a \\uXXXX escape, in lower case or upper case hex. */
	public String toUnicode(String text, boolean lowerCase) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c < 128) {
				sb.append(c);
			} else {
				String hex = String.format("%04x", (int) c);
				sb.append("\\u").append(lowerCase ? hex : hex.toUpperCase(Locale.ENGLISH));
			}
		}
		return sb.toString();
	}

	private String readRaw(int resId) {
		try {
			InputStream in = getResources().openRawResource(resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Keeps the last fix of the app-wide location client. */
	private class AppLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || (location.getLocType() != 61 && location.getLocType() != 161)) {
				return;
			}
			LocationBean bean = new LocationBean();
			bean.setLatitude(location.getLatitude());
			bean.setLongitude(location.getLongitude());
			bean.setProvince(location.getProvince());
			bean.setCity(location.getCity());
			bean.setDistrict(location.getDistrict());
			bean.setStreet(location.getStreet());
			bean.setAddStr(location.getAddrStr());
			bean.setTime(location.getTime());
			bean.setLocType(location.getLocType());
			setLocationBean(bean);
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	}

	/** Counts the started screens for isAppShowing. */
	private class ShowingCounter implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityStarted(Activity activity) {
			startedActivities++;
		}

		@Override
		public void onActivityStopped(Activity activity) {
			startedActivities--;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	/** Receives the map engine's network and key state. */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}
}
