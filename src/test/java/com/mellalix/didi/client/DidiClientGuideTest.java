/*
 * Opens the guide in welcome mode and checks five pages and five dots, with the first dot
 * selected. It then moves page by page, checking that the dot follows. Finally it taps join on the
 * last page and expects sign-in to start with the guide flag and the guide to be finishing.
 */
package com.mellalix.didi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.mellalix.didi.client.login.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide from the splash: five pages with dots that follow, "join" on the last opens sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DidiClientGuideTest {

	@Test
	public void swipeToLastPageAndJoin() {
		Intent intent = new Intent(ClientApplication.getApplication(), DidiClientGuide.class);
		intent.putExtra(DidiClientGuide.IS_WELCOME, true);
		DidiClientGuide guide = Robolectric.buildActivity(DidiClientGuide.class, intent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vpFNPGGuide);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.llFNPGTips);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());

		// Each step checks that the new page's dot is selected and the previous one cleared; for
		// example, page 3 selects dot 3 and clears dot 2.
		for (int page = 1; page < 5; page++) {
			pager.setCurrentItem(page);
			assertTrue(dots.getChildAt(page).isSelected());
			assertFalse(dots.getChildAt(page - 1).isSelected());
		}
		// The join view is found through the pager, which holds the last page's view after the
		// loop.
		pager.findViewById(R.id.tvWLPJoin).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(Login.ISFROM_DIDI_GUIDE, false));
		// Opening sign-in also finishes the guide.
		assertTrue(guide.isFinishing());
	}
}
