/*
 * Holds the image size, lens offset and image source used for seamless stitching, plus an on/off
 * switch and a released flag. isEnabled is true only while the worker is enabled and not released,
 * and init or reinit clears the released flag again. blendImage re-encodes a decoded photo as a
 * full-quality JPEG at another path.
 */
package com.melsatra.insta360.sdk.render.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsatra.insta360.arutils.source.ImageSource;

import java.io.FileOutputStream;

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
        // Both flags count: a released worker reports disabled even after setEnabled(true), until
        // init runs again.
        return enabled && !released;
    }

    public void release() {
        released = true;
        // After release, getImageSource returns null until setImageSource is called again.
        imageSource = null;
    }

    /**
     * Writes the photo at {@code src} to {@code dst} for the seamless copy of a work; the stitch line
     * itself is blended when the renderer draws it. Returns 0, or -1 when it can't read or write.
     */
    public int blendImage(String src, String dst) {
        // A null bitmap means BitmapFactory could not decode src, for example a missing file or an
        // unsupported format.
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (!isEnabled() || bitmap == null) {
            return -1;
        }
        try (FileOutputStream out = new FileOutputStream(dst)) {
            // compress returns false when the bitmap cannot be written. Quality 100 is the highest
            // JPEG setting.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            // Recycling in finally frees the pixels on every path once the stream is opened,
            // including a failed write.
            bitmap.recycle();
        }
    }
}
