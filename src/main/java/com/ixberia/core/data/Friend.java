/*
 * Friend maps one row of the friends table to and from Android database types. The cursor
 * constructor fills every field through the FriendTable setters, and getContentValue emits the
 * same columns. Two helpers read the subscription code.
 */
package com.ixberia.core.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixberia.core.utils.DataHelp;

public class Friend extends FriendTable {

    public Friend() {

    }

    public Friend(String number) {
        this.mNumber = number;
    }

    /**
     * Reads all thirteen columns by their FriendTable names, so the cursor's projection must
     * include each one.
     */
    public Friend(Cursor cu) {
        setId(DataHelp.getIntByCursor(cu, FIELD_ID));
        setAccount(DataHelp.getStringByCursor(cu, FIELD_ACCOUNT));
        setNumber(DataHelp.getStringByCursor(cu, FIELD_NUMBER));
        setStatus(DataHelp.getStringByCursor(cu, FIELD_STATUS));
        setLocation(DataHelp.getStringByCursor(cu, FIELD_LOCATION));
        setUpdated(DataHelp.getIntByCursor(cu, FIELD_UPDATED));
        setOnline(DataHelp.getIntByCursor(cu, FIELD_ONLINE));
        setName(DataHelp.getStringByCursor(cu, FIELD_NAME));
        setSortKey(DataHelp.getStringByCursor(cu, FIELD_SORT_KEY));
        setSubscription(DataHelp.getIntByCursor(cu, FIELD_SUBSCRIPTION));
        setBlackStatus(DataHelp.getIntByCursor(cu, FIELD_BLACK_STATUS));
        setLocalExist(DataHelp.getIntByCursor(cu, FIELD_LOCAL_EXIST));
        setContactJson(DataHelp.getStringByCursor(cu, FIELD_CONTACT_JSON));
    }

    public ContentValues getContentValue() {
        ContentValues cv = new ContentValues();
        // A friend still at id 0 writes no _id column, while one loaded from a cursor keeps its
        // key.
        if (mId != 0)
            cv.put(FIELD_ID, getId());
        cv.put(FIELD_ACCOUNT, getAccount());
        cv.put(FIELD_NUMBER, getNumber());
        cv.put(FIELD_STATUS, getStatus());
        cv.put(FIELD_LOCATION, getLocation());
        // getUpdated returns long, so this puts a Long even though the field is an int.
        cv.put(FIELD_UPDATED, getUpdated());
        cv.put(FIELD_ONLINE, getOnline());
        cv.put(FIELD_NAME, getName());
        cv.put(FIELD_SORT_KEY, getSortKey());
        cv.put(FIELD_SUBSCRIPTION, getSubscription());
        cv.put(FIELD_BLACK_STATUS, getBlackStatus());
        cv.put(FIELD_LOCAL_EXIST, getLocalExist());
        cv.put(FIELD_CONTACT_JSON, getContactJson());
        return cv;
    }

    /**
     * True for subscription 1 (To) or 3 (Both). It is false for 0, 2 (From) and 4.
     */
    public boolean hasSubscribe() {
        return getSubscription() == Friend_To || getSubscription() == Friend_Both;
    }

    /**
     * Only 3 (Both) counts here, so a To-only value of 1 returns false, unlike hasSubscribe.
     */
    public boolean hasBothBySubscription() {
        return getSubscription() == Friend_Both;
    }
}
