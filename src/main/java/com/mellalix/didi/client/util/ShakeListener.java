/*
 * Registers itself for accelerometer events at game rate as soon as it is built. It calls
 * OnShakeListener when the change in acceleration since the last sample it used, divided by the
 * time elapsed, reaches a threshold. Samples that arrive less than 70 ms after the last one used
 * are dropped. start and stop register and unregister the listener, and stop releases the sensor.
 */
package com.mellalix.didi.client.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and tells of a shake: a change of speed past a threshold.
 */
public class ShakeListener implements SensorEventListener {

	/**
	 * Compared with the scaled value computed in onSensorChanged.
	 */
	private static final int SPEED_SHRESHOLD = 3000;
	private static final int UPTATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	/**
	 * These start at zero, and lastUpdateTime starts at zero too, so the first sample's interval
	 * is the whole clock value and its speed comes out far below the threshold.
	 */
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				// A device without an accelerometer registers nothing, and no shake is ever
				// reported.
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		if (interval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = now;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float dx = x - lastX;
		float dy = y - lastY;
		float dz = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// Example: a change of 21 m/s² on one axis over 70 ms gives 21 / 70 × 10000 = 3000, enough
		// to fire; the same change over 100 ms gives 2100, which is not.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		public void onShake();
	}
}
