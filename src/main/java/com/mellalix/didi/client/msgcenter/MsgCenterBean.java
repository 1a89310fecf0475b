/*
 * Holds one message centre row: every field is text except the int db_id and type, each with a
 * plain getter and setter. The nested UserComparatorImpl orders rows newest first. It converts
 * each sendTime with TimeHelper.getStringtoLong and compares the longs. The class is Serializable
 * with a fixed serialVersionUID.
 */
package com.mellalix.didi.client.msgcenter;

import com.mellalix.didi.client.util.TimeHelper;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A row of the message centre (tb_msgcenter): a demand (type 1), a chat with a merchant (2) or
 * the system messages (-23).
 */
public class MsgCenterBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int db_id;
	private String msgCenterId;
	private String sendTime;
	private String title;
	private String content;
	private String photo;
	/**
	 * An int code for the row kind; nothing here limits which values it takes.
	 */
	private int type;
	/**
	 * The unread count is stored as text, so any caller that needs a number must parse it and
	 * handle text that is not a number.
	 */
	private String unReadCount;
	private String requestTypeId;
	private String midDing;
	private String userid;
	private String lon;
	private String lat;
	private String mid;

	public int getDb_id() {
		return db_id;
	}

	public void setDb_id(int db_id) {
		this.db_id = db_id;
	}

	public String getMsgCenterId() {
		return msgCenterId;
	}

	public void setMsgCenterId(String msgCenterId) {
		this.msgCenterId = msgCenterId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(String unReadCount) {
		this.unReadCount = unReadCount;
	}

	public String getRequestTypeId() {
		return requestTypeId;
	}

	public void setRequestTypeId(String requestTypeId) {
		this.requestTypeId = requestTypeId;
	}

	public String getMidDing() {
		return midDing;
	}

	public void setMidDing(String midDing) {
		this.midDing = midDing;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	/**
	 * Newest first, by send time.
	 */
	public static class UserComparatorImpl implements Comparator<MsgCenterBean> {
		@Override
		public int compare(MsgCenterBean msg_1, MsgCenterBean msg_2) {
			// Both times become longs before comparing. For example, rows whose times convert to
			// 2000 and 1000 give -1, so the 2000 row sorts first.
			long compare1 = TimeHelper.getStringtoLong(msg_1.getSendTime());
			long compare2 = TimeHelper.getStringtoLong(msg_2.getSendTime());
			// Explicit comparisons avoid casting a long difference to int, which could overflow
			// and flip the sign for far-apart times.
			if (compare1 > compare2) {
				return -1;
			} else if (compare1 < compare2) {
				return 1;
			}
			// Equal times give 0, so a stable sort such as Collections.sort keeps such rows in
			// their current order.
			return 0;
		}
	}
}
