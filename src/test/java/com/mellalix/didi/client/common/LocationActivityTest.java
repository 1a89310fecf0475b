/*
 * Drives the place picker screen through its flows. A location fix is injected through the
 * "stubs.location" system property, and nearby places are listed. A place is then chosen by tap,
 * by text search or by dragging the map, and the detail-address dialog is confirmed. start builds
 * the activity and drains the looper, and row reads a list entry's name. confirm fills the dialog,
 * checks that the screen finished with RESULT_OK, and returns the LocationBean from its result
 * intent. The property is cleared after each test so that a fix cannot leak into the next test.
 */
package com.mellalix.didi.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellalix.didi.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

	@After
	public void clearFix() {
		System.clearProperty("stubs.location");
	}

	/** LocationActivity as AudioRecordActivity starts it, located at the given fix (null: none). */
	private static LocationActivity start(String fix) {
		// A null fix leaves the property unset, so the screen starts with no location at all.
		if (fix != null) {
			System.setProperty("stubs.location", fix);
		}
		LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String row(ListView list, int position) {
		// getChildAt indexes the laid-out child views, so the position must be a row that is
		// currently on screen.
		return ((TextView) list.getChildAt(position).findViewById(R.id.tvMLIPoiName)).getText().toString();
	}

	/** Types the detail address into the dialog the place opened and confirms it. */
	private static LocationBean confirm(LocationActivity activity, String detail) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etDFDAIDetailAdd)).setText(detail);
		// The left button confirms, and the result must already be set when the click returns,
		// because the next lines read it at once.
		dialog.findViewById(R.id.tvDFDAILeft).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return (LocationBean) shadowOf(activity).getResultIntent().getSerializableExtra(LocationActivity.RESULT_LOCATION);
	}

	@Test
	public void nearbyPlaceReturnedWithDetailAddress() {
		LocationActivity activity = start("31.2318,121.4866");
		ListView places = (ListView) activity.findViewById(R.id.lvPoiList);
		assertEquals("上海博物馆", row(places, 0));

		shadowOf(places).performItemClick(0);
		LocationBean place = confirm(activity, "3号门");
		assertEquals("上海博物馆", place.getLocName());
		assertEquals("3号门", place.getDetailAddInput());
		assertEquals("上海市", place.getCity());
		assertEquals("黄浦区", place.getDistrict());
		// The stored latitude is 31.2317, not the 31.2318 fix, which shows the value comes from
		// the chosen place and not from the device position; the 1e-6 tolerance covers double
		// rounding.
		assertEquals(31.2317, place.getLatitude(), 1e-6);
	}

	@Test
	public void placeFoundByTextAndConfirmedFromTitle() {
		LocationActivity activity = start("31.2318,121.4866");
		EditText search = (EditText) activity.findViewById(R.id.etMLCityPoi);
		search.setText("外滩");
		// Idling lets the search started by the text change finish and fill the suggestion list.
		shadowOf(Looper.getMainLooper()).idle();
		ListView suggestions = (ListView) activity.findViewById(R.id.lvMLCityPoi);
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		assertEquals("外滩", row(suggestions, 0));

		shadowOf(suggestions).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llMLMain).getVisibility());
		ListView places = (ListView) activity.findViewById(R.id.lvPoiList);
		assertEquals("外滩", row(places, 0));

		// Confirming from the title bar uses the first listed place's record, whose name differs
		// from the suggestion text, as the next assertions show.
		activity.findViewById(CommonTitleBar.rightId).performClick(); // 确定
		// An empty detail string is accepted, and the dialog still completes the result.
		LocationBean place = confirm(activity, "");
		assertEquals("中山东一路", place.getLocName());
		assertEquals(31.2435, place.getLatitude(), 1e-6);
	}

	/** Dragging the map lists the places around the point under the bubble in its middle. */
	@Test
	public void dragListsPlacesAroundMapCentre() {
		LocationActivity activity = start("31.2318,121.4866");
		View map = activity.findViewById(R.id.mMapView);
		// The touch starts at the map view's centre in pixels.
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, each 15 px further down at 10 ms steps, and an up at y + 150 after 120 ms
		// drag the map 150 px. A different point then lies under the centre, and its nearest place
		// is listed first.
		for (int i = 1; i <= 10; i++) {
			map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 15, 0));
		}
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 150, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("人民广场", row((ListView) activity.findViewById(R.id.lvPoiList), 0));
	}

	@Test
	public void searchWithoutFixOrResultSaysNothingFound() {
		LocationActivity activity = start(null);
		((EditText) activity.findViewById(R.id.etMLCityPoi)).setText("火星基地");
		shadowOf(Looper.getMainLooper()).idle();
		// With neither a fix nor a match, the suggestion list stays hidden and a toast carries the
		// no-result text.
		assertEquals(View.GONE, activity.findViewById(R.id.lvMLCityPoi).getVisibility());
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("抱歉，未找到结果", ((TextView) toast.getView().findViewById(R.id.txt_tips_toast)).getText().toString());
	}
}
