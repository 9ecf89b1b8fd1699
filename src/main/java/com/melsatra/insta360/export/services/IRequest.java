/*
 * What the service needs from any request: its id and notification settings.
 */
package com.melsatra.insta360.export.services;

public interface IRequest {

    String getId();

    boolean isForegroundTask();

    String notificationTitle();

    String notificationContent();
}
