/*
 * Shares links to QQ through the Umeng social SDK: shareAsLink shows a dialog, then builds a
 * ShareAction carrying the link title as text and title, a thumbnail image and the target URL.
 * Result reporting is left to an UmengListener created with the caller's eventId. Activity results
 * must be fed to onShareResult, which forwards them to UMShareAPI so the SDK can complete the
 * share flow.
 */
package com.melsatra.insta360.share.model.target;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.share.IShareApi;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareTarget_QQ extends ShareTarget {

    public ShareTarget_QQ() {

        super("qq", R.string.qq_title, R.drawable.qq, "com.tencent.mobileqq");
    }

    @Override
    public boolean isSupportLink() {

        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {

        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {

        return !isPano;
    }

    @Override
    public boolean useBallThumb() {

        return true;
    }

    @Override
    public void shareAsLink(int eventId, IShareApi.ShareParamsLink shareParamsLink) {

        showUmengDialog();
        UmengListener umengListenerSerializable = new UmengListener(eventId);
        // Decodes the local thumbnail, and when that yields null it falls back to the app icon
        // resource.
        Bitmap bitmap = BitmapFactory.decodeFile(shareParamsLink.mThumbnailPath);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), R.drawable.icon);
        }
        UMImage mUmImage = new UMImage(shareParamsLink.mActivity, bitmap);
        new ShareAction(shareParamsLink.mActivity).setPlatform(SHARE_MEDIA.QQ).
                withText(getShareLinkTitle(shareParamsLink))
                .withTitle(getShareLinkTitle(shareParamsLink))
                .withMedia(mUmImage)
                .withTargetUrl(shareParamsLink.mUrl)
                .setCallback(umengListenerSerializable)
                .share();
    }

    @Override
    public void onShareResult(int requestCode, int resultCode, Intent data) {

        // Gets UMShareAPI from the application instance rather than from an activity before
        // forwarding the result.
        UMShareAPI.get(FrameworksApplication.getInstance()).onActivityResult(requestCode, resultCode, data);
    }
}
