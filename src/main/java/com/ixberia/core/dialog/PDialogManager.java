package com.ixberia.core.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Keeps the progress dialog on screen and the context that owns it, so a screen that goes away
 * can take its own dialog down with it.
 */
public class PDialogManager {

	private static Dialog mProgressDialog;
	private static Context mProgressContext;

	/** Dismisses the progress dialog if it belongs to context; a dialog of another screen stays. */
	public static void hideProgressDialog(Context context) {
		if (mProgressDialog != null && mProgressContext == context) {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			mProgressDialog = null;
			mProgressContext = null;
		}
	}
}
