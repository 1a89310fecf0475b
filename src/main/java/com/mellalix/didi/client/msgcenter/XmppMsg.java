/*
 * Holds one XMPP message for a person or a group. It adds sender and receiver jids, sender name
 * and logo, group, delivery status and content type to the base Msg fields. It is Parcelable, and
 * writeToParcel and CREATOR must keep the same field order. The constants give the values used for
 * contentType, read state, message type and status. UserComparatorImpl orders messages oldest
 * first by parsed time.
 */
package com.mellalix.didi.client.msgcenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.xmpp.core.group.XmppGroup;

import java.util.Comparator;

public class XmppMsg extends Msg {
    public static final Parcelable.Creator<XmppMsg> CREATOR = new Parcelable.Creator<XmppMsg>() {
        @Override
        public XmppMsg createFromParcel(Parcel source) {
            // Reads the six base fields first, then db_id, status, userlogo, both jids, fromname,
            // mid, rid, group and contentType, exactly as writeToParcel writes them. Reordering
            // either side breaks unparcelling.
            XmppMsg msg = new XmppMsg();
            msg.setMsgid(source.readString());
            msg.setContent(source.readString());
            msg.setMsgtime(source.readString());
            msg.setMsgtype(MsgType.getMsgType(source.readString()));
            msg.setReadstate(source.readInt());
            msg.setType(source.readInt());
            msg.setDb_id(source.readInt());
            msg.setStatus(source.readInt());
            msg.setUserlogo(source.readString());
            msg.setFromSubJid(source.readString());
            msg.setToSubJid(source.readString());
            msg.setFromname(source.readString());
            msg.setMid(source.readString());
            msg.setRid(source.readString());
            // readSerializable returns Object, so this cast relies on writeToParcel having written
            // a group, or null, into this slot.
            msg.setGroup((XmppGroup) source.readSerializable());
            msg.setContentType(source.readInt());
            return msg;
        }

        @Override
        public XmppMsg[] newArray(int size) {
            return new XmppMsg[size];
        }
    };
    /**
     * Content types come in receive/send pairs, with odd values received and even values sent;
     * audio, for example, uses 3 and 4.
     */
    public static final int CONTENT_TYPE_TEXT_RECEIVE = 1; // 文本消息
    public static final int CONTENT_TYPE_TEXT_SEND = 2;
    public static final int CONTENT_TYPE_AUDIO_RECEIVE = 3;
    public static final int CONTENT_TYPE_AUDIO_SEND = 4;
    public static final int CONTENT_TYPE_PICTURE_RECEIVE = 5;
    public static final int CONTENT_TYPE_PICTURE_SEND = 6;
    public static final int CONTENT_TYPE_LOCATION_RECEIVE = 7;
    public static final int CONTENT_TYPE_LOCATION_SEND = 8;
    /**
     * MESSAGE_STATE_UNREAD and MESSAGE_STATE_READED give the read state, while SENDING, SUCCESS
     * and ERROR are the values used for status.
     */
    public static final int MESSAGE_STATE_UNREAD = 0; // 消息是否被读取 0 未读 1 已读

    public static final int MESSAGE_TYPE_PERSON = 0; // 消息类型 0 person; 1 group
    public static final int MESSAGE_TYPE_GROUP = 1;

    public static final int MESSAGE_STATE_READED = 1;
    public static final int SENDING = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = -1;
    private int db_id;
    /**
     * Stays CONTENT_TYPE_TEXT_RECEIVE when never set.
     */
    private int contentType = 1; // 消息内容类型 默认值是1
    private String userlogo;
    private String fromSubJid;
    private String toSubJid;
    private String fromname;
    private String mid;
    private String rid;
    /**
     * Written with writeSerializable, so XmppGroup must be Serializable; a message with no group
     * writes null.
     */
    private XmppGroup group;
    /**
     * A new message starts as SENDING until setStatus changes it.
     */
    private int status = SENDING;

    public String getToSubJid() {
        return toSubJid;
    }

    public void setToSubJid(String toSubJid) {
        this.toSubJid = toSubJid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int type) {
        this.status = type;
    }

    public String getFromSubJid() {
        return fromSubJid;
    }

    public void setFromSubJid(String fromSubJid) {
        this.fromSubJid = fromSubJid;
    }

    /**
     * 消息内容类型
     */
    public int getContentType() {
        return contentType;
    }

    /**
     * 消息内容类型
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getUserlogo() {
        return userlogo;
    }

    public void setUserlogo(String userlogo) {
        this.userlogo = userlogo;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getDb_id() {
        return db_id;
    }

    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }

    public XmppGroup getGroup() {
        return group;
    }

    public void setGroup(XmppGroup group) {
        this.group = group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the base fields, the fields follow in the same order CREATOR reads them; group is
        // serialized as one object rather than field by field.
        super.writeToParcel(dest, flags);
        dest.writeInt(db_id);
        dest.writeInt(status);
        dest.writeString(userlogo);
        dest.writeString(fromSubJid);
        dest.writeString(toSubJid);
        dest.writeString(fromname);
        dest.writeString(mid);
        dest.writeString(rid);
        dest.writeSerializable(group);
        dest.writeInt(contentType);
    }

    /**
     * 比较器，用来排序
     */
    public static class UserComparatorImpl implements Comparator<XmppMsg> {
        @Override
        public int compare(XmppMsg msg_1, XmppMsg msg_2) {
            long compare1 = TimeHelper.getStringtoLong(msg_1.getMsgtime());
            long compare2 = TimeHelper.getStringtoLong(msg_2.getMsgtime());
            if (compare1 > compare2) {
                return 1;
            } else if (compare1 < compare2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

}
