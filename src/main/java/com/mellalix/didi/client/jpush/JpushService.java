/*
 * Static entry points over the JPush client API. Login code calls setJpushServiceUser to register
 * an alias and tag, and logout calls removeJpushServiceUser. Both build a throwaway
 * JpushServiceSet for their Context, so no alias or tag state is kept between calls.
 */
package com.mellalix.didi.client.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * <p>注释：JPUSHSERVER设置类，静态工具方法集合
 */
public class JpushService {

	public static final int lastNumber = 3;

	/**
	 * <p>
	 * 注释：删除原来的信息并停止推送服务
	 */
	public static void removeJpushServiceUser(Context mContext) {
		// The fresh object still holds its default alias and an empty tag set, so
		// removeTagAndAlias overwrites the server-side values with those defaults before push is
		// stopped.
		JpushServiceSet mJpushServiceSet = new JpushServiceSet(mContext);
		mJpushServiceSet.removeTagAndAlias();
		stopJpushService(mContext);
	}

	// 设置新的用户信息
	public static void setJpushServiceUser(Context mContext, String alias, String tag) {
		// A null context makes the whole call a no-op rather than failing inside the push API.
		if (mContext != null) {
			JpushServiceSet mJpushServiceSet = new JpushServiceSet(mContext);
			mJpushServiceSet.setAliasAndTag(alias, tag);
			// Caps the notifications kept in the status bar at lastNumber, which is 3.
			mJpushServiceSet.setLastNotifiNumber(lastNumber);
		}
	}

	// app初始化设置
	public static void initJpushService(Context context) {
		JPushInterface.init(context);
	}

	// 恢复推送服务
	public static void resumeJpushService(Context context) {
		JPushInterface.resumePush(context);
	}

	// 停止推送服务
	public static void stopJpushService(Context context) {
		JPushInterface.stopPush(context);
	}

	/**
	 * 设置JPUSH的debug模式，在jpush调试的时候打开
	 */
	public static void openDubug(boolean isDebug) {
		JPushInterface.setDebugMode(isDebug);
	}
}
