/*
 * Answers from the USB manager's list of attached devices. Any attached device counts, and a
 * missing USB service means not inserted.
 */
package com.melsatra.insta360.model.camera;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

/**
 * Tells whether the camera is plugged into the phone: the phone's USB port, in host mode, has a
 * device attached.
 */
public class AirCameraDetector {

    public static boolean isCameraInserted() {
        UsbManager usbManager = (UsbManager) FrameworksApplication.getInstance().getSystemService(Context.USB_SERVICE);
        return usbManager != null && !usbManager.getDeviceList().isEmpty();
    }
}
