package com.normetix.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Root of the SIP settings: the context and the preferences file "sip_config" they live in.
 * firstInitConfig runs on the first initConfig ever, for the layers to write their defaults.
 */
public class SipConfig {
	private static final String FIRST_INIT_DONE = "first_init_done";

	protected Context mContext;
	private SharedPreferences mSharedPreferences;

	public void initConfig(Context ctx) {
		mContext = ctx;
		mSharedPreferences = ctx.getSharedPreferences("sip_config", Context.MODE_PRIVATE);
		if (!mSharedPreferences.getBoolean(FIRST_INIT_DONE, false)) {
			firstInitConfig();
		}
	}

	/** Nothing is held at this level; the context stays for the layers' own release. */
	public void releaseConfig() {
	}

	protected void firstInitConfig() {
		setData(FIRST_INIT_DONE, true);
	}

	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	public void setData(String key, String value) {
		mSharedPreferences.edit().putString(key, value).commit();
	}

	public void setData(String key, boolean value) {
		mSharedPreferences.edit().putBoolean(key, value).commit();
	}

	public void setData(String key, int value) {
		mSharedPreferences.edit().putInt(key, value).commit();
	}

	public void setData(String key, float value) {
		mSharedPreferences.edit().putFloat(key, value).commit();
	}

	/** More than one call at a time (otherwise a second incoming call is refused as busy). */
	public boolean isSupportMultipleCalls() {
		return mSharedPreferences.getBoolean("support_multiple_calls", false);
	}

	public boolean isUseVideo() {
		return mSharedPreferences.getBoolean("use_video", false);
	}

	/** Volume keys change the stack's own gain rather than the stream volume. */
	public boolean isUseSoftVolume() {
		return mSharedPreferences.getBoolean("use_soft_volume", false);
	}

	/** Ringtone URI; "" for the system's default. */
	public String getRingTone() {
		return mSharedPreferences.getString("ringtone", "");
	}

	public String getRecordsFolder() {
		return mSharedPreferences.getString("records_folder", new File(mContext.getFilesDir(), "records").getAbsolutePath());
	}
}
