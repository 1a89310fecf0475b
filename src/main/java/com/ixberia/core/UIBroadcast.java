package com.ixberia.core;

import android.content.Context;
import android.content.Intent;

/**
 * The in-app event broadcast: receivers filter on INTENT_ACTION_EVENT and read the int extras
 * mainevent and event, and the strings message0 to message5.
 */
public class UIBroadcast {

	public static String INTENT_ACTION_EVENT = "com.ixberia.core.intent.action.EVENT";

	/** Sends mainEvent with event 0. */
	public static void sentEvent(Context context, int mainEvent) {
		sentEvent(context, mainEvent, 0);
	}

	/** Up to six messages go in as message0 to message5. */
	public static void sentEvent(Context context, int mainEvent, int event, String... message) {
		Intent intent = new Intent(INTENT_ACTION_EVENT);
		intent.putExtra("mainevent", mainEvent);
		intent.putExtra("event", event);
		for (int i = 0; i < message.length && i < 6; i++) {
			intent.putExtra("message" + i, message[i]);
		}
		context.sendBroadcast(intent);
	}
}
