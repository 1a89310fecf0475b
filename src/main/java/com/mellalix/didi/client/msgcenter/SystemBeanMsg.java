/*
 * Holds one system message, adding a database id, title, picture, system type, red-point flag and
 * id to the base Msg fields, and makes it Parcelable. CREATOR reads six values through the
 * inherited setters and then this class's own fields, so it must stay in step with writeToParcel
 * and the base class's writeToParcel. UserComparatorImpl orders messages newest first by their
 * parsed time.
 */
package com.mellalix.didi.client.msgcenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellalix.didi.client.util.TimeHelper;

import java.util.Comparator;

public class SystemBeanMsg extends Msg {
    /**
     * Fields are read in the exact order they are written: the base values, with msgtype read as a
     * string and converted by MsgType.getMsgType, then db_id, title, pic, systemType,
     * redPointStatus and id. Adding or moving a field on only one side misaligns everything after
     * it.
     */
    public static final Parcelable.Creator<SystemBeanMsg> CREATOR = new Parcelable.Creator<SystemBeanMsg>() {
        @Override
        public SystemBeanMsg createFromParcel(Parcel source) {
            SystemBeanMsg msg = new SystemBeanMsg();
            msg.setMsgid(source.readString());
            msg.setContent(source.readString());
            msg.setMsgtime(source.readString());
            msg.setMsgtype(MsgType.getMsgType(source.readString()));
            msg.setReadstate(source.readInt());
            msg.setType(source.readInt());
            msg.setDb_id(source.readInt());
            msg.setTitle(source.readString());
            msg.setPic(source.readString());
            msg.setSystemType(source.readInt());
            msg.setRedPointStatus(source.readInt());
            msg.setId(source.readString());
            return msg;
        }

        @Override
        public SystemBeanMsg[] newArray(int size) {
            return new SystemBeanMsg[size];
        }
    };
    public static final int SHOW_RED_POINT = 0;
    public static final int HIDE_RED_POINT = 1;

    public int db_id;
    public String title;
    public String pic;
    public int systemType;
    /**
     * Defaults to SHOW_RED_POINT, so a new or unset message displays the dot.
     */
    public int redPointStatus = 0; // 小红点的状态 0：显示 1: 隐藏
    public String id;

    public int getDb_id() {
        return db_id;
    }

    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getSystemType() {
        return systemType;
    }

    public void setSystemType(int systemType) {
        this.systemType = systemType;
    }

    public int getRedPointStatus() {
        return redPointStatus;
    }

    public void setRedPointStatus(int state) {
        this.redPointStatus = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 比较器，用来排序
     */
    public static class UserComparatorImpl implements Comparator<SystemBeanMsg> {
        @Override
        public int compare(SystemBeanMsg msg_1, SystemBeanMsg msg_2) {
            long compare1 = TimeHelper.getStringtoLong(msg_1.getMsgtime());
            long compare2 = TimeHelper.getStringtoLong(msg_2.getMsgtime());
            if (compare1 > compare2) {
                return -1;
            } else if (compare1 < compare2) {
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields are written first, matching the order CREATOR reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(db_id);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeInt(systemType);
        dest.writeInt(redPointStatus);
        dest.writeString(id);
    }
}
