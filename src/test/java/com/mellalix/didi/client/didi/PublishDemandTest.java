/*
 * Robolectric tests that fill in the demand-publishing screens through picker results, tap the
 * publish button, and then inspect the demand that DemandTestSupport.released() reports along with
 * the Intent for the waiting screen. Each test starts from DemandTestSupport.setUp and ends with
 * tearDown, which also restores the default time zone that one test replaces. publish() clears
 * started activities, clicks, and polls until the next activity appears, so assertions on the
 * released demand run only after the screen has handed off. Refusal cases instead check the toast,
 * the cleared field, and that demands() stays empty.
 */
package com.mellalix.didi.client.didi;

import static com.mellalix.didi.client.didi.DemandTestSupport.pick;
import static com.mellalix.didi.client.didi.DemandTestSupport.place;
import static com.mellalix.didi.client.didi.DemandTestSupport.released;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.autoselect.CarSelectList;
import com.mellalix.didi.client.autoselect.SelectCarInfo;
import com.mellalix.didi.client.base.AudioRecordActivity;
import com.mellalix.didi.client.common.CommonTips;
import com.mellalix.didi.client.common.LocationActivity;
import com.mellalix.didi.client.common.PhotoChoose;
import com.mellalix.didi.client.msgcenter.RequestmentBeanMsg;
import com.mellalix.didi.client.xmpp.ChatTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The request screens: inputs through their pickers, the checks, a voice note, photos, and the
 * release of the demand with the parameters each screen builds.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishDemandTest {

	/**
	 * Captured when the test instance is created, so tearDown can restore the default that
	 * timeAlreadyPastRefused replaces. Without this, a shifted zone would carry over into later
	 * tests in the same JVM.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		DemandTestSupport.setUp();
	}

	@After
	public void tearDown() throws Exception {
		TimeZone.setDefault(zone);
		DemandTestSupport.tearDown();
	}

	/**
	 * setup() runs create, start and resume, and the live activity is returned.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * Converts the text to a String so assertEquals compares it with string literals rather than
	 * with a CharSequence.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Publishes and waits for the waiting screen the publish opens. */
	private static RequestmentBeanMsg publish(final Activity screen, int button) throws Exception {
		// The earlier picker clicks also started activities. Clearing them first ensures the
		// activity waited for was started by this click.
		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(button).performClick();
		// The start can come after the click returns, so the test polls instead of reading the
		// started activity at once.
		DidiTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent waiting = shadowOf(screen).getNextStartedActivity();
		assertEquals(MerchantsWaitingbai.class.getName(), waiting.getComponent().getClassName());
		// The screen must finish itself once it opens the waiting screen. Its msg extra carries
		// the demand on to that screen.
		assertTrue(screen.isFinishing());
		return waiting.getParcelableExtra("msg");
	}

	/** Taps the label cell showing text in the grid. */
	private static void tapLabel(GridView grid, String text) {
		// Only cells already laid out as grid children are searched, so the label must be visible.
		// A missing label fails with an AssertionError that names it.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (((TextView) cell.findViewById(R.id.requestment_tag_item)).getText().toString().equals(text)) {
				// Passing the cell, with its index as both position and id, goes through the
				// grid's item click listener the way a tap would.
				grid.performItemClick(cell, i, i);
				return;
			}
		}
		throw new AssertionError("no label " + text);
	}

	private static String photo(String name) throws Exception {
		// The screens receive a file path from the photo picker, so the class-path resource under
		// /photos is copied into a temp file and that file's path is returned.
		File file = File.createTempFile("photo", ".jpg");
		InputStream in = PublishDemandTest.class.getResourceAsStream("/photos/" + name);
		Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		return file.getPath();
	}

	/** The text of the app's last NormalToast (a toast with its own view). */
	private static String lastToast() {
		// A NormalToast shows its text in its own view at txt_normal_tips, so the text is read
		// there. Plain toasts are read with getTextOfLatestToast instead, as in
		// incompleteInputRefusedWithoutRequest.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_normal_tips)).getText().toString();
	}

	/** Chooses the date the shown picker offers (its wheels already on the day the screen set). */
	private static void confirmDatePicker() {
		// The date picker is a PopupWindow, found as the application's latest one, so this must
		// run right after the click that opens it.
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.bt_ok).performClick();
	}

	@Test
	public void expressRouteReleasedAndWaitingOpens() throws Exception {
		// Tests that publish through publish() log in first. The tyre test does not, and instead
		// starts the chat service after the click.
		ChatTestSupport.login();
		DidiExpress express = open(DidiExpress.class);
		express.findViewById(R.id.didi_lin_kaishi).performClick();
		// The place is given with a name, a street, coordinates and a door detail. The released
		// location below is expected as 上海市上海市黄浦区上海博物馆-3号门: prefixes, then the name, a hyphen and
		// the door detail. The street does not appear.
		pick(express, LocationActivity.class, new Intent().putExtra("location_result",
				place("上海博物馆", "人民大道", 31.2317, 121.4866, "3号门")));
		express.findViewById(R.id.didi_lin_zhongdian).performClick();
		DidiCityId end = new DidiCityId();
		end.setCityid("330100");
		end.setCityname("杭州");
		end.setDistrictid("330106");
		end.setDistrictname("西湖区");
		pick(express, DidiCitySelectList.class, new Intent().putExtra("didizengshilist_result", end));
		((EditText) express.findViewById(R.id.didikuati_text)).setText("两箱 文件");

		RequestmentBeanMsg msg = publish(express, R.id.didikuanti_but);

		// released() gives the released demand's fields as a JSON object. This screen is expected
		// to send sid 1.
		JsonObject demand = released();
		assertEquals("1", demand.get("sid").getAsString());
		// No input here sets userid 79; it comes from the session set up before the test.
		assertEquals("79", demand.get("userid").getAsString());
		assertEquals("上海市", demand.get("city").getAsString());
		assertEquals("上海市上海市黄浦区上海博物馆-3号门", demand.get("location").getAsString());
		assertEquals("31.2317", demand.get("latitude").getAsString());
		assertEquals("杭州", demand.get("endcity").getAsString());
		// The end location joins the picked city name and district name: 杭州 followed by 西湖区.
		assertEquals("杭州西湖区", demand.get("endlocation").getAsString());
		// The remark was typed with a space and is expected without it, so spaces are dropped
		// before sending.
		assertEquals("两箱文件", demand.get("remark").getAsString());
		// The message id must equal the released demand id, which ties the waiting screen to that
		// demand.
		assertEquals(demand.get("id").getAsString(), msg.getMsgid());
		assertEquals(1, msg.getSid());
		assertEquals("快递", msg.getServiceName());
		assertEquals("31.2317", msg.getLatitude());

		// the release alone fills the waiting screen: the service's merchants within reach
		ActivityController<MerchantsWaitingbai> waiting = Robolectric.buildActivity(MerchantsWaitingbai.class,
				new Intent().putExtra(MerchantsWaitingbai.MSG_ENTITY, msg)).setup();
		TextView sent = (TextView) waiting.get().findViewById(R.id.tv_didi_waitingbai_sendtips);
		// The tips view is expected to read 5. It is polled because it fills after setup returns.
		DemandTestSupport.waitFor("sent to 5", () -> "5".equals(sent.getText().toString()));
		// The waiting screen is taken through pause, stop and destroy so that its lifecycle ends
		// within this test.
		waiting.pause().stop().destroy();
	}

	/** Photos and labels; XMPP is down at first, so publishing resumes after the reconnect. */
	@Test
	public void tyreRescuePhotosAndLabelsReleasedAfterReconnect() throws Exception {
		DidiTyreRescue tyre = open(DidiTyreRescue.class);
		tyre.findViewById(R.id.linear_didi_jiuyuan_location).performClick();
		pick(tyre, LocationActivity.class, new Intent().putExtra("location_result",
				place("人民广场", "人民大道", 31.2354, 121.4860, "")));
		tyre.findViewById(R.id.linear_didi_jiuyuan_cartype).performClick();
		SelectCarInfo car = new SelectCarInfo();
		car.setBrandId("3");
		car.setBrandName("大众");
		car.setModelId("31");
		car.setModelName("朗逸");
		car.setDetailId("311");
		car.setDetailName("1.6L");
		pick(tyre, CarSelectList.class, new Intent().putExtra("result_key", car));
		GridView labels = (GridView) tyre.findViewById(R.id.service_jiuyuan_gridView);
		tapLabel(labels, "补胎");
		tapLabel(labels, "换胎");
		tyre.findViewById(R.id.iv_didi_jiuyuan_first).performClick();
		// tapPopupItem picks 拍照 in the menu that the first image slot opens. The camera path comes
		// back as one string extra, while the 图库 branch below returns a string list under the same
		// key.
		DemandTestSupport.tapPopupItem("拍照");
		pick(tyre, PhotoChoose.class, new Intent().putExtra("getphoto.pathkey", photo("camera.jpg")));
		tyre.findViewById(R.id.iv_didi_jiuyuan_second).performClick();
		DemandTestSupport.tapPopupItem("图库");
		ArrayList<String> album = new ArrayList<String>();
		album.add(photo("album1.jpg"));
		pick(tyre, PhotoChoose.class, new Intent().putStringArrayListExtra("getphoto.pathkey", album));

		shadowOf(tyre).clearNextStartedActivities();
		tyre.findViewById(R.id.didikuanti_but).performClick();
		// runService is called only after the click, so the publish has to wait for the chat
		// service and continue once it runs. The started activity then shows that the publish went
		// through.
		ChatTestSupport.runService();
		DidiTestSupport.waitFor(() -> shadowOf(tyre).peekNextStartedActivity() != null);

		JsonObject demand = released();
		assertEquals("22", demand.get("sid").getAsString());
		// Labels are joined by commas in tap order, with no trailing comma on this screen, unlike
		// the viewspot screen's 东方明珠,豫园, below.
		assertEquals("补胎,换胎", demand.get("label").getAsString());
		assertEquals("311", demand.get("detailid").getAsString());
		// Both images, one per slot, are sent as a comma-joined list of URLs. Each must be
		// fetchable with a nonzero content length, so the upload itself is checked and not only
		// the path.
		String[] images = demand.get("image").getAsString().split(",");
		assertEquals(2, images.length);
		for (String image : images) {
			assertTrue(image, new URL(image).openConnection().getContentLength() > 0);
		}
	}

	@Test
	public void viewspotTicketSendsTheServersLabelsOfTheCity() throws Exception {
		ChatTestSupport.login();
		final DidiViewspotTicket ticket = open(DidiViewspotTicket.class);
		final GridView labels = (GridView) ticket.findViewById(R.id.service_didihotelservice_gridView);
		// The labels come from the server for the current city. The test waits for the adapter and
		// four cells before tapping.
		DidiTestSupport.waitFor(() -> labels.getAdapter() != null && labels.getChildCount() == 4);
		tapLabel(labels, "东方明珠");
		tapLabel(labels, "豫园");

		publish(ticket, R.id.didikuanti_but);

		JsonObject demand = released();
		assertEquals("28", demand.get("sid").getAsString());
		assertEquals("东方明珠,豫园,", demand.get("label").getAsString());
		assertEquals("上海市", demand.get("city").getAsString());
	}

	@Test
	public void labelsCheckedInTheFormerCityAreNotSent() throws Exception {
		ChatTestSupport.login();
		final DidiViewspotTicket ticket = open(DidiViewspotTicket.class);
		final GridView labels = (GridView) ticket.findViewById(R.id.service_didihotelservice_gridView);
		DidiTestSupport.waitFor(() -> labels.getChildCount() == 4);
		tapLabel(labels, "东方明珠");
		// Switching to 杭州市 reloads the grid. Waiting for 自然风光 in the first cell shows the new
		// city's labels are in place before tapping. The released list then holds only 历史古迹, so
		// the check on 东方明珠 in the former city is dropped.
		ticket.findViewById(R.id.lin_didiviewspotticket_city).performClick();
		DidiCityId hangzhou = new DidiCityId();
		hangzhou.setCityid("330100");
		hangzhou.setCityname("杭州市");
		pick(ticket, DidiCitySelectList.class, new Intent().putExtra("didizengshilist_result", hangzhou));
		DidiTestSupport.waitFor(() -> "自然风光".equals(((TextView) labels.getChildAt(0)
				.findViewById(R.id.requestment_tag_item)).getText().toString()));
		tapLabel(labels, "历史古迹");

		publish(ticket, R.id.didikuanti_but);

		assertEquals("历史古迹,", released().get("label").getAsString());
		assertEquals("杭州市", released().get("city").getAsString());
	}

	@Test
	public void incompleteInputRefusedWithoutRequest() throws Exception {
		DidihaveGoods goods = open(DidihaveGoods.class);
		goods.findViewById(R.id.linear_didi_havegoods_getlocation).performClick();
		pick(goods, LocationActivity.class, new Intent().putExtra("location_result",
				place("人民广场", "人民大道", 31.2354, 121.4860, "")));
		// Only the pickup location is set, so the check refuses with a plain toast and demands()
		// stays empty.
		goods.findViewById(R.id.didikuanti_but).performClick();
		DidiTestSupport.idle();
		assertEquals("请填入完整信息!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, DemandTestSupport.demands().size());
	}

	@Test
	public void lastChoicesRestoredOnNextOpen() throws Exception {
		DidiarrangeCar first = open(DidiarrangeCar.class);
		first.findViewById(R.id.didi_lin_Destination).performClick();
		pick(first, LocationActivity.class, new Intent().putExtra("location_result",
				place("外滩", "中山东一路", 31.2435, 121.5010, "")));
		first.findViewById(R.id.llDBCCarType).performClick();
		DidiCarTypeForSelectBenn type = new DidiCarTypeForSelectBenn();
		type.setDidiCarTypeForSelectid("12");
		type.setDidiCarTypeForSelectname("大巴");
		pick(first, DidiCarTypeForSelect.class, new Intent().putExtra("didicartypeforselect_result", type));
		// The first screen is finished after its picks. A fresh open must restore the destination,
		// with its 上海市黄浦区 prefix, and the car type, and must leave the departure empty because it
		// was never picked.
		first.finish();

		DidiarrangeCar next = open(DidiarrangeCar.class);
		assertEquals("上海市黄浦区外滩", text(next, R.id.destination));
		assertEquals("大巴", text(next, R.id.cartextview));
		assertEquals("", text(next, R.id.departure));
	}

	/** Held 0.6 s and then 1.1 s more: recorded, played back, uploaded; the picked model is sent too. */
	@Test
	public void voiceNotePlayedBackAndUploadedWithJumpStartModel() throws Exception {
		ChatTestSupport.login();
		DidiElectricRescue rescue = open(DidiElectricRescue.class);
		rescue.findViewById(R.id.linear_didi_dadian_location).performClick();
		pick(rescue, LocationActivity.class, new Intent().putExtra("location_result",
				place("新天地", "太仓路", 31.2231, 121.4860, "")));
		rescue.findViewById(R.id.linear_didi_dadian_cartype).performClick();
		SelectCarInfo car = new SelectCarInfo();
		car.setBrandId("5");
		car.setBrandName("丰田");
		car.setModelId("52");
		car.setModelName("卡罗拉");
		car.setDetailId("521");
		car.setDetailName("1.8L");
		pick(rescue, CarSelectList.class, new Intent().putExtra("result_key", car));

		View button = rescue.findViewById(R.id.linear_didi_electricrescue_record);
		int[] at = new int[2];
		// The touch goes to the activity's onTouchEvent at the centre of the record button in
		// window coordinates. The screen must therefore locate the button from those coordinates
		// itself, not through the view's own touch handling.
		button.getLocationInWindow(at);
		float x = at[0] + button.getWidth() / 2f;
		float y = at[1] + button.getHeight() / 2f;
		rescue.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, x, y, 0));
		// the screen times the hold on the wall clock
		Thread.sleep(650);
		// The real sleep covers the wall-clock timing of the hold. idleFor advances Robolectric's
		// looper so that work the screen has posted for that span also runs.
		DidiTestSupport.idleFor(650);
		// getRecordFilePath is reached by reflection with setAccessible to learn where the
		// recording is written.
		Method recording = AudioRecordActivity.class.getDeclaredMethod("getRecordFilePath");
		recording.setAccessible(true);
		String voice = (String) recording.invoke(rescue);
		// the microphone's recording (Robolectric's recorder writes none)
		Files.write(new File(voice).toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		// The media player shadow is told the file lasts 2400 ms, and the screen shows 2 's. The
		// held time of about 1.7 s would not give that, so the shown length comes from the player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(2400, 0));
		Thread.sleep(1100);
		DidiTestSupport.idleFor(1100);
		rescue.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, x, y, 0));

		assertEquals(View.VISIBLE, rescue.findViewById(R.id.record_back).getVisibility());
		assertEquals("2 's", text(rescue, R.id.tv_recoid_lenght));
		rescue.findViewById(R.id.btn_record_back).performClick();
		// mplayHelper is read as a field. Playback must start from the record-back button.
		assertTrue(rescue.mplayHelper.isPlaying());

		publish(rescue, R.id.didikuanti_but);

		JsonObject demand = released();
		assertEquals("27", demand.get("sid").getAsString());
		assertEquals("521", demand.get("detailid").getAsString());
		assertEquals("52", demand.get("modelid").getAsString());
		String uploaded = demand.get("voice").getAsString();
		assertTrue(uploaded, uploaded.endsWith(".amr"));
		// The uploaded file is the 9 bytes written above, so a content length of 9 shows the
		// recording itself was uploaded.
		assertEquals(9, new URL(uploaded).openConnection().getContentLength());
	}

	@Test
	public void timeAlreadyPastRefused() throws Exception {
		DidiarrangeCar car = open(DidiarrangeCar.class);
		car.findViewById(R.id.didi_lin_Departure).performClick();
		pick(car, LocationActivity.class, new Intent().putExtra("location_result",
				place("人民广场", "人民大道", 31.2354, 121.4860, "")));
		car.findViewById(R.id.didi_lin_Destination).performClick();
		pick(car, LocationActivity.class, new Intent().putExtra("location_result",
				place("外滩", "中山东一路", 31.2435, 121.5010, "")));
		car.findViewById(R.id.llDBCCarType).performClick();
		DidiCarTypeForSelectBenn type = new DidiCarTypeForSelectBenn();
		type.setDidiCarTypeForSelectid("8");
		type.setDidiCarTypeForSelectname("小轿车");
		pick(car, DidiCarTypeForSelect.class, new Intent().putExtra("didicartypeforselect_result", type));
		car.findViewById(R.id.didi_lin_kaishi).performClick();
		confirmDatePicker(); // today, now
		// two hours later on the same wall clock: the chosen time has passed
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 2 * 3600 * 1000, "later"));

		shadowOf(car).clearNextStartedActivities();
		car.findViewById(R.id.didikuanti_but).performClick();
		DidiTestSupport.idle();

		// The refusal shows the time-expired text in a NormalToast, clears the time field, records
		// no demand and starts no activity.
		assertEquals(CommonTips.getTimeExpired(), lastToast());
		assertEquals("", text(car, R.id.time));
		assertEquals(0, DemandTestSupport.demands().size());
		assertNull(shadowOf(car).getNextStartedActivity());
	}

	@Test
	public void returnFlightBeforeDepartureRefused() {
		DidiAirplaneTicket plane = open(DidiAirplaneTicket.class);
		plane.findViewById(R.id.rbreturns).performClick();
		plane.findViewById(R.id.lin_didiacirplaneticket_date).performClick();
		confirmDatePicker(); // the picker opens on the day after tomorrow
		String departure = text(plane, R.id.tv_data);
		plane.findViewById(R.id.lin_didiacirplaneticket_dates).performClick();
		confirmDatePicker(); // today

		// Confirming today as the return date, before the departure two days on, is refused: the
		// toast shows aiplane_ticket_msg, the return field is cleared and the departure is kept.
		assertEquals(plane.getString(R.string.aiplane_ticket_msg), lastToast());
		assertEquals("", text(plane, R.id.tv_datas));
		assertEquals(departure, text(plane, R.id.tv_data));
	}
}
