/*
 * A message record that Android can pass between components through a Parcel: string id, content
 * and time, a MsgType, and two int codes for read state and kind. writeToParcel writes the fields
 * in a fixed order, and CREATOR reads them back in that same order, so the two must change
 * together. MsgType travels as its action string and is rebuilt by getMsgType.
 */
package com.mellalix.didi.client.msgcenter;

import android.os.Parcel;
import android.os.Parcelable;

public class Msg implements Parcelable {

	public static final int UN_READ = 0;
	public static final int ED_READ = 1;

	public static final int IM_MESSAGE = 2;
	public static final int REQUIREMENT = 1;

	public static final int SYSTEM_MSG = -23;

	private String msgid;
	private String content;
	private String msgtime;
	/**
	 * Starts as DEFAULT so writeToParcel can call toString on it. A null here, from setMsgtype or
	 * from an unmatched name in createFromParcel, makes that call throw NullPointerException.
	 */
	private MsgType msgtype = MsgType.DEFAULT;
	private int readstate;
	private int type;

	/**
	 * @return the msgid
	 */
	public String getMsgid() {
		return msgid;
	}

	/**
	 * @param msgid
	 * the msgid to set
	 */
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 * the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the msgtime
	 */
	public String getMsgtime() {
		return msgtime;
	}

	/**
	 * @param msgtime
	 * the msgtime to set
	 */
	public void setMsgtime(String msgtime) {
		this.msgtime = msgtime;
	}

	/**
	 * @return the msgtype
	 */
	public MsgType getMsgtype() {
		return msgtype;
	}

	/**
	 * @param msgtype
	 * the msgtype to set
	 */
	public void setMsgtype(MsgType msgtype) {
		this.msgtype = msgtype;
	}

	public int getReadstate() {
		return readstate;
	}

	public void setReadstate(int readstate) {
		this.readstate = readstate;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgid);
		dest.writeString(content);
		dest.writeString(msgtime);
		// Sent as the action text, so SIPRECORD is written as "siprecord" and getMsgType maps it
		// back.
		dest.writeString(msgtype.toString());
		dest.writeInt(readstate);
		dest.writeInt(type);
	}

	public static final Parcelable.Creator<Msg> CREATOR = new Parcelable.Creator<Msg>() {
		@Override
		public Msg createFromParcel(Parcel source) {
			Msg msg = new Msg();
			// Reads must follow writeToParcel's order exactly: three strings, the type name, then
			// two ints.
			msg.msgid = source.readString();
			msg.content = source.readString();
			msg.msgtime = source.readString();
			msg.msgtype = MsgType.getMsgType(source.readString());
			msg.readstate = source.readInt();
			msg.type = source.readInt();
			return msg;
		}

		@Override
		public Msg[] newArray(int size) {
			return new Msg[size];
		}
	};

	public enum MsgType {
		XMPP("xmpp"), SIPRECORD("siprecord"), DEFAULT("default");
		String action;

		MsgType(String action) {
			this.action = action;
		}

		public String toString() {
			return this.action;
		}

		/**
		 * Linear scan of all constants comparing action strings; an unknown or null name matches
		 * nothing and yields null.
		 */
		public static MsgType getMsgType(String action) {
			MsgType[] types = MsgType.values();
			for (MsgType msgType : types) {
				if (msgType.action.equals(action)) {
					return msgType;
				}
			}
			return null;
		}
	}
}
