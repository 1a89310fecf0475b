/*
 * Stand-in for cn.sharesdk.system.text.ShortMessage of ShareSDK, which no registry serves: the text message (SMS) platform's name.
 */
package cn.sharesdk.system.text;

public class ShortMessage {

	public static final String NAME = "ShortMessage";
}
