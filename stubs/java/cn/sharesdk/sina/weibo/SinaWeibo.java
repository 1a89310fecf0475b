/*
 * Stand-in for cn.sharesdk.sina.weibo.SinaWeibo of ShareSDK, which no registry serves: the Sina Weibo platform's name.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
