/*
 * The constructor registers this object with the device's default orientation sensor, if there is
 * one. It also registers an application-wide lifecycle callback that watches for the given
 * activity's destruction. On that event it unregisters the sensor listener, removes the callback
 * and drops the activity. Readings that arrive before a listener is set are dropped.
 */
package com.mellalix.didi.client.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * 方向传感器监听：Activity存活期间把方向传感器的方位角、俯仰角、横滚角交给OnMySensorChangedListener，
 * Activity销毁时注销。设备没有方向传感器时不回调。
 */
public class OrientationHandler implements SensorEventListener {

	private Activity mActivity;
	private SensorManager mSensorManager;
	private OnMySensorChangedListener mListener;

	@SuppressWarnings("deprecation")
	public OrientationHandler(Activity activity) {
		mActivity = activity;
		mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ORIENTATION is deprecated, hence the suppression; getDefaultSensor returns null
		// when the device lacks the sensor.
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		// The callback is registered on the Application, so it sees every activity's lifecycle;
		// only the identity check below ties it to this handler's activity.
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity a) {
				if (a == mActivity) {
					mSensorManager.unregisterListener(OrientationHandler.this);
					// Removing the callback stops the Application from keeping this handler, and
					// through it the activity, alive after destruction.
					a.getApplication().unregisterActivityLifecycleCallbacks(this);
					mActivity = null;
				}
			}

			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity a) {
			}

			@Override
			public void onActivityResumed(Activity a) {
			}

			@Override
			public void onActivityPaused(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}
		});
	}

	public void setOnMySensorChangedListener(OnMySensorChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mListener != null) {
			// values[1] and values[2] are the pitch and roll that
			// Orientation_Sensor.getOrientationSensor takes.
			mListener.OnMySensorChanged(event.values[0], event.values[1], event.values[2]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
