package com.xiaoleilu.hutool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for hutool 2.x's root-package FileUtil (that line is not served): file work. */
public class FileUtil {

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a file, or a folder with all it holds; true when nothing is left at the path. */
    public static boolean del(String fullFileOrDirPath) throws IOException {
        return del(new File(fullFileOrDirPath));
    }

    private static boolean del(File file) throws IOException {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                del(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("can't delete " + file);
        }
        return true;
    }

    public static void move(File src, File dest, boolean isOverride) throws IOException {
        if (!src.exists()) {
            throw new IOException("no file at " + src);
        }
        if (dest.exists()) {
            if (!isOverride) {
                throw new IOException("a file is already at " + dest);
            }
            del(dest);
        }
        if (src.renameTo(dest)) {
            return;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        del(src);
    }
}
