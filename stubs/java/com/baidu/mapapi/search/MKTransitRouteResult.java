/*
 * Stand-in for com.baidu.mapapi.search.MKTransitRouteResult of the Baidu Map SDK v2, which no registry serves.
 * Only a parameter type of MKSearchListener: no such search is made, so none is ever built.
 */
package com.baidu.mapapi.search;

public class MKTransitRouteResult {

	private MKTransitRouteResult() {
	}
}
