/*
 * Holds a rectangle as four public int edges, gives its width and height, and converts it to
 * android.graphics.Rect.
 */
package com.melsatra.insta360.arutils.utils;

import android.graphics.Rect;

import java.io.Serializable;

public class CropRect implements Serializable {
    public int left, top, right, bottom;

    /**
     * The edges are not checked, so a right edge below the left gives a negative width; left 10
     * and right 30 give 20.
     */
    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    /** Convert to system Rect */
    public Rect toRect() {
        return new Rect(this.left, this.top, this.right, this.bottom);
    }

    @Override
    public String toString() {
        return "CropRect{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }
}
