/*
 * Drives CarSelectList, whose brand tree arrives from a loading thread into a nested
 * ExpandableListView: brands are groups, and a brand's child row is itself an ExpandableListView
 * of models with their variants as children. Tests pick a variant and check both the returned
 * SelectCarInfo and the recently used row listed first on the next open. They close the screen
 * while its tree message is still queued, and touch every row of the letter bar, checking the
 * overlay letter and the jump. Brand data can be set through the static
 * ClientApplication.carjsonstring.
 */
package com.mellalix.didi.client.autoselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.ShellTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarSelectListTest {

	@After
	public void forgetCars() {
		// These statics can carry over to the next test; clearing them lets the next screen build
		// its own list.
		ClientApplication.carjsonstring = "";
		ClientApplication.carTypeCount = 0;
	}

	private static ExpandableListView open(final Activity screen) throws Exception {
		final ExpandableListView brands = (ExpandableListView) screen.findViewById(R.id.expandablelistview);
		// The adapter is set only once the loading thread's tree has been handled on the main
		// looper, so its presence means the brands are listed.
		ShellTestSupport.waitFor("the brands", () -> brands.getExpandableListAdapter() != null);
		return brands;
	}

	private static String brand(ExpandableListView brands, int group) {
		// Each group is a HashMap whose "brandname" key holds the shown name.
		return (String) ((HashMap<?, ?>) brands.getExpandableListAdapter().getGroup(group)).get("brandname");
	}

	private static int group(ExpandableListView brands, String name) {
		for (int i = 0; i < brands.getExpandableListAdapter().getGroupCount(); i++) {
			if (brand(brands, i).equals(name)) {
				return i;
			}
		}
		// Fails the test with the missing name rather than returning an index that later calls
		// would misuse.
		throw new AssertionError(name + " not listed");
	}

	private static void clickGroup(ExpandableListView list, int group) {
		// performItemClick takes a flat position; converting the packed group position keeps the
		// click on the right group even when a group above is expanded.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
	}

	@Test
	public void pickedVariantReturnedAndListedFirstNextTime() throws Exception {
		// The same intent is reused to open the screen a second time below.
		Intent intent = new Intent().putExtra(CarSelectList.NO_SHOW_UNLIMITED, false);
		CarSelectList screen = Robolectric.buildActivity(CarSelectList.class, intent).setup().get();
		ExpandableListView brands = open(screen);
		int vw = group(brands, "大众");
		clickGroup(brands, vw);
		// The brand's models: a list of their own, one per child row; the first is 帕萨特.
		ExpandableListView models = (ExpandableListView) brands.getExpandableListAdapter()
				.getChildView(vw, 0, false, null, brands);
		clickGroup(models, 0);
		// Clicking the first variant of the first model ends the pick and sets the screen's
		// result.
		models.performItemClick(null, models.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		SelectCarInfo car = (SelectCarInfo) shadowOf(screen).getResultIntent().getSerializableExtra("result_key");
		// Brand, model and variant ids and names joined by spaces, so one comparison covers all
		// six fields.
		assertEquals("3 大众 31 帕萨特 311 2014款 1.8TSI DSG御尊版", car.getBrandId() + " " + car.getBrandName() + " "
				+ car.getModelId() + " " + car.getModelName() + " " + car.getDetailId() + " " + car.getDetailName());

		brands = open(Robolectric.buildActivity(CarSelectList.class, intent).setup().get());
		// The pick is remembered: group 0 is now a recently used row whose name carries the brand,
		// model and variant joined by commas.
		assertEquals("常用_大众,帕萨特,2014款 1.8TSI DSG御尊版", brand(brands, 0));
	}

	@Test
	public void closedWhileLoadingTheListArrivesLater() throws Exception {
		// Only create() runs, so the screen is never resumed before it is closed.
		ActivityController<CarSelectList> controller = Robolectric.buildActivity(CarSelectList.class).create();
		CarSelectList screen = controller.get();
		long end = System.currentTimeMillis() + 10000;
		// Message 1 is the one carrying the loaded tree; the loop waits up to 10 s of real time
		// for it to be queued.
		while (!screen.handler.hasMessages(1) && System.currentTimeMillis() < end) {
			Thread.sleep(20); // the loading thread posts its tree; the main looper is not run meanwhile
		}
		assertTrue("the tree posted", screen.handler.hasMessages(1));
		// The screen is left and destroyed while the tree is still queued; idling then delivers it
		// to the destroyed screen, and the test passes if handling it throws nothing.
		screen.onBackPressed();
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void letterBarPicksTheTouchedLetterAndJumpsPastAnOpenBrand() throws Exception {
		// Brands out of letter order, enough of them for the list to scroll: F, then A, then B, and Z.
		StringBuilder cars = new StringBuilder();
		for (String name : "丰田 福特 法拉利 菲亚特 福田 风神 奥迪 安凯 爱驰 宝马 奔驰 本田 别克 保时捷 比亚迪 中华".split(" ")) {
			// Each brand's id is the hash of its name and its model list is empty, so only the
			// brand rows matter here.
			cars.append(cars.length() == 0 ? "[" : ",").append("{\"brandid\":\"").append(name.hashCode())
					.append("\",\"brandname\":\"").append(name).append("\",\"logo\":\"\",\"model\":[]}");
		}
		ClientApplication.carjsonstring = cars.append("]").toString();
		CarSelectList screen = Robolectric.buildActivity(CarSelectList.class).setup().get();
		ExpandableListView brands = open(screen);
		// Opening the first brand adds rows and scrolls the list, and the jump to B must get past
		// them.
		clickGroup(brands, 0);
		ShellTestSupport.settle(); // the list's scroll to the opened brand ends
		View bar = screen.findViewById(R.id.autoselect_ll);
		ShellTestSupport.waitFor("the letter bar", () -> bar.getHeight() > 0);
		// Rows of the bar: 常用, A, B, ... Z; touch the middle of each.
		float row = bar.getHeight() / 27f;
		for (int i = 0; i < 27; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_DOWN, 5, row * (i + 0.5f), 0));
			List<View> overlays = ((ShadowWindowManagerImpl) shadowOf(screen.getWindowManager())).getViews();
			// '@' + i gives '@' for row 0, the recent row, then 'A' to 'Z' for rows 1 to 26; '@'
			// is not in "ABFZ", so row 0 expects the none text.
			String letter = String.valueOf((char) ('@' + i));
			// Letters that have brands show themselves in the overlay, all others the none text;
			// the overlay is the last view added to the window manager.
			assertEquals("ABFZ".contains(letter) ? letter : screen.getString(R.string.none),
					((TextView) overlays.get(overlays.size() - 1)).getText().toString());
			if (letter.equals("B")) {
				// Touching B must scroll the list so its first visible row belongs to the first B
				// brand in the data.
				ShellTestSupport.waitFor("the jump", () -> brands.getFirstVisiblePosition() > 0);
				assertEquals("宝马", brand(brands, ExpandableListView.getPackedPositionGroup(
						brands.getExpandableListPosition(brands.getFirstVisiblePosition()))));
			}
		}
	}
}
