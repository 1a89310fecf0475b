/*
 * Lets the user pick one of seven truck kinds from a radio group and enter length, inner width,
 * height and load, then hands these back to the caller as a DidiTruckTypeBeen under the
 * "didiTruckType_result" extra. initView builds the title bar, finds the views and prefills them
 * from the launching Intent's extras. initEvent then wires up the group listener and the shared
 * text watcher. Prefill and user taps both write the type id and label into the single dTypeBeen,
 * and the done button copies the four fields into it before finishing.
 */
package com.mellalix.didi.client.didi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.base.BaseActivity;
import com.mellalix.didi.client.common.CommonTitleBar;

public class DidiTruckType extends BaseActivity implements
		MyRadioGroup.OnCheckedChangeListener {
	// --------control
	private EditText lengthEditText, innerwidthEditText, highEditText,
			bearingweightEditText;
	private RadioButton opencarCheckBox, vanCheckBox, vanshiCheckBox,
			theflatcarCheckBox, refrigeratedtruckCheckBox, bigtruckCheckBox,
			otherCheckBox;
	private MyRadioGroup radioGroup;

	/**
	 * The one result object. check, onCheckedChanged and the done buttons all write into it, and
	 * it is sent back whole.
	 */
	private DidiTruckTypeBeen dTypeBeen;
	private MyTextWatcher myTextWatcher = new MyTextWatcher();

	// -------data
	private String CheckBoxid[];
	/**
	 * Parallel to CheckBoxid: position i holds the button whose string id is CheckBoxid[i], so
	 * vanCheckBox at 0 reports "1" and otherCheckBox at 6 reports "7".
	 */
	private int rcheckBoxId[];
	private int truckType = 0;// tructype 0添加货车，其他修改货车
	/**
	 * Zero-based button position, taken from the "checkID" extra minus one; -1 means nothing is
	 * preselected, and check ignores it.
	 */
	private int prefillIndex = -1;

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		radioGroup.setOnCheckedChangeListener(this);
		// clearCheck drops the selection made while init ran, so check re-applies the prefilled
		// position afterwards; radioGroup and the arrays must already have been set by initView.
		radioGroup.clearCheck();
		check(prefillIndex);

		// One watcher serves all four fields and tells them apart by focus.
		lengthEditText.addTextChangedListener(myTextWatcher);
		innerwidthEditText.addTextChangedListener(myTextWatcher);
		highEditText.addTextChangedListener(myTextWatcher);
		bearingweightEditText.addTextChangedListener(myTextWatcher);
	}

	@Override
	public void initView() {
		setContentView(R.layout.didi_truck_type);
		// A missing extra gives 0. Any other value only changes the title text, because both
		// branches below attach the same done logic.
		truckType = getIntent().getIntExtra("trucktype", 0);
		init();
	}

	private void init() {
		if (truckType == 0) {
			CommonTitleBar.addRightTextToTitleBar(this, 0,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					}, "添加货车", "完成", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A blank field is sent as "0" rather than an empty string, so the
							// caller always receives four non-empty dimension values.
							if (bearingweightEditText.getText().toString()
									.equals("")) {
								dTypeBeen.setBearingweight("0");
							} else {
								dTypeBeen.setBearingweight(bearingweightEditText
										.getText().toString());
							}
							if (highEditText.getText().toString()
									.equals("")) {
								dTypeBeen.setHigh("0");
							} else {
								dTypeBeen.setHigh(highEditText.getText()
										.toString());
							}
							if (innerwidthEditText.getText().toString()
									.equals("")) {
								dTypeBeen.setInnerwidth("0");
							} else {
								dTypeBeen.setInnerwidth(innerwidthEditText
										.getText().toString());
							}
							if (lengthEditText.getText().toString()
									.equals("")) {
								dTypeBeen.setLength("0");
							} else {
								dTypeBeen.setLength(lengthEditText.getText()
										.toString());
							}
							// The result is put into the launching Intent itself; onBackPressed
							// then finishes, so the caller gets RESULT_OK together with it.
							Intent intent = getIntent();
							intent.putExtra("didiTruckType_result", dTypeBeen);
							setResult(RESULT_OK, intent);
							onBackPressed();

						}
					});
		} else {
			CommonTitleBar.addRightTextToTitleBar(this, 0,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					}, "修改货车", "完成", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (bearingweightEditText.getText().toString()
									.equals("")) {
								dTypeBeen.setBearingweight("0");
							} else {
								dTypeBeen.setBearingweight(bearingweightEditText
										.getText().toString());
							}
							if (highEditText.getText().toString()
									.equals("")) {
								dTypeBeen.setHigh("0");
							} else {
								dTypeBeen.setHigh(highEditText.getText()
										.toString());
							}
							if (innerwidthEditText.getText().toString()
									.equals("")) {
								dTypeBeen.setInnerwidth("0");
							} else {
								dTypeBeen.setInnerwidth(innerwidthEditText
										.getText().toString());
							}
							if (lengthEditText.getText().toString()
									.equals("")) {
								dTypeBeen.setLength("0");
							} else {
								dTypeBeen.setLength(lengthEditText.getText()
										.toString());
							}
							Intent intent = getIntent();
							intent.putExtra("didiTruckType_result", dTypeBeen);
							setResult(RESULT_OK, intent);
							onBackPressed();

						}
					});

		}
		dTypeBeen = new DidiTruckTypeBeen();
		// -----------value
		CheckBoxid = new String[] { "1", "2", "3", "4", "5", "6", "7" };
		rcheckBoxId = new int[] { R.id.vanCheckBox, R.id.vanshiCheckBox,
				R.id.opencarCheckBox, R.id.theflatcarCheckBox,
				R.id.refrigeratedtruckCheckBox, R.id.bigtruckCheckBox,
				R.id.otherCheckBox };
		// -----------findView
		lengthEditText = (EditText) findViewById(R.id.lengthEdit);
		innerwidthEditText = (EditText) findViewById(R.id.innerwidthEdit);
		highEditText = (EditText) findViewById(R.id.highEdit);
		bearingweightEditText = (EditText) findViewById(R.id.bearingweightEdit);
		// -----------findCheck
		vanCheckBox = (RadioButton) findViewById(R.id.vanCheckBox);
		vanshiCheckBox = (RadioButton) findViewById(R.id.vanshiCheckBox);
		opencarCheckBox = (RadioButton) findViewById(R.id.opencarCheckBox);
		theflatcarCheckBox = (RadioButton) findViewById(R.id.theflatcarCheckBox);
		refrigeratedtruckCheckBox = (RadioButton) findViewById(R.id.refrigeratedtruckCheckBox);
		bigtruckCheckBox = (RadioButton) findViewById(R.id.bigtruckCheckBox);
		otherCheckBox = (RadioButton) findViewById(R.id.otherCheckBox);

		radioGroup = (MyRadioGroup) findViewById(R.id.radiogroup);
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {

			// checkID is 1-based like CheckBoxid: for example, "3" gives prefillIndex 2, which is
			// opencarCheckBox. A non-numeric value makes parseInt throw. The dimension fields are
			// prefilled only when checkID is present, even if it is empty.
			String checkID = bd.getString("checkID");
			if (checkID != null) {
				if (!(checkID.equals(""))) {
					prefillIndex = Integer.parseInt(checkID) - 1;
					check(prefillIndex);
				}
				lengthEditText.setText(bd.getString("cLength"));
				innerwidthEditText.setText(bd.getString("cWidth"));
				highEditText.setText(bd.getString("cHight"));
				bearingweightEditText.setText(bd.getString("cWeight"));
			}
		}
	}

	/**
	 * Selects the button at position id and records its string id and visible label in dTypeBeen.
	 * A position outside 0 to 6, such as -1, leaves both unchanged.
	 */
	protected void check(int id) {
		for (int i = 0; i < rcheckBoxId.length; i++) {

			if (i == id) {

				RadioButton chk = (RadioButton) findViewById(rcheckBoxId[i]);
				chk.setChecked(true);
				dTypeBeen.setCheckBoxid(CheckBoxid[i]);
				dTypeBeen.setCheckBoxname(chk.getText().toString());
				break;
			}
		}
	}

	@Override
	public boolean debug() {
		return false;
	}

	/**
	 * Only finishes the activity. Back therefore leaves without calling setResult, while the done
	 * buttons call it first.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCheckedChanged(MyRadioGroup myRadioGroup, int checkedId) {
		// Mirrors check for user taps: the checked button id picks its CheckBoxid entry and label.
		// Any other id leaves dTypeBeen as it was.
		if (checkedId == R.id.vanCheckBox) {
			dTypeBeen.setCheckBoxid(CheckBoxid[0]);
			dTypeBeen.setCheckBoxname(vanCheckBox.getText().toString());
		} else if (checkedId == R.id.vanshiCheckBox) {
			dTypeBeen.setCheckBoxid(CheckBoxid[1]);
			dTypeBeen.setCheckBoxname(vanshiCheckBox.getText().toString());
		} else if (checkedId == R.id.opencarCheckBox) {
			dTypeBeen.setCheckBoxid(CheckBoxid[2]);
			dTypeBeen.setCheckBoxname(opencarCheckBox.getText().toString());
		} else if (checkedId == R.id.theflatcarCheckBox) {
			dTypeBeen.setCheckBoxid(CheckBoxid[3]);
			dTypeBeen.setCheckBoxname(theflatcarCheckBox.getText().toString());
		} else if (checkedId == R.id.refrigeratedtruckCheckBox) {
			dTypeBeen.setCheckBoxid(CheckBoxid[4]);
			dTypeBeen.setCheckBoxname(refrigeratedtruckCheckBox.getText()
					.toString());
		} else if (checkedId == R.id.bigtruckCheckBox) {
			dTypeBeen.setCheckBoxid(CheckBoxid[5]);
			dTypeBeen.setCheckBoxname(bigtruckCheckBox.getText().toString());
		} else if (checkedId == R.id.otherCheckBox) {
			dTypeBeen.setCheckBoxid(CheckBoxid[6]);
			dTypeBeen.setCheckBoxname(otherCheckBox.getText().toString());
		}
	}

	/**
	 * "1" to "6" each get their own label, and every other id, including "7", gets the last one. A
	 * null id throws.
	 */
	public static String getTruckTypeById(String id) {
		String type = null;
		if (id.equals("1")) {
			type = "面包车";
		} else if (id.equals("2")) {
			type = "厢式货车";
		} else if (id.equals("3")) {
			type = "开篷车";
		} else if (id.equals("4")) {
			type = "平板车";
		} else if (id.equals("5")) {
			type = "冷藏车";
		} else if (id.equals("6")) {
			type = "大卡车";
		} else {
			type = "其他";
		}
		return type;
	}

	/**
	 * Inverse of getTruckTypeById. Names are compared exactly against these literals, not against
	 * the button texts, and any unmatched name returns "7".
	 */
	public static String getTruckIDByName(String name) {
		String type = "7";
		if (name.equals("面包车")) {
			type = "1";
		} else if (name.equals("厢式货车")) {
			type = "2";
		} else if (name.equals("开篷车")) {
			type = "3";
		} else if (name.equals("平板车")) {
			type = "4";
		} else if (name.equals("冷藏车")) {
			type = "5";
		} else if (name.equals("大卡车")) {
			type = "6";
		} else {
			type = "7";
		}
		return type;
	}

	class MyTextWatcher implements TextWatcher {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			EditText editText = null;
			// Only the focused field is corrected; if no field has focus, nothing is changed.
			if (lengthEditText.hasFocus())
				editText = lengthEditText;
			else if (innerwidthEditText.hasFocus())
				editText = innerwidthEditText;
			else if (highEditText.hasFocus())
				editText = highEditText;
			else if (bearingweightEditText.hasFocus())
				editText = bearingweightEditText;

			if(editText!=null){
				// The rules are tested in turn, each against temp as it was before any correction.
				// A lone "." is cleared. A "." as the fourth character is cut off, so "123."
				// becomes "123" with the cursor at its end. A leading "." is dropped, so ".5"
				// becomes "5". Two characters starting with "0" are cleared unless the second is
				// ".", so "05" and "00" become empty while "0." stays. Each setText call re-enters
				// this watcher with the new text.
				if (temp.length() == 1 && ".".equals(temp.toString())) {
					editText.setText("");
				}
				if (temp.length() == 4
						&& ".".equals(String.valueOf(temp.charAt(3)))) {
					editText.setText(temp.toString().substring(0, 3));
					editText.setSelection(3);
				}
				if (temp.length() > 1 && ".".equals(String.valueOf(temp.charAt(0)))) {
					editText.setText(temp.toString().substring(1));
				}
				if (temp.length() == 2
						&& ("0".equals(String.valueOf(temp.charAt(0))) && "0"
								.equals(String.valueOf(temp.charAt(1))) || "0"
								.equals(String.valueOf(temp.charAt(0)))
								&& !".".equals(String.valueOf(temp.charAt(1))))) {
					editText.setText("");
				}

			}
			

		}

	}
}
