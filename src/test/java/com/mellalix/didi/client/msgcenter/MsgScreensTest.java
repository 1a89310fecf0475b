/*
 * Exercises the message-center tab, the screens it opens and the conflict dialog under
 * Robolectric, with ChatTestSupport starting and stopping the backend and chat services around
 * every test. seedDemand puts one open demand and one merchant reply on the server before each
 * test. loadDemandRow, XmppChatRow and addSystem instead write rows straight into
 * MsgCenterManager, so a screen can be tested without going through the tab. The list helpers read
 * adapters directly, unwrapping header adapters, and idle the main looper after building or
 * clicking a row so posted work settles before assertions. Answers arrive from other threads, so
 * waits poll with waitFor.
 */
package com.mellalix.didi.client.msgcenter;

import static com.mellalix.didi.client.xmpp.ChatTestSupport.login;
import static com.mellalix.didi.client.xmpp.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.database.LHEDBOperationMethod;
import com.mellalix.didi.client.didi.DidiMsgGroupSend;
import com.mellalix.didi.client.didi.MerchantsWaitingbai;
import com.mellalix.didi.client.imageBrowse.LocalImageBrose;
import com.mellalix.didi.client.login.Login;
import com.mellalix.didi.client.xmpp.ChatTestSupport;
import com.mellalix.didi.client.xmpp.ConflictDialogActivity;
import com.mellalix.didi.client.xmpp.PersonalChat;
import com.mellalix.didi.client.xmpp.XmppIntentBean;
import com.mellalix.xmpp.core.service.ImService;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.BackendServer;
import stubs.server.ChatMerchant;

/** The message tab and the screens it opens, and the conflict dialog. */
@RunWith(RobolectricTestRunner.class)
public class MsgScreensTest {

	/** Demand 1001 of user 79 (快递), answered by merchant 201. */
	static void seedDemand() throws Exception {
		// Replaces the server's demands with demand 1001 of user 79, service id 1, two image urls
		// and one voice url; the voice path matches the file demandDetailFetchedWithImagesAndVoice
		// writes.
		BackendServer.put("demands", "[{\"id\":\"1001\",\"userid\":\"79\",\"sid\":\"1\",\"servicename\":\"快递\","
				+ "\"createtime\":\"2026-05-06 12:00:00\",\"longitude\":\"121.4860\",\"latitude\":\"31.2354\","
				+ "\"remark\":\"寄一个箱子\",\"location\":\"上海市-黄浦区人民大道200号\",\"endlocation\":\"北京市-东城区\","
				+ "\"image\":\"http://www.app.example/files/photos/shop1.jpg,http://www.app.example/files/merchants/logo.png\","
				+ "\"voice\":\"http://www.app.example/files/upload/voice/note1001.amr\","
				+ "\"state\":\"open\",\"mid\":\"\",\"history\":[]}]");
		// One reply from merchant 201 with status 2 for demand 1001; the tab turns this into its
		// one-merchant reply count.
		BackendServer.put("demand_replies", "{\"1001\":[{\"mid\":\"201\",\"status\":2,"
				+ "\"createdate\":\"2026-05-06 12:05:00\",\"updatedate\":\"2026-05-06 12:05:00\"}]}");
	}

	@Before
	public void setUp() throws Exception {
		ChatTestSupport.start();
		// Seeding follows start so the put reaches a running server.
		seedDemand();
	}

	@After
	public void tearDown() throws Exception {
		ChatTestSupport.stop();
	}

	@Test
	public void signedOutTabOffersSignIn() throws Exception {
		// With no login, the tab shows its sign-in prompt instead of loading demands.
		ClientApplication.getApplication().setLoginInfo(null);
		MsgCenter tab = Robolectric.buildActivity(MsgCenter.class).setup().get();
		TextView signIn = (TextView) tab.findViewById(R.id.tvMCLogin);
		assertEquals(View.VISIBLE, signIn.getVisibility());
		signIn.performClick();
		assertEquals(Login.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabLoadsTheDemandsListsRowsAndReloadsOnAMessage() throws Exception {
		login();
		final MsgCenter tab = Robolectric.buildActivity(MsgCenter.class).setup().get();
		waitFor("the demands", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Two rows load: the system row first, then demand 1001.
				return count(tab, R.id.lvMessageCenter) == 2;
			}
		});
		assertEquals("79", ClientApplication.getApplication().getLastUserid());
		View system = row(tab, R.id.lvMessageCenter, 0);
		// The system row hides its right-hand pane.
		assertEquals(View.GONE, system.findViewById(R.id.llMCIRight).getVisibility());
		View demand = row(tab, R.id.lvMessageCenter, 1);
		assertEquals("快递", text(demand, R.id.tvMCITitle));
		// The count comes from the single seeded reply.
		assertEquals("已有1个商家回复", text(demand, R.id.tvMCILastContent));

		// A live message from merchant 202 through the chat stub adds a third row, which lands at
		// index 1, between the system row and the demand, with an unread badge and a just-now
		// time.
		ChatMerchant.merchant("202").sendText("79", "", "在吗？");
		waitFor("the chat row", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(tab, R.id.lvMessageCenter) == 3;
			}
		});
		View chat = row(tab, R.id.lvMessageCenter, 1);
		assertEquals("王师傅快递", text(chat, R.id.tvMCITitle));
		assertEquals("在吗？", text(chat, R.id.tvMCILastContent));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.tvMCIMsgCount).getVisibility());
		assertEquals("刚刚", text(chat, R.id.tvMCIDate));

		clickItem(tab, R.id.lvMessageCenter, 1);
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(PersonalChat.class.getName(), open.getComponent().getClassName());
		XmppIntentBean bean = (XmppIntentBean) open.getSerializableExtra("bean");
		// The chat jid is the merchant id followed by "_2_dd"; the demand id is empty because the
		// message was not tied to a demand.
		assertEquals("202_2_dd@chat.example", bean.getUserJid());
		assertEquals("", bean.getDemandId());
	}

	@Test
	public void swipePaneOpensMapAndDetailAndDeletes() throws Exception {
		final MsgCenter tab = Robolectric.buildActivity(MsgCenter.class).setup().get();
		waitFor("the demands", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(tab, R.id.lvMessageCenter) == 2;
			}
		});
		// Writes the chat row directly instead of going through the chat server; the demand row
		// then sits at index 2.
		XmppChatRow.add("202", "在吗？");
		waitFor("the chat row", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(tab, R.id.lvMessageCenter) == 3;
			}
		});
		View demand = row(tab, R.id.lvMessageCenter, 2);
		// Map, detail and delete are buttons inside each row's swipe pane.
		demand.findViewById(R.id.map).performClick();
		Intent map = shadowOf(tab).getNextStartedActivity();
		assertEquals(MerchantsWaitingbai.class.getName(), map.getComponent().getClassName());
		assertEquals("1001", ((RequestmentBeanMsg) map.getParcelableExtra("msg")).getMsgid());
		demand.findViewById(R.id.detail).performClick();
		Intent detail = shadowOf(tab).getNextStartedActivity();
		assertEquals(MsgRequestmentDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("requestment_id"));

		// Deleting a demand row ends the demand, shows a tip, and brings the list from three rows
		// to two.
		demand.findViewById(R.id.delete).performClick();
		waitFor("the demand ended", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(tab, R.id.lvMessageCenter) == 2;
			}
		});
		assertEquals("需求已结束", ShellTestSupport.lastTip());
		// With the demand gone, the chat row sits at index 1.
		row(tab, R.id.lvMessageCenter, 1).findViewById(R.id.delete).performClick();
		waitFor("the chat deleted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(tab, R.id.lvMessageCenter) == 1;
			}
		});
		// Deleting the chat row also removes the stored messages between merchant 202 and user 79.
		assertEquals(0, MsgCenterManager.getInstance().getCountOfImMessages("202", "79"));
	}

	@Test
	public void merchantsWhoAnsweredOpenTheirChatAndGroupSend() throws Exception {
		// Loads the demand row locally, so MsgMerchants can be opened with the row and its
		// merchant list without the tab.
		loadDemandRow();
		// A message from merchant 201 about demand 1001 gives its merchant row a last message and
		// an unread badge.
		XmppChatRow.addAbout("201", "1001", "我来接单");
		Intent intent = new Intent(ClientApplication.getApplication(), MsgMerchants.class);
		// The cast picks the Serializable overload of putExtra.
		intent.putExtra("msg_center_item", (java.io.Serializable) demandRow());
		MsgMerchants screen = Robolectric.buildActivity(MsgMerchants.class, intent).setup().get();
		assertEquals(1, count(screen, R.id.lvMRMerchants));
		View row = row(screen, R.id.lvMRMerchants, 0);
		assertEquals("顺达快递人民广场站", text(row, R.id.tvMMIName));
		assertEquals("我来接单", text(row, R.id.tvMMILastContent));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvMMIUnreadCount).getVisibility());

		clickItem(screen, R.id.lvMRMerchants, 0);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		XmppIntentBean bean = (XmppIntentBean) chat.getSerializableExtra("bean");
		assertEquals("201_2_dd@chat.example", bean.getUserJid());
		assertEquals("1001", bean.getDemandId());
		// Sid "1" comes from the demand row's setSid(1).
		assertEquals("1", chat.getStringExtra("sid"));

		// The group-send control is found by the literal view id 2, not by a resource id.
		TextView groupSend = (TextView) screen.findViewById(2);
		// The first tap enters selection mode and relabels the control; tapping it again with
		// nothing selected shows a tip and starts nothing.
		groupSend.performClick();
		assertEquals("完成", groupSend.getText().toString());
		groupSend.performClick();
		assertEquals("请选择商户", ShellTestSupport.lastTip());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Entering selection again, picking row 0 and tapping done opens group send for demand
		// 1001 with one merchant.
		groupSend.performClick();
		clickItem(screen, R.id.lvMRMerchants, 0);
		groupSend.performClick();
		Intent send = shadowOf(screen).getNextStartedActivity();
		assertEquals(DidiMsgGroupSend.class.getName(), send.getComponent().getClassName());
		assertEquals("1001", send.getStringExtra("demandid"));
		assertEquals(1, send.getParcelableArrayListExtra("list").size());
	}

	@Test
	public void aRowLeftFromAnEndedDemandOpensNothing() throws Exception {
		loadDemandRow();
		Intent intent = new Intent(ClientApplication.getApplication(), MsgMerchants.class);
		intent.putExtra("msg_center_item", (java.io.Serializable) demandRow());
		ActivityController<MsgMerchants> controller = Robolectric.buildActivity(MsgMerchants.class, intent).setup();
		// the demand ends (its merchant verified it) while the user is away from the screen
		MsgCenterManager.getInstance().deleteMsgCenterById("1001", 1, true);
		// Pausing and resuming makes the screen re-read its state, so the later click must open
		// nothing.
		controller.pause().resume();
		clickItem(controller.get(), R.id.lvMRMerchants, 0);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void systemMessagesSelectDeleteAndRead() throws Exception {
		// The later of the two messages is listed first.
		addSystem("活动通知", "周末洗车八折", "2026-05-06 10:00:00");
		addSystem("版本更新", "新版本已发布", "2026-05-06 11:00:00");
		MsgSystems screen = Robolectric.buildActivity(MsgSystems.class).setup().get();
		assertEquals(2, count(screen, R.id.lvMSSystems));
		assertEquals("版本更新", text(row(screen, R.id.lvMSSystems, 0), R.id.tvMSITitle));

		// The same literal id 2 control here runs selection delete: the first tap enters
		// selection, the click picks the newest message, and the second tap deletes it.
		TextView clear = (TextView) screen.findViewById(2);
		clear.performClick();
		clickItem(screen, R.id.lvMSSystems, 0);
		clear.performClick();
		assertEquals(1, count(screen, R.id.lvMSSystems));
		assertEquals("活动通知", text(row(screen, R.id.lvMSSystems, 0), R.id.tvMSITitle));

		// Leaving the screen marks user 79's system messages as read, and the unread count comes
		// back as the string "0".
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertEquals("0", LHEDBOperationMethod.getInstance().getSystemMsgUnReadCount("79"));
	}

	@Test
	public void signedOutSystemMessagesGoToSignIn() throws Exception {
		// With no login, the screen starts Login with the "isFrom_msgsystem" flag as soon as it
		// opens, then finishes.
		ClientApplication.getApplication().setLoginInfo(null);
		MsgSystems screen = Robolectric.buildActivity(MsgSystems.class).setup().get();
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isFrom_msgsystem", false));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void demandDetailFetchedWithImagesAndVoice() throws Exception {
		// Writes a small file under the stubs.dir directory at the same path as the demand's voice
		// url.
		File voice = new File(System.getProperty("stubs.dir"), "files/upload/voice/note1001.amr");
		voice.getParentFile().mkdirs();
		Files.write(voice.toPath(), "#!AMR\nnote".getBytes());
		// Every source reports 3000 ms, which the screen shows as "00:03".
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
		Intent intent = new Intent(ClientApplication.getApplication(), MsgRequestmentDetail.class);
		intent.putExtra("requestment_id", "1001");
		final MsgRequestmentDetail screen = Robolectric.buildActivity(MsgRequestmentDetail.class, intent).setup().get();
		waitFor("the detail and its voice", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The voice pane becomes visible only after both the detail and its voice are
				// ready.
				return screen.findViewById(R.id.llMRDVoice).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("寄一个箱子", text(screen, R.id.tvMRDOneFirst));
		// The stored location's "-" between parts is removed on screen.
		assertEquals("上海市黄浦区人民大道200号", text(screen, R.id.tvMRDOneSecond));
		assertEquals("北京市东城区", text(screen, R.id.tvMRDOneThird));
		assertEquals("小周", text(screen, R.id.tvMRDNickName));
		assertEquals("00:03", text(screen, R.id.tvMRDDisplayDuration));
		// cached for the next opening
		assertNotNull(MsgCenterManager.getInstance().getRequestmentDetail("1001"));

		screen.findViewById(R.id.llMRDVoice).performClick();
		// After tapping play and 200 ms of main-looper time, the display reads "00:00" instead of
		// "00:03".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("00:00", text(screen, R.id.tvMRDDisplayDuration));

		// The image grid's adapter view sits two levels inside gvMRDImages; its two items come
		// from the demand's two image urls.
		AdapterView<?> images = (AdapterView<?>) ((android.view.ViewGroup) ((android.view.ViewGroup) screen
				.findViewById(R.id.gvMRDImages)).getChildAt(0)).getChildAt(0);
		assertEquals(2, images.getAdapter().getCount());
		// Clicking item 1 opens the image browser at index 1 with both paths.
		images.performItemClick(null, 1, 1);
		Intent browse = shadowOf(screen).getNextStartedActivity();
		assertEquals(LocalImageBrose.class.getName(), browse.getComponent().getClassName());
		assertEquals(1, browse.getIntExtra("location", -1));
		assertEquals(2, browse.getStringArrayListExtra("imagePath").size());
	}

	@Test
	public void conflictDialogLogsInAgain() throws Exception {
		login();
		ConflictDialogActivity dialog = Robolectric.buildActivity(ConflictDialogActivity.class).setup().get();
		// Building the activity is enough to show the alert dialog.
		AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("嘀嘀车服下线通知", shadowOf(shown).getTitle().toString());
		assertEquals(dialog.getString(R.string.other_login), shadowOf(shown).getMessage().toString());
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isFinishing());
		Intent relogin = shadowOf(ClientApplication.getApplication()).getNextStartedService();
		assertEquals(ImService.class.getName(), relogin.getComponent().getClassName());
		// The chat user is the user id followed by "_1_dd", while merchants' jids use "_2_dd".
		assertEquals("79_1_dd", relogin.getStringExtra(ImService.EXTRA_USER));
	}

	/** The demand row as the tab's first load makes it. */
	private static void loadDemandRow() throws Exception {
		// Demand 1001 with sid 1 and merchant 201 at status 2, stored through addMsgCenterList as
		// one list.
		RequestmentBeanMsg demand = new RequestmentBeanMsg();
		demand.setMsgid("1001");
		demand.setSid(1);
		demand.setServiceName("快递");
		demand.setMsgtime("2026-05-06 12:00:00");
		RequestmentBeanMsg.Merchant merchant = new RequestmentBeanMsg.Merchant();
		merchant.setMid("201");
		merchant.setrId("1001");
		merchant.setStatus(2);
		merchant.setCreateDate("2026-05-06 12:05:00");
		merchant.setBusinessName("顺达快递人民广场站");
		merchant.setPhoto("");
		List<RequestmentBeanMsg.Merchant> merchants = new ArrayList<RequestmentBeanMsg.Merchant>();
		merchants.add(merchant);
		demand.setMerchantsList(merchants);
		List<Msg> list = new ArrayList<Msg>();
		list.add(demand);
		MsgCenterManager.getInstance().addMsgCenterList(list);
	}

	private static MsgCenterBean demandRow() {
		for (MsgCenterBean row : LHEDBOperationMethod.getInstance().getAllMsgCenter()) {
			// Demand rows have type 1; the test fails if none was stored.
			if (row.getType() == 1) {
				return row;
			}
		}
		throw new AssertionError("no demand row");
	}

	private static void addSystem(String title, String content, String time) {
		SystemBeanMsg msg = new SystemBeanMsg();
		msg.setTitle(title);
		msg.setContent(content);
		msg.setMsgtime(time);
		msg.setType(-23);
		msg.setSystemType(100);
		msg.setReadstate(0);
		msg.setPic("");
		MsgCenterManager.getInstance().addMsgCenter(msg);
	}

	private static ListAdapter adapter(android.app.Activity screen, int list) {
		ListAdapter adapter = ((ListView) screen.findViewById(list)).getAdapter();
		// A ListView with headers or footers wraps its adapter; unwrapping keeps counts and
		// positions to the screen's own rows.
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	static int count(android.app.Activity screen, int list) {
		ListAdapter adapter = adapter(screen, list);
		// An unset adapter counts as 0, so waitFor polls can start before the list is filled.
		return adapter == null ? 0 : adapter.getCount();
	}

	static View row(android.app.Activity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		// Builds a fresh row view from the adapter instead of reading an on-screen child; the idle
		// then runs any work the adapter posted.
		View row = adapter(screen, list).getView(position, null, view);
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	static void clickItem(android.app.Activity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		// The built row goes to the click with its position used as both position and id.
		view.performItemClick(row(screen, list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A merchant's message as MsgCenterManager stores it when it arrives. */
	static class XmppChatRow {
		/**
		 * Shared by the whole class, so message ids "in1", "in2" and so on never repeat within a
		 * run.
		 */
		static int next;

		static void add(String mid, String content) {
			addAbout(mid, "", content);
		}

		static void addAbout(String mid, String rid, String content) {
			XmppMsg msg = new XmppMsg();
			msg.setMsgid("in" + (++next));
			msg.setContent(content);
			// The current time makes the row's date read as recent.
			msg.setMsgtime(com.mellalix.didi.client.util.TimeHelper.getStringTime());
			msg.setMid(mid);
			msg.setRid(rid);
			// The jids follow the same pattern as the chats asserted elsewhere: merchant id plus
			// "_2_dd" from, user 79 plus "_1_dd" to.
			msg.setFromSubJid(mid + "_2_dd@chat.example");
			msg.setToSubJid("79_1_dd@chat.example");
			msg.setFromname("王师傅快递");
			msg.setContentType(1);
			msg.setStatus(1);
			MsgCenterManager.getInstance().addMsgCenter(msg);
		}
	}
}
