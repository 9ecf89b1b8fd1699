/*
 * Wraps a lazily created Rajawali RenderTarget. bind creates the target on first use, or recreates
 * it when the width or height changes, and then binds it. unbind and release act only when a
 * target exists. The depth flag is only stored and reported back.
 */
package com.melsatra.insta360.sdk.render.buffer;

import org.rajawali3d.renderer.RenderTarget;

/**
 * An off-screen frame buffer of a renderer (its id is the renderer's), resized on demand; with
 * depth it also carries a depth buffer. Used to render a model off screen and read it back.
 */
public class FrameBuffer {
    private final String rendererId;
    private final boolean depth;
    private RenderTarget target;

    public FrameBuffer(String rendererId, boolean depth) {
        this.rendererId = rendererId;
        this.depth = depth;
    }

    /** Makes (or resizes) the buffer and binds it. */
    public RenderTarget bind(int width, int height) {
        // Example: bound at 1920x960 and then at 1280x640, the old target is deinitialised and a
        // new one named fb_<rendererId>_1280x640 replaces it; the same size reuses it.
        if (target == null || target.getWidth() != width || target.getHeight() != height) {
            release();
            target = new RenderTarget(rendererId, "fb_" + rendererId + "_" + width + "x" + height, width, height);
            target.createAndCatchException();
        }
        target.bind();
        return target;
    }

    public void unbind() {
        if (target != null) {
            target.unbind();
        }
    }

    public boolean hasDepth() {
        return depth;
    }

    public void release() {
        if (target != null) {
            target.deinit();
            // Nulled so the next bind builds a fresh target.
            target = null;
        }
    }
}
