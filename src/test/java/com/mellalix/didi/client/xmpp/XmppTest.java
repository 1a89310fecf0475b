/*
 * Checks the app's XMPP channel end to end against a running XMPP server: logging in and out,
 * storing, counting and acknowledging merchant messages, demand confirm and verify events, the
 * login conflict, reconnection without duplicates, and receipts for unknown ids. Every test begins
 * with ChatTestSupport.start and then registers a listener on the fresh MsgCenterManager. The
 * listener collects received and updated messages into two lists that worker threads fill while
 * waitFor polls them. Tests act through ChatMerchant clients and the test backend, then check the
 * database through LHEDBOperationMethod and MsgCenterManager. Helpers seed the backend's demand
 * list, find a merchant's chat row, read a merchant's last update status and reach into Smack's
 * connection for its socket.
 */
package com.mellalix.didi.client.xmpp;

import static com.mellalix.didi.client.xmpp.ChatTestSupport.login;
import static com.mellalix.didi.client.xmpp.ChatTestSupport.runService;
import static com.mellalix.didi.client.xmpp.ChatTestSupport.statuses;
import static com.mellalix.didi.client.xmpp.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.database.LHEDBOperationMethod;
import com.mellalix.didi.client.msgcenter.Msg;
import com.mellalix.didi.client.msgcenter.MsgCenterBean;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.MsgCenterManager.OnMessageChangedListener;
import com.mellalix.didi.client.msgcenter.MsgRequestImpl;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg;
import com.mellalix.didi.client.msgcenter.XmppMsg;
import com.mellalix.didi.client.common.IInfoReceive;
import com.mellalix.xmpp.core.XmppLogin;
import com.mellalix.xmpp.core.manager.ConnectionManager;
import com.mellalix.xmpp.core.manager.LoginManager;
import com.mellalix.xmpp.core.manager.MessageManager;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;
import stubs.server.ChatMerchant;

/** The XMPP channel against the stand-in server and the merchant client. */
@RunWith(RobolectricTestRunner.class)
public class XmppTest {

	/**
	 * Filled from the threads that handle XMPP packets while the test thread reads them, hence a
	 * copy-on-write list.
	 */
	private final List<Msg> received = new CopyOnWriteArrayList<Msg>();
	private final List<Msg> updated = new CopyOnWriteArrayList<Msg>();
	private final OnMessageChangedListener listener = new OnMessageChangedListener() {
		@Override
		public void onMessageChanged(Msg message, MessageEvent event) {
			// Every event other than the two counted here is ignored.
			if (event == MessageEvent.RECEIVE_MSG) {
				received.add(message);
			} else if (event == MessageEvent.UPDATE_MSG) {
				updated.add(message);
			}
		}
	};

	@Before
	public void setUp() throws Exception {
		ChatTestSupport.start();
		// Registered after start, because start discards the previous manager and getInstance now
		// gives this test's manager.
		MsgCenterManager.getInstance().addOnMessageChangedListener(listener);
	}

	@After
	public void tearDown() throws Exception {
		// Removed from this test's manager before stop, since the next test's start discards that
		// manager anyway.
		MsgCenterManager.getInstance().removeOnMessageChangedListener(listener);
		ChatTestSupport.stop();
	}

	@Test
	public void loginAsUserReportedAndCancelEndsIt() throws Exception {
		login();
		assertTrue(LoginManager.getInstance().isIslogin());
		// The full JID is the user, the server's name and the resource given at login.
		assertEquals("79_1_dd@chat.example/android", LoginManager.getInstance().getImuser());
		// XmppReceiver took the server's name
		assertEquals("chat.example", XmppPropetity.getXmppServiceName(ClientApplication.getApplication()));

		XmppLogin.cancel(ClientApplication.getApplication(), "");
		// XmppLogin only starts ImService; runService hands the cancel intent to the service so
		// the logout actually runs.
		runService();
		waitFor("status 0", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return statuses.contains(0);
			}
		});
		assertFalse(LoginManager.getInstance().isIslogin());
	}

	@Test
	public void merchantMessageStoredCountedAndTold() throws Exception {
		login();
		ChatMerchant merchant = ChatMerchant.merchant("201");
		// sendText returns the packet id; demand id 1001 makes the stored conversation's rid 1001.
		final String id = merchant.sendText("79", "1001", "您好，我是顺达快递，马上到");
		waitFor("the message", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return received.size() == 1;
			}
		});
		XmppMsg told = (XmppMsg) received.get(0);
		assertEquals(id, told.getMsgid());

		List<XmppMsg> chat = MsgCenterManager.getInstance().getImMessagesByMidAndRid("201", "1001", 0, 15);
		assertEquals(1, chat.size());
		XmppMsg stored = chat.get(0);
		assertEquals("您好，我是顺达快递，马上到", stored.getContent());
		assertEquals("201_2_dd@chat.example", stored.getFromSubJid());
		assertEquals(1, stored.getContentType());
		assertEquals("顺达快递人民广场站", stored.getFromname());
		assertEquals("http://www.app.example/files/merchants/logo.png", stored.getUserlogo());
		assertEquals(19, stored.getMsgtime().length());
		// Readstate 0 marks it unread, which is why the chat row's unread count is "1".
		assertEquals(0, stored.getReadstate());

		MsgCenterBean row = chatRow("201");
		assertEquals("1001", row.getMsgCenterId());
		assertEquals("顺达快递人民广场站", row.getTitle());
		assertEquals("1", row.getUnReadCount());
		// the app answered the receipt the merchant asked for
		assertTrue(merchant.awaitReceipt(id, 5000));
	}

	@Test
	public void messageWithoutDemandIdIsPlainChatWithTheUser() throws Exception {
		login();
		// With an empty demand id the message is filed under rid 79, the user, and the chat row's
		// message-centre id is 79 too.
		ChatMerchant.merchant("202").sendText("79", "", "在吗？");
		waitFor("the message", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return received.size() == 1;
			}
		});
		assertEquals("79", ((XmppMsg) received.get(0)).getRid());
		assertEquals(1, MsgCenterManager.getInstance().getCountOfImMessages("202", "79"));
		assertEquals("79", chatRow("202").getMsgCenterId());
	}

	@Test
	public void confirmAddsTheMerchantAndVerifyEndsTheDemand() throws Exception {
		// Demand 1001 already names merchant 201, so loading it gives one merchant reply before
		// 203 confirms.
		BackendServer.put("demands", "[{\"id\":\"1001\",\"userid\":\"79\",\"sid\":\"1\",\"servicename\":\"快递\","
				+ "\"createtime\":\"2026-05-06 12:00:00\",\"longitude\":\"121.4860\",\"latitude\":\"31.2354\","
				+ "\"remark\":\"寄一个箱子\",\"state\":\"open\",\"mid\":\"201\",\"history\":[]}]");
		login();
		ChatMerchant shunda = ChatMerchant.merchant("201");
		shunda.sendText("79", "1001", "我来接单");
		waitFor("the message", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return received.size() == 1;
			}
		});
		// what the message tab does on first open: the user's demands into the tables
		loadDemands();
		assertEquals(1, LHEDBOperationMethod.getInstance().getRMerchantReplyListByRid(1001).size());

		// A confirm from a second merchant adds a second reply row for demand 1001.
		ChatMerchant.merchant("203").confirm("79", "1001");
		waitFor("merchant 203 confirmed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LHEDBOperationMethod.getInstance().getRMerchantReplyListByRid(1001).size() == 2;
			}
		});
		// taken from the merchant's detail: its own integrity index, and whether it is a company
		RequestmentBeanMsg.Merchant added = LHEDBOperationMethod.getInstance().getMerchantByMid("203");
		assertEquals("4.0", added.getIntegrityindex());
		assertEquals("1", added.getIsenterprise());

		// verify reports whether the merchant's request went through. Afterwards 201's update
		// status becomes 4, demand 1001 leaves the request list and 203's last status stays 2.
		assertTrue(shunda.verify("79", "1001", "顺达快递已确认为您服务"));
		waitFor("the demand verified", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return updatedStatus("201") == 4;
			}
		});
		assertFalse(LHEDBOperationMethod.getInstance().getMsgCenterRequestmentIdList().contains("1001"));
		assertEquals(2, updatedStatus("203"));
	}

	@Test
	public void demandEventInAMessageUpdatesTheMerchantAndIsNoChat() throws Exception {
		demand1002();
		login();
		// The confirm event rides inside a chat message; it must produce an update with status 2
		// and no received or stored message under either rid.
		ChatMerchant.merchant("203").demandMessage("79", "1002", "confirm");
		waitFor("the event", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return updatedStatus("203") == 2;
			}
		});
		assertEquals(0, received.size());
		assertEquals(0, MsgCenterManager.getInstance().getCountOfImMessages("203", "1002"));
		assertEquals(0, MsgCenterManager.getInstance().getCountOfImMessages("203", "79"));
	}

	@Test
	public void secondLoginElsewhereOpensTheConflictDialog() throws Exception {
		login();
		// A second connection that logs in as the same user with the same resource makes the
		// server end the app's session.
		XMPPConnection elsewhere = connection();
		elsewhere.login("79_1_dd", "android", "android");
		try {
			waitFor("the conflict dialog", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// peek leaves the started activity in the queue, so the condition can be
					// checked again on every loop.
					Intent started = shadowOf(ClientApplication.getApplication()).peekNextStartedActivity();
					return started != null
							&& "com.mellalix.didi.client.xmpp.ConflictDialogActivity".equals(started.getComponent().getClassName());
				}
			});
			assertTrue(statuses.contains(0));
			assertFalse(LoginManager.getInstance().isIslogin());
		} finally {
			// Disconnects the second session even when the wait fails, so it does not outlive the
			// test.
			elsewhere.disconnect();
		}
	}

	@Test
	public void afterReconnectEachMessageAndEventIsHandledOnce() throws Exception {
		demand1002();
		login();
		// the network drops the connection under the app: Smack reconnects by itself
		Socket socket = socket((XMPPConnection) ConnectionManager.getConnection());
		socket.close();
		waitFor("offline and back", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Requires a 0 status followed later by a 1. For example, statuses 1, 0, 1 give
				// last 1 at index 2, after the first 0 at index 1.
				return statuses.lastIndexOf(1) > statuses.indexOf(0) && statuses.indexOf(0) >= 0;
			}
		});
		ChatMerchant.merchant("201").sendText("79", "", "重连后的消息");
		ChatMerchant.merchant("203").confirm("79", "1002");
		waitFor("message and event", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return received.size() >= 1 && updated.size() >= 1;
			}
		});
		// Leaves 3 seconds for any duplicate handling of the message or the event to arrive before
		// counting.
		Thread.sleep(3000);
		// A condition that is already true runs the main looper once for 20 ms, delivering
		// anything posted during the sleep.
		ChatTestSupport.waitFor("the looper", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		});
		assertEquals(1, received.size());
		assertEquals(1, updated.size());
		assertEquals(1, MsgCenterManager.getInstance().getCountOfImMessages("201", "79"));
	}

	@Test
	public void receiptForAnUnknownIdChangesNothing() throws Exception {
		login();
		XmppMsg own = new XmppMsg();
		own.setMsgid("own-1");
		own.setContent("你好");
		own.setMsgtime("2026-05-06 12:00:00");
		own.setMid("201");
		own.setRid("79");
		own.setFromSubJid("79_1_dd@chat.example");
		own.setFromname("顺达快递人民广场站");
		own.setContentType(2);
		own.setReadstate(1);
		MsgCenterManager.getInstance().addMsgCenter(own);

		// false means no stored message had that id, and the app's own message keeps status 0.
		assertFalse(MessageManager.getInstance(ClientApplication.getApplication()).updateReceipt("no-such-id", 1, true));
		assertEquals(0, MsgCenterManager.getInstance().getImMessagesByMidAndRid("201", "79", 0, 15).get(0).getStatus());
	}

	/** Demand 1002 of user 79, which no merchant answered yet. */
	private static void demand1002() throws Exception {
		// The demand has an empty mid and no history, so the confirm event tests start from no
		// reply.
		BackendServer.put("demands", "[{\"id\":\"1002\",\"userid\":\"79\",\"sid\":\"1\",\"servicename\":\"快递\","
				+ "\"createtime\":\"2026-05-06 12:00:00\",\"state\":\"open\",\"mid\":\"\",\"history\":[]}]");
	}

	private static MsgCenterBean chatRow(String mid) {
		// Chat rows are the message-centre rows of type 2; the first one for mid is returned.
		for (MsgCenterBean row : LHEDBOperationMethod.getInstance().getAllMsgCenter()) {
			if (row.getType() == 2 && mid.equals(row.getMid())) {
				return row;
			}
		}
		// An AssertionError fails the test with the merchant named, instead of returning null.
		throw new AssertionError("no chat row of merchant " + mid);
	}

	/** The status of the last update event for merchant mid. */
	private int updatedStatus(String mid) {
		// -1 when no update for mid has arrived. Later updates overwrite earlier ones, so the last
		// one wins.
		int status = -1;
		for (Msg msg : updated) {
			// Every update event seen here is cast to a merchant reply.
			com.mellalix.didi.client.msgcenter.MerchantReplyBeanMsg reply = (com.mellalix.didi.client.msgcenter.MerchantReplyBeanMsg) msg;
			if (mid.equals(reply.getMid())) {
				status = reply.getStatus();
			}
		}
		return status;
	}

	/** MsgCenter's first load: /api/demand/demandlist through MsgRequestImpl into the tables. */
	private static void loadDemands() throws Exception {
		// The answer comes on another thread, so it is collected in a thread-safe list and awaited
		// with waitFor.
		final List<String> answer = new CopyOnWriteArrayList<String>();
		new MsgRequestImpl(new IInfoReceive() {
			@Override
			public void onMsgReceiver(ResponseObj receiveInfo) {
				answer.add(receiveInfo.getJsonStr());
			}
		}).requestmentsGet("79");
		waitFor("the demand list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answer.size() == 1;
			}
		});
		// Each entry of the response's data array becomes a RequestmentBeanMsg, and the whole list
		// is stored in one call.
		JSONArray data = new JSONObject(answer.get(0)).getJSONArray("data");
		List<Msg> list = new ArrayList<Msg>();
		for (int i = 0; i < data.length(); i++) {
			list.add(RequestmentBeanMsg.getRequestment(data.getJSONObject(i)));
		}
		MsgCenterManager.getInstance().addMsgCenterList(list);
	}

	private static XMPPConnection connection() throws Exception {
		// Connects to the server on this host at port 5222 with the service name chat.example and
		// encryption turned off; the caller logs in.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		return connection;
	}

	private static Socket socket(XMPPConnection connection) throws Exception {
		java.lang.reflect.Field field = XMPPConnection.class.getDeclaredField("socket");
		field.setAccessible(true);
		return (Socket) field.get(connection);
	}
}
