/*
 * XmppMessage holds one stored chat message and converts it three ways: from a cursor row, to
 * ContentValues for the message table, and to and from a JSONObject. The JSON keys reuse the
 * column names. A message written with getJson and read back with setJson therefore round-trips
 * id, event id, number, account, content, read flag and date.
 */
package com.ixberia.core.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixberia.core.utils.DataHelp;

import org.json.JSONObject;

public class XmppMessage extends XmppMessageTable {

    public XmppMessage() {
        super();
    }

    public XmppMessage(String number, String accout, String content, int eventId, int read, long date) {
        super();
        this.mNumber = number;
        this.mAccount = accout;
        this.mContent = content;
        this.mEventId = eventId;
        this.mRead = read;
        this.mDate = date;
    }

    /**
     * Number and account stay as empty strings and read stays at 0, taken from the table-class
     * defaults.
     */
    public XmppMessage(String content, int eventId, long date) {
        super();
        this.mContent = content;
        this.mEventId = eventId;
        this.mDate = date;
    }

    /**
     * Date is read as a long and the other numeric columns as ints, each found by its
     * XmppMessageTable name.
     */
    public XmppMessage(Cursor cursor) {
        super();
        setId(DataHelp.getIntByCursor(cursor, FIELD_ID));
        setAccount(DataHelp.getStringByCursor(cursor, FIELD_ACCOUNT));
        setContent(DataHelp.getStringByCursor(cursor, FIELD_CONTENT));
        setNumber(DataHelp.getStringByCursor(cursor, FIELD_NUMBER));
        setEventId(DataHelp.getIntByCursor(cursor, FIELD_EVENT_ID));
        setDate(DataHelp.getLongByCursor(cursor, FIELD_DATE));
        setRead(DataHelp.getIntByCursor(cursor, FIELD_READ));
    }

    public ContentValues getContentValue() {
        ContentValues cv = new ContentValues();
        // With id 0 no _id is written, so messages built by the non-cursor constructors carry no
        // key.
        if (mId != 0)
            cv.put(FIELD_ID, mId);
        cv.put(FIELD_EVENT_ID, mEventId);
        cv.put(FIELD_NUMBER, mNumber);
        cv.put(FIELD_ACCOUNT, mAccount);
        cv.put(FIELD_CONTENT, mContent);
        cv.put(FIELD_READ, mRead);
        cv.put(FIELD_DATE, mDate);
        return cv;
    }

    /**
     * Overwrites every field, including id, from keys named like the columns. For example, the
     * read flag comes from key isread, not read.
     */
    public void setJson(JSONObject jSONUser) {
        setId(DataHelp.getDataInt(FIELD_ID, jSONUser));
        setEventId(DataHelp.getDataInt(FIELD_EVENT_ID, jSONUser));
        setNumber(DataHelp.getDataString(FIELD_NUMBER, jSONUser));
        setAccount(DataHelp.getDataString(FIELD_ACCOUNT, jSONUser));
        setContent(DataHelp.getDataString(FIELD_CONTENT, jSONUser));
        setRead(DataHelp.getDataInt(FIELD_READ, jSONUser));
        setDate(DataHelp.getDataLong(FIELD_DATE, jSONUser));
    }

    /**
     * Id is always written, even when it is 0, and any JSONException from put propagates to the
     * caller.
     */
    public JSONObject getJson() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(FIELD_ID, getId());
        jsonObject.put(FIELD_EVENT_ID, getEventId());
        jsonObject.put(FIELD_NUMBER, getNumber());
        jsonObject.put(FIELD_ACCOUNT, getAccount());
        jsonObject.put(FIELD_CONTENT, getContent());
        jsonObject.put(FIELD_READ, getRead());
        jsonObject.put(FIELD_DATE, getDate());
        return jsonObject;
    }
}
