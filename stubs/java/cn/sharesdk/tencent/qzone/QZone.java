/*
 * Stand-in for cn.sharesdk.tencent.qzone.QZone of ShareSDK, which no registry serves: the QQ Zone platform's name.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
