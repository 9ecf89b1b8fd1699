/*
 * Dialog event with no payload; only the message id is carried.
 */
package com.melsatra.insta360one.event;

/**
 * 对话框
 */
public class AirCheckDialogEvent extends BaseEvent {

    public AirCheckDialogEvent(int msgId) {
        super(msgId);
    }

}
