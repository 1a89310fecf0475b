/*
 * Holds the SIP server host and port as fixed strings.
 */
package com.mellalix.didi.client.sip;

public class SipConfig {
	/**
	 * sip服务器地址
	 */
	public static final String server = "203.0.113.41";

	/**
	 * sip连接端口
	 */
	public static final String port ="5060"; // 连接端口
}
