/*
 * Defines the configs table's column names and content URI, and holds the mutable fields that
 * Config reads from cursors and writes to ContentValues. Config's conversions work only while
 * these names match the table's columns.
 */
package com.ixberia.core.data;

import android.net.Uri;

public class ConfigTable {

    public final static String FIELD_TABLE = "configs";

    public static final String FIELD_ID = "_id";

    public static final String FIELD_EVENT_ID = "event_id";
    public static final String FIELD_REMARK = "remark";
    public static final String FIELD_DATA1 = "data1";
    public static final String FIELD_DATA2 = "data2";


    /**
     * Appends the table name to the provider authority, so the path ends in /configs.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://com.ixberia.core.provider.EotuContentProvider/" + FIELD_TABLE);

    /**
     * Fields start at 0 or an empty string, so an object made with no arguments has no null
     * strings. Config.getContentValue treats that id of 0 as having no key.
     */
    protected int mId = 0;
    protected int mEventId = 0;
    protected String mRemark = "";
    protected String mData1 = "";
    protected String mData2 = "";

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String mRemark) {
        this.mRemark = mRemark;
    }

    public String getData1() {
        return mData1;
    }

    public void setData1(String mData1) {
        this.mData1 = mData1;
    }

    public String getData2() {
        return mData2;
    }

    public void setData2(String mData2) {
        this.mData2 = mData2;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int mEventId) {
        this.mEventId = mEventId;
    }
}
