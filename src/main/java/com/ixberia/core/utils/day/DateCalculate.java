package com.ixberia.core.utils.day;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The difference between two dates written yyyy/MM/dd, as whole months and the days left over
 * (2013/01/31 to 2013/03/01 is 1 month and 1 day). Both are negative when the first date is the
 * later one.
 */
public class DateCalculate {

	private long mDifferenceOfMonths;
	private long mDifferenceOfDays;

	public static DateCalculate calculate(String startDate, String endDate) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		Calendar start = Calendar.getInstance();
		start.setTime(format.parse(startDate));
		Calendar end = Calendar.getInstance();
		end.setTime(format.parse(endDate));
		int sign = 1;
		if (start.after(end)) {
			Calendar c = start;
			start = end;
			end = c;
			sign = -1;
		}
		int months = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + end.get(Calendar.MONTH)
				- start.get(Calendar.MONTH);
		if (end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH))
			months--;
		Calendar anchor = (Calendar) start.clone();
		anchor.add(Calendar.MONTH, months);
		// Rounded, since a summer-time change makes one day 23 or 25 hours long.
		long days = Math.round((end.getTimeInMillis() - anchor.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));

		DateCalculate dateCalculate = new DateCalculate();
		dateCalculate.mDifferenceOfMonths = sign * months;
		dateCalculate.mDifferenceOfDays = sign * days;
		return dateCalculate;
	}

	public long getDifferenceOfDays() {
		return mDifferenceOfDays;
	}

	public long getDifferenceOfMonths() {
		return mDifferenceOfMonths;
	}
}
