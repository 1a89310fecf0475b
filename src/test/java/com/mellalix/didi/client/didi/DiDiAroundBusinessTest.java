/*
 * Tests the nearby-merchants screen, which is opened with a service id "sid". Setup injects the
 * fix DidiTestSupport.PEOPLES_SQUARE, starts the backend, signs in, and prunes the server's
 * merchants to ids 201 to 208. open launches the screen and waits for its first search, and
 * waitForResults waits for a new result list and a finished search task. The tests cover the map
 * and list tabs, the detail, dial and scan intents, and a logo drawn onto a map mark. They also
 * cover the radius and type filters, and an empty search followed by a long-press search and the
 * publish button.
 */
package com.mellalix.didi.client.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonArray;
import com.baidu.mapapi.map.Projection;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.imgloader.AsyncImageLoader;
import com.mellalix.didi.client.personal.PersonalMerchantDetail;
import com.mellalix.didi.client.zxing.MipcaActivityCapture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.BackendServer;

/** Nearby merchants: located, searched with radius and type, shown on the map and the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiDiAroundBusinessTest {

	@Before
	public void setUp() throws Exception {
		System.setProperty("stubs.location", DidiTestSupport.PEOPLES_SQUARE);
		DidiTestSupport.startServer();
		DidiTestSupport.signIn();
		// only the seed's merchants 201-208 around 人民广场 take part
		JsonArray merchants = BackendServer.state().getAsJsonArray("merchants");
		// Walks backwards so that removing an entry does not shift the entries still to be
		// visited.
		for (int i = merchants.size() - 1; i >= 0; i--) {
			String mid = merchants.get(i).getAsJsonObject().get("mid").getAsString();
			// Text comparison alone is not a numeric range test: "2010" lies between "201" and
			// "208" as a string, so the length check is needed to drop it.
			if (mid.compareTo("201") < 0 || mid.compareTo("208") > 0 || mid.length() != 3) {
				merchants.remove(i);
			}
		}
	}

	private DiDiAroundBusiness open(String sid) throws Exception {
		final DiDiAroundBusiness around = Robolectric.buildActivity(DiDiAroundBusiness.class,
				new Intent().putExtra("sid", sid)).setup().get();
		DidiTestSupport.idleFor(300);
		waitForResults(around, null);
		return around;
	}

	/** Waits for a search to answer, other than the list shown before (null: the first one). */
	private void waitForResults(final DiDiAroundBusiness around, final List<NearMerchants> before) throws Exception {
		// Passing needs both a list object different from before and a task in the FINISHED state,
		// so the condition cannot pass on the earlier list or while the task is still running. The
		// cast through Object lets the field be read as an AsyncTask.
		DidiTestSupport.waitFor(() -> around.listFragment.data != null && around.listFragment.data != before
				&& ((android.os.AsyncTask<?, ?, ?>) (Object) around.aroundTaskThread).getStatus()
						== android.os.AsyncTask.Status.FINISHED);
		DidiTestSupport.idleFor(200);
	}

	private static List<String> mids(DiDiAroundBusiness around) {
		List<String> mids = new ArrayList<String>();
		for (NearMerchants m : around.listFragment.data) {
			mids.add(m.getMid());
		}
		return mids;
	}

	private void choose(DiDiAroundBusiness around, int bar, int position) {
		around.findViewById(bar).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_around_type_dialog_listview);
		shadowOf(items).populateItems();
		// populateItems lays out the dialog's rows so that getChildAt returns the row at that
		// position, and the click passes the position as both position and id.
		items.performItemClick(items.getChildAt(position), position, position);
		DidiTestSupport.idleFor(150);
	}

	@Test
	public void expressNearbyOnMapAndListWithDetailAndDial() throws Exception {
		DiDiAroundBusiness around = open("1");
		// With sid 1, only 201 and 202 come back from the pruned set, in that order.
		assertEquals("[201, 202]", mids(around).toString());
		assertTrue(around.mapFragment.isVisible());

		around.findViewById(2).performClick();
		DidiTestSupport.idle();
		assertTrue(around.mapFragment.isHidden());
		assertFalse(around.listFragment.isHidden());

		// List position 1 opens merchant 201 while adapter position 1 dials 202, so list positions
		// run one ahead of adapter positions.
		around.listFragment.listView.performItemClick(null, 1, 1);
		Intent detail = shadowOf(around).getNextStartedActivity();
		assertEquals(PersonalMerchantDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra("merchant_id"));

		View peerRow = around.listFragment.adapter.getView(1, null, around.listFragment.listView);
		// Builds the row outside the list and clicks its call area, which starts a dial intent for
		// that merchant's number.
		peerRow.findViewById(R.id.relative_aroundbusiness_listitem_outgoing).performClick();
		Intent dial = shadowOf(around).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000202", dial.getDataString());

		around.findViewById(R.id.btn_aroundbusiness_findexpress).performClick();
		assertEquals(MipcaActivityCapture.class.getName(),
				shadowOf(around).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mapWithMerchantsDraws() throws Exception {
		View screen = open("1").getWindow().getDecorView();
		// Only checks that drawing the whole screen, with merchants on the map and native
		// graphics, does not throw.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void logoArrivingAfterTheMapShowsOnTheMerchantsMark() throws Exception {
		AsyncImageLoader.getInstance(ClientApplication.getApplication()).shutdown(); // no logo loaded before
		DiDiAroundBusiness around = open("1");
		MapView map = (MapView) around.findViewById(R.id.merchantswaitiangabaimapfragmentbmapsView);
		final ItemizedOverlay<?> marks = (ItemizedOverlay<?>) map.getOverlays().get(0);
		// Reflection reads the overlay's private map from item to drawable, which holds what is
		// actually drawn for each mark.
		final Field images = ItemizedOverlay.class.getDeclaredField("images"); // what the map draws
		images.setAccessible(true);
		// item 0 is the own location, 1 is merchant 201, whose logo is blue
		DidiTestSupport.waitFor(() -> {
			// The drawable is looked up again each round, so one stored after the logo arrives is
			// the one rendered and checked.
			Drawable mark = (Drawable) ((Map<?, ?>) images.get(marks)).get(marks.getItem(1));
			Bitmap shot = Bitmap.createBitmap(mark.getIntrinsicWidth(), mark.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			mark.setBounds(0, 0, shot.getWidth(), shot.getHeight());
			mark.draw(new Canvas(shot));
			return ShellTestSupport.showsBlue(shot);
		});
	}

	@Test
	public void radiusAndTypeSentAsChosen() throws Exception {
		DiDiAroundBusiness around = open("1");
		List<NearMerchants> before = around.listFragment.data;
		// Distance option 3 shows "2千米" and widens the results to include 203.
		choose(around, R.id.linear_around_distance, 3);
		waitForResults(around, before);
		assertEquals("2千米", ((android.widget.TextView) around.findViewById(R.id.tv_around_distance)).getText());
		assertEquals("[201, 202, 203]", mids(around).toString());

		before = around.listFragment.data;
		// Type option 2 narrows the results to 202 alone.
		choose(around, R.id.linear_around_types, 2);
		waitForResults(around, before);
		assertEquals("[202]", mids(around).toString());
	}

	@Test
	public void noneNearThenLongPressSearchesThereAndPublishOpensRescue() throws Exception {
		DiDiAroundBusiness around = open("22");
		// Sid 22 finds nothing nearby, so the list is empty, a toast appears and the type bar is
		// hidden.
		assertTrue(around.listFragment.data.isEmpty());
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals(View.GONE, around.findViewById(R.id.linear_around_types).getVisibility());

		MapView map = (MapView) around.findViewById(R.id.merchantswaitiangabaimapfragmentbmapsView);
		// Projection's private x and y methods turn a GeoPoint into screen pixels, giving the
		// point to press.
		Method x = Projection.class.getDeclaredMethod("x", GeoPoint.class);
		Method y = Projection.class.getDeclaredMethod("y", GeoPoint.class);
		x.setAccessible(true);
		y.setAccessible(true);
		// Microdegree coordinates, 31.2235 and 121.4865.
		GeoPoint xintiandi = new GeoPoint(31223500, 121486500);
		float px = (Float) x.invoke(map.getProjection(), xintiandi);
		float py = (Float) y.invoke(map.getProjection(), xintiandi);
		long t = SystemClock.uptimeMillis();
		List<NearMerchants> before = around.listFragment.data;
		// A down event, then 1000 ms of looper time, then an up at the same point make a long
		// press. The screen then searches around that point and finds only 208.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		DidiTestSupport.idleFor(1000);
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, px, py, 0));
		waitForResults(around, before);
		assertEquals("[208]", mids(around).toString());

		// With results shown, the publish button starts DidiTyreRescue.
		around.findViewById(R.id.btn_aroundbusiness_publish).performClick();
		assertEquals(DidiTyreRescue.class.getName(),
				shadowOf(around).getNextStartedActivity().getComponent().getClassName());
	}
}
