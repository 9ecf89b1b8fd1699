/*
 * Holds what a link share needs: two titles (mTitle_cn and mTitle_en), the URL, a thumbnail as
 * local path and as URL, and an Activity reference.
 */
package com.melsatra.insta360one.model.share;

import android.app.Activity;

public class ShareParamsLink {

    public String mTitle_cn;
    public String mTitle_en;
    public String mUrl;
    public String mThumbnailPath;
    public String mThumbnailUrl;

    public Activity mActivity;

    @Override
    public String toString() {
        // The Activity is printed through its own toString.
        return "ShareParamsLink{" +
                "mTitle_cn='" + mTitle_cn + '\'' +
                ", mTitle_en='" + mTitle_en + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mThumbnailPath='" + mThumbnailPath + '\'' +
                ", mThumbnailUrl='" + mThumbnailUrl + '\'' +
                ", mActivity=" + mActivity +
                '}';
    }
}
