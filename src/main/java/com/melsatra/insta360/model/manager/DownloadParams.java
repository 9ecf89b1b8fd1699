/*
 * Mutable holder for one download: the source Uri, the target file path, the cache folder and a
 * wifi-only flag.
 */
package com.melsatra.insta360.model.manager;

import android.net.Uri;

public class DownloadParams {

    public Uri mUri;
    public String mFilePath;
    public String mCachePath;

    public boolean mOnlyDownloadWithWifi;

    public DownloadParams() {
        // Every instance starts with the shared download cache folder taken from AirFileManager.
        mCachePath = AirFileManager.getInstance().getDownloadCacheFolder();
    }

    /**
     * Returns a placeholder with an empty path, an empty Uri and wifi-only switched on; its cache
     * path still comes from the constructor.
     */
    public static DownloadParams getNullDownloadParams() {
        DownloadParams downloadParams = new DownloadParams();
        downloadParams.mFilePath = "";
        downloadParams.mUri = Uri.parse("");
        downloadParams.mOnlyDownloadWithWifi = true;
        return downloadParams;
    }

    @Override
    public String toString() {
        return "DownloadParams{" +
                "mUri=" + mUri +
                ", mFilePath='" + mFilePath + '\'' +
                ", mCachePath='" + mCachePath + '\'' +
                ", mOnlyDownloadWithWifi=" + mOnlyDownloadWithWifi +
                '}';
    }
}
