/*
 * Declares a PopupWindow subclass that adds no members of its own.
 */
package com.mellalix.didi.client.view;

import android.widget.PopupWindow;

public class MerchantsWaitingbaiPopupWindow extends PopupWindow {
	
}
