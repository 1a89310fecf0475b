/*
 * Bluetooth wrapper that does nothing: it reports Bluetooth as unavailable and off with no headset
 * connected. setContext and setMediaManager ignore their arguments, and register and unregister
 * have no effect.
 */
package com.normetix.utils.bluetooth;

import android.content.Context;

import com.normetix.core.MediaManager;

public class BluetoothUtils3 extends BluetoothWrapper{
    @Override
    public boolean canBluetooth() {
        return false;
    }

    @Override
    public void setBluetoothOn(boolean on) {
    }

    @Override
    public boolean isBluetoothOn() {
        return false;
    }

    @Override
    public void setContext(Context aContext) {
    }

    public void setMediaManager(MediaManager aMediaManager){
    }

    @Override
    public void register() {
    }

    @Override
    public void unregister() {
    }

    @Override
    public boolean isBTHeadsetConnected() {
        return false;
    }
}
