/*
 * Lists four output aspect ratios. For a frame of a given size, it computes a crop rectangle at
 * the chosen ratio that uses the full height and is centred horizontally.
 */
package com.melsatra.insta360.ui.freecapture.mode;

import com.melsatra.insta360.arutils.utils.CropRect;

public enum ScreenResolution {

    _16X9("16:9"),
    _4X3("4:3"),
    _1X1("1:1"),
    _9X16("9:16");

    private String mName;

    ScreenResolution(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * The height is kept and the width is derived from it. For example, a 1920x1080 frame at 4:3
     * gives a width of 1080*4/3 = 1440, a left edge of (1920-1440)/2 = 240 and a right edge of
     * 1680.
     */
    public CropRect getRect(int width, int height) {
        CropRect cropRect = new CropRect();
        int tarWidth;
        if (this.equals(_16X9)) {
            tarWidth = height * 16 / 9;
        } else if (this.equals(_4X3)) {
            tarWidth = height * 4 / 3;
        } else if (this.equals(_9X16)) {
            tarWidth = height * 9 / 16;
        } else {
            tarWidth = height;
        }
        int left = (width - tarWidth) / 2;
        // When the target is wider than the frame, left is held at 0. Right still adds the full
        // target width, so the rectangle then reaches past the frame width.
        left = Math.max(left, 0);
        cropRect.left = left;
        cropRect.top = 0;
        cropRect.right = left + tarWidth;
        cropRect.bottom = height;
        return cropRect;
    }

}
