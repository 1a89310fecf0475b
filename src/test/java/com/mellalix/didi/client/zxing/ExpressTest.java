/*
 * Robolectric tests that walk a waybill through the express screens against the stub backend. A
 * synthetic camera preview frame carrying a Code 128 bar code is fed to the capture screen, which
 * must start the entry screen with the decoded number and then finish. The entry screen lists
 * followed waybills and opens the track screen for a result. The track screen shows the company
 * and progress, follows the waybill on the server and hands the result back. Every test starts the
 * stub server and signs in first.
 */
package com.mellalix.didi.client.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.didi.DiDiExpressDetail;
import com.mellalix.didi.client.didi.DidiTestSupport;
import com.mellalix.didi.client.didi.ExpressDetailBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

import stubs.server.BackendServer;

/** Express: a waybill scanned from a camera frame, entered, tracked, followed. */
@RunWith(RobolectricTestRunner.class)
public class ExpressTest {

	private static final String WAYBILL = "368000123456";

	@Before
	public void setUp() throws Exception {
		DidiTestSupport.startServer();
		DidiTestSupport.signIn();
	}

	/** An NV21 preview frame of the given size showing the waybill's Code 128 bar code. */
	private static byte[] frame(int width, int height) throws Exception {
		// The NV21 layout is width*height luma bytes followed by half as many interleaved chroma
		// bytes, so 480x320 gives 153600 + 76800 = 230400 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// Chroma 128 is neutral, so the frame carries no colour and only the luma plane matters to
		// the decoder.
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		// The requested width is 40 pixels narrower than the frame, leaving 20 blank pixels on
		// each side as a quiet zone.
		BitMatrix code = new Code128Writer().encode(WAYBILL, BarcodeFormat.CODE_128, width - 40, 60);
		// The bar code is centred vertically at (frame height − code height) / 2.
		int top = (height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Each dark module turns its luma byte black, shifted 20 pixels in from the
					// left edge.
					frame[(top + y) * width + 20 + x] = 0;
				}
			}
		}
		return frame;
	}

	@Test
	public void scannedWaybillGoesToTheEntryScreen() throws Exception {
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		// The camera is a private field read by reflection, so renaming it in the capture screen
		// breaks this test.
		Field field = MipcaActivityCapture.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Parameters parameters = camera.getParameters();
		// The preview size must match the frame handed over below, or the bytes would be read with
		// the wrong dimensions.
		parameters.setPreviewSize(480, 320);
		camera.setParameters(parameters);

		// The assertions that follow expect decoding, the start of the entry screen and finishing
		// to be done by the time this call returns.
		shadowOf(camera).invokePreviewCallback(frame(480, 320));
		Intent entry = shadowOf(capture).getNextStartedActivity();
		assertEquals(EnteringOrder.class.getName(), entry.getComponent().getClassName());
		assertEquals(WAYBILL, entry.getStringExtra(MipcaActivityCapture.RESULT));
		assertTrue(capture.isFinishing());
	}

	@Test
	public void entryScreenListsFollowedWaybillsAndOpensTheTrack() throws Exception {
		EnteringOrder order = Robolectric.buildActivity(EnteringOrder.class,
				new Intent().putExtra(MipcaActivityCapture.RESULT, WAYBILL)).setup().get();
		final ListView followed = (ListView) order.findViewById(R.id.xianview_scan_order);
		// The followed list is filled asynchronously from the backend, so the test waits until an
		// adapter is set.
		DidiTestSupport.waitFor(() -> followed.getAdapter() != null);
		// The list adapter wraps header rows, so the count is taken from the wrapped adapter; the
		// backend's default state holds one followed waybill.
		assertEquals(1, ((HeaderViewListAdapter) followed.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(WAYBILL, ((EditText) order.findViewById(R.id.editText_scan)).getText().toString());

		order.findViewById(R.id.btn_entering_order).performClick();
		Intent track = shadowOf(order).getNextStartedActivityForResult().intent;
		assertEquals(DiDiExpressDetail.class.getName(), track.getComponent().getClassName());
		assertEquals(WAYBILL, track.getStringExtra("express_number"));
	}

	/** Every followed waybill opens its track, the twelfth too. */
	@Test
	public void twelfthFollowedWaybillOpensItsTrack() throws Exception {
		// Twelve entries end in 10 + i, so i = 1 gives 668800001211 and i = 12 gives 668800001222.
		StringBuilder follows = new StringBuilder("{\"79\":[");
		for (int i = 1; i <= 12; i++) {
			follows.append(i > 1 ? "," : "").append("{\"enumber\":\"6688000012").append(10 + i).append("\",\"company\":\"中通快递\"}");
		}
		// This replaces the backend's followed list before the screen is created, so the screen
		// loads these twelve entries.
		BackendServer.put("express_follow", follows.append("]}").toString());
		EnteringOrder order = Robolectric.buildActivity(EnteringOrder.class).setup().get();
		final ListView followed = (ListView) order.findViewById(R.id.xianview_scan_order);
		DidiTestSupport.waitFor(() -> followed.getAdapter() != null);
		// Position 12 must land on the twelfth waybill, which holds when a single header row sits
		// at position 0.
		followed.performItemClick(null, 12, 12);
		Intent track = shadowOf(order).getNextStartedActivityForResult().intent;
		assertEquals("668800001222", track.getStringExtra("express_number"));
	}

	@Test
	public void trackShownThenFollowed() throws Exception {
		final DiDiExpressDetail detail = Robolectric.buildActivity(DiDiExpressDetail.class,
				new Intent().putExtra(DiDiExpressDetail.EXPRESS_NUMBER, WAYBILL)).setup().get();
		final TextView company = (TextView) detail.findViewById(R.id.tvDEDCompany);
		// The company text stays empty until the backend's answer arrives.
		DidiTestSupport.waitFor(() -> company.getText().length() > 0);
		assertEquals("顺达速运", company.getText());
		assertEquals(3, ((LinearLayout) detail.findViewById(R.id.llPSDProgress)).getChildCount());

		final TextView focus = (TextView) detail.findViewById(R.id.tvDEDFocus);
		assertEquals("关注", focus.getText());
		focus.performClick();
		DidiTestSupport.waitFor(() -> "已关注".equals(focus.getText().toString()));
		// The followed list grows from the one default entry to two.
		assertEquals(2, BackendServer.state().getAsJsonObject("express_follow").getAsJsonArray("79").size());

		detail.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		Intent result = shadowOf(detail).getResultIntent();
		// On back the screen returns RESULT_OK, with "1" marking an added follow and the detail
		// bean for this waybill.
		assertEquals("1", result.getStringExtra(DiDiExpressDetail.EXPRESS_ADD_OR_CANCEL));
		assertEquals(WAYBILL, ((ExpressDetailBean) result.getSerializableExtra(
				DiDiExpressDetail.EXPRESS_DETAIL_CALLBACK)).getNu());
	}

	@Test
	public void trackLeftBeforeItsAnswerCloses() throws Exception {
		ActivityController<DiDiExpressDetail> detail = Robolectric.buildActivity(DiDiExpressDetail.class,
				new Intent().putExtra(DiDiExpressDetail.EXPRESS_NUMBER, WAYBILL)).create();
		Field bean = DiDiExpressDetail.class.getDeclaredField("mExpressDetailBean");
		bean.setAccessible(true);
		// the answer is read on the request's thread and posted to the screen, which closes first
		long end = System.currentTimeMillis() + 15000;
		// The loop polls for up to 15 seconds until the request thread has stored the answer.
		while (bean.get(detail.get()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(bean.get(detail.get()) != null);
		// The short pause lets the answer's update be posted before destroy runs.
		Thread.sleep(100);
		detail.destroy();
		// Idling runs the posted update after destroy; the test passes only if that neither throws
		// nor keeps the screen alive.
		DidiTestSupport.idle();
		assertTrue(detail.get().isDestroyed());
	}
}
