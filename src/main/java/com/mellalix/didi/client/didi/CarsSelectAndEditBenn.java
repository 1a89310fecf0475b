/*
 * Plain holder for one of the user's trucks, with no logic of its own. Every value, the numbers
 * included, is kept as a String, so callers parse the dimensions and load themselves. Fields stay
 * null until set.
 */
package com.mellalix.didi.client.didi;

import java.io.Serializable;

/**
 * 我的货车：服务器上的 id、车型名和长宽高（米）、载重（吨）。
 */
public class CarsSelectAndEditBenn implements Serializable {

	/**
	 * Kept at 1 so serialized copies passed between screens stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String truckname;
	private String length;
	private String width;
	private String height;
	private String load;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTruckname() {
		return truckname;
	}

	public void setTruckname(String truckname) {
		this.truckname = truckname;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getLoad() {
		return load;
	}

	public void setLoad(String load) {
		this.load = load;
	}
}
