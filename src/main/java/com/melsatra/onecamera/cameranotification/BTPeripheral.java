/*
 * Passed back in ConnectToBTPeripheral to choose which remote to pair with.
 */
package com.melsatra.onecamera.cameranotification;

/**
 * A Bluetooth peripheral (remote control) the camera has found.
 */
public class BTPeripheral {
    public String name;
}
