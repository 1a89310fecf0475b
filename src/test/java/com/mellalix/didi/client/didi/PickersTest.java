/*
 * Robolectric tests of picker screens that end with RESULT_OK and hand their choice back in result
 * extras, read under the keys the calling screens use. pickRow drives the list pickers. The car
 * type picker is driven through a button in its layout instead. The insurance type screen is
 * followed through its third-party amount sub-picker, whose result is fed back with receiveResult.
 * The final result is then checked in three forms: display names, JSON and a choice map.
 */
package com.mellalix.didi.client.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.common.CommonTitleBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The fixed-list pickers and the insurance pickers return what their callers read. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	/**
	 * Opens the picker and clicks the row at position through the ListView, passing a null view
	 * and the position as id. It checks that the activity set RESULT_OK before returning the
	 * Intent it set, so a picker that finishes without a result fails here rather than later with
	 * a null extra.
	 */
	private static Intent pickRow(Class<? extends Activity> picker, int list, int position) {
		Activity activity = Robolectric.buildActivity(picker).setup().get();
		ListView rows = (ListView) activity.findViewById(list);
		rows.performItemClick(null, position, position);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void fixedListsReturnIdAndName() {
		DidiCarTypeForSelect carType = Robolectric.buildActivity(DidiCarTypeForSelect.class).setup().get();
		carType.findViewById(R.id.didi_lin_bus).performClick();
		DidiCarTypeForSelectBenn type = (DidiCarTypeForSelectBenn) shadowOf(carType).getResultIntent()
				.getSerializableExtra("didicartypeforselect_result");
		assertEquals("12", type.getDidiCarTypeForSelectid());
		assertEquals("大巴", type.getDidiCarTypeForSelectname());

		// Row 3 of the budget list is expected to carry id 27 and the name 5-8万. If the list order
		// changes, these numbers move with it.
		Purchaseacarbudget budget = (Purchaseacarbudget) pickRow(DidiPurchaseacarbudget.class,
				R.id.didiPurchaseacarbudget_list, 3).getSerializableExtra("didiPurchaseacarbudget_result");
		assertEquals("27", budget.getPurchaseacarbudgetid());
		assertEquals("5-8万", budget.getPurchaseacarbudgetname());

		CarBuyForBenn use = (CarBuyForBenn) pickRow(DidiCarBuyFor.class, R.id.didicarbuyfor_listview, 1)
				.getSerializableExtra("didicarbuyfor_result");
		assertEquals("15", use.getCarbuyforid());

		GoCarfuikuanBenn pay = (GoCarfuikuanBenn) pickRow(DidiGoCarfuikuan.class, R.id.gocarfuikua_list, 2)
				.getSerializableExtra("didigocarfuikuan_result");
		assertEquals("按揭分期", pay.getGocarfuikuanname());

		BaoxianGongsiBenn insurer = (BaoxianGongsiBenn) pickRow(DidiBaoxianGongsi.class, R.id.baoxiao_listview, 1)
				.getSerializableExtra("didicbaoxiangonsi_result");
		assertEquals("36", insurer.getBaoxiangongsiid());
		assertEquals("中国平安", insurer.getBaoxiangongsiname());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void insuranceTypesAsNamesJsonAndChoices() throws Exception {
		DidiBaoxianType types = Robolectric.buildActivity(DidiBaoxianType.class).setup().get();
		((CheckBox) types.findViewById(R.id.Choice_textview4)).setChecked(true);
		// One checkbox was ticked just before this. The click on the third-party row is then
		// expected to start DidiBaoxianThird for a result.
		types.findViewById(R.id.llDBXTThird).performClick();
		Intent third = shadowOf(types).getNextStartedActivityForResult().intent;
		assertEquals(DidiBaoxianThird.class.getName(), third.getComponent().getClassName());

		// The Intent captured from the type screen is reused twice: here to build the amount
		// picker, and below as the request Intent passed to receiveResult.
		DidiBaoxianThird amounts = Robolectric.buildActivity(DidiBaoxianThird.class, third).setup().get();
		amounts.findViewById(R.id.didiBaoxianThird_textview3).performClick();
		Intent amount = shadowOf(amounts).getResultIntent();
		// Tapping textview3 yields the amount 20万 and the choice index 3. That 3 later appears
		// under key 1 in the type screen's choice map.
		assertEquals("20万", amount.getStringExtra("didibaoxianthird_result"));
		assertEquals("3", amount.getStringExtra("choose_result"));

		// receiveResult hands the picker's result back to the type screen as if the sub-activity
		// had returned. The shown amount must update before the title bar's right button builds
		// the final result.
		shadowOf(types).receiveResult(third, Activity.RESULT_OK, amount);
		assertEquals("20万", ((TextView) types.findViewById(R.id.baoxiaotype_textview1)).getText());
		types.findViewById(CommonTitleBar.rightId).performClick();

		Intent result = shadowOf(types).getResultIntent();
		String names = result.getStringExtra("didibaoxiantype_result");
		// Each name is followed by a space, so checking for the name with its trailing space
		// matches whole entries.
		assertTrue(names.contains("交强险 ") && names.contains("第三责任险 "));
		// The JSON nests its entries under 商业保险, with 1 for 交强险 and the picked amount 20万 for
		// 第三责任险.
		JSONObject business = new JSONObject(result.getStringExtra("didibaoxiantype_resultjson")).getJSONObject("商业保险");
		assertEquals("1", business.getString("交强险"));
		assertEquals("20万", business.getString("第三责任险"));
		// In the map, key 1 holds the 3 returned by the amount picker, and key 8 is expected to
		// hold 0.
		HashMap<String, String> choose = (HashMap<String, String>) result.getSerializableExtra("choose_result");
		assertEquals("3", choose.get("1"));
		assertEquals("0", choose.get("8"));
	}

	@Test
	public void theAddOnWaiverAloneLeavesVehicleDamageUnchosen() throws Exception {
		// The choose extra starts with only key 14, set to 0. The result must then list just the
		// add-on waiver entry, and the JSON must keep 车辆损失险 at 0.
		HashMap<String, String> before = new HashMap<String, String>();
		before.put("14", "0");
		DidiBaoxianType types = Robolectric.buildActivity(DidiBaoxianType.class,
				new Intent().putExtra("choose", before)).setup().get();
		types.findViewById(CommonTitleBar.rightId).performClick();

		Intent result = shadowOf(types).getResultIntent();
		assertEquals("不计免赔特约险-附加险 ", result.getStringExtra("didibaoxiantype_result"));
		assertEquals("0", new JSONObject(result.getStringExtra("didibaoxiantype_resultjson"))
				.getJSONObject("商业保险").getString("车辆损失险"));
	}

	@Test
	public void passengerPickerNamesItsItemAndReturnsTheAmount() {
		// ISDRIVER false selects the passenger variant, which the title names. Tapping textview3
		// returns 2万 with choice index 3, the same index the third-party picker gives for 20万.
		DidiBaoxianDriverAndPassenger passenger = Robolectric.buildActivity(DidiBaoxianDriverAndPassenger.class,
				new Intent().putExtra(DidiBaoxianDriverAndPassenger.ISDRIVER, false)).setup().get();
		assertEquals("车上人员责任险-乘客", ((TextView) passenger.findViewById(R.id.tv_middle_title)).getText());
		passenger.findViewById(R.id.DidiBaoxianDriverAndPassenger_textview3).performClick();
		Intent result = shadowOf(passenger).getResultIntent();
		assertEquals("2万", result.getStringExtra("Didibaoxiandriverandpassenger_result"));
		assertEquals("3", result.getStringExtra("choose_result"));
	}
}
