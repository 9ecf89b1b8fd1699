/*
 * Declares the Instagram target's package, install tip and support rules, and relies on the base
 * class for the sharing itself.
 */
package com.melsatra.insta360one.model.share.target;

import com.melsatra.insta360one.R;

/**
 * Instagram
 */

public class ShareTarget_Instagram extends ShareTarget {

    public ShareTarget_Instagram() {
        super("instagram",
                R.string.instagram_title,
                R.drawable.ic_ins,
                "com.instagram.android",
                ShareTarget.INSTALL_TIP.INSTAGRAM,
                14);
    }

    /**
     * Any resource is accepted unless it is an air panorama, whatever the preview flag is.
     */
    @Override
    public boolean isSupportResource(boolean isPhotoPreview, boolean isAirPano) {
        return !isAirPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isCapturePhote, boolean isTemplate) {
        return true;
    }
}
