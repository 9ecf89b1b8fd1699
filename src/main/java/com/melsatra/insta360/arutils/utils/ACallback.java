/*
 * Signals completion only: callback takes no arguments and returns nothing.
 */
package com.melsatra.insta360.arutils.utils;

/**
 * A callback without arguments, run when an asynchronous step has finished.
 */
public interface ACallback {

    void callback();
}
