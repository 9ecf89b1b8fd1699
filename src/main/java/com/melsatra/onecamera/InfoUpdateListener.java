/*
 * OneCamera calls onCameraInfoNotify, on the handler given to setInfoUpdateListener, for every
 * camera message that onMessage does not handle itself.
 */
package com.melsatra.onecamera;

/**
 * Replies and notifications of the camera. type is the message code (54 GET_OPTIONS, 8
 * RECORD_STOPPED, ...), error its error code and payload the matching cameraresponse or
 * cameranotification object.
 */
public abstract class InfoUpdateListener extends com.melsatra.minicamera.InfoUpdateListener {

    public abstract void onCameraInfoNotify(int type, int error, Object payload);
}
