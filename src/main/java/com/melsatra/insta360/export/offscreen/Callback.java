/*
 * Single-method callback that reports whether an operation succeeded.
 */
package com.melsatra.insta360.export.offscreen;

public interface Callback {
    void result(boolean success);
}
