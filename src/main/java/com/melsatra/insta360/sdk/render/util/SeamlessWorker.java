package com.melsatra.insta360.sdk.render.util;

import com.melsatra.insta360.arutils.source.ImageSource;

/**
 * Seamless blending of the two lens images at the stitch line. Enabled by the "setting_use_seamless"
 * preference; the stitch geometries ask it whether to blend.
 */
public class SeamlessWorker {
    private boolean enabled = true;
    private boolean released;
    private int width;
    private int height;
    private String offset;
    private ImageSource imageSource;

    /** Sets the worker up for an image of that size and lens offset. */
    public void init(int width, int height, String offset) {
        this.width = width;
        this.height = height;
        this.offset = offset;
        released = false;
    }

    public void reinit(int width, int height, String offset) {
        init(width, height, offset);
    }

    public void setImageSource(ImageSource imageSource) {
        this.imageSource = imageSource;
    }

    public ImageSource getImageSource() {
        return imageSource;
    }

    public String getOffset() {
        return offset;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled && !released;
    }

    public void release() {
        released = true;
        imageSource = null;
    }
}
