/*
 * Serializable holder for a city, a district and a lower district, each as an id and a name, plus
 * an int type. The getters and setters only read and write these fields.
 */
package com.mellalix.didi.client.didi;

import java.io.Serializable;

public class DidiCityId implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized instances be read back while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		// The text includes the city and district ids and names only; the lower district and type
		// are left out.
		return "DidiCityId [Cityid=" + Cityid + ", Cityname=" + Cityname
				+ ", Districtid=" + Districtid + ", Districtname="
				+ Districtname + "]";
	}

	private String Cityid;
	private String Cityname;
	private String Districtid;
	private String Districtname;
	private String LowerDistrictid;

	public String getLowerDistrictname() {
		return LowerDistrictname;
	}

	public void setLowerDistrictname(String lowerDistrictname) {
		LowerDistrictname = lowerDistrictname;
	}

	public String getLowerDistrictid() {
		return LowerDistrictid;
	}

	public void setLowerDistrictid(String lowerDistrictid) {
		LowerDistrictid = lowerDistrictid;
	}

	private String LowerDistrictname;
	/**
	 * type has package access, so classes in this package can also read or set it directly.
	 */
	int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCityid() {
		return Cityid;
	}

	public void setCityid(String cityid) {
		Cityid = cityid;
	}

	public String getCityname() {
		return Cityname;
	}

	public void setCityname(String cityname) {
		Cityname = cityname;
	}

	public String getDistrictid() {
		return Districtid;
	}

	public void setDistrictid(String districtid) {
		Districtid = districtid;
	}

	public String getDistrictname() {
		return Districtname;
	}

	public void setDistrictname(String districtname) {
		Districtname = districtname;
	}

}
