/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu location SDK, which no registry serves:
 * one fix of a LocationClient. The position set for the run is exact (radius 0) and still
 * (speed 0, direction 0), and read from no satellites or network operator (0 = unknown).
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	int locType;
	double latitude;
	double longitude;
	String time;
	String province;
	String city;
	String district;
	String street;
	String addrStr;

	BDLocation() {
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return 0;
	}

	public String getTime() {
		return time;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public float getSpeed() {
		return 0;
	}

	public float getDirection() {
		return 0;
	}

	public float getDerect() {
		return getDirection();
	}

	public int getSatelliteNumber() {
		return 0;
	}

	public int getOperators() {
		return 0;
	}
}
