/*
 * Defines integer event codes as consecutive offsets above one private base, with SipShow placed
 * apart at base plus 99.
 */
package com.normetix.core;

public class SipEvent {
	// Sip event
	private static int SipEvent = 0x80000;
	/**
	 * Each public code is derived from the base, so SipStatusChange is base plus 1.
	 */
	public static int SipStatusChange = SipEvent + 1;
	public static int SipCallState = SipEvent + 2;
	public static int SipMediaState = SipEvent + 3;
	public static int SipSetAccount = SipEvent + 4;
	public static int SipCallOut = SipEvent + 5;
	public static int SipReloadAddAccount = SipEvent + 6;
	public static int SipReloadClearAccount = SipEvent + 7;
	public static int SipCallIncome = SipEvent + 8;
	public static int SipMediaStateChange = SipEvent + 9;
	public static int SipShow = SipEvent + 99;

}
