/*
 * Completion hook whose finish takes no arguments and returns nothing.
 */
package com.melsatra.extradata;

/**
 * Called on the object's parse thread when an async parse has finished.
 */
public interface AsyncCallback {
    void finish();
}
