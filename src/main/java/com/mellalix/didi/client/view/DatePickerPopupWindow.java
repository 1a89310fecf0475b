/*
 * Shows three wheel pickers in a popup and hands the chosen date to a listener as text. The
 * constructor runs initView, initData and initEvent in that order: the wheels must exist before
 * data fills them, and listeners are added last, so setting today at start reaches no callback.
 * Moving the year or month rebuilds the day wheel to fit that month. When any wheel stops, the
 * optional not-after-today mode rolls a later date back. OK dismisses the popup and formats the
 * three wheel values.
 */
package com.mellalix.didi.client.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.wheel.ArrayWheelAdapter;
import com.mellalix.didi.client.wheel.OnWheelChangedListener;
import com.mellalix.didi.client.wheel.OnWheelScrollListener;
import com.mellalix.didi.client.wheel.WheelView;

import java.util.Calendar;

/**
 * Popup with year, month and day wheels; OK reports the date as "yyyy-MM-dd" through
 * OnDatePickerInfoListener. Opens on today, and keeps the last choice between openings.
 */
public class DatePickerPopupWindow extends PopupWindow implements OnWheelChangedListener, OnWheelScrollListener, OnClickListener {

	/** 自动回滚方向: 0 任意日期; 1 不能晚于今天, a later date scrolls back to today */
	public static final int AUTO_SCROLL_NONE = 0;
	public static final int AUTO_SCROLL_NOT_AFTER_TODAY = 1;
	/** 年份范围: 往前 */
	private static final int YEARS_BEFORE = 30;
	/** 年份范围: 往后 */
	private static final int YEARS_AFTER = 10;
	private static final int VISIBLE_ITEMS = 5;

	View view;
	WheelView wheel_year, wheel_month, wheel_day;// 年, 月, 日
	Button bt_ok;
	Context context;
	OnDatePickerInfoListener onDatePickerInfoListener;
	int autoScrollDirect = AUTO_SCROLL_NONE;
	/**
	 * Year at wheel index 0; getYear adds the wheel index to it, so index i is startYear + i.
	 */
	int startYear;
	String[] wheel_year_data;
	String[] wheel_month_data = new String[12];

	public DatePickerPopupWindow(Activity context, OnDatePickerInfoListener listener) {
		super(context);
		this.context = context;
		onDatePickerInfoListener = listener;
		initView(context);
		initData(context);
		initEvent();
	}

	private void initView(Activity context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.common_datepicker_popup_window, null);
		bt_ok = (Button) view.findViewById(R.id.bt_ok);
		wheel_year = (WheelView) view.findViewById(R.id.wheel_year);
		wheel_month = (WheelView) view.findViewById(R.id.wheel_month);
		wheel_day = (WheelView) view.findViewById(R.id.wheel_day);

		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Semi-transparent black behind the wheels.
		setBackgroundDrawable(new ColorDrawable(0xB0000000));
	}

	private void initData(Activity context) {
		Calendar today = Calendar.getInstance();
		startYear = today.get(Calendar.YEAR) - YEARS_BEFORE;
		// With 30 years before and 10 after, the wheel holds 41 years: for a current year Y they
		// run from Y-30 at index 0 to Y+10 at index 40, with Y at index 30.
		wheel_year_data = new String[YEARS_BEFORE + YEARS_AFTER + 1];
		for (int i = 0; i < wheel_year_data.length; i++) {
			wheel_year_data[i] = (startYear + i) + "年";
		}
		for (int i = 0; i < 12; i++) {
			wheel_month_data[i] = String.format("%02d月", i + 1);
		}
		wheel_year.setVisibleItems(VISIBLE_ITEMS);
		wheel_year.setViewAdapter(new ArrayWheelAdapter<String>(context, wheel_year_data));
		wheel_month.setVisibleItems(VISIBLE_ITEMS);
		wheel_month.setViewAdapter(new ArrayWheelAdapter<String>(context, wheel_month_data));
		// Month and day wheels wrap around while the year wheel stops at its ends, so scrolling
		// past December shows January again.
		wheel_month.setCyclic(true);
		wheel_day.setVisibleItems(VISIBLE_ITEMS);
		wheel_day.setCyclic(true);

		wheel_year.setCurrentItem(today.get(Calendar.YEAR) - startYear);
		wheel_month.setCurrentItem(today.get(Calendar.MONTH));
		// The day wheel gets its adapter only in updateDays, so that must run before the day is
		// set; the wheel index is the day minus 1.
		updateDays();
		wheel_day.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
	}

	private void initEvent() {
		// Only year and month change how many days exist, so only they rebuild the day wheel; all
		// three report scroll end so the not-after-today check runs whichever wheel moved.
		wheel_year.addChangingListener(this);
		wheel_month.addChangingListener(this);
		wheel_year.addScrollingListener(this);
		wheel_month.addScrollingListener(this);
		wheel_day.addScrollingListener(this);
		bt_ok.setOnClickListener(this);
	}

	/** The day wheel gets as many days as the chosen month has; a day past the end moves back. */
	private void updateDays() {
		Calendar month = Calendar.getInstance();
		// clear() drops today's time fields so only the given year, month and day 1 count;
		// Calendar months are 0-based, hence getMonth() - 1, and getActualMaximum then gives 28 to
		// 31, e.g. 29 for a leap-year February.
		month.clear();
		month.set(getYear(), getMonth() - 1, 1);
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] data = new String[days];
		for (int i = 0; i < days; i++) {
			data[i] = String.format("%02d日", i + 1);
		}
		// The day index is read before the adapter is replaced and then clamped: with the 31st
		// chosen (index 30) and a switch to a 30-day month, it becomes index 29, the 30th.
		int day = wheel_day.getCurrentItem();
		wheel_day.setViewAdapter(new ArrayWheelAdapter<String>(context, data));
		wheel_day.setCurrentItem(Math.min(day, days - 1));
	}

	private int getYear() {
		return startYear + wheel_year.getCurrentItem();
	}

	/** 1 to 12 */
	private int getMonth() {
		return wheel_month.getCurrentItem() + 1;
	}

	private int getDay() {
		return wheel_day.getCurrentItem() + 1;
	}

	/**
	 * 1 (AUTO_SCROLL_NOT_AFTER_TODAY): a date after today scrolls back to today. 0: any date.
	 */
	public void setAutoScrollDirect(int direct) {
		autoScrollDirect = direct;
	}

	private boolean isAfterToday() {
		Calendar today = Calendar.getInstance();
		// Packing as year*10000 + month*100 + day keeps date order: month 3 day 5 adds 305, below
		// the 310 of day 10, and a month part never reaches the 10000 of the next year.
		int chosen = getYear() * 10000 + getMonth() * 100 + getDay();
		int now = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
		return chosen > now;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wheel_year || wheel == wheel_month) {
			updateDays();
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Each wheel scrolls by the gap between today and its own value, and scrollBy skips a zero
		// gap; e.g. month 5 chosen with today in month 3 scrolls the month wheel by -2 items.
		if (autoScrollDirect == AUTO_SCROLL_NOT_AFTER_TODAY && isAfterToday()) {
			Calendar today = Calendar.getInstance();
			scrollBy(wheel_year, today.get(Calendar.YEAR) - getYear());
			scrollBy(wheel_month, today.get(Calendar.MONTH) + 1 - getMonth());
			scrollBy(wheel_day, today.get(Calendar.DAY_OF_MONTH) - getDay());
		}
	}

	private void scrollBy(WheelView wheel, int items) {
		if (items != 0) {
			wheel.scroll(items, 200);
		}
	}

	public interface OnDatePickerInfoListener {
		void onDateReceiver(String date);// date: 2014-01-02
	}

	private void closeSoftKeyBoard() {
		// context is the Activity given to the constructor; with no focused view there is no
		// window token to hide the keyboard from.
		if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
			InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		closeSoftKeyBoard();
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_ok) {
			dismiss();
			if (onDatePickerInfoListener != null) {
				String date;
				// In not-after-today mode the wheels may still hold a later date when OK is
				// pressed, so that value is never reported.
				if (autoScrollDirect == AUTO_SCROLL_NOT_AFTER_TODAY && isAfterToday()) {
					// Still rolling back: today is the answer.
					Calendar today = Calendar.getInstance();
					date = String.format("%04d-%02d-%02d", today.get(Calendar.YEAR),
							today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
				} else {
					// Zero-padded fields: month 4 and day 7 become 04 and 07.
					date = String.format("%04d-%02d-%02d", getYear(), getMonth(), getDay());
				}
				onDatePickerInfoListener.onDateReceiver(date);
			}
		}
	}
}
