/*
 * Receives compass orientation values as azimuth, pitch and roll.
 */
package com.mellalix.didi.client.common;

/**
 * 传感器数值变化监听接口
 */
public interface OnMySensorChangedListener {
	public void OnMySensorChanged(float azimuth, float pitch, float roll);
}
