/*
 * Receives a follow request's outcome: success, or failure with a message.
 */
package com.melsatra.insta360.message.callback;

public interface FollowCallback {
    void doFollowSuccess();

    void doFollowFailed(String message);
}
