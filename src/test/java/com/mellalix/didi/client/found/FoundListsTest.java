/*
 * Drives the discovery tab's list screens under Robolectric against BackendServer, whose JSON
 * state the tests read and edit directly. Every test starts the server and signs in first. One
 * test fills the free-event list with twelve copies of its first event. It checks that the list
 * shows ten rows, grows to twelve after the footer tap, and that the title bar's right button pops
 * up the server's rule text. The others check that the second new-play row starts the guide with
 * term "2", and that sliding past the guide's last page reveals a link back to the plays list.
 */
package com.mellalix.didi.client.found;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.didi.DidiTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

/** The lists of the discovery tab: free events ten at a time with their rules, new plays and an issue's pages. */
@RunWith(RobolectricTestRunner.class)
public class FoundListsTest {

	/**
	 * Both steps come before any screen is built, since the screens fetch their data from the
	 * server as they start.
	 */
	@Before
	public void setUp() throws Exception {
		DidiTestSupport.startServer();
		DidiTestSupport.signIn();
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are added,
	 * and the cast relies on that. Counting the wrapped adapter leaves out the load-more footer,
	 * so ten events give 10, not 11.
	 */
	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void freeEventsComeTenAtATimeWithTheirRules() throws Exception {
		JsonArray events = new JsonArray();
		// The server's first free event serves as a template; deepCopy keeps the twelve entries
		// apart, so setting one fid leaves the others unchanged.
		JsonObject first = BackendServer.state().getAsJsonObject("found").getAsJsonArray("free").get(0).getAsJsonObject();
		// fids "1" to "12": paging by ten leaves a second page of two.
		for (int fid = 1; fid <= 12; fid++) {
			JsonObject event = first.deepCopy();
			event.addProperty("fid", String.valueOf(fid));
			events.add(event);
		}
		// The list is swapped before the screen exists, so its first request already sees all
		// twelve.
		BackendServer.state().getAsJsonObject("found").add("free", events);
		FoundFreeActions screen = Robolectric.buildActivity(FoundFreeActions.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lvFFAActions);
		ShellTestSupport.waitFor("the first page", () -> rows(list) == 10);
		// The footer tap asks for the next page, and 10 + 2 gives 12 rows.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		ShellTestSupport.waitFor("the next page", () -> rows(list) == 12);

		screen.findViewById(CommonTitleBar.rightId).performClick();
		// The popup is read through the application's shadow, as the latest popup window shown.
		ShellTestSupport.waitFor("the rules", () -> shadowOf(screen.getApplication()).getLatestPopupWindow() != null);
		TextView rule = (TextView) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tvPopFFARContent);
		// The expected text is taken from the server's "rule" value, so the test holds whatever
		// that text is.
		assertEquals(BackendServer.state().getAsJsonObject("found").get("rule").getAsString(), rule.getText().toString());
	}

	@Test
	public void aNewPlayOpensItsIssue() throws Exception {
		FoundNewPlays screen = Robolectric.buildActivity(FoundNewPlays.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lvFNPPlaysList);
		ShellTestSupport.waitFor("the issues", () -> rows(list) == 2);
		// Position 1 is clicked, and the issue there carries term number "2".
		list.performItemClick(null, 1, 0);
		// getNextStartedActivity returns the intent the click started, without launching it.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(FoundNewPlaysGuide.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("new_play_term_num"));
	}

	@Test
	public void theNewestIssueShowsItsPagesThenOffersTheOlderOne() throws Exception {
		FoundNewPlaysGuide screen = Robolectric.buildActivity(FoundNewPlaysGuide.class).setup().get();
		final ViewPager pages = (ViewPager) screen.findViewById(R.id.vpFNPGGuide);
		// The adapter is set only once the pages arrive, so a non-null adapter marks the end of
		// loading.
		ShellTestSupport.waitFor("the pages", () -> pages.getAdapter() != null);
		// Four images: three pages and the next issue's preview.
		assertEquals(3, pages.getAdapter().getCount());
		// Index 2 is the last of the three pages, so the slide that follows goes past the end.
		pages.setCurrentItem(2);
		// Runs posted work so the page change settles before the touch.
		DidiTestSupport.idle();
		View slider = screen.findViewById(R.id.ibFNPGSlip);
		long now = SystemClock.uptimeMillis();
		// A press at x 0, then one move to x 5000 with no up event, drags the slider far to the
		// side.
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5000, 0, 0));
		// After the slide the older-issue link must be visible, and its text names issue 1.
		TextView older = (TextView) screen.findViewById(R.id.tvFNPDCheckMore);
		assertEquals(View.VISIBLE, older.getVisibility());
		assertEquals("查看第1期", older.getText().toString());
		older.performClick();
		assertEquals(FoundNewPlays.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
