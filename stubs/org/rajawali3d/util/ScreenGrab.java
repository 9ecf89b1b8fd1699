/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): reads the current frame buffer back with glReadPixels. */
package org.rajawali3d.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ScreenGrab {
    private static ByteBuffer read(int x, int y, int width, int height) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        return buffer;
    }

    /** The frame as a bitmap of the given size, flipped to top-down rows. */
    public static Bitmap getPixelsFromBuffer(int x, int y, int width, int height) {
        ByteBuffer buffer = read(x, y, width, height);
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int r = buffer.get() & 0xff, g = buffer.get() & 0xff, b = buffer.get() & 0xff, a = buffer.get() & 0xff;
                pixels[(height - 1 - row) * width + col] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The frame as one 0xRRGGBB int per pixel, top-down rows. */
    public static int[] getRGBPixelsFromBuffer(int x, int y, int width, int height) {
        ByteBuffer buffer = read(x, y, width, height);
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int r = buffer.get() & 0xff, g = buffer.get() & 0xff, b = buffer.get() & 0xff;
                buffer.get();
                rgb[(height - 1 - row) * width + col] = (r << 16) | (g << 8) | b;
            }
        }
        return rgb;
    }
}
