/*
 * Immutable count of current live viewers, built by FbUtil.getViews from live_views, where a
 * missing value becomes 0.
 */
package com.melsatra.insta360.model.thirdparty.facebook;

/**
 * Facebook - how many people watch a live video now.
 */
public class LiveViews {

    private final long curViews;

    public LiveViews(long curViews) {
        this.curViews = curViews;
    }

    public long getCurViews() {
        return curViews;
    }

    /** The live-end summary's count: the Graph read asks only for live_views, so the last one read. */
    public long getTotalViews() {
        return curViews;
    }
}
