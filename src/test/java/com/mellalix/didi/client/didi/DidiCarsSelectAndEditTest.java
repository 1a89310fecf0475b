/*
 * Exercises the truck list and the truck-type picker under Robolectric, with BackendServer fresh
 * and user 79 signed in before each test. A test opens the list with a checkbox id extra and waits
 * for the backend's trucks to fill the ListView. It then edits, adds or deletes through the title
 * bar's edit mode and the rows' buttons, and feeds the truck-type screen's answer back through
 * receiveResult as a DidiTruckTypeBeen. Each change is checked both on the adapter and on the
 * server's stored array for user 79. Choosing a truck or going back is checked on the activity's
 * result intent.
 */
package com.mellalix.didi.client.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.common.CommonTitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

/** My trucks: listed from the backend, added, edited, deleted, and one chosen. */
@RunWith(RobolectricTestRunner.class)
public class DidiCarsSelectAndEditTest {

	@Before
	public void setUp() throws Exception {
		DidiTestSupport.startServer();
		DidiTestSupport.signIn();
	}

	/**
	 * The list is filled only when the backend answers, so this waits for an adapter; every test
	 * here then relies on the one seeded truck with id "1".
	 */
	private static DidiCarsSelectAndEdit open(String checkboxId) throws Exception {
		final DidiCarsSelectAndEdit trucks = Robolectric.buildActivity(DidiCarsSelectAndEdit.class,
				new Intent().putExtra(DidiCarsSelectAndEdit.INTENT_CHECKBOXID, checkboxId)).setup().get();
		final ListView list = (ListView) trucks.findViewById(R.id.lvDCHCarsHas);
		DidiTestSupport.waitFor(() -> list.getAdapter() != null);
		return trucks;
	}

	/**
	 * Builds the bean the truck-type screen would hand back; only the name and the four sizes are
	 * set, and its check id stays unset.
	 */
	private static DidiTruckTypeBeen truck(String name, String length, String width, String height, String load) {
		DidiTruckTypeBeen bean = new DidiTruckTypeBeen();
		bean.setCheckBoxname(name);
		bean.setLength(length);
		bean.setInnerwidth(width);
		bean.setHigh(height);
		bean.setBearingweight(load);
		return bean;
	}

	private static JsonArray stored() throws Exception {
		// The server keeps trucks per user id, so "79" is the signed-in user's array; read after a
		// waitFor, it shows what the screen persisted.
		return BackendServer.state().getAsJsonObject("trucks").getAsJsonArray("79");
	}

	@Test
	public void aTruckEditedThenChosen() throws Exception {
		DidiCarsSelectAndEdit trucks = open("1");
		final ListView list = (ListView) trucks.findViewById(R.id.lvDCHCarsHas);
		assertEquals(1, list.getAdapter().getCount());

		// The right title button toggles edit mode; its text turns to 完成 and each row shows its
		// edit strip.
		trucks.findViewById(CommonTitleBar.rightId).performClick();
		assertEquals("完成", ((TextView) trucks.findViewById(CommonTitleBar.rightId)).getText());
		// getView with a null convertView builds a fresh row from the adapter's current mode,
		// instead of using a laid-out child.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.llDCSAEIEdit).getVisibility());
		row.findViewById(R.id.ivDCSAEIUpdate).performClick();
		Intent edit = shadowOf(trucks).getNextStartedActivityForResult().intent;
		assertEquals(DidiTruckType.class.getName(), edit.getComponent().getClassName());
		// The edit intent carries the seeded truck's values: check id "2", length "4.2", and
		// trucktype 1, which the type screen uses to pre-check its radio (see the last test).
		assertEquals("2", edit.getStringExtra("checkID"));
		assertEquals("4.2", edit.getStringExtra("cLength"));
		assertEquals(1, edit.getIntExtra("trucktype", 0));

		// receiveResult delivers this data to onActivityResult under the request code of the
		// started intent, the way the type screen's OK would.
		shadowOf(trucks).receiveResult(edit, Activity.RESULT_OK,
				new Intent().putExtra("didiTruckType_result", truck("面包车", "3.8", "1.6", "1.5", "1.5")));
		// Saving goes through the backend first, so the row's name changes only after an answer;
		// waitFor polls for it.
		DidiTestSupport.waitFor(() -> "面包车".equals(((CarsSelectAndEditBenn) list.getAdapter().getItem(0)).getTruckname()));
		assertEquals("面包车", stored().get(0).getAsJsonObject().get("truckname").getAsString());

		list.performItemClick(null, 0, 0);
		// Tapping a row returns the whole truck, with id "1" from the server and the edited name,
		// length and load.
		CarsSelectAndEditBenn chosen = (CarsSelectAndEditBenn) shadowOf(trucks).getResultIntent()
				.getSerializableExtra("didicarsselectandedit_result");
		assertEquals("1", chosen.getId());
		assertEquals("面包车", chosen.getTruckname());
		assertEquals("3.8", chosen.getLength());
		assertEquals("1.5", chosen.getLoad());
	}

	@Test
	public void addedAndDeletedTrucksAndTheDeletedChoiceGoesBack() throws Exception {
		DidiCarsSelectAndEdit trucks = open("1");
		final ListView list = (ListView) trucks.findViewById(R.id.lvDCHCarsHas);
		// The bottom bar starts the truck-type screen for a new truck rather than for an edit.
		trucks.findViewById(R.id.llDCHBottom).performClick();
		Intent add = shadowOf(trucks).getNextStartedActivityForResult().intent;
		shadowOf(trucks).receiveResult(add, Activity.RESULT_OK,
				new Intent().putExtra("didiTruckType_result", truck("冷藏车", "6", "2", "2", "5")));
		DidiTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		// The added truck is appended, and the backend gives it the next id, "2", after the seeded
		// "1".
		assertEquals("2", ((CarsSelectAndEditBenn) list.getAdapter().getItem(1)).getId());

		trucks.findViewById(CommonTitleBar.rightId).performClick();
		// Row 0 is the seeded truck, whose id "1" is also the checkbox id the screen was opened
		// with.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ivDCSAEIDelete).performClick();
		DidiTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, stored().size());
		assertEquals("冷藏车", stored().get(0).getAsJsonObject().get("truckname").getAsString());

		// Even after the chosen truck is deleted, back returns RESULT_OK carrying the checkbox id
		// "1" the screen was opened with, so the caller can tell what happened to its choice.
		trucks.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(trucks).getResultCode());
		assertEquals("1", shadowOf(trucks).getResultIntent().getStringExtra(DidiCarsSelectAndEdit.INTENT_CHECKBOXID));
	}

	@Test
	public void aTruckAddedAfterACancelledEditIsAdded() throws Exception {
		DidiCarsSelectAndEdit trucks = open("1");
		final ListView list = (ListView) trucks.findViewById(R.id.lvDCHCarsHas);
		trucks.findViewById(CommonTitleBar.rightId).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.ivDCSAEIUpdate).performClick();
		Intent edit = shadowOf(trucks).getNextStartedActivityForResult().intent;
		// A cancelled edit comes back with no data; the next result must then be handled as an
		// add, not as an edit of row 0.
		shadowOf(trucks).receiveResult(edit, Activity.RESULT_CANCELED, null);

		trucks.findViewById(R.id.llDCHBottom).performClick();
		Intent add = shadowOf(trucks).getNextStartedActivityForResult().intent;
		shadowOf(trucks).receiveResult(add, Activity.RESULT_OK,
				new Intent().putExtra("didiTruckType_result", truck("冷藏车", "6", "2", "2", "5")));
		DidiTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		// Two stored trucks, with the new one last, show it was appended and did not replace the
		// seeded truck.
		assertEquals(2, stored().size());
		assertEquals("冷藏车", stored().get(1).getAsJsonObject().get("truckname").getAsString());
	}

	@Test
	public void truckTypeReturnsTheChosenTypeAndZeroForEmptySizes() {
		// Empty width, height and weight stand for sizes the user never entered.
		Intent intent = new Intent().putExtra("checkID", "3").putExtra("cLength", "5")
				.putExtra("cWidth", "").putExtra("cHight", "").putExtra("cWeight", "");
		DidiTruckType type = Robolectric.buildActivity(DidiTruckType.class, intent).setup().get();
		// The right title button confirms the picked type and finishes with the bean as its
		// result.
		type.findViewById(CommonTitleBar.rightId).performClick();
		DidiTruckTypeBeen bean = (DidiTruckTypeBeen) shadowOf(type).getResultIntent()
				.getSerializableExtra("didiTruckType_result");
		assertEquals("3", bean.getCheckBoxid());
		// Check id "3" gives the type name 开篷车. Length "5" passes through unchanged, while each
		// empty size comes back as "0".
		assertEquals("开篷车", bean.getCheckBoxname());
		assertEquals("5", bean.getLength());
		assertEquals("0", bean.getInnerwidth());
		assertEquals("0", bean.getBearingweight());
	}

	@Test
	public void truckTypeToChangeShowsTheTruckTypeChecked() {
		// trucktype 1 opens the screen to change an existing truck, and check id "2" is expected
		// to pre-check the vanshiCheckBox radio.
		Intent intent = new Intent().putExtra("trucktype", 1).putExtra("checkID", "2").putExtra("cLength", "4.2")
				.putExtra("cWidth", "1.8").putExtra("cHight", "1.9").putExtra("cWeight", "1.5");
		DidiTruckType type = Robolectric.buildActivity(DidiTruckType.class, intent).setup().get();
		assertTrue(((RadioButton) type.findViewById(R.id.vanshiCheckBox)).isChecked());
	}
}
