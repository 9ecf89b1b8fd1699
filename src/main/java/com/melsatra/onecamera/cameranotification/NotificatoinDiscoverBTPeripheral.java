/*
 * Lists the Bluetooth peripherals the camera found while scanning.
 */
package com.melsatra.onecamera.cameranotification;

public class NotificatoinDiscoverBTPeripheral {
    public BTPeripheral[] peripherals;
}
