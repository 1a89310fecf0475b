/*
 * Stand-in for com.baidu.mapapi.search.MKWalkingRouteResult of the Baidu Map SDK v2, which no
 * registry serves. Shaped like MKDrivingRouteResult; no walking search is made, so none is built.
 */
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {

	private final MKPlanNode start;
	private final MKRoutePlan plan;

	MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		this.start = start;
		this.plan = plan;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKRoutePlan getPlan(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("plan " + index + " of 1");
		}
		return plan;
	}
}
