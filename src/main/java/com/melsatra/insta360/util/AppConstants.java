/*
 * Groups the app's shared constants in nested classes. Each class extends or mirrors its
 * counterpart in FrameworksAppConstants, so one name reaches both the framework's values and the
 * app's own. The folder paths in Constants are built by concatenation from the inherited DIR_MAIN
 * and DIR_MAIN_APP and are relative to a storage root; callers such as
 * SystemUtils.getShareThumbnailPath put a root in front. Folder constants end in "/" so that a
 * file name or subfolder can be appended directly.
 */
package com.melsatra.insta360.util;

import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

/**
 * The app's keys, request codes, error codes and folders; each nested class is extended by the
 * share module's ShareAppConstants.
 */
public class AppConstants {

    /**
     * Has no members of its own.
     */
    public static class Key {
    }

    public static class RequestCode {
    }

    /**
     * Brings in every framework error code, so AppConstants.ErrorCode names resolve for them as
     * well.
     */
    public static class ErrorCode extends FrameworksAppConstants.ErrorCode {
    }

    /**
     * Folders below a storage root. DIR_MAIN and the crash log and translation folders are
     * inherited, so the app writes the translation pack where FrameworksStringUtils reads it.
     */
    public static class Constants extends FrameworksAppConstants.Constants {

        /**
         * Every folder below repeats this prefix, so changing DIR_MAIN or this value moves the
         * whole cache tree.
         */
        public static final String DIR_MAIN_CACHE = DIR_MAIN + "cache/";
        public static final String DIR_MAIN_CACHE_DOWNLOAD = DIR_MAIN_CACHE + "download/";
        /**
         * A file path rather than a folder: callers must create its parent "capture/" folder
         * themselves before writing.
         */
        public static final String DIR_MAIN_CACHE_CAPTURE_LASTFRAME = DIR_MAIN_CACHE + "capture/lastframe.jpg";
        public static final String DIR_MAIN_CACHE_STITCH = DIR_MAIN_CACHE + "stitch/";
        public static final String DIR_MAIN_CACHE_SHARE_EXPORT = DIR_MAIN_CACHE + "share/";
        public static final String DIR_MAIN_CACHE_SEAMLESS = DIR_MAIN_CACHE + "seamless/";
        public static final String DIR_MAIN_CACHE_SAMPLE_THUMB = DIR_MAIN_CACHE + "sample/";
        public static final String DIR_MAIN_CACHE_HDR = DIR_MAIN_CACHE + "hdr/";
        /** Beside DIR_MAIN_CACHE, not in it: the clear-cache row counts the two apart. */
        public static final String DIR_MAIN_CACHE_COMMUNITY_RESOURCES = DIR_MAIN + "community/";
        public static final String DIR_MAIN_CACHE_CAMERA_WORK_THUMB = DIR_MAIN_CACHE + "camerathumb/";
        public static final String DIR_MAIN_CACHE_BLE_MINI_THUMB = DIR_MAIN_CACHE + "bleminithumb/";
        /**
         * Also a single file, kept in its own "cover/" folder inside the cache.
         */
        public static final String DIR_MAIN_CACHE_COVER_COVERSOURCE = DIR_MAIN_CACHE + "cover/coversource.jpg";

        /**
         * Gallery content is split into original, processed and sample subfolders under this one
         * folder.
         */
        public static final String DIR_MAIN_GALLERY = DIR_MAIN + "gallery/";
        public static final String DIR_MAIN_GALLERY_ORIGINAL = DIR_MAIN_GALLERY + "original/";
        public static final String DIR_MAIN_GALLERY_PROCESSED = DIR_MAIN_GALLERY + "processed/";
        public static final String DIR_MAIN_GALLERY_SAMPLE = DIR_MAIN_GALLERY + "sample/";

        /**
         * Exports from free capture and bullet time go to their own subfolders of this export
         * folder.
         */
        public static final String DIR_MAIN_EXPORT = DIR_MAIN + "export/";
        public static final String DIR_MAIN_FREE_CAPTURE_EXPORT = DIR_MAIN_EXPORT + "freecapture/";
        public static final String DIR_MAIN_BULLET_TIME_EXPORT = DIR_MAIN_EXPORT + "bullettime/";
        public static final String DIR_MAIN_SCREEN_SHOT = DIR_MAIN + "screenshot/";

        /**
         * Seamless material is split into "using/" and "unused/" folders, apart from the cache's
         * seamless folder.
         */
        public static final String DIR_MAIN_SEAMLESS = DIR_MAIN + "seamless/";
        public static final String DIR_MAIN_SEAMLESS_USING = DIR_MAIN_SEAMLESS + "using/";
        public static final String DIR_MAIN_SEAMLESS_UNUSED = DIR_MAIN_SEAMLESS + "unused/";

        /**
         * Firmware files live under DIR_MAIN, while app upgrades and the splash files below live
         * under the inherited DIR_MAIN_APP.
         */
        public static final String DIR_MAIN_FIRMWARE_UPGRADE = DIR_MAIN + "firmware/";
        public static final String DIR_MAIN_APP_UPGRADE = DIR_MAIN_APP + "upgrade/";
        public static final String DIR_MAIN_APP_SPLASH = DIR_MAIN_APP + "splash/";
        /** "xx" is replaced by the splash id. */
        public static final String DIR_MAIN_APP_SPLASH_ZIP = DIR_MAIN_APP_SPLASH + "splash-xx.zip";
        /**
         * Separate data and temp folders let the splash zip be unpacked somewhere else before the
         * data folder is used.
         */
        public static final String DIR_MAIN_APP_SPLASH_DATA = DIR_MAIN_APP_SPLASH + "data/";
        public static final String DIR_MAIN_APP_SPLASH_TEMP = DIR_MAIN_APP_SPLASH + "temp/";
    }
}
