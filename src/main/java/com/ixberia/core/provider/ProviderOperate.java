/*
 * Reads and writes the friends and message tables through the ContentResolver from
 * SystemDBOperate, using the content URIs of FriendTable and XmppMessageTable. Queries, updates
 * and deletes build a complete SQL statement by string concatenation and pass it to the resolver.
 * SELECTs go in the sort-order argument with projection and selection null, and UPDATE and DELETE
 * statements go in the where argument. Text values go through escapeSql before being placed
 * between quotes, while int values are appended unquoted. Inserts instead use the ContentValues
 * that the data object builds.
 */
package com.ixberia.core.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixberia.core.data.Friend;
import com.ixberia.core.data.FriendTable;
import com.ixberia.core.data.XmppMessage;
import com.ixberia.core.data.XmppMessageTable;
import com.ixberia.core.db.SystemDBOperate;

import org.think.common.TAStringUtils;

public class ProviderOperate extends SystemDBOperate {

	public ProviderOperate() {
	}

	@Override
	public void initConfig(Context mContext) {
		super.initConfig(mContext);
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(Object value) {
		// Doubles each single quote so the value stays inside its quoted SQL literal, e.g. it's
		// becomes it''s. String.valueOf turns null into the text null, so a null argument is
		// compared as that text and does not throw.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 
	 * @param account
	 *            用户id
	 * @return
	 */
	public Cursor getFriends(String account) throws Exception {
		// The whole SELECT is passed in the sortOrder argument, with projection and selection
		// null. Rows are ordered by sort_key with Android's LOCALIZED collation, so names sort by
		// the device locale.
		return getContentResolver().query(FriendTable.CONTENT_URI, null, null, null,
				"select * from friends where account = '" + escapeSql(account) + "' order by sort_key  COLLATE LOCALIZED ASC");
	}

	/**
	 * 根据条件获取朋友列表
	 * 
	 * @param local_exist
	 *            通讯录是否存在
	 * @param blackStatus
	 *            是否是黑名单
	 * @param online
	 *            是否在线
	 * @param account
	 *            用户id
	 * @return
	 * @throws Exception
	 */
	public Cursor getFriendsByCondition(int local_exist, int blackStatus, int online, String account) throws Exception {
		// The three int flags are appended unquoted, and every condition must match. For example
		// (0, 0, 1, "u1") selects rows with local_exist = 0, black_status = 0 and online = 1 for
		// account u1.
		return getContentResolver().query(FriendTable.CONTENT_URI, null, null, null,
				"select * from friends where local_exist = " + local_exist + " and black_status = " + blackStatus
						+ " and online = " + online + " and account = '" + escapeSql(account)
						+ "' order by sort_key  COLLATE LOCALIZED ASC");
	}

	/**
	 * 
	 * @param account
	 *            用户id
	 * @return
	 * @throws Exception
	 */
	public Cursor getFriendsByBlack(String account) throws Exception {
		// Same statement as getFriends, but limited to rows whose black_status is 1.
		return getContentResolver().query(FriendTable.CONTENT_URI, null, null, null,
				"select * from friends where black_status = 1 and account = '" + escapeSql(account)
						+ "' order by sort_key  COLLATE LOCALIZED ASC");
	}

	/**
	 * 
	 * @param number
	 *            手机号
	 * @param account
	 *            用户id
	 * @return
	 * @throws Exception
	 */
	public Cursor getFriendsByNumber(String number, String account) throws Exception {
		// Only number is validated here; account goes into the query unchecked.
		if (TAStringUtils.isEmpty(number)) {
			throw new Exception("null by number……");
		}
		// There is no ORDER BY, so rows come back in whatever order the provider returns them.
		return getContentResolver().query(FriendTable.CONTENT_URI, null, null, null,
				"select * from friends where number ='" + escapeSql(number) + "' and account = '" + escapeSql(account) + "'");
	}

	/**
	 * 
	 * @param account
	 *            用户id
	 * @return
	 * @throws Exception
	 */
	public Cursor getFriendsByUpdated(String account) throws Exception {
		if (TAStringUtils.isEmpty(account)) {
			throw new Exception("null by account……");
		}
		// Returns rows flagged updated = 1; toFriendsNothingUpdate clears that flag for the same
		// account.
		return getContentResolver().query(FriendTable.CONTENT_URI, null, null, null,
				"select * from friends where updated = 1 and account = '" + escapeSql(account) + "'");
	}

	/**
	 * 
	 * @param friend
	 *            好友精简对象
	 * @return
	 * @throws Exception
	 */
	public int modifyFriend(Friend friend) throws Exception {
		// A number is required because number and account together select the row to update.
		if (friend == null || TAStringUtils.isEmpty(friend.getNumber())) {
			throw new Exception("null by number……");
		}
		// Overwrites ten columns at once, so every field of friend must already hold its intended
		// value. Text fields are escaped and quoted, and the five int flags are written bare. If
		// no row matches the number and account, nothing is inserted.
		String sql = "update friends set location = '" + escapeSql(friend.getLocation()) + "',status = '" + escapeSql(friend.getStatus())
				+ "',updated = " + friend.getUpdated() + ",online = " + friend.getOnline() + ",subscription = "
				+ friend.getSubscription() + ",local_exist = " + friend.getLocalExist() + ",black_status = "
				+ friend.getBlackStatus() + ",contact_json = '" + escapeSql(friend.getContactJson()) + "',name = '"
				+ escapeSql(friend.getName()) + "',sort_key = '" + escapeSql(friend.getSortKey()) + "' where number = '" + escapeSql(friend.getNumber())
				+ "' and account = '" + escapeSql(friend.getAccount()) + "'";

		// ContentValues is null because the full UPDATE travels in the where argument. The result
		// is the row count the resolver reports, which is 0 when nothing matched.
		return getContentResolver().update(FriendTable.CONTENT_URI, null, sql, null);
	}

	/**
	 * 将所有好友的updated状态转为0
	 * 
	 * @param account
	 *            用户id
	 * @return
	 * @throws Exception
	 */
	public int toFriendsNothingUpdate(String account) throws Exception {
		if (TAStringUtils.isEmpty(account)) {
			throw new Exception("null by account……");
		}
		return getContentResolver().update(FriendTable.CONTENT_URI, null,
				"update friends set updated = 0 where account = '" + escapeSql(account) + "'", null);
	}

	/**
	 * 将所有好友的online状态转为0
	 * 
	 * @return
	 * @throws Exception
	 */
	public int toFriendsOffline() throws Exception {
		// There is no account filter, so this clears online on every friend row of every account.
		return getContentResolver().update(FriendTable.CONTENT_URI, null, "update friends set online = 0", null);
	}

	/**
	 * 
	 * @param friend
	 *            需要存储的新朋友对象
	 * @return
	 * @throws Exception
	 */
	public Uri insertFriend(Friend friend) throws Exception {

		if (friend == null || TAStringUtils.isEmpty(friend.getNumber())) {
			throw new Exception("null by number");
		}
		// Uses the ContentValues built by Friend rather than raw SQL; the returned Uri comes from
		// the resolver's insert.
		return getContentResolver().insert(FriendTable.CONTENT_URI, friend.getContentValue());
	}

	/**
	 * 根据手机号删除
	 * 
	 * @param number
	 *            手机号
	 * @param account
	 *            用户id
	 * @return
	 * @throws Exception
	 */
	public int delFriendByNumber(String number, String account) throws Exception {
		if (TAStringUtils.isEmpty(number)) {
			throw new Exception("null by number……");
		}
		// Removes only rows matching both number and account; account itself is not validated.
		String sql = "delete from friends where number = '" + escapeSql(number) + "' and account = '" + escapeSql(account) + "'";
		return getContentResolver().delete(FriendTable.CONTENT_URI, sql, null);
	}

	/**
	 * 
	 * @param account
	 *            用户id
	 * @return
	 * @throws Exception
	 */
	public int delFriends(String account) throws Exception {
		if (TAStringUtils.isEmpty(account)) {
			throw new Exception("null by account……");
		}
		String sql = "delete from friends where account = '" + escapeSql(account) + "'";
		return getContentResolver().delete(FriendTable.CONTENT_URI, sql, null);
	}

	/**
	 * 
	 * @param account
	 *            用户id
	 * @return
	 * @throws Exception
	 */
	public Cursor getEotuMessages(String account) throws Exception {
		// Returns messages oldest first (date ASC), whereas the read-filtered queries below return
		// newest first.
		return getContentResolver().query(XmppMessageTable.CONTENT_URI, null, null, null,
				"select * from message where account = '" + escapeSql(account) + "' ORDER BY date ASC");
	}

	/**
	 * 获取未读消息列表
	 * 
	 * @param account
	 *            用户id
	 * @param read
	 *            isread状态 0 未读 1读
	 * @return
	 * @throws Exception
	 */
	public Cursor getEotuMessagesByRead(String account, int read) throws Exception {
		if (TAStringUtils.isEmpty(account)) {
			throw new Exception("null by account……");
		}
		// Per the parameter doc, read is 0 for unread and 1 for read; it is appended unquoted.
		return getContentResolver().query(XmppMessageTable.CONTENT_URI, null, null, null, "select * from message where account = '" + escapeSql(account) + "' and isread =" + read +" ORDER BY date DESC" );
	}

	/**
	 * 
	 * @param account
	 *            用户id
	 * @param eventId
	 *            eventId
	 * @return
	 * @throws Exception
	 */
	public Cursor getEotuMessageByEventId(String account, int eventId, int read) throws Exception {
		// An eventId of 0 is treated as missing, and account is not checked here, unlike the
		// number-and-event variant.
		if (eventId == 0) {
			throw new Exception("null by eventId……");
		}
		return getContentResolver().query(XmppMessageTable.CONTENT_URI, null, null, null,
				"select * from message where event_id =" + eventId + " and account = '" + escapeSql(account) + "' and isread = " + read + " ORDER BY date DESC");
	}

	/**
	 * 
	 * @param account
	 *            用户id
	 * @param eventId
	 *            eventId
	 * @return
	 * @throws Exception
	 */
	public Cursor getEotuMessageByNumberAndEventId(String number, String account, int eventId, int read) throws Exception {
		if (eventId == 0) {
			throw new Exception("null by eventId……");
		}
		if (TAStringUtils.isEmpty(number)) {
			throw new Exception("null by number……");
		}
		if (TAStringUtils.isEmpty(account)) {
			throw new Exception("null by account……");
		}
		// All four conditions must match, and there is no ORDER BY.
		return getContentResolver().query(XmppMessageTable.CONTENT_URI, null, null, null,
				"select * from message where event_id =" + eventId + " and account = '" + escapeSql(account) + "' and number = '" + escapeSql(number) + "' and isread = " + read);
	}

	/**
	 * 
	 * @param xmppMessage
	 *            xmpp消息对象
	 * @return
	 * @throws Exception
	 */
	public Uri insertXmppMessage(XmppMessage xmppMessage) throws Exception {
		// Rejects a message without a number; the row is written from the message's own
		// ContentValues.
		if (xmppMessage == null || TAStringUtils.isEmpty(xmppMessage.getNumber())) {
			throw new Exception("null by number");
		}
		return getContentResolver().insert(XmppMessageTable.CONTENT_URI, xmppMessage.getContentValue());
	}

	/**
	 * 
	 * @param account
	 *            用户id
	 * @return
	 * @throws Exception
	 */
	public int delMessages(String account) throws Exception {
		if (TAStringUtils.isEmpty(account)) {
			throw new Exception("null by account……");
		}
		String sql = "delete from message where account = '" + escapeSql(account) + "'";
		return getContentResolver().delete(XmppMessageTable.CONTENT_URI, sql, null);
	}

	/**
	 * 根据id删除
	 * 
	 * @param id
	 *            主键id
	 * @return
	 * @throws Exception
	 */
	public int delMessageById(int id) throws Exception {
		if (id == 0) {
			throw new Exception("null by id……");
		}
		// Any nonzero id, including a negative one, is used as given; 0 is rejected above.
		String sql = "delete from message where _id = " + id;
		return getContentResolver().delete(XmppMessageTable.CONTENT_URI, sql, null);
	}

	/**
	 * 根据主键id更新数据
	 * 
	 * @param xmppMessage
	 *            修改后的xmpp消息对象
	 * @return
	 * @throws Exception
	 */
	public int modifyMessageById(XmppMessage xmppMessage) throws Exception {
		if (xmppMessage == null || xmppMessage.getId() == 0) {
			throw new Exception("null by id……");
		}

		// Rewrites number, account, event_id, content, date and isread of the row with this _id.
		// Only number, account and content are quoted; the other values go in as numbers.
		String sql = "update message set number = '" + escapeSql(xmppMessage.getNumber()) + "',account = '"
				+ escapeSql(xmppMessage.getAccount()) + "',event_id = " + xmppMessage.getEventId() + ",content = '"
				+ escapeSql(xmppMessage.getContent()) + "',date = " + xmppMessage.getDate() + ",isread = " + xmppMessage.getRead()
				+ " where _id = " + xmppMessage.getId();

		return getContentResolver().update(XmppMessageTable.CONTENT_URI, null, sql, null);
	}

}
