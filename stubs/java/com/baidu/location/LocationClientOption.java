/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK, which no
 * registry serves: how a LocationClient locates.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	int scanSpan;
	boolean needAddress;

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	/** Positions are bd09ll, the only coordinate type the code asks for. */
	public void setCoorType(String type) {
	}

	/** Milliseconds between fixes; below 1000, one fix per start. */
	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}
}
