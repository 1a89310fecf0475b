/*
 * Stand-in for cn.sharesdk.wechat.friends.Wechat of ShareSDK, which no registry serves: the
 * WeChat (to a friend) platform's name and share parameters.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {

	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
	}
}
