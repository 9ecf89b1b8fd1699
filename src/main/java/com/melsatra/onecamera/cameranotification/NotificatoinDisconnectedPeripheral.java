/*
 * Carries the peripheral that lost its connection to the camera.
 */
package com.melsatra.onecamera.cameranotification;

public class NotificatoinDisconnectedPeripheral {
    public BTPeripheral peripheral;
}
