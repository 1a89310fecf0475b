/*
 * Stand-in for com.baidu.mapapi.map.LocationData of the Baidu Map SDK v2, which no registry
 * serves: what MyLocationOverlay shows, in degrees; accuracy in metres.
 */
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
