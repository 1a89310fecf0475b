package com.normetix.core;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;

import com.normetix.utils.bluetooth.BluetoothUtils3;

/**
 * Call audio: whether it goes to a Bluetooth headset, and which sample rates the microphone takes.
 */
public class MediaManager {
	private BluetoothUtils3 mBluetoothWrapper;

	public MediaManager(Context context) {
		mBluetoothWrapper = new BluetoothUtils3();
		mBluetoothWrapper.setContext(context);
		mBluetoothWrapper.setMediaManager(this);
	}

	public boolean doesUserWantBluetooth() {
		return mBluetoothWrapper.canBluetooth() && mBluetoothWrapper.isBluetoothOn();
	}

	/** The suggested rate if the microphone can record at it, else -1. */
	public int validateAudioClockRate(int clockRate) {
		return AudioRecord.getMinBufferSize(clockRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0 ? clockRate : -1;
	}
}
