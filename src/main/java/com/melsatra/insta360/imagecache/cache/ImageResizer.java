/*
 * Stores a target width and height for subclasses to read when they make a bitmap; the one-size
 * constructor asks for a square.
 */
package com.melsatra.insta360.imagecache.cache;

import android.content.Context;

/**
 * An ImageWorker that asks for images of a set size.
 */
public abstract class ImageResizer extends ImageWorker {
    protected int imageWidth;
    protected int imageHeight;

    public ImageResizer(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        super(context);
        setImageSize(imageWidth, imageHeight);
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }
}
