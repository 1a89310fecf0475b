/*
 * Runs a splash screen that can show a server-supplied promotional image before moving on to the
 * app. initView shows a default image, starts LoginAsyncTask to fetch the image settings in the
 * background, and after three seconds calls sencendeShowPictrue. The task writes shared fields
 * (status, jsonObject, the time strings, newurl, seconds), and sencendeShowPictrue reads them on
 * the main thread. It then picks a cached new image, the previously shown cached image, or none.
 * After a further delay it opens the guide on first launch or TabHome otherwise, then finishes.
 */
package com.mellalix.didi.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.imgloader.ImageFileCache;
import com.mellalix.didi.client.imgloader.ImageHelper;
import com.mellalix.didi.client.util.FlashPictureClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Welcome extends BaseActivity {
	private LoginAsyncTask loginAsyncTask = null;
	private Bitmap bitmap = null;
	private Handler handler = null;
	/**
	 * Is 1 when the server returned data, 503 after an I/O failure, and otherwise the server's own
	 * status. It stays 0 until the task sets it.
	 */
	private int status = 0;
	private JSONObject jsonObject;

	/**
	 * Set by the background task. servicetime is rebuilt from the server's "now" epoch seconds so
	 * that all three times parse with mFormat.
	 */
	private String servicetime, starttime, endtime, newurl;
	private SimpleDateFormat mFormat;
	private ImageView ivWelocomeImageview;
	/**
	 * Milliseconds to wait after sencendeShowPictrue before leaving the screen. It is set to 0
	 * whenever no image ends up shown, so navigation follows the three-second wait immediately.
	 */
	private int seconds = 2000;

	@Override
	public void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		// Must match the server's starttime/endtime strings and getStrTime's output, since
		// sencendeShowPictrue parses all three with it.
		mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		ivWelocomeImageview = (ImageView) findViewById(R.id.ivWelocomeImageview);

		ivWelocomeImageview.setImageResource(R.drawable.index);
		handler = new Handler();
		loginAsyncTask = new LoginAsyncTask();
		loginAsyncTask.execute();
		// Three-second cap. A task still running is cancelled before the decision, and whatever
		// fields it has written by then are used.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (loginAsyncTask != null
						&& loginAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
					loginAsyncTask.cancel(true);
				}
				sencendeShowPictrue();
			}
		}, 3000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loginAsyncTask != null) {
			loginAsyncTask = null;
		}
		// Drops pending runnables so that neither the decision nor the navigation runs after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		ivWelocomeImageview.setAnimation(null);
		recyleSrcMemory(ivWelocomeImageview);
		jsonObject = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		mFormat = null;
		System.gc();

	}

	/**
	 * Defaults to true, so the guide is shown on the very first launch.
	 */
	public boolean isFirstOpen() {
		SharedPreferences sp = getSharedPreferences("is_first_open",
				Context.MODE_PRIVATE);
		return sp.getBoolean("isFirst", true);
	}

	public void setIsFirstOpen(boolean isFirst) {
		SharedPreferences sp = getSharedPreferences("is_first_open",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isFirst", isFirst);
		editor.commit();
	}

	@Override
	public void initEvent() {

	}

	@Override
	public void initData() {

	}

	@Override
	public boolean debug() {
		return false;
	}

	// 展示新的图片
	private void sencendeShowPictrue() {
		final SharedPreferences photoset = getSharedPreferences(
				"photo", Context.MODE_PRIVATE);
		final String oldurl = photoset.getString("url", "");

		// A new image is considered only when the server answered with status 1 and a non-empty
		// data object.
		if (status == 1 && jsonObject != null) {
			if (jsonObject.length() > 0) {

				try {

					Date servicedate = mFormat.parse(servicetime);
					Date startdate = mFormat.parse(starttime);
					Date enddate = mFormat.parse(endtime);
					// Both bounds are exclusive: server time must fall strictly after starttime
					// and strictly before endtime.
					if (servicedate.after(startdate)
							&& servicedate.before(enddate)) {
						// 根据网址得到文件名
						String path = isExists(newurl);
						if (!path.equals("")) {
							if (ivWelocomeImageview != null) {
								// Only a file already in the image cache is shown; an uncached
								// image is fetched below for a later start.
								bitmap = ImageHelper.getBitmapFromPath(path);
								ivWelocomeImageview.setImageBitmap(bitmap);
								photoset.edit().putString("url", newurl)
										.commit();
							}
						} else {
							// The image is not cached yet, so FlashPictureClass is started with
							// newurl and the screen leaves without extra delay.
							seconds = 0;
							new FlashPictureClass(newurl);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				seconds = 0;

			}
		} else {
			// No usable fresh data, so fall back to the last shown url saved in "photo", provided
			// its file is still in the cache.
			if (!oldurl.equals("")) {
				String path = isExists(photoset.getString("url", ""));
				if (!path.equals("")) {

					bitmap = ImageHelper.getBitmapFromPath(path);
					ivWelocomeImageview.setImageBitmap(bitmap);
				} else {

					seconds = 0;

				}
			} else {
				seconds = 0;
			}

		}
		// Waits seconds ms (2000 while an image is shown, 0 otherwise). The first-open flag is
		// cleared before the guide starts, so later launches go to TabHome.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFirstOpen()) {
					setIsFirstOpen(false);
					Intent i = new Intent(getApplicationContext(),
							DidiClientGuide.class);
					i.putExtra("is_welcome", true);
					startActivity(i);
					overridePendingTransition(R.anim.enter, R.anim.out);
				} else {
					startActivity(new Intent(getApplicationContext(),
							TabHome.class));
					overridePendingTransition(R.anim.enter, R.anim.out);
				}

				finish();
			}
		}, seconds);

	}

	class LoginAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			// Fixed query values: appid 1, platform android, resolution 640*1136.
			String url = String.format("%s?appid=%s&platform=%s&resolution=%s",
					"http://www.flash-host.example/api/public/flash", 1, "android",
					"640*1136");
			HttpClient client = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			// Three-second socket and connection timeouts, matching the splash cap in initView.
			httpget.getParams().setIntParameter("http.socket.timeout", 3000);
			httpget.getParams().setIntParameter("http.connection.timeout", 3000);
			try {
				HttpResponse httpResponse = client.execute(httpget);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream in = httpResponse.getEntity().getContent();
					result = readString(in);
					JSONObject json = new JSONObject(result);
					status = json.getInt("status");
					if (status == 1) {
						jsonObject = json.getJSONObject("data");

						if (jsonObject.length() > 0) {

							// Restores the two-second display time, because a previous pass may
							// have set it to 0.
							seconds = 2000;
							servicetime = getStrTime(json.getString("now"));
							starttime = jsonObject.getString("starttime");
							endtime = jsonObject.getString("endtime");
							newurl = jsonObject.getString("url");

						}
					} else {
						if (status == 503) {
							result = "网络超时，请检查网络";
						} else if (status == 404) {
							result = "not found";
						} else if (status == 0) {
							result = json.getString("info");
						} else {
							result = json.getString("info");
						}
					}

					if (in != null) {
						in.close();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Any I/O failure, including a timeout, becomes status 503, which sends
				// sencendeShowPictrue into its fallback branch.
				result = "网络超时，请检查网络";
				status = 503;
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return result;
		}
	}

	/**
	 * Reads the whole stream in 1024-byte chunks and decodes it as UTF-8. The stream itself is
	 * closed by the caller.
	 */
	protected String readString(InputStream in) throws Exception {
		byte[] data = new byte[1024];
		int length = -1;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		while ((length = in.read(data)) != -1) {
			bout.write(data, 0, length);
		}
		bout.flush();
		String result = new String(bout.toByteArray(), "UTF-8");
		bout.close();
		return result;
	}

	// Returns the cached file path for the given url, or "" if it is not cached
	private String isExists(String saveurl) {
		if (saveurl.equals("") || saveurl.equals("null") || saveurl == null) {
			return "";
		}
		// Maps the url to ImageFileCache's file name inside its directory and creates the
		// directory if absent. The path is returned only when that file exists.
		String filename = new ImageFileCache().convertUrlToFileName(saveurl);
		String dir = new ImageFileCache().getDirectory();
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dir + "/" + filename);
		return file.exists() ? dir + "/" + filename : "";
	}

	// Formats a timestamp given in seconds
	private String getStrTime(String cc_time) {
		String retStrTime = "";
		if ((cc_time.trim().equals("")) || (cc_time == null)) {
			return retStrTime;
		} else {
			// Converts seconds to milliseconds: "1" becomes 1000 ms after the epoch, formatted
			// with mFormat in the default time zone.
			long ltime = Long.valueOf(cc_time).longValue();
			retStrTime = mFormat.format(new Date(ltime * 1000L));
			return retStrTime;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loginAsyncTask != null && !loginAsyncTask.isCancelled()) {
				loginAsyncTask.cancel(true);
			}
		}
		// Returning false leaves Back to its default handling after the task is cancelled.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

}
