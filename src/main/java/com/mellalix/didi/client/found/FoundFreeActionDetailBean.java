/*
 * Turns the JSON of one free event into a Serializable bean, with nested Photo, Content and Winner
 * types that are Serializable too, so the whole object can go into an Intent. getFreeActionDetail
 * is where nearly every field is filled: plain text fields are read with optString, counts get "0"
 * when their key is absent, and picture addresses go through optUrl so an empty one becomes null.
 * It then adds each avatar and winner to lists that are never null, and builds the latest comment
 * only when one is sent. After parsing, only raffle can be changed, through setRaffle.
 */
package com.mellalix.didi.client.found;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 免费活动详情
 * 
 * The data object of /api/free/info. Serializable: it travels to FoundShakeLottery and back.
 * Times are "yyyy-MM-dd HH:mm:ss"; signup, discuss, personprizenum (the prizes to give) and
 * raffle (the prizes given) are numbers as text; issignup is "1" once the user signed up.
 */
public class FoundFreeActionDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fid;
	private String title;
	private String image;
	private String servicename;
	private String merchantName;
	private String prize;
	private String prizecount;
	private String unit;
	private String address;
	private String description;
	private String signup;
	private String discuss;
	private String starttime;
	private String endtime;
	private String issignup;
	private String personprizenum;
	private String raffle;
	/**
	 * Created here rather than in the parser, so getPhoto and getWinner return an empty list, not
	 * null, when the JSON has no array.
	 */
	private List<Photo> photo = new ArrayList<Photo>();
	private Content content;
	private List<Winner> winner = new ArrayList<Winner>();

	/** A picture address, or null when the key is missing, JSON null or empty. */
	static String optUrl(JSONObject obj, String key) {
		return obj.isNull(key) || obj.optString(key).length() == 0 ? null : obj.optString(key);
	}

	public static FoundFreeActionDetailBean getFreeActionDetail(JSONObject obj) {
		FoundFreeActionDetailBean action = new FoundFreeActionDetailBean();
		action.fid = obj.optString("fid");
		action.title = obj.optString("title");
		action.image = optUrl(obj, "image");
		action.servicename = obj.optString("servicename");
		action.merchantName = obj.optString("merchantname");
		action.prize = obj.optString("prize");
		action.prizecount = obj.optString("prizecount");
		action.unit = obj.optString("unit");
		action.address = obj.optString("address");
		action.description = obj.optString("description");
		// The "0" fallback applies only when the key is absent, so these count strings can be
		// parsed as numbers without first checking for an empty string.
		action.signup = obj.optString("signup", "0");
		action.discuss = obj.optString("discuss", "0");
		action.starttime = obj.optString("starttime");
		action.endtime = obj.optString("endtime");
		action.issignup = obj.optString("issignup", "0");
		action.personprizenum = obj.optString("personprizenum", "0");
		action.raffle = obj.optString("raffle", "0");
		JSONArray photos = obj.optJSONArray("photo");
		// The null check in the loop condition means a missing or non-array "photo" gives zero
		// iterations and leaves the list empty.
		for (int i = 0; photos != null && i < photos.length(); i++) {
			Photo p = new Photo();
			p.photo = optUrl(photos.optJSONObject(i), "photo");
			action.photo.add(p);
		}
		JSONObject last = obj.optJSONObject("content");
		// An absent or empty {} "content" leaves content null, and getContent passes that null on
		// to the caller.
		if (last != null && last.length() > 0) {
			action.content = new Content();
			action.content.photo = optUrl(last, "photo");
			action.content.createtime = last.optString("createtime");
			action.content.nickname = last.optString("nickname");
			action.content.mobile = last.optString("mobile");
			action.content.content = last.optString("content");
		}
		JSONArray winners = obj.optJSONArray("winner");
		// A missing "winner" array leaves the list empty, in the same way as the photos.
		for (int i = 0; winners != null && i < winners.length(); i++) {
			Winner w = new Winner();
			w.mobile = winners.optJSONObject(i).optString("mobile");
			w.nickname = winners.optJSONObject(i).optString("nickname");
			action.winner.add(w);
		}
		return action;
	}

	public String getFid() {
		return fid;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getServicename() {
		return servicename;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getPrize() {
		return prize;
	}

	public String getPrizecount() {
		return prizecount;
	}

	public String getUnit() {
		return unit;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getSignup() {
		return signup;
	}

	public String getDiscuss() {
		return discuss;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getIssignup() {
		return issignup;
	}

	public String getPersonprizenum() {
		return personprizenum;
	}

	public String getRaffle() {
		return raffle;
	}

	/**
	 * raffle is the only field with a setter, so the prizes-given count can be updated in place
	 * without parsing the JSON again.
	 */
	public void setRaffle(String raffle) {
		this.raffle = raffle;
	}

	public List<Photo> getPhoto() {
		return photo;
	}

	/** The latest comment, or null when the event has none. */
	public Content getContent() {
		return content;
	}

	public List<Winner> getWinner() {
		return winner;
	}

	/** The avatar of one user who signed up. */
	public static class Photo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String photo;

		public String getPhoto() {
			return photo;
		}
	}

	/** The latest comment: photo is null without an avatar. */
	public static class Content implements Serializable {
		private static final long serialVersionUID = 1L;
		private String photo;
		private String createtime;
		private String nickname;
		private String mobile;
		private String content;

		public String getPhoto() {
			return photo;
		}

		public String getCreatetime() {
			return createtime;
		}

		public String getNickname() {
			return nickname;
		}

		public String getMobile() {
			return mobile;
		}

		public String getContent() {
			return content;
		}
	}

	/** One user who won a prize. */
	public static class Winner implements Serializable {
		private static final long serialVersionUID = 1L;
		private String mobile;
		private String nickname;

		public String getMobile() {
			return mobile;
		}

		public String getNickname() {
			return nickname;
		}
	}
}
