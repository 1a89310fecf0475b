/*
 * Robolectric tests of the service-record screens against the in-process backend. They cover the
 * in-service and completed tabs, an order's detail (voice note length, confirming the finish,
 * reminding the merchant about a waybill) and the comment form. The order() helper finds an order
 * in the backend's JSON so each test can check what the screens changed there. The record() helper
 * reads the bean behind a list row, skipping the header rows.
 */
package com.mellalix.didi.client.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.didi.DidiTestSupport;
import com.mellalix.didi.client.msgcenter.MsgCenterManager;
import com.mellalix.didi.client.msgcenter.SystemBeanMsg;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.BackendServer;

/** Service records: the two tabs, an order's detail (finish, waybill reminder, voice note) and its comment. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRecordsTest {

	/**
	 * Runs before each test, so the screens load the seeded orders for a signed-in user.
	 */
	@Before
	public void setUp() throws Exception {
		DidiTestSupport.startServer();
		DidiTestSupport.signIn();
	}

	/**
	 * Linear scan without a bound: if no order has the id, JsonArray.get throws
	 * IndexOutOfBoundsException and the test fails.
	 */
	private static JsonObject order(String orderid) throws Exception {
		for (int i = 0;; i++) {
			JsonObject order = BackendServer.state().getAsJsonArray("orders").get(i).getAsJsonObject();
			if (order.get("orderid").getAsString().equals(orderid)) {
				return order;
			}
		}
	}

	/**
	 * The lists carry header views, so their adapter is a HeaderViewListAdapter. The wrapped
	 * adapter indexes data rows only, so row 0 is the first order.
	 */
	private static ServiceRecordBean record(ListView list, int row) {
		return (ServiceRecordBean) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(row);
	}

	@Test
	public void ordersInServiceAndCompletedOpenTheirDetail() throws Exception {
		// A system message of type 111 naming order 101 makes that order's row show the notice
		// icon.
		SystemBeanMsg progress = new SystemBeanMsg();
		progress.setSystemType(111);
		progress.setId("101");
		MsgCenterManager.getInstance().addMsgCenter(progress);
		PersonalServiceRecord screen = Robolectric.buildActivity(PersonalServiceRecord.class).setup().get();
		final ViewPager pages = (ViewPager) screen.findViewById(R.id.vpPSRRecords);
		final ListView[] lists = new ListView[2];
		// Pager child order is not tied to tab order. Each four-row list is sorted by its first
		// order: the one starting with 102 is the in-service tab, the other the completed one.
		ShellTestSupport.waitFor("both tabs", () -> {
			for (int i = 0; i < pages.getChildCount(); i++) {
				ListView list = (ListView) pages.getChildAt(i);
				if (list.getAdapter().getCount() == 4) {
					lists["102".equals(record(list, 0).getOrderid()) ? 0 : 1] = list;
				}
			}
			return lists[0] != null && lists[1] != null;
		});
		assertEquals("101", record(lists[0], 1).getOrderid());
		assertEquals("104 103", record(lists[1], 0).getOrderid() + " " + record(lists[1], 1).getOrderid());
		// Adapter position 2 is wrapped row 1, which is order 101, because one header comes first.
		View row = lists[0].getAdapter().getView(2, null, lists[0]);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivPSRNotice).getVisibility());

		// Position 1 is wrapped row 0, order 102, which is passed as the detail's extra.
		lists[0].performItemClick(null, 1, 0);
		assertEquals("102", shadowOf(screen).getNextStartedActivity().getStringExtra("service_detail"));
	}

	@Test
	public void aFinishConfirmedOpensTheComment() throws Exception {
		// Every media source reports 75000 ms; the detail formats this as 75 s, that is "01:15".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(75000, 0));
		PersonalServiceDetail screen = Robolectric.buildActivity(PersonalServiceDetail.class,
				new Intent().putExtra("service_detail", "102")).setup().get();
		final TextView voice = (TextView) screen.findViewById(R.id.tvPSDDisplayVoice);
		ShellTestSupport.waitFor("the voice note", () -> voice.getText().length() > 0);
		assertEquals("01:15", voice.getText().toString());
		View confirm = screen.findViewById(R.id.tvPSDConfirmFinish);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		confirm.performClick();
		// The dialog's left button confirms; the comment screen then opens and the backend order
		// status becomes "2".
		ShadowDialog.getLatestDialog().findViewById(R.id.tvDFCLeft).performClick();
		ShellTestSupport.waitFor("the comment screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(PersonalServiceComment.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2", order("102").get("orderstatus").getAsString());
	}

	@Test
	public void theWaybillReminderGoesOnceADay() throws Exception {
		PersonalServiceDetail screen = Robolectric.buildActivity(PersonalServiceDetail.class,
				new Intent().putExtra("service_detail", "101")).setup().get();
		final View notice = screen.findViewById(R.id.llPSDNotice);
		ShellTestSupport.waitFor("the order", () -> notice.getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.ibPSDNotice).performClick();
		ShellTestSupport.waitFor("the reminder", () -> "已提醒商家绑定快递单号".equals(ShellTestSupport.lastTip()));
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), order("101").get("reminded").getAsString());
		// The date stored on the first reminder is today's, so the second click is refused at
		// once. The tip is checked without waiting.
		screen.findViewById(R.id.ibPSDNotice).performClick();
		assertEquals("今天已经提醒过了", ShellTestSupport.lastTip());
	}

	@Test
	public void aCommentWithThreeRatingsIsStored() throws Exception {
		// The comment screen receives a bean built from the backend's own JSON for completed order
		// 104.
		ServiceRecordBean finished = ServiceRecordBean.getServiceRecord(new JSONObject(order("104").toString()));
		PersonalServiceComment screen = Robolectric.buildActivity(PersonalServiceComment.class, new Intent()
				.putExtra("service_detail", finished).putExtra("isfromdedservice", true)).setup().get();
		((RatingBar) screen.findViewById(R.id.rbPSCServiceQuality)).setRating(4);
		((RatingBar) screen.findViewById(R.id.rbPSCIntegrityIndex)).setRating(5);
		((RatingBar) screen.findViewById(R.id.rbPSCServiceAttitude)).setRating(3);
		((TextView) screen.findViewById(R.id.etPSCCommentContent)).setText("司机准时，车很干净");
		screen.findViewById(R.id.tvPSCComment).performClick();
		ShellTestSupport.waitFor("the comment", () -> screen.isFinishing());
		JsonObject stored = order("104").getAsJsonObject("comment");
		// The ratings are stored as float strings, so a rating of 4 reads "4.0".
		assertEquals("4.0 5.0 3.0 司机准时，车很干净", stored.get("servicequality").getAsString() + " "
				+ stored.get("integrityindex").getAsString() + " " + stored.get("attitude").getAsString() + " "
				+ stored.get("content").getAsString());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The result intent carries the updated bean, including the new comment text.
		ServiceRecordBean back = (ServiceRecordBean) shadowOf(screen).getResultIntent().getSerializableExtra("service_detail");
		assertEquals("司机准时，车很干净", back.getComment().getContent());
	}
}
