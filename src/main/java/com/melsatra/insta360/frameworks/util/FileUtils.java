/*
 * Static helpers with no state: recursive delete, extension split at the last dot after the last
 * slash, writing bytes to a file, JPEG encoding, and two bitmap scalings for thumbnails.
 */
package com.melsatra.insta360.frameworks.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File and thumbnail helpers: recursive delete, file-name extensions, saving bytes, and scaling
 * bitmaps for share thumbnails.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with everything below it; a missing path is left alone.
     */
    public static void fullDelete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // A plain file gives null here, so only folders recurse. Children go first because
        // File.delete removes only an empty folder, and a failed delete is not reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                fullDelete(child);
            }
        }
        file.delete();
    }

    /**
     * "a/b.jpg" gives "a/b"; a name without a dot is returned as it is.
     */
    public static String removeFileExtension(String name) {
        int dot = name.lastIndexOf('.');
        // The dot must come after the last slash: "a.b/c" stays whole, and "a/.x" gives "a/".
        return dot > name.lastIndexOf('/') ? name.substring(0, dot) : name;
    }

    /**
     * "b.insv" gives "insv"; a name without a dot gives "".
     */
    public static String getFileExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > name.lastIndexOf('/') ? name.substring(dot + 1) : "";
    }

    public static void saveToFile(File file, byte[] data) {
        // mkdirs runs first so a missing folder does not make the open fail. An IOException is
        // printed, not thrown, so the caller cannot tell a write failed.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // The bitmap is recycled only after its bytes are already in the stream.
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Scales the bitmap so that its longer side is maxSize, keeping the aspect ratio.
     */
    public static Bitmap saleImage(int maxSize, Bitmap bitmap) {
        // Worked: 4000x3000 with maxSize 1000 gives scale 0.25 and 1000x750. A smaller bitmap is
        // scaled up, and each side is at least 1.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Crops the centre square of the bitmap and scales it to size x size.
     */
    public static Bitmap saleSquareImage(int size, Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Worked: a 400x300 bitmap gives side 300, and the crop starts at x 50, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, size, size, true);
    }
}
