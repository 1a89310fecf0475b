/*
 * Stand-in for cn.sharesdk.framework.Platform of ShareSDK, which no registry serves. Nothing is
 * shared anywhere: share() reports completion (action 9, share, with an empty result) to the
 * listener on the main looper. isValid() is true when the platform's client app is installed
 * (WeChat, com.tencent.mm, for Wechat and WechatMoments; QQ, com.tencent.mobileqq, for QQ); the
 * other platforms need no client app and are always valid.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 9;

	public static class ShareParams {
		final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setShareType(int type) {
			params.put("shareType", type);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String url) {
			params.put("titleUrl", url);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String url) {
			params.put("imageUrl", url);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String url) {
			params.put("siteUrl", url);
		}

		public void setAddress(String address) {
			params.put("address", address);
		}

		public void setLatitude(float latitude) {
			params.put("latitude", latitude);
		}

		public void setLongitude(float longitude) {
			params.put("longitude", longitude);
		}
	}

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		String client = name.startsWith("Wechat") ? "com.tencent.mm" : name.equals("QQ") ? "com.tencent.mobileqq" : null;
		if (client == null) {
			return true;
		}
		try {
			context.getPackageManager().getPackageInfo(client, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Whether sign-in goes through the client app; no sign-in is needed here. */
	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}
}
