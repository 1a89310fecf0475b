/*
 * Package-private row holder keeping a CheckBox and an ImageView.
 */
package com.mellalix.didi.client.didi;

import android.widget.CheckBox;
import android.widget.ImageView;

class ItemHolder {

	 public CheckBox cb;
	 public ImageView nb;
	
}
