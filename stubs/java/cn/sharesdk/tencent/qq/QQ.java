/*
 * Stand-in for cn.sharesdk.tencent.qq.QQ of ShareSDK, which no registry serves: the QQ platform's name.
 */
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
