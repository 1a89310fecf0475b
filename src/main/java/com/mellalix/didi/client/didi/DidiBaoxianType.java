/*
 * Lets the user pick car insurance items and returns the selection to the activity that started
 * it. The starting state arrives as a code-to-value map in the "choose" extra. initView fills two
 * name-to-value item maps with defaults and ticks checkboxes, and initData turns the picker codes
 * into row labels. Each picker row opens a separate activity, and onActivityResult writes that
 * activity's answer back into the maps, while onCheckedChanged keeps the maps in step with the
 * checkboxes. The finish handler nests both maps, then returns a space-separated summary, a JSON
 * form and the code map chooseMap on the launching intent.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DidiBaoxianType extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Request codes for the picker activities. Driver and passenger share
	 * DRIVER_PASSENGER_REQUEST_CODE.
	 */
	protected static final int THIRD_PARTY_REQUEST_CODE = 10;// 第三者责任险
	protected static final int GLASS_REQUEST_CODE = 11;// 玻璃单独破损险
	protected static final int DRIVER_PASSENGER_REQUEST_CODE = 12;// 司机/乘客
	protected static final int SCRATCH_REQUEST_CODE = 13;// 车身划痕险
	private Context mContext;
	/**
	 * Remembers which of the two rows sharing DRIVER_PASSENGER_REQUEST_CODE was tapped, so
	 * onActivityResult can route the returned label to the driver entry (code 5) or the passenger
	 * entry (code 6).
	 */
	private boolean isDriver = false;
	/**
	 * Rows that open picker activities, for codes 1, 4, 5, 6 and 10 in that order.
	 */
	private LinearLayout llDBXTThird, llDBXTGlassSingle, llDBXTDriver, llDBXTPassenger, llDBXTScratch;
	/**
	 * Show the chosen label for picker codes 1, 4, 5, 6 and 10 respectively.
	 */
	private TextView baoxiaotype_textview1, baoxiaotype_textview2, baoxiaotype_textview3, baoxiaotype_textview4,
			baoxiaotype_textview5;
	/**
	 * Yes/no items: Choice_textview through Choice_textview9 stand for codes 2, 3, 7, 8, 9, 11,
	 * 12, 13 and 14 in that order.
	 */
	private CheckBox Choice_textview, Choice_textview2, Choice_textview3, Choice_textview4, Choice_textview5,
			Choice_textview6, Choice_textview7, Choice_textview8, Choice_textview9;
	/**
	 * The intent that started this activity; the finish handler adds the result extras to it and
	 * passes it to setResult.
	 */
	private Intent intent;
	/**
	 * Commercial items keyed by name: picker items hold a label, or "" when not insured, and
	 * checkbox items hold "1" or "0".
	 */
	private HashMap<String, String> hashMap;
	/**
	 * Add-on items on the same scheme: scratch cover (code 10) as a picker item, and codes 11 to
	 * 14 as checkboxes.
	 */
	private HashMap<String, String> hashMap2;

	/**
	 * Filled only in the finish handler, with the two item maps under fixed group keys; read by
	 * getString and toJson.
	 */
	private HashMap<String, HashMap<String, String>> hashMap3;
	/**
	 * Cleared once the incoming map has entries, a picker returns OK, or a box is ticked.
	 */
	private boolean nothingChosen = true;// 判断用的

	/**
	 * Needs initView to have run first, since it writes to the text views and maps created there.
	 * For each picker code present in choose, the stored option number selects the row label and
	 * is copied into chooseMap, and any option other than "1" (not insured) also puts the label
	 * into an item map. For example, code 1 with option "3" shows "20万", sets chooseMap 1 to "3"
	 * and sets the third-party entry to "20万". Option "1" leaves the "" default from hashmap(),
	 * and an unknown option changes nothing.
	 */
	@Override
	public void initData() {
		// With no incoming map, the rows keep their layout text and chooseMap gets no picker
		// entries until the user chooses.
		if (choose != null) {
			if (choose.get("1") != null) {
				if ("1".equals(choose.get("1"))) {
					baoxiaotype_textview1.setText("不投保");
					chooseMap.put("1", "1");
				}
				if ("2".equals(choose.get("1"))) {
					baoxiaotype_textview1.setText("10万");
					chooseMap.put("1", "2");
					hashMap.put("第三责任险", baoxiaotype_textview1.getText().toString());
				}
				if ("3".equals(choose.get("1"))) {
					baoxiaotype_textview1.setText("20万");
					chooseMap.put("1", "3");
					hashMap.put("第三责任险", baoxiaotype_textview1.getText().toString());
				}

				if ("4".equals(choose.get("1"))) {
					baoxiaotype_textview1.setText("30万");
					chooseMap.put("1", "4");
					hashMap.put("第三责任险", baoxiaotype_textview1.getText().toString());
				}
				if ("5".equals(choose.get("1"))) {
					baoxiaotype_textview1.setText("50万");
					chooseMap.put("1", "5");
					hashMap.put("第三责任险", baoxiaotype_textview1.getText().toString());
				}
				if ("6".equals(choose.get("1"))) {
					baoxiaotype_textview1.setText("100万");
					chooseMap.put("1", "6");
					hashMap.put("第三责任险", baoxiaotype_textview1.getText().toString());
				}
				if ("7".equals(choose.get("1"))) {
					baoxiaotype_textview1.setText("200万");
					chooseMap.put("1", "7");
					hashMap.put("第三责任险", baoxiaotype_textview1.getText().toString());
				}
				if ("8".equals(choose.get("1"))) {
					baoxiaotype_textview1.setText("300万");
					chooseMap.put("1", "8");
					hashMap.put("第三责任险", baoxiaotype_textview1.getText().toString());
				}

			}
			// Code 4 has only two insured options, domestic or imported glass.
			if (choose.get("4") != null) {
				if ("1".equals(choose.get("4"))) {
					baoxiaotype_textview2.setText("不投保");
					chooseMap.put("4", "1");
				}
				if ("2".equals(choose.get("4"))) {
					baoxiaotype_textview2.setText("国产");
					chooseMap.put("4", "2");
					hashMap.put("玻璃单独破损险", baoxiaotype_textview2.getText().toString());
				}
				if ("3".equals(choose.get("4"))) {
					baoxiaotype_textview2.setText("进口");
					chooseMap.put("4", "3");
					hashMap.put("玻璃单独破损险", baoxiaotype_textview2.getText().toString());
				}
			}
			if (choose.get("5") != null) {
				if ("1".equals(choose.get("5"))) {
					baoxiaotype_textview3.setText("不投保");
					chooseMap.put("5", "1");
				}
				if ("2".equals(choose.get("5"))) {
					baoxiaotype_textview3.setText("1万");
					chooseMap.put("5", "2");
					hashMap.put("车上人员责任险-司机", baoxiaotype_textview3.getText().toString());
				}
				if ("3".equals(choose.get("5"))) {
					baoxiaotype_textview3.setText("2万");
					chooseMap.put("5", "3");
					hashMap.put("车上人员责任险-司机", baoxiaotype_textview3.getText().toString());
				}
				if ("4".equals(choose.get("5"))) {
					baoxiaotype_textview3.setText("5万");
					chooseMap.put("5", "4");
					hashMap.put("车上人员责任险-司机", baoxiaotype_textview3.getText().toString());
				}
				if ("5".equals(choose.get("5"))) {
					baoxiaotype_textview3.setText("10万");
					chooseMap.put("5", "5");
					hashMap.put("车上人员责任险-司机", baoxiaotype_textview3.getText().toString());
				}
			}
			if (choose.get("6") != null) {
				if ("1".equals(choose.get("6"))) {
					baoxiaotype_textview4.setText("不投保");
					chooseMap.put("6", "1");
				}
				if ("2".equals(choose.get("6"))) {
					baoxiaotype_textview4.setText("1万");
					chooseMap.put("6", "2");
					hashMap.put("车上人员责任险-乘客", baoxiaotype_textview4.getText().toString());
				}
				if ("3".equals(choose.get("6"))) {
					baoxiaotype_textview4.setText("2万");
					chooseMap.put("6", "3");
					hashMap.put("车上人员责任险-乘客", baoxiaotype_textview4.getText().toString());
				}
				if ("4".equals(choose.get("6"))) {
					baoxiaotype_textview4.setText("5万");
					chooseMap.put("6", "4");
					hashMap.put("车上人员责任险-乘客", baoxiaotype_textview4.getText().toString());
				}
				if ("5".equals(choose.get("6"))) {
					baoxiaotype_textview4.setText("10万");
					chooseMap.put("6", "5");
					hashMap.put("车上人员责任险-乘客", baoxiaotype_textview4.getText().toString());
				}
			}
			// Scratch cover belongs to the add-on group, so its label goes to hashMap2 rather than
			// hashMap.
			if (choose.get("10") != null) {
				if ("1".equals(choose.get("10"))) {
					baoxiaotype_textview5.setText("不投保");
					chooseMap.put("10", "1");
				}
				if ("2".equals(choose.get("10"))) {
					baoxiaotype_textview5.setText("1千");
					chooseMap.put("10", "2");
					hashMap2.put("车身划痕险", baoxiaotype_textview5.getText().toString());
				}
				if ("3".equals(choose.get("10"))) {
					baoxiaotype_textview5.setText("2千");
					chooseMap.put("10", "3");
					hashMap2.put("车身划痕险", baoxiaotype_textview5.getText().toString());
				}
				if ("4".equals(choose.get("10"))) {
					baoxiaotype_textview5.setText("5千");
					chooseMap.put("10", "4");
					hashMap2.put("车身划痕险", baoxiaotype_textview5.getText().toString());
				}
			}

		}

	}

	/**
	 * Each picker row starts its activity for a result and, when an option is already known,
	 * passes it under "choose" so the picker can start from it; all nine checkboxes report to
	 * onCheckedChanged.
	 */
	@Override
	public void initEvent() {
		llDBXTThird.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(DidiBaoxianType.this, DidiBaoxianThird.class);
				if (choose != null) {
					if (choose.get("1") != null) {
						i.putExtra("choose", choose.get("1"));
					}
				}
				startActivityForResult(i, THIRD_PARTY_REQUEST_CODE);
			}

		});
		llDBXTGlassSingle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(DidiBaoxianType.this, DidiBaoxianGlassSingle.class);
				if (choose != null) {
					if (choose.get("4") != null) {
						i.putExtra("choose", choose.get("4"));
					}
				}
				startActivityForResult(i, GLASS_REQUEST_CODE);
			}

		});
		llDBXTDriver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before launching because the result carries only the shared request code,
				// not which row asked.
				isDriver = true;
				Intent intent = new Intent();
				intent.setClass(mContext, DidiBaoxianDriverAndPassenger.class);
				if (choose != null) {
					if (choose.get("5") != null)
						intent.putExtra("choose", choose.get("5"));
				}
				intent.putExtra("isDriver", true);

				startActivityForResult(intent, DRIVER_PASSENGER_REQUEST_CODE);
			}

		});
		llDBXTPassenger.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isDriver = false;
				Intent intent = new Intent();
				intent.setClass(mContext, DidiBaoxianDriverAndPassenger.class);
				if (choose != null) {
					if (choose.get("6") != null) {
						intent.putExtra("choose", choose.get("6"));
					}
				}
				intent.putExtra("isDriver", false);

				startActivityForResult(intent, DRIVER_PASSENGER_REQUEST_CODE);
			}

		});
		llDBXTScratch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(DidiBaoxianType.this, DidiBaoxianScratch.class);
				if (choose != null) {
					if (choose.get("10") != null) {
						i.putExtra("choose", choose.get("10"));
					}
				}
				startActivityForResult(i, SCRATCH_REQUEST_CODE);
			}

		});
		Choice_textview.setOnCheckedChangeListener(this);
		Choice_textview2.setOnCheckedChangeListener(this);
		Choice_textview3.setOnCheckedChangeListener(this);
		Choice_textview4.setOnCheckedChangeListener(this);
		Choice_textview5.setOnCheckedChangeListener(this);
		Choice_textview6.setOnCheckedChangeListener(this);
		Choice_textview7.setOnCheckedChangeListener(this);
		Choice_textview8.setOnCheckedChangeListener(this);
		Choice_textview9.setOnCheckedChangeListener(this);
	}

	private static HashMap<String, String> choose;

	/**
	 * Order matters here: the item maps must exist and hold their defaults before initChooseState
	 * overwrites entries. chooseMap is replaced with an empty map on each creation, so codes
	 * recorded by an earlier instance in this static field are dropped.
	 */
	@Override
	public void initView() {
		mContext = this;

		setContentView(R.layout.didi_baoxian_type);

		// The first listener leaves through onBackPressed without a result; the second builds and
		// returns the result.
		CommonTitleBar.addRightTextToTitleBar(this, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "险种选择", "完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item maps are placed into hashMap3 only now, so the output reflects every
				// change made while the screen was open.
				hashMap3.put("附加险", hashMap2);
				hashMap3.put("商业保险", hashMap);

				// Adds the checkbox codes to chooseMap; the picker codes were already recorded in
				// initData or onActivityResult.
				putChooseState();
				// Reuses the launching intent, so its incoming extras, including "choose", travel
				// back along with the three result extras.
				intent.putExtra("didibaoxiantype_result", getString(hashMap3));
				intent.putExtra("didibaoxiantype_resultjson", toJson(hashMap3));
				intent.putExtra("choose_result", chooseMap);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		llDBXTThird = (LinearLayout) this.findViewById(R.id.llDBXTThird);
		llDBXTGlassSingle = (LinearLayout) this.findViewById(R.id.llDBXTGlassSingle);
		llDBXTDriver = (LinearLayout) this.findViewById(R.id.llDBXTDriver);
		llDBXTPassenger = (LinearLayout) this.findViewById(R.id.llDBXTPassenger);
		llDBXTScratch = (LinearLayout) this.findViewById(R.id.llDBXTScratch);

		baoxiaotype_textview1 = (TextView) this.findViewById(R.id.baoxiaotype_textview1);
		baoxiaotype_textview2 = (TextView) this.findViewById(R.id.baoxiaotype_textview2);
		baoxiaotype_textview3 = (TextView) this.findViewById(R.id.baoxiaotype_textview3);
		baoxiaotype_textview4 = (TextView) this.findViewById(R.id.baoxiaotype_textview4);
		baoxiaotype_textview5 = (TextView) this.findViewById(R.id.baoxiaotype_textview5);

		Choice_textview = (CheckBox) this.findViewById(R.id.Choice_textview);
		Choice_textview2 = (CheckBox) this.findViewById(R.id.Choice_textview2);
		Choice_textview3 = (CheckBox) this.findViewById(R.id.Choice_textview3);
		Choice_textview4 = (CheckBox) this.findViewById(R.id.Choice_textview4);
		Choice_textview5 = (CheckBox) this.findViewById(R.id.Choice_textview5);
		Choice_textview6 = (CheckBox) this.findViewById(R.id.Choice_textview6);
		Choice_textview7 = (CheckBox) this.findViewById(R.id.Choice_textview7);
		Choice_textview8 = (CheckBox) this.findViewById(R.id.Choice_textview8);
		Choice_textview9 = (CheckBox) this.findViewById(R.id.Choice_textview9);

		hashMap = new HashMap<String, String>();
		hashMap2 = new HashMap<String, String>();
		hashMap3 = new HashMap<String, HashMap<String, String>>();
		hashmap();
		hashmap2();
		intent = this.getIntent();
		// Null when the caller passed no "choose" extra; every use of choose in this class tests
		// for that.
		choose = (HashMap<String, String>) intent.getSerializableExtra("choose");
		chooseMap = new HashMap<String, String>();
		// Writes the item maps directly rather than relying on onCheckedChanged to do it.
		initChooseState();

	}

	/**
	 * For each checkbox code whose incoming value is "0", ticks the box and marks its item "1" in
	 * the matching map. Here "0" means ticked, the reverse of the item maps. Any other value, or a
	 * missing code, leaves the box as laid out and the item at its "0" default.
	 */
	private void initChooseState() {
		if (choose != null) {
			if (choose.get("2") != null) {
				if ("0".equals(choose.get("2"))) {
					Choice_textview.setChecked(true);
					hashMap.put("车辆损失险", "1");
				}
			}

			if (choose.get("3") != null) {
				if ("0".equals(choose.get("3"))) {
					Choice_textview2.setChecked(true);
					hashMap.put("全车盗抢险", "1");
				}
			}

			if (choose.get("7") != null) {
				if ("0".equals(choose.get("7"))) {
					Choice_textview3.setChecked(true);
					hashMap.put("不计免赔特约险", "1");
				}
			}

			if (choose.get("8") != null) {
				if ("0".equals(choose.get("8"))) {
					Choice_textview4.setChecked(true);
					hashMap.put("交强险", "1");
				}
			}

			if (choose.get("9") != null) {
				if ("0".equals(choose.get("9"))) {
					Choice_textview5.setChecked(true);
					hashMap.put("车船税", "1");
				}
			}
			if (choose.get("11") != null) {
				if ("0".equals(choose.get("11"))) {
					Choice_textview6.setChecked(true);
					hashMap2.put("自燃损失险", "1");
				}
			}
			if (choose.get("12") != null) {
				if ("0".equals(choose.get("12"))) {
					Choice_textview7.setChecked(true);
					hashMap2.put("涉水行驶损失险", "1");
				}
			}
			if (choose.get("13") != null) {
				if ("0".equals(choose.get("13"))) {
					Choice_textview8.setChecked(true);
					hashMap2.put("倒车镜,车灯单独损失险", "1");
				}
			}
			if (choose.get("14") != null) {
				if ("0".equals(choose.get("14"))) {
					Choice_textview9.setChecked(true);
					hashMap2.put("不计免赔特约险-附加险", "1");
				}
			}
			// Any entry at all, picker or checkbox, counts as a prior choice.
			if (choose.size() > 0) {
				nothingChosen = false;
			}
		}
	}

	/**
	 * Records ticked boxes in chooseMap as code to "0", the same form initChooseState reads. An
	 * unticked box adds nothing, so the caller sees an absent code rather than an off value.
	 */
	protected void putChooseState() {
		if (Choice_textview.isChecked()) {
			chooseMap.put("2", "0");
		}
		if (Choice_textview2.isChecked()) {
			chooseMap.put("3", "0");
		}
		if (Choice_textview3.isChecked()) {
			chooseMap.put("7", "0");
		}
		if (Choice_textview4.isChecked()) {
			chooseMap.put("8", "0");
		}
		if (Choice_textview5.isChecked()) {
			chooseMap.put("9", "0");
		}
		if (Choice_textview6.isChecked()) {
			chooseMap.put("11", "0");
		}
		if (Choice_textview7.isChecked()) {
			chooseMap.put("12", "0");
		}
		if (Choice_textview8.isChecked()) {
			chooseMap.put("13", "0");
		}
		if (Choice_textview9.isChecked()) {
			chooseMap.put("14", "0");
		}
	}

	private static HashMap<String, String> chooseMap;

	@Override
	public boolean debug() {
		return false;
	}

	/**
	 * Finishes without calling setResult, so the caller gets RESULT_CANCELED and none of the
	 * changes made here.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Ignores anything but RESULT_OK. Each case shows the returned label and stores the returned
	 * option code in chooseMap and, when choose exists, in choose, so reopening the same picker
	 * passes the new option. Code "1" means not insured, so the item entry is reset to "" and
	 * drops out of getString; any other code stores the label shown.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg1 == RESULT_OK) {
			switch (arg0) {
			/*
			 * 第三者责任险
			 */
			case THIRD_PARTY_REQUEST_CODE:
				nothingChosen = false;
				baoxiaotype_textview1.setText(arg2.getStringExtra("didibaoxianthird_result"));

				chooseMap.put("1", arg2.getStringExtra("choose_result"));
				if (choose != null) {
					choose.put("1", arg2.getStringExtra("choose_result"));
				}
				if ("1".equals(arg2.getStringExtra("choose_result"))) {
					hashMap.put("第三责任险", "");
				} else {
					hashMap.put("第三责任险", baoxiaotype_textview1.getText().toString());
				}

				break;
			/*
			 * 玻璃单独破损险
			 */
			case GLASS_REQUEST_CODE:
				nothingChosen = false;
				baoxiaotype_textview2.setText(arg2.getStringExtra("didibaoxianglasssingle_result"));
				if ("1".equals(arg2.getStringExtra("choose_result"))) {
					hashMap.put("玻璃单独破损险", "");
				} else {
					hashMap.put("玻璃单独破损险", baoxiaotype_textview2.getText().toString());
				}
				chooseMap.put("4", arg2.getStringExtra("choose_result"));
				if (choose != null) {
					choose.put("4", arg2.getStringExtra("choose_result"));
				}
				break;
			/*
			 * 司机/乘客
			 */
			case DRIVER_PASSENGER_REQUEST_CODE:
				nothingChosen = false;
				// The isDriver value set by the last tapped row decides whether the driver or the
				// passenger entry receives this result.
				if (isDriver) {
					baoxiaotype_textview3.setText(arg2.getStringExtra("Didibaoxiandriverandpassenger_result"));
					if ("1".equals(arg2.getStringExtra("choose_result"))) {
						hashMap.put("车上人员责任险-司机", "");
					} else {
						hashMap.put("车上人员责任险-司机", baoxiaotype_textview3.getText().toString());
					}
					chooseMap.put("5", arg2.getStringExtra("choose_result"));
					if (choose != null) {
						choose.put("5", arg2.getStringExtra("choose_result"));
					}
				} else {
					baoxiaotype_textview4.setText(arg2.getStringExtra("Didibaoxiandriverandpassenger_result"));
					if ("1".equals(arg2.getStringExtra("choose_result"))) {
						hashMap.put("车上人员责任险-乘客", "");
					} else {
						hashMap.put("车上人员责任险-乘客", baoxiaotype_textview4.getText().toString());
					}
					chooseMap.put("6", arg2.getStringExtra("choose_result"));
					if (choose != null) {
						choose.put("6", arg2.getStringExtra("choose_result"));
					}
				}

				break;
			/*
			 * 车身划痕险
			 */
			case SCRATCH_REQUEST_CODE:
				nothingChosen = false;
				baoxiaotype_textview5.setText(arg2.getStringExtra("DidiBaoxianScratch_result"));
				if ("1".equals(arg2.getStringExtra("choose_result"))) {
					hashMap2.put("车身划痕险", "");
				} else {
					hashMap2.put("车身划痕险", baoxiaotype_textview5.getText().toString());
				}
				chooseMap.put("10", arg2.getStringExtra("choose_result"));
				if (choose != null) {
					choose.put("10", arg2.getStringExtra("choose_result"));
				}
				break;

			}

		}
	}

	/**
	 * Keeps the item maps in step with the boxes: ticked sets the item to "1" and unticked sets it
	 * to "0". The view id picks the item and its group, with boxes 6 to 9 going to the add-on map.
	 * Only ticking clears nothingChosen.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {
			nothingChosen = false;
			int id = buttonView.getId();
			if (id == R.id.Choice_textview) {
				hashMap.put("车辆损失险", "1");
			} else if (id == R.id.Choice_textview2) {
				hashMap.put("全车盗抢险", "1");
			} else if (id == R.id.Choice_textview3) {
				hashMap.put("不计免赔特约险", "1");
			} else if (id == R.id.Choice_textview4) {
				hashMap.put("交强险", "1");
			} else if (id == R.id.Choice_textview5) {
				hashMap.put("车船税", "1");
			} else if (id == R.id.Choice_textview6) {
				hashMap2.put("自燃损失险", "1");
			} else if (id == R.id.Choice_textview7) {
				hashMap2.put("涉水行驶损失险", "1");
			} else if (id == R.id.Choice_textview8) {
				hashMap2.put("倒车镜,车灯单独损失险", "1");
			} else if (id == R.id.Choice_textview9) {
				hashMap2.put("不计免赔特约险-附加险", "1");
			}

		} else {
			int id = buttonView.getId();
			if (id == R.id.Choice_textview) {
				hashMap.put("车辆损失险", "0");
			} else if (id == R.id.Choice_textview2) {
				hashMap.put("全车盗抢险", "0");
			} else if (id == R.id.Choice_textview3) {
				hashMap.put("不计免赔特约险", "0");
			} else if (id == R.id.Choice_textview4) {
				hashMap.put("交强险", "0");
			} else if (id == R.id.Choice_textview5) {
				hashMap.put("车船税", "0");
			} else if (id == R.id.Choice_textview6) {
				hashMap2.put("自燃损失险", "0");
			} else if (id == R.id.Choice_textview7) {
				hashMap2.put("涉水行驶损失险", "0");
			} else if (id == R.id.Choice_textview8) {
				hashMap2.put("倒车镜,车灯单独损失险", "0");
			} else if (id == R.id.Choice_textview9) {
				hashMap2.put("不计免赔特约险-附加险", "0");
			}
		}
	}

	/**
	 * Gson writes the nested map as a JSON object whose two group keys each hold an object of item
	 * name to value.
	 */
	private String toJson(Object obj) {
		Gson gson = new Gson();
		return gson.toJson(obj);
	}

	/**
	 * Commercial defaults: picker items start at "" and checkbox items at "0", both of which
	 * getString skips. initChooseState and initData run later and overwrite these entries.
	 */
	private void hashmap() {
		hashMap.put("第三责任险", "");
		hashMap.put("玻璃单独破损险", "");
		hashMap.put("车上人员责任险-司机", "");
		hashMap.put("车上人员责任险-乘客", "");

		hashMap.put("车辆损失险", "0");
		hashMap.put("全车盗抢险", "0");
		hashMap.put("不计免赔特约险", "0");
		hashMap.put("交强险", "0");
		hashMap.put("车船税", "0");
	}

	/**
	 * Add-on defaults on the same scheme: "" for the scratch picker item and "0" for the four
	 * checkbox items.
	 */
	private void hashmap2() {

		hashMap2.put("车身划痕险", "");

		hashMap2.put("自燃损失险", "0");
		hashMap2.put("涉水行驶损失险", "0");
		hashMap2.put("倒车镜,车灯单独损失险", "0");
		hashMap2.put("不计免赔特约险-附加险", "0");

	}

	// Joins the names of all chosen insurance items, each followed by a space
	private String getString(HashMap<String, HashMap<String, String>> hasp) {
		// Groups and items come out in HashMap iteration order, so the order of names in the
		// result is not fixed.
		String string = "";
		Set<Map.Entry<String, HashMap<String, String>>> collection = hasp.entrySet();
		for (Iterator<Map.Entry<String, HashMap<String, String>>> iterator = collection.iterator(); iterator.hasNext();) {
			Map.Entry<String, HashMap<String, String>> entry = iterator.next();

			HashMap<String, String> ha = entry.getValue();
			Set<Map.Entry<String, String>> loglkey = ha.entrySet();
			for (Iterator<Map.Entry<String, String>> iterator2 = loglkey.iterator(); iterator2.hasNext();) {
				Map.Entry<String, String> entry2 = iterator2.next();
				String key = entry2.getKey();
				String val = entry2.getValue();
				// Both branches append the key, so any value other than "0" and "" counts as
				// chosen: "1" from a box, or a label such as "20万" from a picker. For example,
				// {交强险=1, 第三责任险=20万, 车船税=0} yields the first two names, each followed by a space.
				if (val.equals("1")) {
					string = string + key + " ";
				} else if (!val.equals("0") && !val.equals("")) {
					string = string + key + " ";
				}
			}
		}
		return string;
	}
}
