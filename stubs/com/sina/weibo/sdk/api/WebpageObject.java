package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/** Stand-in for the Sina Weibo SDK 4.x (not served): a linked web page with a thumbnail. */
public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;

    /**
     * The bitmap is dropped in this stub, while the Weibo SDK keeps it as compressed thumbnail
     * bytes.
     */
    public void setThumbImage(Bitmap bitmap) {
    }
}
