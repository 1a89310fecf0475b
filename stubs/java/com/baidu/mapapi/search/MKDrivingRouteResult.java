/*
 * Stand-in for com.baidu.mapapi.search.MKDrivingRouteResult of the Baidu Map SDK v2, which no
 * registry serves: the answer to a driving route search, one plan from the start node.
 */
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {

	private final MKPlanNode start;
	private final MKRoutePlan plan;

	MKDrivingRouteResult(MKPlanNode start, MKRoutePlan plan) {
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
