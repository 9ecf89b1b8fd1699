/*
 * Event carrying one int time, fixed at construction and exposed only through a getter.
 */
package com.melsatra.insta360.event;

/**
 * Description: update upload time.
 */

public class UploadTimeEvent{
    int time;
    public UploadTimeEvent(int time){
        this.time = time;
    }

    public int getTime(){
        return time;
    }
}
