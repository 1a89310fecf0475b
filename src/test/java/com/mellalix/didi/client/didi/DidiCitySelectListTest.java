/*
 * Tests the city picker activity with the app's location set to Shanghai before each test; no
 * backend is started here. Helpers lay out a ListView's rows through its shadow, keep only the
 * visible ones, read each row's name button and click the button whose name matches. A single pick
 * is read back from the result intent as a DidiCityId under ACTIVITY_RESULT. The tests cover the
 * located city at the head of the list, the recent and hot sections, search by characters and by
 * pinyin, a three-city cap on multi-select, and drilling down from province to prefecture to
 * district or from a city to its districts.
 */
package com.mellalix.didi.client.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.common.CommonTitleBar;
import com.mellalix.didi.client.common.LocationBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The city picker: located city, recent picks, hot cities, search, multi-select, districts. */
@RunWith(RobolectricTestRunner.class)
public class DidiCitySelectListTest {

	@Before
	public void setUp() {
		// The location is set statically on ClientApplication, and the first row of the list shows
		// the located city from it.
		LocationBean here = new LocationBean();
		here.setProvince("上海市");
		here.setCity("上海市");
		here.setLatitude(31.2354);
		here.setLongitude(121.4860);
		ClientApplication.setLocationBean(here);
	}

	private static DidiCitySelectList open(Intent intent) {
		return Robolectric.buildActivity(DidiCitySelectList.class, intent).setup().get();
	}

	/** The rows of a list as laid out: [header or "", name] each, hidden rows left out. */
	private static List<View> rows(ListView list) {
		// populateItems makes the shadow create the list's children; the loop below then reads
		// getChildCount and getChildAt.
		shadowOf(list).populateItems();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Hidden rows are dropped so that indices match what a user sees; rows(list).get(1) is
			// the second visible row.
			if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	private static String name(View row) {
		return ((Button) row.findViewById(R.id.namealpha_m)).getText().toString();
	}

	private static void tap(ListView list, String city) {
		for (View row : rows(list)) {
			if (name(row).equals(city)) {
				// The click goes to the name button itself, since the row's own click is not what
				// picks the city.
				row.findViewById(R.id.namealpha_m).performClick();
				return;
			}
		}
		// A missing city fails the test at once instead of leaving the picker open.
		throw new AssertionError(city + " not listed");
	}

	private static DidiCityId result(Activity activity) {
		ShadowActivity shadow = shadowOf(activity);
		// The result code is asserted first, so a cast of missing data cannot hide a picker that
		// never finished.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		return (DidiCityId) shadow.getResultIntent().getSerializableExtra(DidiCitySelectList.ACTIVITY_RESULT);
	}

	@Test
	public void locatedRecentAndHotCitiesAndASinglePick() {
		// ONLY_SHOW_CITY true gives single-pick mode, where tapping a city finishes with it.
		Intent single = new Intent().putExtra(DidiCitySelectList.ONLY_SHOW_CITY, true);
		DidiCitySelectList picker = open(single);
		ListView cities = (ListView) picker.findViewById(R.id.city_list);
		List<View> rows = rows(cities);
		assertEquals("上海市", name(rows.get(0)));
		// With no recent picks yet, row 1 is the first hot city, and its alpha_m header reads
		// 热门城市.
		assertEquals("热门城市", ((TextView) rows.get(1).findViewById(R.id.alpha_m)).getText());
		assertEquals("北京市", name(rows.get(1)));

		tap(cities, "深圳市");
		DidiCityId picked = result(picker);
		assertEquals("深圳市", picked.getCityname());
		assertEquals("440300", picked.getCityid());

		// A second picker lists 深圳市 under 近期选择 in row 1, so the pick made above outlives the first
		// picker.
		rows = rows((ListView) open(single).findViewById(R.id.city_list));
		assertEquals("近期选择", ((TextView) rows.get(1).findViewById(R.id.alpha_m)).getText());
		assertEquals("深圳市", name(rows.get(1)));
	}

	@Test
	public void searchByNameAndByPinyin() {
		DidiCitySelectList picker = open(new Intent().putExtra(DidiCitySelectList.ONLY_SHOW_CITY, true));
		EditText search = (EditText) picker.findViewById(R.id.editText);
		ListView cities = (ListView) picker.findViewById(R.id.city_list);

		// "wuh" matches by pinyin and leaves a single row, whose header shows its letter W.
		search.setText("wuh");
		List<View> rows = rows(cities);
		assertEquals(1, rows.size());
		assertEquals("武汉市", name(rows.get(0)));
		assertEquals("W", ((TextView) rows.get(0).findViewById(R.id.alpha_m)).getText());

		search.setText("南京");
		rows = rows(cities);
		assertEquals(1, rows.size());
		assertEquals("南京市", name(rows.get(0)));
	}

	@Test
	public void multiSelectTakesAtMostThree() {
		// ONLY_SHOWITY "show_city" turns on multi-select; picks are then confirmed with the title
		// button, not by tapping.
		DidiCitySelectList picker = open(new Intent().putExtra(DidiCitySelectList.ONLY_SHOW_CITY, true)
				.putExtra(DidiCitySelectList.ONLY_SHOWITY, "show_city"));
		ListView cities = (ListView) picker.findViewById(R.id.city_list);
		tap(cities, "北京市");
		tap(cities, "广州市");
		tap(cities, "武汉市");
		// The fourth tap goes over the cap of three and is dropped; the list keeps tap order, so
		// 武汉市 is third.
		tap(cities, "西安市");
		picker.findViewById(CommonTitleBar.rightId).performClick();

		@SuppressWarnings("unchecked")
		List<DidiCityId> picked = (List<DidiCityId>) shadowOf(picker).getResultIntent()
				.getSerializableExtra(DidiCitySelectList.ACTIVITY_RESULT);
		assertEquals(3, picked.size());
		assertEquals("武汉市", picked.get(2).getCityname());
	}

	@Test
	public void drillingDownReturnsTheTappedDistrictAndItsParent() {
		// With no extras the picker also shows its tabs and the province list.
		DidiCitySelectList picker = open(new Intent());
		RadioGroup tabs = (RadioGroup) ((ViewGroup) picker.findViewById(R.id.layout_right)).getChildAt(0);
		// Checking the group's second child switches to the province list named state_list.
		tabs.check(tabs.getChildAt(1).getId());
		tap((ListView) picker.findViewById(R.id.state_list), "广东省");

		ListView prefectures = (ListView) picker.findViewById(R.id.guolist_list);
		assertEquals(View.VISIBLE, prefectures.getVisibility());
		// Position 1 of 广东省's prefectures is 深圳市, whose district list has three entries.
		prefectures.performItemClick(null, 1, 1);
		ListView districts = (ListView) picker.findViewById(R.id.guoshilist_list);
		assertEquals(3, districts.getAdapter().getCount());
		districts.performItemClick(null, 0, 0);

		DidiCityId picked = result(picker);
		// A drilled pick stores the province as cityname, the prefecture as district and the
		// tapped district as lower district, each with its id.
		assertEquals("广东省", picked.getCityname());
		assertEquals("深圳市", picked.getDistrictname());
		assertEquals("440300", picked.getDistrictid());
		assertEquals("罗湖区", picked.getLowerDistrictname());
		assertEquals("440303", picked.getLowerDistrictid());
	}

	@Test
	public void aCityOfTheListOpensItsDistricts() {
		DidiCitySelectList picker = open(new Intent());
		// Tapping a city in full mode opens its district list instead of finishing.
		tap((ListView) picker.findViewById(R.id.city_list), "上海市");
		ListView districts = (ListView) picker.findViewById(R.id.shilist_list);
		districts.performItemClick(null, 1, 1);
		DidiCityId picked = result(picker);
		assertEquals("310100", picked.getCityid());
		assertEquals("徐汇区", picked.getDistrictname());
		// Only two levels are filled here, so the lower district stays null.
		assertNull(picked.getLowerDistrictname());
	}
}
