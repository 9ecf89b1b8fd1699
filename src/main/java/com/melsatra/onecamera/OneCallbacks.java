/*
 * Adds camera-stored captures and USB events to the older driver's callbacks. OneCamera posts
 * still and record results on the handler it was given, so implementations run on that handler's
 * thread.
 */
package com.melsatra.onecamera;

import com.melsatra.minicamera.Callbacks;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;

/**
 * Events of a {@link OneCamera}; besides those of the older driver, the results of captures that
 * the camera stores itself.
 */
public interface OneCallbacks extends Callbacks {

    void onStillImageWithStorageNotify(TakePictureResponse takePictureResponse);

    /**
     * OneCamera always passes 1 as type, both for a failed start and for the stop result.
     */
    void onRecordVideoStateNotify(int type, VideoResult videoResult);

    void onTimelapseNotify(int errorCode, VideoResult videoResult);

    void onUsbState(int state, int error);

    void onUsbSpeedTest(String bitPerS);
}
