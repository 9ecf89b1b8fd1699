/*
 * Base class whose callbacks all do nothing, so a subclass overrides only the events it needs.
 */
package com.melsatra.minicamera;

public class InfoUpdateListener {
    public void onRecordFpsUpdate(int realFps) {
    }

    public void onLivePushStarted(String url) {
    }
}
