/*
 * Declares a target for the app whose package is passed to the base constructor; it accepts every
 * resource and auto-share source, panoramas included. Resources are routed by file type: a JPEG or
 * PNG target goes to the base class's image share, and anything else to its video share.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.R;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.util.SystemUtils;

public class ShareTarget_NeoShare extends ShareTarget {

    public ShareTarget_NeoShare() {

        super("neoshare", R.string.neoshare_title, R.drawable.ic_share_shijie, "cn.nubia.neoshare");
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {

        return true;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {

        return true;
    }

    @Override
    public boolean isInstalled() {

        // Only defers to the base implementation, which receives the package name given in the
        // constructor.
        return super.isInstalled();
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {

        ShareItemSingle shareItemSingle = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // Only isJpegOrPng on the target path decides; unlike the LINE target, the share type is
        // not checked, so a panoramic JPEG is still shared as an image.
        if (SystemUtils.isJpegOrPng(shareItemSingle.mTargetPath)) {
            shareImageAsResources(eventId, activity, shareItemSingle.mTargetPath);
        } else {
            shareVideoAsResources(eventId, activity, shareItemSingle.mTargetPath);
        }
    }
}
