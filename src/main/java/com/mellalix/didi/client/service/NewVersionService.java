/*
 * Downloads an installer package from the url extra on a background thread, then opens the system
 * install screen on the main thread, or shows a failure toast. The file is saved in the
 * external-storage folder named by CommonHttpURL.CACHE_VERSION_PATH and takes its name from the
 * last path segment of the URL. Each request stops the service with its own startId when it ends.
 */
package com.mellalix.didi.client.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.common.CommonHttpURL;
import com.mellalix.didi.client.common.HttpRequestImpl;

import java.io.File;

/**
 * 下载新版本安装包（extra url）到htCache/VersionCache，下载完成后打开安装界面
 */
public class NewVersionService extends Service {

	/**
	 * Made with the service on the main thread, so results posted here run where Toast and
	 * startActivity may be called.
	 */
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null || url.equals("")) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread() {
			@Override
			public void run() {
				final File apk = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (apk != null) {
							install(apk);
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.download_faield, Toast.LENGTH_SHORT).show();
						}
						// Stops the service only if no later request has arrived since this one,
						// so a download that overlaps keeps it running.
						stopSelf(startId);
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	/** 返回下载好的文件，失败时返回null */
	private File download(String url) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(),
					CommonHttpURL.CACHE_VERSION_PATH);
			dir.mkdirs();
			File apk = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			// A false result from the download maps to null, and so does any exception caught
			// below, so the caller only has to check for null.
			return HttpRequestImpl.download(url, apk) ? apk : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		// Needed because the install screen is started from a service context, which has no
		// activity task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
