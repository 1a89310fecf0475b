/*
 * Defines the message table's column names and content URI. It also holds the per-message fields,
 * with unchecked getters and setters, that XmppMessage fills from cursors or JSON and writes back
 * out.
 */
package com.ixberia.core.data;

import android.net.Uri;

public class XmppMessageTable {

    public final static String FIELD_TABLE = "message";

    public static final String FIELD_ID = "_id";

    public static final String FIELD_EVENT_ID = "event_id";
    public static final String FIELD_NUMBER = "number";
    public static final String FIELD_ACCOUNT = "account";
    public static final String FIELD_CONTENT = "content";
    /**
     * The read flag lives in column isread, and XmppMessage also uses isread as its JSON key.
     */
    public static final String FIELD_READ = "isread";
    public static final String FIELD_DATE = "date";

    /**
     * Resolves to the message path under the shared provider authority.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://com.ixberia.core.provider.EotuContentProvider/" + FIELD_TABLE);

    protected int mId = 0;
    protected int mEventId = 0;
    protected String mNumber = "";
    protected String mAccount = "";
    protected String mContent = "";
    /**
     * Kept as an int flag, and nothing here limits it to 0 or 1.
     */
    protected int mRead = 0;
    /**
     * It is a long, so it is read with getLongByCursor and getDataLong rather than the int
     * readers.
     */
    protected long mDate = 0;

    public void setId(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setEventId(int eventId) {
        this.mEventId = eventId;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setAccount(String account) {
        this.mAccount = account;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    public void setRead(int read) {
        this.mRead = read;
    }

    public int getRead() {
        return mRead;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public long getDate() {
        return mDate;
    }
}
