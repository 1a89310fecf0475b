/*
 * Plain holder for a city or province entry and its next level; it has no logic, and every field
 * is null until a setter fills it.
 */
package com.mellalix.didi.client.didi;

import java.util.List;

/**
 * 城市（或省份）数据：拼音标签、id、名字和下一级列表，由 res/raw/city、state 解析而来。
 */
public class CityBean {

	private String tag;
	private String cityid;
	private String cityname;
	/**
	 * Null until set, so callers must check it before iterating.
	 */
	private List<DistrictBean> lDistrictbenns;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public List<DistrictBean> getlDistrictbenns() {
		return lDistrictbenns;
	}

	public void setlDistrictbenns(List<DistrictBean> lDistrictbenns) {
		this.lDistrictbenns = lDistrictbenns;
	}
}
