/*
 * Declares only abstract methods, so every behaviour, including what register and unregister
 * attach to, comes from a subclass.
 */
package com.normetix.utils.bluetooth;

import android.content.Context;

/**
 * Routing of call audio to a Bluetooth headset.
 */
public abstract class BluetoothWrapper {
	public abstract boolean canBluetooth();

	public abstract void setBluetoothOn(boolean on);

	public abstract boolean isBluetoothOn();

	public abstract void setContext(Context aContext);

	public abstract void register();

	public abstract void unregister();

	public abstract boolean isBTHeadsetConnected();
}
