/*
 * Defines the friends table: its column names, content URI and the subscription codes. It also
 * holds the mutable per-row fields that Friend fills from cursors and writes back through
 * ContentValues. Every field starts at 0 or an empty string, so a new object holds no null
 * strings. The setters do no checks, so any int is accepted for subscription, online, local-exist
 * or black status.
 */
package com.ixberia.core.data;

import android.net.Uri;

public class FriendTable {

    public final static String FIELD_TABLE = "friends";

    /**
     * The message and configs tables use the same _id key column.
     */
    public static final String FIELD_ID = "_id";

    public static final String FIELD_ACCOUNT = "account";
    public static final String FIELD_NUMBER = "number";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_LOCATION = "location";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_SORT_KEY = "sort_key";
    public static final String FIELD_UPDATED = "updated";
    public static final String FIELD_ONLINE = "online";
    //0:none;1:to;2:from;3:both;4:remove
    public static final String FIELD_SUBSCRIPTION = "subscription";
    public static final String FIELD_BLACK_STATUS = "black_status";
    public static final String FIELD_LOCAL_EXIST = "local_exist";
    public static final String FIELD_CONTACT_JSON = "contact_json";

    /**
     * Points at the friends path under the same provider authority the other table classes use.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://com.ixberia.core.provider.EotuContentProvider/" + FIELD_TABLE);

    /**
     * These are the values held in the subscription column. Friend.hasSubscribe accepts Friend_To
     * and Friend_Both, and hasBothBySubscription accepts only Friend_Both.
     */
    public static final int Friend_None = 0;
    public static final int Friend_To = 1;
    public static final int Friend_From = 2;
    public static final int Friend_Both = 3;
    public static final int Friend_Remove = 4;

    /**
     * Friend.getContentValue treats an id of 0 as having no key and leaves it out.
     */
    protected int mId = 0;
    protected String mAccount = "";
    protected String mNumber = "";
    protected String mStatus = "";
    protected String mLocation = "";
    protected int mUpdated = 0;
    protected int mOnline = 0;
    protected String mName = "";
    protected String mSortKey = "";
    /**
     * Holds one of the Friend_* codes, and the default of 0 equals Friend_None.
     */
    protected int mSubscription = 0;
    protected int mLocalExist = 0;
    protected int mBlackStatus = 0;
    protected String mContactJson = "";

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        this.mAccount = account;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public void setSortKey(String sortKey) {
        this.mSortKey = sortKey;
    }

    /**
     * Widens the int field to long, so the result never exceeds Integer.MAX_VALUE, and setUpdated
     * still takes an int.
     */
    public long getUpdated() {
        return mUpdated;
    }

    public void setUpdated(int updated) {
        this.mUpdated = updated;
    }

    public int getOnline() {
        return mOnline;
    }

    public void setOnline(int online) {
        this.mOnline = online;
    }

    public int getSubscription() {
        return mSubscription;
    }

    /**
     * There is no range check: a value outside 0 to 4 is kept, and both Friend helpers then return
     * false.
     */
    public void setSubscription(int subscription) {
        this.mSubscription = subscription;
    }

    public int getLocalExist() {
        return mLocalExist;
    }

    public void setLocalExist(int localExist) {
        this.mLocalExist = localExist;
    }

    public int getBlackStatus() {
        return mBlackStatus;
    }

    public void setBlackStatus(int blackStatus) {
        this.mBlackStatus = blackStatus;
    }

    public String getContactJson() {
        return mContactJson;
    }

    public void setContactJson(String contactJson) {
        this.mContactJson = contactJson;
    }
}
