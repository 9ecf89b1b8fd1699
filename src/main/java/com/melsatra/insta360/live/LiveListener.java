/*
 * Callback that a live platform calls after its status, message or error changes.
 */
package com.melsatra.insta360.live;

public interface LiveListener {

    void onStatusChanged();

}
