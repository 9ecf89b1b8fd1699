/*
 * Locates the two export directories on external storage, creating them when missing, and clears
 * their contents. The single-share directory holds one subfolder per export kind; it can be
 * emptied completely, emptied except for its two video subfolders, or cleared in just its three
 * photo subfolders. The album directory can only be emptied as a whole.
 */
package com.melsatra.insta360one.model.share.export;

import android.os.Environment;

import com.melsatra.insta360one.util.FileUtils;

import java.io.File;

public class WorkExportManager {

    private static WorkExportManager instance;

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static WorkExportManager getInstance() {
        if (instance == null) {
            instance = new WorkExportManager();
        }
        return instance;
    }

    private WorkExportManager() {

    }

    public File getExportBaseDir() {
        File file = new File(Environment.getExternalStorageDirectory(), "/Insta360One/share/export");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public File getAlbumExportBaseDir() {
        File file = new File(Environment.getExternalStorageDirectory(), "/Insta360One/album_share/export");

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public void clearExportCache() {
        File exportBaseDir = getExportBaseDir();
        deleteFile(exportBaseDir);
    }

    public void clearExportCacheExceptVideo() {
        File[] files = getExportBaseDir().listFiles();

        if (files == null) {
            return;
        }

        for (File file : files) {
            // Each entry is matched by full path against the base path plus the subfolder name, so
            // the two video folders survive together with everything inside them.
            if (file.getAbsolutePath().equals(getExportBaseDir() + "/video_wide_angle") || file.getAbsolutePath().equals(getExportBaseDir() + "/video_origin")) {
                continue;
            }

            FileUtils.fullDelete(file);
        }
    }

    public void clearAlbumExportCache() {
        File exportBaseDir = getAlbumExportBaseDir();
        deleteFile(exportBaseDir);
    }

    /**
     * Removes each entry in the directory but keeps the directory itself. listFiles returns null
     * when the path is missing or is not a directory, and in that case nothing happens.
     */
    private void deleteFile(File exportBaseDir) {
        File[] files = exportBaseDir.listFiles();

        if (files == null) {
            return;
        }
        for (File file : files) {
            FileUtils.fullDelete(file);
        }
    }

    /**
     * Only the contents of these subfolders are removed; the folders themselves remain.
     */
    public void clearPhotoExportCache() {
        File file = new File(getExportBaseDir(), "photo_magic_ball");

        deleteFile(file);

        file = new File(getExportBaseDir(), "photo_little_star");

        deleteFile(file);

        file = new File(getExportBaseDir(), "photo_origin");

        deleteFile(file);
    }

}
