/*
 * Holds the signed-in user. getLoginUserInfo copies twenty-three keys with optString into a fresh
 * bean, so no parsed field comes out null: a missing key gives "". After that the setters may
 * change any field. The bean is Serializable with a fixed serialVersionUID. It is Cloneable
 * through a shallow Object.clone, and since every field is an immutable String, a clone and its
 * source share nothing that can change.
 */
package com.mellalix.didi.client.login;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The signed-in user, as the login answer's data object gives it (every field text).
 */
public class LoginUserInfoBean implements Serializable, Cloneable {

	/**
	 * With a fixed id, copies serialized earlier stay readable when fields are added. Renaming or
	 * retyping a field loses or breaks those saved values.
	 */
	private static final long serialVersionUID = 1L;

	private String userid;
	private String id;
	private String username;
	/**
	 * nickname is the only public field and the only one with an initializer. A bean made with new
	 * and never parsed starts with nickname "" and every other field null.
	 */
	public String nickname = "";
	private String mobile;
	private String photo;
	private String sex;
	private String birthday;
	private String cityid;
	private String cityname;
	private String stateid;
	private String statename;
	private String brandid;
	private String brandname;
	private String modelid;
	private String modelname;
	private String detailid;
	private String detailname;
	private String latitude;
	private String longitude;
	private String renege;
	private String sipuser;
	private String sippassword;

	/** Reads the user object of the login answer; missing keys give "". */
	public static LoginUserInfoBean getLoginUserInfo(JSONObject json) {
		// Each key is read with optString, which never throws, so one bad or missing key cannot
		// stop the rest being read.
		LoginUserInfoBean bean = new LoginUserInfoBean();
		bean.userid = json.optString("userid");
		bean.id = json.optString("id");
		bean.username = json.optString("username");
		// This overwrites the "" default with the key's value, or again "" when the key is
		// missing.
		bean.nickname = json.optString("nickname");
		bean.mobile = json.optString("mobile");
		bean.photo = json.optString("photo");
		bean.sex = json.optString("sex");
		bean.birthday = json.optString("birthday");
		bean.cityid = json.optString("cityid");
		bean.cityname = json.optString("cityname");
		bean.stateid = json.optString("stateid");
		bean.statename = json.optString("statename");
		bean.brandid = json.optString("brandid");
		bean.brandname = json.optString("brandname");
		bean.modelid = json.optString("modelid");
		bean.modelname = json.optString("modelname");
		bean.detailid = json.optString("detailid");
		bean.detailname = json.optString("detailname");
		bean.latitude = json.optString("latitude");
		bean.longitude = json.optString("longitude");
		bean.renege = json.optString("renege");
		bean.sipuser = json.optString("sipuser");
		bean.sippassword = json.optString("sippassword");
		return bean;
	}

	/**
	 * super.clone copies each field reference. Because all of them are Strings, a setter called on
	 * the clone never changes the original.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen while the class implements Cloneable. Throwing AssertionError
			// makes a broken clone fail loudly instead of returning null.
			throw new AssertionError(e);
		}
	}

	public String getUserid() {
		return userid;
	}

	/**
	 * The setters accept null without a check. A bean changed this way can hold null where a
	 * parsed bean holds "".
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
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

	public String getStateid() {
		return stateid;
	}

	public void setStateid(String stateid) {
		this.stateid = stateid;
	}

	public String getStatename() {
		return statename;
	}

	public void setStatename(String statename) {
		this.statename = statename;
	}

	public String getBrandid() {
		return brandid;
	}

	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getModelid() {
		return modelid;
	}

	public void setModelid(String modelid) {
		this.modelid = modelid;
	}

	public String getModelname() {
		return modelname;
	}

	public void setModelname(String modelname) {
		this.modelname = modelname;
	}

	public String getDetailid() {
		return detailid;
	}

	public void setDetailid(String detailid) {
		this.detailid = detailid;
	}

	public String getDetailname() {
		return detailname;
	}

	public void setDetailname(String detailname) {
		this.detailname = detailname;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getRenege() {
		return renege;
	}

	public void setRenege(String renege) {
		this.renege = renege;
	}

	public String getSipuser() {
		return sipuser;
	}

	public void setSipuser(String sipuser) {
		this.sipuser = sipuser;
	}

	public String getSippassword() {
		return sippassword;
	}

	public void setSippassword(String sippassword) {
		this.sippassword = sippassword;
	}

}
