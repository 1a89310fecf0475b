/*
 * Stand-in for com.baidu.mapapi.MKGeneralListener of the Baidu Map SDK v2, which no registry
 * serves: the listener that BMapManager.init takes (ClientApplication.MyGeneralListener implements
 * it). The stand-in checks no key and uses no network, so it never has an error to report here.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
