/*
 * Contract for adding a fragment to a container and hiding or showing it.
 */
package com.mellalix.didi.client.common;

import android.support.v4.app.Fragment;

public interface fragmentOption {

	public void addToContainer(Fragment f);

	public void hide(Fragment fg);

	public void show(Fragment fg);
	
}
