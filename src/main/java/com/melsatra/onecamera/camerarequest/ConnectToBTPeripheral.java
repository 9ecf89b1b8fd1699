/*
 * Sent by OneCamera.connectBleDevice, which returns no request id to its caller.
 */
package com.melsatra.onecamera.camerarequest;

import com.melsatra.onecamera.cameranotification.BTPeripheral;

/**
 * Asks the camera to pair with a Bluetooth remote it has discovered.
 */
public class ConnectToBTPeripheral {
    public BTPeripheral peripheral;
}
