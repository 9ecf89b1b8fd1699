/*
 * Carries a single int field, and its zero default names no listed peripheral type.
 */
package com.melsatra.onecamera.camerarequest;

/**
 * Asks the camera to look for Bluetooth peripherals of a type (1: remote control).
 */
public class ScanBTPeripheral {
    public int peripheral_type;
}
