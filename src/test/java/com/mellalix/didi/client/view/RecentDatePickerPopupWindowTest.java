package com.mellalix.didi.client.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.wheel.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RecentDatePickerPopupWindowTest {

	private final TimeZone zone = TimeZone.getDefault();
	private String chosen;

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Makes the clock read the given local time (no more than 24 days away) by moving the time zone. */
	private static void localNowIs(Calendar time) {
		TimeZone.setDefault(new SimpleTimeZone((int) (time.getTimeInMillis() - System.currentTimeMillis()), "test"));
	}

	private static Calendar utc(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month, day, hour, minute, 30);
		return c;
	}

	private RecentDatePickerPopupWindow show() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecentDatePickerPopupWindow picker = new RecentDatePickerPopupWindow(activity,
				new RecentDatePickerPopupWindow.OnDatePickerInfoListener() {
					@Override
					public void onDateReceiver(String date) {
						chosen = date;
					}
				});
		picker.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return picker;
	}

	/** Turns a wheel by some rows, as a tap on a row below the middle does. */
	private static void turn(RecentDatePickerPopupWindow picker, int wheelId, int rows) {
		((WheelView) picker.getContentView().findViewById(wheelId)).scroll(rows, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static String text(Calendar day, String time) {
		return String.format("%d-%02d-%02d %s", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DAY_OF_MONTH), time);
	}

	@Test
	public void chosenDayAndTimeReturned() {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar today = utc(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 8, 20);
		localNowIs(today);
		RecentDatePickerPopupWindow picker = show();
		turn(picker, R.id.wheel_year, 1); // 今天 → 明天
		turn(picker, R.id.wheel_month, 6); // 8点 → 14点
		turn(picker, R.id.wheel_day, 15); // 20分 → 35分
		picker.getContentView().findViewById(R.id.bt_ok).performClick();

		today.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(text(today, "14:35"), chosen);
	}

	/** Early minutes picked under a later hour stay no earlier than now when the hour goes back. */
	@Test
	public void backToTheCurrentHourKeepsTheTimeAhead() {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar today = utc(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 8, 20);
		localNowIs(today);
		RecentDatePickerPopupWindow picker = show();
		turn(picker, R.id.wheel_month, 1); // 8点 → 9点
		turn(picker, R.id.wheel_day, -10); // 20分 → 10分
		turn(picker, R.id.wheel_month, -1); // 9点 → 8点
		picker.getContentView().findViewById(R.id.bt_ok).performClick();

		assertEquals(text(today, "8:20"), chosen);
	}

	/** Just after midnight on the last day of a month (of the year when it is December's). */
	@Test
	public void tomorrowFromMidnightAtMonthEnd() {
		Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		if (end.getActualMaximum(Calendar.DAY_OF_MONTH) - end.get(Calendar.DAY_OF_MONTH) > 20) {
			end.add(Calendar.MONTH, -1);
		}
		end = utc(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.getActualMaximum(Calendar.DAY_OF_MONTH), 0, 0);
		localNowIs(end);
		RecentDatePickerPopupWindow picker = show();
		turn(picker, R.id.wheel_year, 1); // 明天
		picker.getContentView().findViewById(R.id.bt_ok).performClick();

		end.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(text(end, "0:00"), chosen);
	}
}
