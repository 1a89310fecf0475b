/*
 * Stand-in for com.baidu.mapapi.search.MKPlanNode of the Baidu Map SDK v2, which no registry
 * serves: the start or end of a route search, given by its point.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {

	public GeoPoint pt;
}
