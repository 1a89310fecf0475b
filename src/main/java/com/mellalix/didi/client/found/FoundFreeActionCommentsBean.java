/*
 * The static factory turns one comment object and its "reply" array into a bean with a list of
 * Reply beans. Text fields are read with optString, so a missing key becomes "". Photos go through
 * FoundFreeActionDetailBean.optUrl for both comments and replies. Reply fields are
 * package-private, so the factory fills them directly; the setters serve other callers.
 */
package com.mellalix.didi.client.found;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 免费活动评论
 * 
 * One comment of /api/free/discuss with its replies. photo is null without an avatar.
 */
public class FoundFreeActionCommentsBean {
	private String id;
	private String userid;
	private String username;
	private String nickname;
	private String photo;
	private String content;
	private String createtime;
	private List<Reply> reply;

	/**
	 * Given a comment object, this returns a bean whose reply list is never null; missing string
	 * keys become "".
	 */
	public static FoundFreeActionCommentsBean getFreeActionComments(JSONObject obj) {
		FoundFreeActionCommentsBean comment = new FoundFreeActionCommentsBean();
		comment.id = obj.optString("id");
		comment.userid = obj.optString("userid");
		comment.username = obj.optString("username");
		comment.nickname = obj.optString("nickname");
		comment.photo = FoundFreeActionDetailBean.optUrl(obj, "photo");
		comment.content = obj.optString("content");
		comment.createtime = obj.optString("createtime");
		// Created before the loop, so a comment without replies still has an empty list to
		// iterate.
		comment.reply = new ArrayList<Reply>();
		JSONArray replies = obj.optJSONArray("reply");
		// The null check sits in the loop condition, so a missing "reply" key, or one that is not
		// an array, runs zero times.
		for (int i = 0; replies != null && i < replies.length(); i++) {
			JSONObject r = replies.optJSONObject(i);
			Reply reply = new Reply();
			reply.id = r.optString("id");
			reply.userid = r.optString("userid");
			reply.username = r.optString("username");
			reply.nickname = r.optString("nickname");
			// Replies use the same avatar rule as comments.
			reply.photo = FoundFreeActionDetailBean.optUrl(r, "photo");
			reply.content = r.optString("content");
			reply.createtime = r.optString("createtime");
			reply.touserid = r.optString("touserid");
			reply.tousername = r.optString("tousername");
			// optString never returns null here, so the empty-string default of tonickname holds
			// after parsing too.
			reply.tonickname = r.optString("tonickname");
			comment.reply.add(reply);
		}
		return comment;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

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

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public List<Reply> getReply() {
		return reply;
	}

	/**
	 * Replaces the list outright; a null argument makes getReply return null.
	 */
	public void setReply(List<Reply> reply) {
		this.reply = reply;
	}

	/**
	 * A reply to a comment: userid wrote it to touserid. The list reads those two fields directly.
	 */
	public static class Reply {
		/**
		 * Package-private, so the outer factory and other classes in this package read and write
		 * the fields directly.
		 */
		String id;
		String userid;
		String username;
		String nickname;
		String photo;
		String content;
		String createtime;
		String touserid;
		String tousername;
		/**
		 * Starts as "" rather than null, matching the setter's null rule, so display code can join
		 * it without a null check.
		 */
		String tonickname = "";

		public void setId(String id) {
			this.id = id;
		}

		public void setUserid(String userid) {
			this.userid = userid;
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

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setCreatetime(String createtime) {
			this.createtime = createtime;
		}

		public void setTouserid(String touserid) {
			this.touserid = touserid;
		}

		public String getTousername() {
			return tousername;
		}

		public void setTousername(String tousername) {
			this.tousername = tousername;
		}

		public String getTonickname() {
			return tonickname;
		}

		public void setTonickname(String tonickname) {
			// A null nickname is stored as "", keeping the field non-null.
			this.tonickname = tonickname == null ? "" : tonickname;
		}
	}
}
