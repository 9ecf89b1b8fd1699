/*
 * The AirCameraCheck travels in the public field mAirCameraCheck; there is no setter, so callers
 * assign it directly.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.camera.check.AirCameraCheck;

public class AirCameraCheckStatusChangeEvent extends BaseEvent {

    public AirCameraCheck mAirCameraCheck;

    public AirCameraCheckStatusChangeEvent(int msgId) {
        super(msgId);
    }

}
