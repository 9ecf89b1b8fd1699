package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for FastBle 1.x (not served): one device found by a Bluetooth LE scan. Its constructor
 * is FastBle's; of the rest only the device is read.
 */
public class ScanResult {
    private final BluetoothDevice mDevice;

    public ScanResult(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        mDevice = device;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }
}
