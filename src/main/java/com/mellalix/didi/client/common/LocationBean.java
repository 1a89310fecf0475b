/*
 * Holds one located or chosen place and the details of its position fix, as plain fields with a
 * getter and setter for each. It is Serializable so it can be passed whole between screens. clone
 * gives an independent copy: every field is a primitive or an immutable String, so the shallow
 * Object.clone copy shares nothing that can change.
 */
package com.mellalix.didi.client.common;


/**
 * A located or chosen place: address parts, coordinates (bd09ll) and the fix details.
 */
public class LocationBean implements java.io.Serializable, Cloneable {

	/**
	 * Fixed at 1; Java serialization rejects a stored copy whose serialVersionUID differs from the
	 * class's, so changing it makes older serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String province;
	private String city;
	private String district;
	private String street;
	private String locName;
	private String addStr;
	private String time;
	private String cityId;
	private String userName;
	private String userAvator;
	/**
	 * These three fields are public as well as having accessors, so callers may write them
	 * directly; both ways touch the same field.
	 */
	public String detailAddInput;
	/**
	 * An unset coordinate reads as 0.0, because primitive fields start at zero and cannot be null.
	 */
	public double latitude;
	public double longitude;
	private int locType;
	private float radius;
	private float speed;
	private int satellite;
	private float direction;
	private int operationers;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getLocName() {
		return locName;
	}

	public void setLocName(String locName) {
		this.locName = locName;
	}

	public String getAddStr() {
		return addStr;
	}

	public void setAddStr(String addStr) {
		this.addStr = addStr;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAvator() {
		return userAvator;
	}

	public void setUserAvator(String userAvator) {
		this.userAvator = userAvator;
	}

	public String getDetailAddInput() {
		return detailAddInput;
	}

	public void setDetailAddInput(String detailAddInput) {
		this.detailAddInput = detailAddInput;
	}

	/**
	 * The double is autoboxed into a Double, so this never returns null even when the latitude was
	 * never set.
	 */
	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public int getSatellite() {
		return satellite;
	}

	public void setSatellite(int satellite) {
		this.satellite = satellite;
	}

	public float getDirection() {
		return direction;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}

	public int getOperationers() {
		return operationers;
	}

	public void setOperationers(int operationers) {
		this.operationers = operationers;
	}

	/**
	 * Object.clone copies each field's value; with only primitives and Strings here, changing the
	 * copy leaves the original untouched.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reachable, because the class implements Cloneable; the AssertionError only marks
			// that.
			throw new AssertionError(e);
		}
	}

}
