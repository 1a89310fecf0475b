/*
 * Stand-in for a route plan of a route search result (Baidu Map SDK v2), which no registry serves:
 * one plan with one route.
 */
package com.baidu.mapapi.search;

public class MKRoutePlan {

	private final MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	public MKRoute getRoute(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("route " + index + " of 1");
		}
		return route;
	}
}
