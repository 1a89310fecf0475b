/*
 * Plain data holder for a business's detail page: text fields for its name, address, location,
 * photo, hours, ratings and order count, plus a list of comments. Each accessor only reads or
 * writes one field; nothing is checked or converted, so coordinates, scores and counts stay
 * strings as given.
 */
package com.mellalix.didi.client.didi;

import java.util.List;

public class DidiDetailBeen {
	private String intro;
	private String servicequality;
	/**
	 * Longitude and latitude are kept as strings; callers must parse them before any numeric use.
	 */
	private String longitude;
	private String latitude;
	private String photo;
	private String hours;
	private String environment;
	private String integrityindex;
	private String attitude;
	private String sipuserklsipuser;
	/**
	 * The order count is stored as text and is not parsed here.
	 */
	private String ordernum;
	private String address;
	private String businessname;

	/**
	 * comment is public and a raw List, so its element type is not checked, and it can be set
	 * directly or through setComment.
	 */
	public List comment;

	public String getBusinessname() {
		return businessname;
	}

	public List getComment() {
		return comment;
	}

	public void setComment(List comment) {
		this.comment = comment;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public void setBusinessname(String businessname) {
		this.businessname = businessname;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getServicequality() {
		return servicequality;
	}

	public void setServicequality(String servicequality) {
		this.servicequality = servicequality;
	}

	public String getIntegrityindex() {
		return integrityindex;
	}

	public void setIntegrityindex(String integrityindex) {
		this.integrityindex = integrityindex;
	}

	public String getAttitude() {
		return attitude;
	}

	public void setAttitude(String attitude) {
		this.attitude = attitude;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getSipuserklsipuser() {
		return sipuserklsipuser;
	}

	public void setSipuserklsipuser(String sipuserklsipuser) {
		this.sipuserklsipuser = sipuserklsipuser;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
