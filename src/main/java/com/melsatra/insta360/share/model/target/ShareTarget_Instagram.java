/*
 * Declares Instagram as a share target that accepts any non-panoramic resource and offers
 * auto-share for every source; it inherits all other behaviour from ShareTarget.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.R;

public class ShareTarget_Instagram extends ShareTarget {

    public ShareTarget_Instagram() {
        super("instagram", R.string.instagram_title, R.drawable.ic_ins, "com.instagram.android");
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return true;
    }
}
