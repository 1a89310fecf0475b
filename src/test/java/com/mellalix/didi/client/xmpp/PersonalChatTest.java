/*
 * Drives the PersonalChat screen under Robolectric against a running XMPP server and the test HTTP
 * backend, covering history paging, sending text, voice and pictures, receipts and retry, incoming
 * media, choosing a merchant, dialing and presence. Each test starts with ChatTestSupport.start
 * and ends with stop, so the singletons and the XMPP login are fresh every time. Most tests log
 * in, then open the chat through open, which builds an intent carrying an XmppIntentBean. Results
 * are checked on both sides: at the merchant through awaitMessage, and in the app through stored,
 * which reads the message-centre database. Answers arrive on other threads, so waiting goes
 * through waitFor, which runs the main looper while it polls. The touch helpers build MotionEvents
 * for the hold-to-talk view and use real sleeps, so timers on either clock fire.
 */
package com.mellalix.didi.client.xmpp;

import static com.mellalix.didi.client.xmpp.ChatTestSupport.login;
import static com.mellalix.didi.client.xmpp.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.common.PhotoChoose;
import com.mellalix.didi.client.imageBrowse.LocalImageBrose;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.XmppMsg;
import com.mellalix.didi.client.view.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.graphics.Bitmap;

import stubs.server.BackendServer;
import stubs.server.ChatMerchant;

/** The chat with a merchant: history, text with receipt, voice, picture, choose, call. */
@RunWith(RobolectricTestRunner.class)
public class PersonalChatTest {

	/**
	 * Logo put into every chat intent's bean by intent; no assertion here reads it back.
	 */
	private static final String LOGO = "http://www.app.example/files/merchants/logo.png";

	@Before
	public void setUp() throws Exception {
		// Must run before anything touches MsgCenterManager, because start discards the previous
		// test's manager, database template and login state.
		ChatTestSupport.start();
		// every voice file plays 3 s; a recording made here gets a few bytes, as the recorder would write
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// ShadowMediaPlayer passes the data source it was given; path pulls the file path
				// out of it by reflection.
				File file = new File(path(source));
				// Only missing .amr files are created, so files that already exist, such as a
				// downloaded merchant voice note, keep their own bytes for the comparison in the
				// incoming-media test.
				if (!file.exists() && file.getPath().endsWith(".amr")) {
					write(file, "#!AMR\nrecorded".getBytes());
				}
				// A 3000 ms duration with no preparation delay, which is why a received voice row
				// shows the label 3".
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// Ends the app's XMPP login through ImService and logs every merchant out, so the next
		// test's logins start from nothing.
		ChatTestSupport.stop();
	}

	@Test
	public void historyShowsFifteenAndPullLoadsMore() throws Exception {
		// Twenty messages h0 to h19, one minute apart, all from merchant 202 to user 79. They are
		// stored straight into the database, so this test needs no login.
		for (int i = 0; i < 20; i++) {
			XmppMsg msg = new XmppMsg();
			msg.setMsgid("h" + i);
			msg.setContent("第" + i + "条");
			msg.setMsgtime(String.format("2026-05-06 12:%02d:00", i));
			msg.setMid("202");
			msg.setRid("79");
			msg.setFromSubJid("202_2_dd@chat.example");
			msg.setFromname("王师傅快递");
			msg.setContentType(1);
			msg.setReadstate(1);
			MsgCenterManager.getInstance().addMsgCenter(msg);
		}
		// An empty demand id makes the chat look up mid 202 and rid 79, the pair the messages were
		// stored under.
		PersonalChat chat = open("202", "王师傅快递", "", false, null);
		// Only the newest 15 of the 20 are shown: messages 5 to 19, so item 0 is message 5.
		assertEquals(15, adapter(chat).getCount());
		assertEquals("第5条", ((XmppMsg) adapter(chat).getItem(0)).getContent());

		chat.onRefresh();
		// Gives work that onRefresh posts with a delay up to 600 ms of looper time. Afterwards the
		// five older messages 0 to 4 are in front, for 20 rows in total.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(20, adapter(chat).getCount());
		assertEquals("第0条", ((XmppMsg) adapter(chat).getItem(0)).getContent());
	}

	@Test
	public void textReachesTheMerchantWithItsElementsAndTheReceiptTicks() throws Exception {
		login();
		ChatMerchant merchant = ChatMerchant.merchant("201");
		// A demand id of 1001 makes the conversation's rid 1001 instead of the user id, which is
		// why stored is queried with 201 and 1001 below.
		PersonalChat chat = open("201", "顺达快递人民广场站", "1001", false, null);
		((EditText) chat.findViewById(R.id.edit_chatacitivity_main_edittext)).setText("3点 & 4点之间");
		chat.findViewById(R.id.btn_chatactivity_main_sendmsg).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// The list only picks up the adapter change after a layout pass, which the test forces
		// here instead of waiting for a frame.
		layout(chat);
		// The list view's count also includes its two rows that are not messages, so subtracting 2
		// leaves the single sent text.
		assertEquals(1, ((XListView) chat.findViewById(R.id.list_chatactivity_listview)).getCount() - 2);

		Message got = awaitMessage(merchant, 1);
		assertEquals("3点 & 4点之间", got.getBody());
		assertEquals(Message.ContentType.ContentTypeEnum.TEXT, got.getContentType().type);
		assertEquals("1001", got.getContentType().demandId);
		assertEquals("小周", got.getInfo().nickName);
		// 19 characters is the length of a timestamp in the form year-month-day
		// hours:minutes:seconds.
		assertEquals(19, got.getTime().length());

		final String id = got.getPacketID();
		// The merchant's receipt comes back on the XMPP thread; status 1 on the stored row marks
		// it delivered.
		waitFor("the receipt", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return stored("201", "1001").get(0).getStatus() == 1;
			}
		});
		// The stored row's id is the packet id the merchant saw, which is how a receipt finds its
		// row.
		assertEquals(id, stored("201", "1001").get(0).getMsgid());
		shadowOf(Looper.getMainLooper()).idle();
		layout(chat);
		// A freshly drawn row shows the delivered tick and no longer shows the sending spinner.
		View row = row(chat, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_chatactivity_receipt).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.pb_chatactivity_receipt).getVisibility());
	}

	@Test
	public void noReceiptShowsTheCrossAndRetrySendsAgain() throws Exception {
		login();
		// merchant 203 is offline: nothing answers
		PersonalChat chat = open("203", "外滩快递服务点", "", false, null);
		((EditText) chat.findViewById(R.id.edit_chatacitivity_main_edittext)).setText("还在吗");
		chat.findViewById(R.id.btn_chatactivity_main_sendmsg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no demand id, the rid is the user id 79.
		final String id = stored("203", "79").get(0).getMsgid();
		// Draws row 0 once before the timeout is simulated, the way the list would have shown it.
		row(chat, 0);
		// the 30 s without a receipt are up
		adapter(chat).new ReceiptTimerTask(id).run();
		shadowOf(Looper.getMainLooper()).idle();
		// -1 is the failed status written when no receipt came in time.
		assertEquals(-1, stored("203", "79").get(0).getStatus());
		View row = row(chat, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.linear_xmpp_chat_item_failuer).getVisibility());

		// Getting merchant 203 here brings it online before the retry, so this time a receipt can
		// come back.
		ChatMerchant merchant = ChatMerchant.merchant("203");
		row.findViewById(R.id.tv_xmpp_chat_item_sendfailuer_retry).performClick();
		Message got = awaitMessage(merchant, 1);
		assertEquals("还在吗", got.getBody());
		// The retry sends under the original packet id, so the receipt updates the same stored row
		// instead of adding another.
		assertEquals(id, got.getPacketID());
		waitFor("the receipt", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return stored("203", "79").get(0).getStatus() == 1;
			}
		});
	}

	@Test
	public void voiceNoteHeldIsUploadedAndSent() throws Exception {
		login();
		ChatMerchant merchant = ChatMerchant.merchant("201");
		PersonalChat chat = open("201", "顺达快递人民广场站", "", false, null);
		// Switches the input row to hold-to-talk.
		chat.findViewById(R.id.iv_chatactivity_main_voice).performClick();
		TextView hold = (TextView) chat.findViewById(R.id.iv_chatactivity_voicelong);
		hold(chat, hold);
		assertEquals("松开发送", hold.getText().toString());
		// Keeps the recording going past the minimum length, so the release below sends it;
		// compare the too-short case in the next test.
		Thread.sleep(1100);
		release(chat, hold, 0);

		Message got = awaitMessage(merchant, 1);
		assertEquals(Message.ContentType.ContentTypeEnum.AUDIO, got.getContentType().type);
		// The body is the path the backend stored the upload under, not the local file.
		assertTrue(got.getBody(), got.getBody().startsWith("/files/upload/chat/") && got.getBody().endsWith(".amr"));
		XmppMsg sent = stored("201", "79").get(0);
		// 4 is the content type of a sent voice note; an incoming one is 3, as the incoming-media
		// test shows.
		assertEquals(4, sent.getContentType());
		assertEquals(got.getPacketID(), sent.getMsgid());
		// the stored upload is the recording
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(sent.getContent()).toPath()),
				Files.readAllBytes(new File(System.getProperty("stubs.dir"), got.getBody().substring(1)).toPath())));
	}

	@Test
	public void voiceTooShortOrSlidUpIsNotSent() throws Exception {
		login();
		PersonalChat chat = open("201", "顺达快递人民广场站", "", false, null);
		chat.findViewById(R.id.iv_chatactivity_main_voice).performClick();
		TextView hold = (TextView) chat.findViewById(R.id.iv_chatactivity_voicelong);
		// released as soon as the recording started: "录音时间太短!"
		hold(chat, hold);
		release(chat, hold, 0);
		assertEquals("录音时间太短!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// slid more than 100 px up, then released: cancelled
		hold(chat, hold);
		Thread.sleep(1100);
		// -150 moves the finger 150 px up, past the distance that turns the tip into the cancel
		// prompt.
		move(chat, hold, -150);
		assertEquals("松开手指 取消发送", ((TextView) chat.findViewById(R.id.tv_record_tips)).getText().toString());
		release(chat, hold, -150);
		shadowOf(Looper.getMainLooper()).idle();
		// Neither the short recording nor the cancelled one left a stored message.
		assertEquals(0, stored("201", "79").size());
	}

	@Test
	public void pictureFromTheAlbumIsUploadedAndSent() throws Exception {
		login();
		ChatMerchant merchant = ChatMerchant.merchant("201");
		PersonalChat chat = open("201", "顺达快递人民广场站", "", false, null);
		chat.findViewById(R.id.iv_chatactivity_main_textmore).performClick();
		GridView more = (GridView) chat.findViewById(R.id.gv_chatactivity_gridview);
		// Item 0 of the more-actions grid is the album; it starts PhotoChoose with getphoto.key 1.
		more.performItemClick(null, 0, 0);
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(PhotoChoose.class.getName(), pick.getComponent().getClassName());
		assertEquals(1, pick.getIntExtra("getphoto.key", -1));

		File photo = new File(chat.getCacheDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getPath());
		// Hands the screen a real 40 by 30 JPEG as PhotoChoose's result, as a path list under
		// getphoto.pathkey.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("getphoto.pathkey", paths));
		shadowOf(Looper.getMainLooper()).idle();
		row(chat, 0);

		Message got = awaitMessage(merchant, 1);
		assertEquals(Message.ContentType.ContentTypeEnum.IMAGE, got.getContentType().type);
		// 6 is the content type of a sent picture; an incoming one is 5.
		assertTrue(got.getBody(), got.getBody().startsWith("/files/upload/chat/file") && got.getBody().endsWith(".jpg"));
		assertEquals(6, stored("201", "79").get(0).getContentType());
	}

	@Test
	public void incomingVoiceAndPictureAreDownloadedShownAndPlayable() throws Exception {
		login();
		ChatMerchant merchant = ChatMerchant.merchant("201");
		final PersonalChat chat = open("201", "顺达快递人民广场站", "", false, null);
		File dir = new File(chat.getCacheDir(), "merchant");
		dir.mkdirs();
		File voice = new File(dir, "hello.amr");
		write(voice, "#!AMR\nmerchant voice".getBytes());
		File picture = new File(dir, "shop.jpg");
		Files.copy(new File(System.getProperty("stubs.dir"), "files/photos/shop1.jpg").toPath(), picture.toPath());
		// The merchant sends an audio file and then an image file, with an empty demand id, so
		// both land in the chat with rid 79.
		merchant.sendFile("79", "", "audio", voice);
		merchant.sendFile("79", "", "image", picture);
		waitFor("both shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter(chat).getCount() == 2;
			}
		});
		final View voiceRow = row(chat, 0);
		final View pictureRow = row(chat, 1);
		final XmppMsg heard = (XmppMsg) adapter(chat).getItem(0);
		assertEquals(3, heard.getContentType());
		assertEquals(5, ((XmppMsg) adapter(chat).getItem(1)).getContentType());
		// A row counts as downloaded once the voice row shows the 3-second label from the media
		// provider and the picture row has a drawable.
		waitFor("downloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "3\"".equals(((TextView) voiceRow.findViewById(R.id.txt_chatactivity_msg_sound_timelong)).getText().toString())
						&& ((ImageView) pictureRow.findViewById(R.id.iv_chatactivity_msg_picture)).getDrawable() != null;
			}
		});
		String[] served = heard.getContent().split("/");
		// The cache name joins the last two segments of the content path and adds .cach. For
		// example, a content path ending in /chat/hello.amr gives chathello.amr.cach.
		File cached = new File(XmppCacheFile.XMPP_RECEIVE_VOICE_CACHE, served[served.length - 2] + served[served.length - 1] + ".cach");
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(voice.toPath()), Files.readAllBytes(cached.toPath())));

		voiceRow.findViewById(R.id.linear_player).performClick();
		// Tapping the voice row starts the adapter's player.
		assertTrue(adapter(chat).mplayHelper.isPlaying());
		pictureRow.findViewById(R.id.iv_chatactivity_msg_picture).performClick();
		Intent browse = shadowOf(chat).getNextStartedActivity();
		assertEquals(LocalImageBrose.class.getName(), browse.getComponent().getClassName());
	}

	@Test
	public void choosingThisMerchantIsSavedAndShown() throws Exception {
		// Demand 1001 of user 79 is still open and has no chosen merchant (an empty mid).
		BackendServer.put("demands", "[{\"id\":\"1001\",\"userid\":\"79\",\"sid\":\"1\",\"servicename\":\"快递\","
				+ "\"createtime\":\"2026-05-06 12:00:00\",\"state\":\"open\",\"mid\":\"\",\"history\":[]}]");
		login();
		// the chat is opened from the demand's row of the message tab
		com.mellalix.didi.client.msgcenter.RequestmentBeanMsg demand = new com.mellalix.didi.client.msgcenter.RequestmentBeanMsg();
		demand.setMsgid("1001");
		demand.setSid(1);
		demand.setServiceName("快递");
		demand.setMsgtime("2026-05-06 12:00:00");
		List<com.mellalix.didi.client.msgcenter.Msg> demands = new ArrayList<com.mellalix.didi.client.msgcenter.Msg>();
		demands.add(demand);
		// Puts the demand into the message centre the way the message tab would, so the chat can
		// find demand 1001.
		MsgCenterManager.getInstance().addMsgCenterList(demands);
		final PersonalChat chat = open("201", "顺达快递人民广场站", "1001", false, null);
		// 2 is the id the screen gives its right-hand title button; 1 below is the left one.
		final TextView right = (TextView) chat.findViewById(2);
		assertEquals(chat.getString(R.string.publish_demand_ding), right.getText().toString());
		right.performClick();
		// The label only changes after the backend answers, on another thread.
		waitFor("chosen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return chat.getString(R.string.publish_demand_dinged).equals(right.getText().toString());
			}
		});
		assertEquals("201", MsgCenterManager.getInstance().getMidDingByMsgCenterId("1001"));
		// Reads the backend's state while holding BackendServer's class monitor, because the
		// server's threads change it.
		synchronized (BackendServer.class) {
			assertEquals("201", BackendServer.state().getAsJsonArray("demands").get(0).getAsJsonObject().get("mid").getAsString());
		}
		chat.findViewById(1).performClick();
		// Leaving through the left button finishes the screen with RESULT_OK once a merchant has
		// been chosen.
		assertTrue(chat.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
	}

	@Test
	public void orderChatDialsTheMerchant() throws Exception {
		// An order chat gets the merchant's mobile number, and its right button dials instead of
		// choosing.
		PersonalChat chat = open("201", "顺达快递人民广场站", "", true, "13900000201");
		TextView right = (TextView) chat.findViewById(2);
		assertEquals("通话", right.getText().toString());
		right.performClick();
		Intent dial = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13900000201"), dial.getData());
	}

	@Test
	public void presenceOfTheSameMerchantOnlyRetargetsTheChat() throws Exception {
		login();
		PersonalChat chat = open("201", "顺达快递人民广场站", "", false, null);
		// Presence from 1201, a different merchant whose id merely contains 201, leaves the target
		// as the bare JID from the intent.
		chat.onPresenceChanged("1201_2_dd@chat.example/merchant", true);
		assertEquals("201_2_dd@chat.example", chat.toUser);
		// Presence from 201's own resource switches both toUser and the open chat's participant to
		// the full JID.
		chat.onPresenceChanged("201_2_dd@chat.example/merchant", true);
		assertEquals("201_2_dd@chat.example/merchant", chat.toUser);
		assertEquals("201_2_dd@chat.example/merchant", chat.chat.getParticipant());
	}

	@Test
	public void groupChatOpensWithItsLayout() throws Exception {
		// GroupChat is built from the same intent a personal chat gets; its view 1 holds the group
		// nickname label.
		GroupChat group = Robolectric.buildActivity(GroupChat.class, intent("201", "群", "", false, null)).setup().get();
		assertNotNull(group.findViewById(R.id.list_chatactivity_listview));
		assertEquals("群聊昵称", ((TextView) group.findViewById(1)).getText().toString());
	}

	static Intent intent(String mid, String name, String demandId, boolean isOrder, String mobile) {
		XmppIntentBean bean = new XmppIntentBean();
		bean.setUserJid(mid + "_2_dd@chat.example");
		bean.setUserName(name);
		bean.setDemandId(demandId);
		bean.setUserLogo(LOGO);
		Intent intent = new Intent(ClientApplication.getApplication(), PersonalChat.class);
		intent.putExtra("bean", bean);
		intent.putExtra("isOrder", isOrder);
		// The mobile extra is only added when a number is given, so non-order chats carry none.
		if (mobile != null) {
			intent.putExtra("mobile", mobile);
		}
		return intent;
	}

	static PersonalChat open(String mid, String name, String demandId, boolean isOrder, String mobile) {
		PersonalChat chat = Robolectric.buildActivity(PersonalChat.class, intent(mid, name, demandId, isOrder, mobile)).setup().get();
		// Lets work posted during the activity's setup run before the test looks at the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return chat;
	}

	static MessageAdapter adapter(PersonalChat chat) {
		ListAdapter adapter = ((XListView) chat.findViewById(R.id.list_chatactivity_listview)).getAdapter();
		// Once the list has a header or footer it wraps the adapter in a HeaderViewListAdapter,
		// which is unwrapped here to reach the MessageAdapter.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return (MessageAdapter) adapter;
	}

	/** Row position as the adapter draws it now. */
	static View row(PersonalChat chat, int position) {
		// Passing no view to reuse makes the adapter inflate and fill a fresh row from its current
		// data; the idle that follows runs whatever the binding posted.
		View row = adapter(chat).getView(position, null, (XListView) chat.findViewById(R.id.list_chatactivity_listview));
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	/** The merchant's count-th message from the app, the looper running meanwhile. */
	static Message awaitMessage(final ChatMerchant merchant, final int count) throws Exception {
		// count is 1-based: count 1 waits for the merchant's first message and returns index 0.
		waitFor("message " + count + " at the merchant", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return merchant.received().size() >= count;
			}
		});
		return merchant.received().get(count - 1);
	}

	static List<XmppMsg> stored(String mid, String rid) {
		// The first page of up to 15 messages, starting at offset 0.
		return MsgCenterManager.getInstance().getImMessagesByMidAndRid(mid, rid, 0, 15);
	}

	private static void touch(PersonalChat chat, View hold, int action, int dy) {
		// Runs pending layout and posts first, so the view's position below is current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		int[] at = new int[2];
		hold.getLocationInWindow(at);
		// The event is placed at the centre of the hold view in window coordinates, moved by dy; a
		// negative dy is a slide upward.
		MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + hold.getWidth() / 2f,
				at[1] + hold.getHeight() / 2f + dy, 0);
		// Delivered through the activity's onTouchEvent, not dispatched to the view.
		chat.onTouchEvent(event);
		event.recycle();
	}

	/** Pressed until the recording starts (600 ms, on the real clock and the looper's). */
	/** A layout pass of the screen, as the next frame makes. */
	static void layout(PersonalChat chat) {
		View root = chat.getWindow().getDecorView();
		// Measures at exactly the current size, so layout reruns without any size change.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
	}

	static void hold(PersonalChat chat, View hold) throws InterruptedException {
		// the voice row just became visible
		layout(chat);
		// The voice row must already have a size; otherwise touch would aim at a point with no
		// width.
		assertTrue(hold.getWidth() > 0);
		touch(chat, hold, MotionEvent.ACTION_DOWN, 0);
		// Both the real clock and the looper's clock move 650 ms, so a timer that starts the
		// recording on either clock has fired before the test continues.
		Thread.sleep(650);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
	}

	static void move(PersonalChat chat, View hold, int dy) {
		touch(chat, hold, MotionEvent.ACTION_MOVE, dy);
	}

	static void release(PersonalChat chat, View hold, int dy) {
		touch(chat, hold, MotionEvent.ACTION_UP, dy);
	}

	static String path(DataSource source) {
		try {
			// DataSource keeps its path in a private field, so it is read by reflection.
			Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			return (String) field.get(source);
		} catch (Exception e) {
			// Wrapped as unchecked because the media provider's get cannot throw a checked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	static void write(File file, byte[] data) {
		try {
			// Creates the parent folders first, since the file may be the first one in a new
			// recording folder.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
