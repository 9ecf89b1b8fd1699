/*
 * Share target for the NeoShare app, offered for resources and auto-share of any media. Resources
 * are routed by file type: a JPEG or PNG target path goes to the inherited image share, anything
 * else to the inherited video share. isInstalled simply defers to the base check.
 */
package com.melsatra.insta360one.model.share.target;

import android.app.Activity;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.util.SystemUtils;

public class ShareTarget_NeoShare extends ShareTarget {

    public ShareTarget_NeoShare() {
        super("neoshare", R.string.neoshare_title, R.drawable.ic_share_shijie, "cn.nubia.neoshare", INSTALL_TIP.NEOSHARE, 15);
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return true;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano){
        return true;
    }

    @Override
    public boolean isInstalled(){
        return super.isInstalled();
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        final ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        // Panoramas get no special case here; the choice rests only on the target path's image
        // type, so a panorama JPEG takes the image route.
        if(SystemUtils.isJpegOrPng(shareItem.mTargetPath)){
            shareImageAsResources(eventId, activity, shareItem.mTargetPath);
        } else {
            shareVideoAsResources(eventId, activity, shareItem.mTargetPath);
        }
    }
}
