/*
 * A read-only merchant item that can only be built through getMerchant. It copies ten keys with
 * optString and has no setters, so its values stay fixed once parsed.
 */
package com.mellalix.didi.client.personal;

import org.json.JSONObject;

/**
 * 我的商户列表项
 * 
 * One merchant of /api/user/merchant, or the one found by /api/user/searchmerchant. stars is a
 * number as text; isservice "1" shows the service text in place of the stars.
 */
public class MerchantItemBean {
	private String mid;
	private String photo;
	private String businessname;
	private String city;
	private String address;
	private String latitude;
	private String longitude;
	private String stars;
	private String isservice;
	private String service;

	/**
	 * optString never throws, so a missing or odd key cannot stop the parse. Most missing keys
	 * give "".
	 */
	public static MerchantItemBean getMerchant(JSONObject obj) {
		MerchantItemBean merchant = new MerchantItemBean();
		merchant.mid = obj.optString("mid");
		merchant.photo = obj.optString("photo");
		merchant.businessname = obj.optString("businessname");
		merchant.city = obj.optString("city");
		merchant.address = obj.optString("address");
		merchant.latitude = obj.optString("latitude");
		merchant.longitude = obj.optString("longitude");
		// stars and isservice default to "0", so parsing stars as a number or testing isservice
		// for "1" always has a value to read.
		merchant.stars = obj.optString("stars", "0");
		merchant.isservice = obj.optString("isservice", "0");
		// service is read whether or not isservice is "1"; only the screens choose when to show
		// it.
		merchant.service = obj.optString("service");
		return merchant;
	}

	public String getMid() {
		return mid;
	}

	public String getPhoto() {
		return photo;
	}

	public String getBusinessname() {
		return businessname;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getStars() {
		return stars;
	}

	public String getIsservice() {
		return isservice;
	}

	public String getService() {
		return service;
	}
}
