/*
 * Frame passed to GlTarget.putFrame; release hands the render flag to the subclass's onRelease and
 * returns its result.
 */
package com.melsatra.arplayer;

public abstract class SelfRenderableFrame {
    public int width;
    public int height;

    public int release(boolean render) {
        return onRelease(render);
    }

    protected abstract int onRelease(boolean render);
}
