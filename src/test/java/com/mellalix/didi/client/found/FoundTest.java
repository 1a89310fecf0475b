/*
 * Covers the discovery center and a free event's detail and comment screens against BackendServer,
 * with each test starting the server and signing in. Tests change the server's JSON state before
 * building a screen, such as its clock or an event's start and end offsets. They then read button
 * text and the intents the taps start. The detail tests go through detailButton, which builds the
 * screen, waits for the sponsor text that marks the load, and hands the screen back through a
 * one-element array. The comment test posts a comment and a reply, then checks that the input
 * stops at 120 characters.
 */
package com.mellalix.didi.client.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.didi.DidiTestSupport;
import com.mellalix.didi.client.login.Login;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;

import java.text.SimpleDateFormat;

import stubs.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundTest {

	@Before
	public void setUp() throws Exception {
		DidiTestSupport.startServer();
		DidiTestSupport.signIn();
	}

	@Test
	public void centerShowsTheNewestAndOpensTheEvent() throws Exception {
		// A system message of type 107 added before the center opens makes its free-event notice
		// icon visible.
		SystemBeanMsg started = new SystemBeanMsg();
		started.setSystemType(107);
		started.setId("1");
		MsgCenterManager.getInstance().addMsgCenter(started);
		FoundCenter center = Robolectric.buildActivity(FoundCenter.class).setup().get();
		assertEquals(View.VISIBLE, center.findViewById(R.id.ivFCFreeActionNotice).getVisibility());
		final TextView title = (TextView) center.findViewById(R.id.tvFCTitle);
		// The title stays empty until the newest event arrives.
		ShellTestSupport.waitFor("the newest event", () -> title.getText().length() > 0);
		assertEquals("周末电影票免费送", title.getText().toString());
		// The newest event has term "2", and its row opens the detail for id "2".
		assertEquals("2", ((TextView) center.findViewById(R.id.tvFCTermNum)).getText().toString());
		center.findViewById(R.id.llFCLastFreeAction).performClick();
		Intent next = shadowOf(center).getNextStartedActivity();
		assertEquals(FoundFreeActionDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("free_action_id"));

		// With the login info cleared, the new-play entry starts Login instead of the plays.
		ClientApplication.getApplication().setLoginInfo(null);
		center.findViewById(R.id.llFCLastNewPlay).performClick();
		assertEquals(Login.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns the server's live event object, so properties added here change what the server
	 * answers; index 0 is fid "1" and index 1 is fid "2".
	 */
	private static JsonObject event(int index) throws Exception {
		return BackendServer.state().getAsJsonObject("found").getAsJsonArray("free").get(index).getAsJsonObject();
	}

	/** The event's detail once shown, its main button in hand. */
	private static TextView detailButton(FoundFreeActionDetail[] screen, String fid) throws Exception {
		// The array slot carries the built screen back to the caller alongside the returned
		// button.
		screen[0] = Robolectric.buildActivity(FoundFreeActionDetail.class,
				new Intent().putExtra("free_action_id", fid)).setup().get();
		final TextView sponsor = (TextView) screen[0].findViewById(R.id.tvFFADSponsor);
		// The sponsor text appears only once the event has loaded, so the button state is read
		// after that.
		ShellTestSupport.waitFor("the event", () -> sponsor.getText().length() > 0);
		return (TextView) screen[0].findViewById(R.id.tvFFADCollectAndJoin);
	}

	@Test
	public void beforeItStartsASignUpWaitsEvenAtNoon() throws Exception {
		// 11:00 on the stand-in's clock; the event starts at 12:30, which an hh pattern read as 00:30.
		BackendServer.state().getAsJsonObject("found").addProperty("now",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2014-06-20 11:00:00").getTime() / 1000);
		// Start and end are offsets in seconds from the server's now: 9000 s is 150 minutes, so
		// the event ends at 13:30.
		event(1).addProperty("start", 5400);
		event(1).addProperty("end", 9000);
		FoundFreeActionDetail[] screen = new FoundFreeActionDetail[1];
		final TextView button = detailButton(screen, "2");
		assertEquals("我要报名", button.getText().toString());
		button.performClick();
		// After sign-up the button waits, disabled, until the start.
		ShellTestSupport.waitFor("the sign-up", () -> button.getText().toString().equals("等待开始"));
		assertFalse(button.isEnabled());
		// The server records user "79" in this event's signup list.
		assertTrue(event(1).getAsJsonArray("signup").toString().contains("79"));
	}

	@Test
	public void whileItRunsASignedUpUserGoesToTheDraw() throws Exception {
		FoundFreeActionDetail[] screen = new FoundFreeActionDetail[1];
		TextView button = detailButton(screen, "1");
		// With the first event's data unchanged, it is running and the button leads to the draw.
		assertEquals("火速前往", button.getText().toString());
		button.performClick();
		Intent next = shadowOf(screen[0]).getNextStartedActivity();
		assertEquals(FoundShakeLottery.class.getName(), next.getComponent().getClassName());
		// The draw screen gets the event bean with fid "1".
		assertEquals("1", ((FoundFreeActionDetailBean) next.getSerializableExtra("free_action_lottery")).getFid());
		screen[0].findViewById(R.id.tvFFADCheckMoreComments).performClick();
		// The more-comments link passes the event id under "free_action_comments", the same extra
		// the comments screen is opened with below.
		assertEquals("1", shadowOf(screen[0]).getNextStartedActivity().getStringExtra("free_action_comments"));
		screen[0].findViewById(CommonTitleBar.rightId).performClick();
		// The right title-bar button opens a share popup, and its Qzone option is tapped.
		shadowOf(screen[0].getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvShareQzone).performClick();
		// String.valueOf keeps the check from failing on a null tip while it waits.
		ShellTestSupport.waitFor("the share", () -> String.valueOf(ShellTestSupport.lastTip()).endsWith("分享成功"));
	}

	@Test
	public void afterItEndsItIsClosed() throws Exception {
		// Starting two hours before now and ending a minute before means the event has ended.
		event(0).addProperty("start", -7200);
		event(0).addProperty("end", -60);
		FoundFreeActionDetail[] screen = new FoundFreeActionDetail[1];
		TextView button = detailButton(screen, "1");
		assertEquals("活动已结束", button.getText().toString());
		assertFalse(button.isEnabled());
	}

	@Test
	public void commentsAndRepliesShowAtOnceAndStopAt120() throws Exception {
		FoundFreeActionComments screen = Robolectric.buildActivity(FoundFreeActionComments.class,
				new Intent().putExtra("free_action_comments", "1")).setup().get();
		final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lvFFACComments);
		// Event 1 starts with one comment on the server.
		ShellTestSupport.waitFor("the comments", () -> list.getExpandableListAdapter().getGroupCount() == 1);
		TextView content = (TextView) screen.findViewById(R.id.etFFACContent);
		content.setText("什么时候开奖？");
		screen.findViewById(R.id.tvFFACSend).performClick();
		// The new comment appears as group 0, pushing the earlier one to group 1.
		ShellTestSupport.waitFor("the comment", () -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("什么时候开奖？", ((FoundFreeActionCommentsBean) list.getExpandableListAdapter().getGroup(0)).getContent());

		// A reply to the first comment, now second.
		list.getExpandableListAdapter().getGroupView(1, true, null, list).findViewById(R.id.tvFFACIReply).performClick();
		// After the reply link of group 1 is tapped, the reply goes through the same input and
		// send button as a comment.
		content.setText("明天");
		screen.findViewById(R.id.tvFFACSend).performClick();
		ShellTestSupport.waitFor("the reply", () -> list.getExpandableListAdapter().getChildrenCount(1) == 1);
		JsonArray stored = event(0).getAsJsonArray("comment");
		// The stored list keeps the original, the new comment and then the reply, and the reply at
		// index 2 points to comment "1".
		assertEquals("1", stored.get(2).getAsJsonObject().get("parentid").getAsString());

		// 130 characters are typed, but the field keeps only 120.
		content.setText(new String(new char[130]).replace('\0', '字'));
		assertEquals(120, content.getText().length());
	}
}
