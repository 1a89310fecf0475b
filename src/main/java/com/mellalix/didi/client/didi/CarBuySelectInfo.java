package com.mellalix.didi.client.didi;

/**
 * One car brand of a buy or exchange request (CarImpl.carbuy, carReplacemnt): its brand id is sent
 * as car[i][carbrandid].
 */
public class CarBuySelectInfo {
	private int carbrandid;

	public int getCarbrandid() {
		return carbrandid;
	}
}
