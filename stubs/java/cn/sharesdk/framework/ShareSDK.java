/*
 * Stand-in for cn.sharesdk.framework.ShareSDK, which no registry serves: hands out the platforms
 * by name (Wechat, WechatMoments, QQ, QZone, SinaWeibo, ShortMessage; null for others). There is
 * no server to register the app key with and nothing to release.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.Arrays;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	public static void initSDK(Context context, String appKey) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		if (!Arrays.asList(Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME, ShortMessage.NAME)
				.contains(name)) {
			return null;
		}
		return new Platform(context, name);
	}
}
