/*
 * Insta360PanoRenderer calls onBeforeRender inside its queued task, then onSuccess with bottom-up
 * rows, or onFailed when any step throws.
 */
package com.melsatra.insta360.sdk.render.util;

import java.nio.ByteBuffer;

/**
 * Result of an off-screen render: the RGBA pixels of the rendered model, or the failure.
 */
public interface CaptureCallback {
    void onBeforeRender();

    void onSuccess(ByteBuffer buffer);

    void onFailed(Throwable throwable);
}
