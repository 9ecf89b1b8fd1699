/*
 * What the service keeps per request id, mainly to cancel it.
 */
package com.melsatra.insta360.export.services;

public interface ITask {
    void cancel();
    boolean isRunning();
}
