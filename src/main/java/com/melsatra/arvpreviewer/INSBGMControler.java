/*
 * Background music player backed entirely by native methods. setItem gives the file, mix weight
 * and offset, and play, pause and seek take positions.
 */
package com.melsatra.arvpreviewer;

public class INSBGMControler {
    private long mNativeBGMControler;

    public native void init();

    public native void startPlay(long position);
    public native void pausePlay();
    public native void seekTo(long position);
    public native void setItem(String uri, double weight, long offset);
    public native void setWeight(double weight);
    public native void release();
}
