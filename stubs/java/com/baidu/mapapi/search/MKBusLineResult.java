/*
 * Stand-in for com.baidu.mapapi.search.MKBusLineResult of the Baidu Map SDK v2, which no registry serves.
 * Only a parameter type of MKSearchListener: no such search is made, so none is ever built.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {

	private MKBusLineResult() {
	}
}
