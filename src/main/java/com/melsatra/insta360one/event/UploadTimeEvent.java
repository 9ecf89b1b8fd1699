/*
 * Carries one int time, fixed at construction; code outside this package can only read it.
 */
package com.melsatra.insta360one.event;

public class UploadTimeEvent {

    int time; //上传剩余时间

    public UploadTimeEvent(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
}
