package com.ixberia.core.utils;

import android.content.Context;
import android.content.Intent;

public class ActivityHelp {

	public static final String FIELD_DATA0 = "data0";
	public static final String FIELD_DATA1 = "data1";
	public static final String FIELD_DATA2 = "data2";
	public static final String FIELD_DATA3 = "data3";
	public static final String FIELD_DATA4 = "data4";
	public static final String FIELD_DATA5 = "data5";

	private static final String[] FIELDS = { FIELD_DATA0, FIELD_DATA1, FIELD_DATA2, FIELD_DATA3, FIELD_DATA4, FIELD_DATA5 };

	/**
	 * Starts cls in a new task (callers pass a service or application context), with up to six
	 * strings as the extras data0 to data5.
	 */
	public static void jumpToNewActivity(Context context, Class<?> cls, String... data) {
		Intent intent = new Intent(context, cls);
		for (int i = 0; i < data.length && i < FIELDS.length; i++) {
			intent.putExtra(FIELDS[i], data[i]);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
