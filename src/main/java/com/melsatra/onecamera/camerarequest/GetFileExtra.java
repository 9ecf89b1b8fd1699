/*
 * Sent by OneCamera.getFileExtra; onMessage does not handle the reply, so it reaches
 * onCameraInfoNotify.
 */
package com.melsatra.onecamera.camerarequest;

/**
 * Reads the extra data stored with a camera file: type 1 is the metadata, type 2 the thumbnail.
 */
public class GetFileExtra {
    public String uri;
    public int extra_type;
    public GyroOptionIndexRange mGyroOptionIndexRange;
    public GyroOptionTimeRange mGyroOptionTimeRange;
}
