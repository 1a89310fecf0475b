/*
 * Plain holder for one city row in a list; it has no parsing or checks, and fields stay null until
 * set.
 */
package com.mellalix.didi.client.didi;

import java.util.List;

/**
 * 城市列表的一行：名字、id、拼音标签和下一级区县。type 为 1 时表示多选中已选。
 */
public class City {

	/**
	 * Public and an int, so it starts at 0; list code sets it directly.
	 */
	public int type;
	private String name;
	private String cityid;
	private String pinyi;
	/**
	 * Null until set, unlike DistrictBean's own child list, which starts empty.
	 */
	private List<DistrictBean> lDistrictbenns;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getPinyi() {
		return pinyi;
	}

	public void setPinyi(String pinyi) {
		this.pinyi = pinyi;
	}

	public List<DistrictBean> getlDistrictbenns() {
		return lDistrictbenns;
	}

	public void setlDistrictbenns(List<DistrictBean> lDistrictbenns) {
		this.lDistrictbenns = lDistrictbenns;
	}
}
