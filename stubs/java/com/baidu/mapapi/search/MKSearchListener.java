/*
 * Stand-in for com.baidu.mapapi.search.MKSearchListener of the Baidu Map SDK v2, which no
 * registry serves: the answers of MKSearch, on the main thread. error 0 means success.
 */
package com.baidu.mapapi.search;

public interface MKSearchListener {

	void onGetAddrResult(MKAddrInfo res, int error);

	void onGetPoiResult(MKPoiResult res, int type, int error);

	void onGetPoiDetailSearchResult(int type, int error);

	void onGetTransitRouteResult(MKTransitRouteResult res, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);

	void onGetBusDetailResult(MKBusLineResult result, int iError);

	void onGetSuggestionResult(MKSuggestionResult res, int iError);

	void onGetShareUrlResult(MKShareUrlResult result, int type, int error);
}
