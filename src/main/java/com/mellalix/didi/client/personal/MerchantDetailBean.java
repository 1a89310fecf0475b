package com.mellalix.didi.client.personal;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.util.DistanceUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家详情
 * 
 * A merchant, either parsed from the data object of /api/demand/merchantinfo
 * (getMerchantDetail) or filled through the setters (DemandIQProvider, MerchantsWaitingbai).
 * Parcelable, because the result lists travel as ArrayList extras ("list").
 */
public class MerchantDetailBean implements Parcelable {
	private String mid;
	private String businessname;
	private String photo;
	private String address;
	/**
	 * mobile, latitude and longitude are read directly by the list adapters and the map.
	 */
	public String mobile;
	private String stars;
	public String latitude;
	public String longitude;
	/**
	 * The registered position of the shop, used for navigation and the map mark.
	 */
	private String reglatitude;
	private String reglongitude;
	private String ordernum;
	private String intro;
	private String company;
	private String isenterprise;// 1企业 2个人
	private String auth;// 认证状态（0：未认证，1：进行中，2：已认证）
	private String servicequality;
	private String integrityindex;
	private String attitude;
	private boolean collected;
	/**
	 * An ArrayList whenever set by the parser: PersonalMerchantDetail casts it to one.
	 */
	private List<String> imageList;
	private List<MerchantDetailCommentBean> comment;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getBusinessname() {
		return businessname;
	}

	public void setBusinessname(String businessname) {
		this.businessname = businessname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getStars() {
		return stars;
	}

	public void setStars(String stars) {
		this.stars = stars;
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

	public String getReglatitude() {
		return reglatitude;
	}

	public void setReglatitude(String reglatitude) {
		this.reglatitude = reglatitude;
	}

	public String getReglongitude() {
		return reglongitude;
	}

	public void setReglongitude(String reglongitude) {
		this.reglongitude = reglongitude;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getIsenterprise() {
		return isenterprise;
	}

	public void setIsenterprise(String isenterprise) {
		this.isenterprise = isenterprise;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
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

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	public List<MerchantDetailCommentBean> getComment() {
		return comment;
	}

	public void setComment(List<MerchantDetailCommentBean> comment) {
		this.comment = comment;
	}

	/**
	 * Builds the bean from the data object of /api/demand/merchantinfo. Keys are read with opt*,
	 * so a missing key never stops the parse. A missing text field becomes "". The number-coded
	 * fields (stars, the three ratings, auth, isenterprise) become "0", because the screens parse
	 * them as numbers without a check. JSON null comes through as the text "null", which the
	 * screens test for. "iscollect" is "1" when the user has collected the merchant. "image" is an
	 * array of image URLs and "comment" an array of comment objects; either missing gives an
	 * empty list.
	 */
	public static MerchantDetailBean getMerchantDetail(JSONObject obj) {
		MerchantDetailBean detail = new MerchantDetailBean();
		detail.setMid(obj.optString("mid"));
		detail.setBusinessname(obj.optString("businessname"));
		detail.setPhoto(obj.optString("photo"));
		detail.setAddress(obj.optString("address"));
		detail.setMobile(obj.optString("mobile"));
		detail.setStars(obj.optString("stars", "0"));
		detail.setLatitude(obj.optString("latitude"));
		detail.setLongitude(obj.optString("longitude"));
		detail.setReglatitude(obj.optString("reglatitude"));
		detail.setReglongitude(obj.optString("reglongitude"));
		detail.setOrdernum(obj.optString("ordernum"));
		detail.setIntro(obj.optString("intro"));
		detail.setCompany(obj.optString("company"));
		detail.setIsenterprise(obj.optString("isenterprise", "0"));
		detail.setAuth(obj.optString("auth", "0"));
		detail.setServicequality(obj.optString("servicequality", "0"));
		detail.setIntegrityindex(obj.optString("integrityindex", "0"));
		detail.setAttitude(obj.optString("attitude", "0"));
		detail.setCollected("1".equals(obj.optString("iscollect")));

		List<String> images = new ArrayList<String>();
		JSONArray arrayImages = obj.optJSONArray("image");
		if (arrayImages != null) {
			for (int i = 0; i < arrayImages.length(); i++) {
				images.add(arrayImages.optString(i));
			}
		}
		detail.setImageList(images);

		List<MerchantDetailCommentBean> comments = new ArrayList<MerchantDetailCommentBean>();
		JSONArray arrayComments = obj.optJSONArray("comment");
		if (arrayComments != null) {
			for (int i = 0; i < arrayComments.length(); i++) {
				JSONObject commentObj = arrayComments.optJSONObject(i);
				if (commentObj == null) {
					continue;
				}
				MerchantDetailCommentBean comment = new MerchantDetailCommentBean();
				comment.setPhoto(commentObj.optString("photo"));
				comment.setContent(commentObj.optString("content"));
				comment.setNickname(commentObj.optString("nickname"));
				comment.setUsername(commentObj.optString("username"));
				comment.setSid(commentObj.optString("sid"));
				comment.setCreatetime(commentObj.optString("createtime"));
				comments.add(comment);
			}
		}
		detail.setComment(comments);
		return detail;
	}

	/**
	 * One comment on the merchant, shown by PersonalMerchantDetailCommentsAdapter. sid names the
	 * service the comment was about.
	 */
	public static class MerchantDetailCommentBean {
		private String photo;
		private String content;
		private String nickname;
		private String username;
		private String sid;
		private String createtime;

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getSid() {
			return sid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}

		public String getCreatetime() {
			return createtime;
		}

		public void setCreatetime(String createtime) {
			this.createtime = createtime;
		}
	}

	/**
	 * Nearest first: the distance in metres from ClientApplication.getLocationBean() to the
	 * merchant's latitude/longitude, measured as the list adapters show it (DistanceUtils, 0 when
	 * either point is unknown). Coordinates must be numeric text, as in the adapters.
	 */
	public static class DistanceCompator implements Comparator<MerchantDetailBean> {

		@Override
		public int compare(MerchantDetailBean lhs, MerchantDetailBean rhs) {
			double lat = 0, lon = 0;
			if (ClientApplication.getLocationBean() != null) {
				lat = ClientApplication.getLocationBean().latitude;
				lon = ClientApplication.getLocationBean().longitude;
			}
			int distance1 = DistanceUtils.getDistanceForM(lat, lon,
					Double.valueOf(lhs.latitude), Double.valueOf(lhs.longitude));
			int distance2 = DistanceUtils.getDistanceForM(lat, lon,
					Double.valueOf(rhs.latitude), Double.valueOf(rhs.longitude));
			if (distance1 < distance2) {
				return -1;
			} else if (distance1 > distance2) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * createFromParcel reads these back in the same order. The comment list is not written: the
	 * screens that receive parcelled beans (the result lists) never read it, so it comes back
	 * null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mid);
		dest.writeString(businessname);
		dest.writeString(photo);
		dest.writeString(address);
		dest.writeString(mobile);
		dest.writeString(stars);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(reglatitude);
		dest.writeString(reglongitude);
		dest.writeString(ordernum);
		dest.writeString(intro);
		dest.writeString(company);
		dest.writeString(isenterprise);
		dest.writeString(auth);
		dest.writeString(servicequality);
		dest.writeString(integrityindex);
		dest.writeString(attitude);
		dest.writeInt(collected ? 1 : 0);
		dest.writeStringList(imageList);
	}

	public final static Parcelable.Creator<MerchantDetailBean> CREATOR = new Parcelable.Creator<MerchantDetailBean>() {

		@Override
		public MerchantDetailBean createFromParcel(Parcel source) {
			MerchantDetailBean bean = new MerchantDetailBean();
			bean.setMid(source.readString());
			bean.setBusinessname(source.readString());
			bean.setPhoto(source.readString());
			bean.setAddress(source.readString());
			bean.setMobile(source.readString());
			bean.setStars(source.readString());
			bean.setLatitude(source.readString());
			bean.setLongitude(source.readString());
			bean.setReglatitude(source.readString());
			bean.setReglongitude(source.readString());
			bean.setOrdernum(source.readString());
			bean.setIntro(source.readString());
			bean.setCompany(source.readString());
			bean.setIsenterprise(source.readString());
			bean.setAuth(source.readString());
			bean.setServicequality(source.readString());
			bean.setIntegrityindex(source.readString());
			bean.setAttitude(source.readString());
			bean.setCollected(source.readInt() == 1);
			// createStringArrayList gives back null for a null list, and an ArrayList otherwise.
			bean.setImageList(source.createStringArrayList());
			return bean;
		}

		@Override
		public MerchantDetailBean[] newArray(int size) {
			return new MerchantDetailBean[size];
		}
	};
}
