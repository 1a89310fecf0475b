/*
 * Serializable holder that carries the chosen truck type's id and label, plus length, inner width,
 * height and load as strings. DidiTruckType passes it back to its caller as an Intent extra.
 */
package com.mellalix.didi.client.didi;

import java.io.Serializable;

public class DidiTruckTypeBeen implements Serializable {
	/**
	 * Java serialization checks this value when reading an instance back, so changing it makes
	 * previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	// 车型id
	private String checkBoxid;
	// 车型名字
	private String checkBoxname;
	// 长度
	private String length;
	// 宽度
	private String innerwidth;
	// 高度
	private String high;
	// 载重
	private String bearingweight;

	public String getCheckBoxid() {
		return checkBoxid;
	}

	public void setCheckBoxid(String checkBoxid) {
		this.checkBoxid = checkBoxid;
	}

	public String getCheckBoxname() {
		return checkBoxname;
	}

	public void setCheckBoxname(String checkBoxname) {
		this.checkBoxname = checkBoxname;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getInnerwidth() {
		return innerwidth;
	}

	public void setInnerwidth(String innerwidth) {
		this.innerwidth = innerwidth;
	}

	public String getHigh() {
		return high;
	}

	@Override
	public String toString() {
		// Lists all six fields, unset ones as null.
		return "DidiTruckTypeBeen [checkBoxid=" + checkBoxid
				+ ", checkBoxname=" + checkBoxname + ", length=" + length
				+ ", innerwidth=" + innerwidth + ", high=" + high
				+ ", bearingweight=" + bearingweight + "]";
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getBearingweight() {
		return bearingweight;
	}

	public void setBearingweight(String bearingweight) {
		this.bearingweight = bearingweight;
	}

}
