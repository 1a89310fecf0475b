/*
 * One nearby merchant, built only by the static parser, since the fields have getters and no
 * setters. Every value is kept as the String the server sent, and callers convert coordinates,
 * stars and distance themselves.
 */
package com.mellalix.didi.client.didi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近商家：/api/demand/near 返回的一个商家。type "1" 为普通商家，"2" 为同行；distance 为米。
 */
public class NearMerchants {

	private String mid;
	private String name;
	private String company;
	private String logo;
	private String stars;
	private String lat;
	private String lon;
	private String type;
	private String phone;
	private String address;
	private String distance;

	/**
	 * 解析 data 数组，每项一个商家；缺少的字段取 ""。
	 */
	public static List<NearMerchants> getNearMerchants(JSONObject jo) throws Exception {
		// A list is returned even when there is nothing to parse, so callers never get null.
		List<NearMerchants> list = new ArrayList<NearMerchants>();
		JSONArray data = jo.optJSONArray("data");
		// A missing "data" key, or one that is not an array, yields an empty list rather than an
		// exception.
		if (data == null) {
			return list;
		}
		for (int i = 0; i < data.length(); i++) {
			// getJSONObject throws when an element is not an object; the exception leaves through
			// the method's throws clause and no partial list is returned.
			JSONObject o = data.getJSONObject(i);
			NearMerchants bean = new NearMerchants();
			// optString gives "" for a missing key, so absent fields read as empty text, not null.
			bean.mid = o.optString("mid");
			bean.name = o.optString("name");
			bean.company = o.optString("company");
			bean.logo = o.optString("logo");
			// Defaults to "0" instead of "", so a missing rating still parses as a number.
			bean.stars = o.optString("stars", "0");
			bean.lat = o.optString("lat");
			bean.lon = o.optString("lon");
			bean.type = o.optString("type");
			bean.phone = o.optString("phone");
			bean.address = o.optString("address");
			bean.distance = o.optString("distance");
			list.add(bean);
		}
		return list;
	}

	public String getMid() {
		return mid;
	}

	public String getName() {
		return name;
	}

	public String getCompany() {
		return company;
	}

	public String getLogo() {
		return logo;
	}

	public String getStars() {
		return stars;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getType() {
		return type;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}
}
