/*
 * Holds a district and its own child districts. The nested class has the same id and name but no
 * children, so the tree is two levels deep.
 */
package com.mellalix.didi.client.didi;

import java.util.ArrayList;
import java.util.List;

/**
 * 区县（或省份下的城市）及其下一级区县，下一级默认为空列表。
 */
public class DistrictBean {

	private String districtid;
	private String districtname;
	/**
	 * Starts as an empty list, so the getter returns a list callers can iterate or add to without
	 * a null check, unless a setter passed null.
	 */
	private List<LowerDistrictBean> lowerDistrictBeans = new ArrayList<LowerDistrictBean>();

	public String getDistrictid() {
		return districtid;
	}

	public void setDistrictid(String districtid) {
		this.districtid = districtid;
	}

	public String getDistrictname() {
		return districtname;
	}

	public void setDistrictname(String districtname) {
		this.districtname = districtname;
	}

	public List<LowerDistrictBean> getLowerDistrictBeans() {
		return lowerDistrictBeans;
	}

	/**
	 * Replaces the list outright; passing null makes the getter return null.
	 */
	public void setLowerDistrictBeans(List<LowerDistrictBean> lowerDistrictBeans) {
		this.lowerDistrictBeans = lowerDistrictBeans;
	}

	/**
	 * 下一级区县。
	 */
	public static class LowerDistrictBean {

		/**
		 * The leaf level has no child list.
		 */
		private String districtid;
		private String districtname;

		public String getDistrictid() {
			return districtid;
		}

		public void setDistrictid(String districtid) {
			this.districtid = districtid;
		}

		public String getDistrictname() {
			return districtname;
		}

		public void setDistrictname(String districtname) {
			this.districtname = districtname;
		}
	}
}
