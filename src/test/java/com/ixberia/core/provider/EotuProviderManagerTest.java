/*
 * Robolectric tests of the manager's friend and chat-message storage. Inserted friends are found
 * per account, online and blocked flags survive modifyFriend, the newest unread message of an
 * event is returned, and marking an event read clears it. Two quick friend inserts must yield only
 * one friend-change broadcast. Each test initialises the manager in setUp and releases it in
 * tearDown.
 */
package com.ixberia.core.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixberia.core.CoreEvent;
import com.ixberia.core.UIBroadcast;
import com.ixberia.core.data.Friend;
import com.ixberia.core.data.FriendTable;
import com.ixberia.core.db.SystemDBOperate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * EotuProviderManager against the provider registered in the manifest, through the
 * application's content resolver.
 */
@RunWith(RobolectricTestRunner.class)
public class EotuProviderManagerTest {

	/**
	 * Every row is stored under this account; other accounts are queried to check that rows stay
	 * apart.
	 */
	private static final String ACCOUNT = "79";
	private Application app;
	private EotuProviderManager manager;


	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The context is kept in a static field; each test has a new application.
		SystemDBOperate.mContext = null;
		manager = EotuProviderManager.getInstance_2();
		manager.initConfig(app);
	}

	@After
	public void tearDown() {
		// Paired with initConfig in setUp, so each test starts from a new initialisation.
		manager.realseData();
	}

	@Test
	public void insertedFriendIsFoundUnderItsAccountOnly() {
		manager.insertFriend("13800000001", ACCOUNT, "张三", FriendTable.Friend_Both);

		Friend friend = manager.hasFriend("13800000001", ACCOUNT);
		assertNotNull(friend);
		assertTrue("stored row has an id", friend.getId() > 0);
		assertEquals("张三", friend.getName());
		// The stored sort key is the lowercase letter z for this name, the value the test pins.
		assertEquals("z", friend.getSortKey());
		assertTrue(friend.hasBothBySubscription());
		// Inserting a friend marks the account's friend list as updated.
		assertTrue(manager.hasFriendUpdated(ACCOUNT));
		// The same number under account 80 finds nothing, because lookups key on the number and
		// the account together.
		assertNull(manager.hasFriend("13800000001", "80"));
	}

	@Test
	public void friendMarkedOnlineThenAllOffline() throws Exception {
		manager.insertFriend("13800000002", ACCOUNT, "Li", FriendTable.Friend_To);
		assertFalse(manager.isFriendOnline("13800000002", ACCOUNT));

		Friend friend = manager.hasFriend("13800000002", ACCOUNT);
		friend.setOnline(1);
		// The change to the fetched friend only counts once modifyFriend writes it back.
		manager.modifyFriend(friend);
		assertTrue(manager.isFriendOnline("13800000002", ACCOUNT));

		// toFriendsOffline takes no account, and the assert shows that it clears this account's
		// online flag.
		manager.toFriendsOffline();
		assertFalse(manager.isFriendOnline("13800000002", ACCOUNT));
	}

	@Test
	public void friendMarkedBlocked() throws Exception {
		manager.insertFriend("13800000003", ACCOUNT, "O'Brien", FriendTable.Friend_None);
		assertFalse(manager.isFriendBlackStatus("13800000003", ACCOUNT));

		Friend friend = manager.hasFriend("13800000003", ACCOUNT);
		friend.setBlackStatus(1);
		manager.modifyFriend(friend);
		assertTrue(manager.isFriendBlackStatus("13800000003", ACCOUNT));
		// The apostrophe in the name comes back intact after the modify, so quoting in stored text
		// is exercised.
		assertEquals("O'Brien", manager.hasFriend("13800000003", ACCOUNT).getName());
	}

	@Test
	public void lastMessageOfAnEventIsTheNewestUnread() {
		manager.insertXmppMessage("13800000001", ACCOUNT, "older", 7, 0, 1000L);
		manager.insertXmppMessage("13800000001", ACCOUNT, "newer", 7, 0, 2000L);
		// Event 8 has the latest date but belongs to another event; within event 7, date 2000
		// beats 1000.
		manager.insertXmppMessage("13800000001", ACCOUNT, "other event", 8, 0, 3000L);

		assertEquals("newer", manager.getLastXmppMessageByEventId(ACCOUNT, 7).getContent());
		assertEquals(2000L, manager.getLastXmppMessageByEventId(ACCOUNT, 7).getDate());
	}

	@Test
	public void lastUnreadMessageUntilItsEventIsMarked() {
		manager.insertXmppMessage("13800000001", ACCOUNT, "unread", 7, 0, 1000L);
		// The message named read carries flag 1, so event 7's message is the only unread one until
		// its event is marked.
		manager.insertXmppMessage("13800000001", ACCOUNT, "read", 8, 1, 2000L);

		assertEquals("unread", manager.getLastXmppMessageByUnread(ACCOUNT).getContent());

		manager.modifyXmppMessageByEventId("13800000001", ACCOUNT, 7);
		assertNull(manager.getLastXmppMessageByUnread(ACCOUNT));
	}

	@Test
	public void changesCloseTogetherGiveOneBroadcast() throws Exception {
		manager.insertFriend("13800000004", ACCOUNT, "A", FriendTable.Friend_None);
		// Idling the main looper runs whatever the insert posted before the next insert.
		shadowOf(Looper.getMainLooper()).idle();
		manager.insertFriend("13800000005", ACCOUNT, "B", FriendTable.Friend_None);
		shadowOf(Looper.getMainLooper()).idle();

		// Forty rounds of a 100 ms sleep plus an idle give about four seconds of real time for any
		// delayed broadcast to go out.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (UIBroadcast.INTENT_ACTION_EVENT.equals(intent.getAction())
					&& intent.getIntExtra("mainevent", 0) == CoreEvent.Friend_DB_Change)
				count++;
		}
		// Exactly one friend-change broadcast for two inserts shows that close changes are merged.
		assertEquals(1, count);
	}
}
