/*
 * Config rows pair an integer event id with a remark and two free-form strings. They are built in
 * code or from a cursor row, and getContentValue turns them back into column values for the
 * configs table.
 */
package com.ixberia.core.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixberia.core.utils.DataHelp;

public class Config extends ConfigTable {

    public Config() {

    }

    public Config(int eventId, String remark) {
        this.mEventId = eventId;
        this.mRemark = remark;
    }

    public Config(int eventId, String remark, String data1, String data2) {
        this.mEventId = eventId;
        this.mRemark = remark;
        this.mData1 = data1;
        this.mData2 = data2;
    }

    /**
     * Reads each column by its ConfigTable name, so the query must project all five columns.
     */
    public Config(Cursor cu) {
        setId(DataHelp.getIntByCursor(cu, FIELD_ID));
        setEventId(DataHelp.getIntByCursor(cu, FIELD_EVENT_ID));
        setRemark(DataHelp.getStringByCursor(cu, FIELD_REMARK));
        setData1(DataHelp.getStringByCursor(cu, FIELD_DATA1));
        setData2(DataHelp.getStringByCursor(cu, FIELD_DATA2));
    }

    public ContentValues getContentValue() {
        ContentValues cv = new ContentValues();
        // An id of 0 leaves _id out of the values, while a row loaded from a cursor keeps its key.
        if (mId != 0)
            cv.put(FIELD_ID, mId);
        cv.put(FIELD_EVENT_ID, mEventId);
        cv.put(FIELD_REMARK, mRemark);
        cv.put(FIELD_DATA1, mData1);
        cv.put(FIELD_DATA2, mData2);
        return cv;
    }
}
