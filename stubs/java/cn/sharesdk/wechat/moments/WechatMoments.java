/*
 * Stand-in for cn.sharesdk.wechat.moments.WechatMoments of ShareSDK, which no registry serves: the WeChat Moments platform's name.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
