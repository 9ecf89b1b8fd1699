package com.melsatra.ble;

/**
 * Replies and notifications of the camera over Bluetooth, as for the USB link: type is the message
 * code, error its error code and payload the matching cameraresponse or cameranotification object.
 */
public interface BleInfoUpdateListener {

    void onCameraInfoNotify(int type, int error, Object payload);
}
