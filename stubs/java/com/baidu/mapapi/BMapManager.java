/*
 * Stand-in for com.baidu.mapapi.BMapManager of the Baidu Map SDK v2, which no registry serves.
 * The real one starts the map engine and checks the API key on Baidu's server; here there is no
 * engine and no server, so it only holds what MKSearch.init is given.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public void init(MKGeneralListener listener) {
	}
}
