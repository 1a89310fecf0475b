/*
 * A process-wide singleton that wraps the content provider with friend and message operations and
 * turns table changes into UI broadcasts. Lookup helpers call query methods inherited from
 * ProviderOperate, read the first row into a Friend or XmppMessage, close the cursor, and convert
 * exceptions into null or false. initConfig must run with a Context first: it registers one
 * ContentObserver per table. Each change then restarts a GSTask whose work step waits and then
 * sends a UIBroadcast event. realseData removes the observers and stops both tasks.
 */
package com.ixberia.core.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.ixberia.core.CoreEvent;
import com.ixberia.core.UIBroadcast;
import com.ixberia.core.data.Friend;
import com.ixberia.core.data.FriendTable;
import com.ixberia.core.data.XmppMessage;
import com.ixberia.core.data.XmppMessageTable;
import com.ixberia.core.db.SystemDBOperate;
import com.ixberia.core.task.GSTask;
import com.ixberia.core.utils.StringHelp;

import java.util.List;

import org.think.common.TAStringUtils;

public class EotuProviderManager extends ProviderOperate implements GSTask.IXTaskListener {

    private static EotuProviderManager mThis = null;

    /**
     * Returns the same object as getInstance_2, typed as SystemDBOperate for callers that need
     * only that type.
     */
    public static SystemDBOperate getInstance() {
        return getInstance_2();
    }

    /**
     * Being synchronized and static, it locks on the class, so concurrent first callers still
     * create a single instance.
     */
    public synchronized static EotuProviderManager getInstance_2() {

        if (mThis == null) {
            mThis = new EotuProviderManager();
        }
        return mThis;
    }

    @Override
    public void initConfig(Context context) {
        super.initConfig(context);

        // Unregistering the earlier observers first prevents repeated initConfig calls from
        // stacking duplicates, each of which would trigger its own refresh.
        if (mEotuFriendContent != null) {
            getContentResolver().unregisterContentObserver(mEotuFriendContent);
        }
        if (mEotuMessageContent != null) {
            getContentResolver().unregisterContentObserver(mEotuMessageContent);
        }

        // new Handler() binds to the calling thread's Looper. onChange callbacks therefore arrive
        // on that thread, and initConfig must be called on a thread that has a Looper.
        mEotuFriendContent = new EotuFriendContent(new Handler());
        // notifyForDescendants is true, so the per-row URIs notified by the provider's insert also
        // reach this observer.
        getContentResolver().registerContentObserver(
                FriendTable.CONTENT_URI, true, mEotuFriendContent);

        mEotuMessageContent = new EotuMessageContent(new Handler());
        getContentResolver().registerContentObserver(
                XmppMessageTable.CONTENT_URI, true, mEotuMessageContent);

    }

    public void realseData() {
        if (mContext != null) {
            // 防止空指针异常
            getContentResolver().unregisterContentObserver(mEotuFriendContent);
            getContentResolver().unregisterContentObserver(mEotuMessageContent);
        }
        // The tasks are stopped and dropped. A later change recreates them in startFriendRefresh
        // or startXmppMessageRefresh.
        if (mFriendRefreshTask != null) {
            mFriendRefreshTask.stopTask();
        }
        mFriendRefreshTask = null;
        if (mMessageRefreshTask != null) {
            mMessageRefreshTask.stopTask();
        }
        mMessageRefreshTask = null;
    }

    public Friend hasFriend(Friend friend) {

        Friend tempXSip = null;
        // A friend without a number skips the lookup and yields null.
        if (friend != null && !TAStringUtils.isEmpty(friend.getNumber())) {
            tempXSip = hasFriend(friend.getNumber(), friend.getAccount());
        }
        return tempXSip;
    }

    public Friend hasFriend(String number, String account) {
        Friend friend = null;
        Cursor cursor = null;
        try {
            cursor = getFriendsByNumber(number, account);
            // Only the first matching row is used. Any exception in the query or in the Friend
            // constructor yields null, and the cursor is closed in both cases.
            if (cursor != null && cursor.moveToFirst()) {
                friend = new Friend(cursor);
            }
        } catch (Exception e) {
            friend = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return friend;
    }

    public Friend insertFriend(String number, String account, String name,
            int subscription) {

        Friend friend = new Friend(number);
        friend.setAccount(account);
        friend.setUpdated(1);
        friend.setSubscription(subscription);
        friend.setName(name);
        if (!TAStringUtils.isEmpty(name)) {
            // sort_key receives only the first character of the pinyin conversion of the name. An
            // empty name leaves the sort key unset here.
            friend.setSortKey(StringHelp.converterToPinYin(name).substring(0,
                    1));
        }
        
        try {
            // Insert failures are swallowed, so the Friend is returned even when no row was
            // stored.
            insertFriend(friend);
        } catch (Exception e) {
        }
        return friend;
    }

    /**
     * 查询好友是否在线
     */
    public boolean isFriendOnline(String number, String account) {

        Friend friend = null;
        Cursor cursor = null;
        try {
            cursor = getFriendsByNumber(number, account);
            if (cursor != null && cursor.moveToFirst()) {
                friend = new Friend(cursor);
            }
        } catch (Exception e) {
        }
        if (cursor != null) {
            cursor.close();
        }

        // A friend that is missing or could not be read counts as offline.
        if (friend != null && friend.getOnline() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询好友是否在黑名单中
     */
    public boolean isFriendBlackStatus(String number, String account) {

        Friend friend = null;
        Cursor cursor = null;
        try {
            cursor = getFriendsByNumber(number, account);
            if (cursor != null && cursor.moveToFirst()) {
                friend = new Friend(cursor);
            }
        } catch (Exception e) {
        }
        if (cursor != null) {
            cursor.close();
        }

        // A friend that is missing or could not be read counts as not blacklisted.
        if (friend != null && friend.getBlackStatus() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询该账号下是否有已更新的好友
     */
    public boolean hasFriendUpdated(String account) {

        boolean isUpdated = false;
        Cursor cursor = null;
        try {
            cursor = getFriendsByUpdated(account);
            // A single returned row is enough to report true.
            if (cursor != null && cursor.getCount() > 0) {
                isUpdated = true;
            }
        } catch (Exception e) {
        }
        if (cursor != null) {
            cursor.close();
        }
        return isUpdated;
    }

    public int getPositionByOnline(String account, int online, String sortKey) {

        // Single quotes are doubled before the key is spliced into a SQL literal, so O'Neil
        // becomes O''Neil. A null sortKey becomes the literal text null.
        String escapedSortKey = sortKey == null ? null : sortKey.replace("'", "''");
        // This full SELECT is sent through the provider's sortOrder argument. Example: with sort
        // keys A, B and D at the given online value and sortKey C, rows A and B match, so the
        // method returns 2. Only the WHERE clause affects the count; the ORDER BY does not change
        // it.
        String selection = "SELECT * FROM friends where " +
        		"(( sort_key < '" + escapedSortKey + "' ) and ( "
                + "online = " + online + " ))" + "  order by "
                + "sort_key COLLATE LOCALIZED ASC";

        Cursor myCursor = null;
        try {
            myCursor = getContentResolver().query(FriendTable.CONTENT_URI, null,
                    null, null, selection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int count = 0;
        // A failed query leaves the cursor null, and the method returns 0.
        if (myCursor != null) {
            count = myCursor.getCount();
            myCursor.close();
        }
        return count;

    }

    /**
     * 批量插入好友
     */
    public void bulkInsertFriend(List<String> numbsers,String account) {

        if (numbsers != null && numbsers.size() != 0) {
            Friend friend = null;
            for (int i = 0; i < numbsers.size(); i++) {
                // Numbers already stored are skipped. A repeat later in the same list is also
                // skipped once its first occurrence has been inserted.
                friend = hasFriend(numbsers.get(i),account);
                if (friend == null) {
                    // The try sits inside the loop, so one failed insert does not stop the
                    // remaining numbers.
                    try {
                        friend = new Friend(numbsers.get(i));
                        friend.setAccount(account);
                        friend.setUpdated(1);
                        insertFriend(friend);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
    }
    
    /**
     * 批量删除好友
     */
    public void bulkDeletedFriend(List<String> numbsers,String account) {

        if (numbsers != null && numbsers.size() != 0) {
            // Unlike bulkInsertFriend, the try wraps the whole loop, so an exception stops
            // deletion of the remaining numbers.
            try {
                for (String numberStr : numbsers) {
                    delFriendByNumber(numberStr,account);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }
    

    public XmppMessage getLastXmppMessageByEventId(String account, int eventId) {
        XmppMessage xmppMessage = null;
        Cursor cursor = null;
        try {
            // Only the first row of getEotuMessageByEventId is read, so which message counts as
            // last depends on that query's ordering.
            cursor = getEotuMessageByEventId(account, eventId, 0);
            if (cursor != null && cursor.moveToFirst()) {
                xmppMessage = new XmppMessage(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return xmppMessage;
    }

    public XmppMessage getLastXmppMessageByUnread(String account) {
        XmppMessage xmppMessage = null;
        Cursor cursor = null;
        try {
            // Reads only the first row returned for read value 0.
            cursor = getEotuMessagesByRead(account, 0);
            if (cursor != null && cursor.moveToFirst()) {
                xmppMessage = new XmppMessage(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return xmppMessage;
    }

    public void modifyXmppMessageByEventId(XmppMessage xMessage) {
        Cursor cursor = null;
        try {
            cursor = getEotuMessageByNumberAndEventId(xMessage.getNumber(),xMessage.getAccount() ,
                    xMessage.getEventId(), 0);
            // Each matching row gets xMessage's read value copied onto it and is written back by
            // id, so rows are updated one at a time.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    XmppMessage xmppMessage = new XmppMessage(cursor);
                    xmppMessage.setRead(xMessage.getRead());
                    modifyMessageById(xmppMessage);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public void modifyXmppMessageByEventId(String number,String account, int eventID) {

        // This template carries only the lookup keys and read value 2, which is applied to every
        // message matching the number, account and event id.
        XmppMessage xmppMessage = new XmppMessage();
        xmppMessage.setAccount(account);
        xmppMessage.setNumber(number);
        xmppMessage.setEventId(eventID);
        xmppMessage.setRead(2);
        modifyXmppMessageByEventId(xmppMessage);
    }
    
    public Uri insertXmppMessage(String number,String account,String content,
            int event_id, int isRead ,long msgDate) {

        // A msgDate of 0 means no timestamp was given, so the current time in milliseconds is used
        // instead.
        if (msgDate == 0) {
            msgDate = System.currentTimeMillis();
        }
        XmppMessage xmppMessage = new XmppMessage(number,
                account, content,
                event_id, isRead,
                msgDate);
        Uri uri = null;
        try {
            // Failures are swallowed and reported as a null URI.
            uri = insertXmppMessage(xmppMessage);

        } catch (Exception e) {
        }
        return uri;
    }

    private GSTask mFriendRefreshTask;
    private EotuFriendContent mEotuFriendContent;

    private class EotuFriendContent extends ContentObserver {
        public EotuFriendContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Every friend-table notification goes into this single restartable task.
            startFriendRefresh();
        }
    }

    public void startFriendRefresh() {
        if (mFriendRefreshTask == null) {
            mFriendRefreshTask = new GSTask();
            mFriendRefreshTask.setIXTaskListener(this);
        }
        // A running refresh is stopped before the task starts again, so a new change replaces the
        // pending run instead of queueing another.
        if (mFriendRefreshTask.isTasking()) {
            mFriendRefreshTask.stopTask();
        }
        mFriendRefreshTask.startTask(
                CoreEvent.Friend_DB_Change);
    }

    private GSTask mMessageRefreshTask;
    private EotuMessageContent mEotuMessageContent;

    class EotuMessageContent extends ContentObserver {
        public EotuMessageContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            startXmppMessageRefresh();
        }
    }

    public void startXmppMessageRefresh() {

        // Mirrors startFriendRefresh for the message table, with its own task and event.
        if (mMessageRefreshTask == null) {
            mMessageRefreshTask = new GSTask();
            mMessageRefreshTask.setIXTaskListener(this);
        }
        if (mMessageRefreshTask.isTasking()) {
            mMessageRefreshTask.stopTask();
        }
        mMessageRefreshTask.startTask(
                CoreEvent.Message_DB_Change);
    }

    @Override
    public void onTask(GSTask.Task task, GSTask.TaskEvent event, Object... args) {
        // Once realseData has nulled both tasks, late callbacks do nothing.
        if (mMessageRefreshTask != null || mFriendRefreshTask != null) {
            if (event == GSTask.TaskEvent.Work) {

                // 延迟合并短时间内的多次数据变化
                try {
                    // Waits 1888 ms before broadcasting. A change during this wait restarts the
                    // task through the observer path above.
                    Thread.sleep(1888);
                } catch (Exception e) {
                }

                // A cancelled task sends nothing. Otherwise the task id is broadcast to the UI
                // through mContext.
                if (!task.isCancel())
                    UIBroadcast.sentEvent(mContext, task.getTaskId());
            }
        }
    }

}
