package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** Stand-in for the Umeng share SDK 6.0 (never on a registry): a shared thumbnail. */
public class UMImage {
    /**
     * The context and bitmap are ignored in this stub, while Umeng's UMImage holds the bitmap as
     * the shared image.
     */
    public UMImage(Context context, Bitmap bitmap) {
    }
}
