/*
 * Shares links to QQ through the Umeng share library. The site share title goes in as both text
 * and title, the link thumbnail goes in as the image, and the app icon is used when the thumbnail
 * cannot be decoded. The outcome is delivered to an UmengListener built with the event id.
 * Resources and auto-share are limited to non-panorama media.
 */
package com.melsatra.insta360one.model.share.target;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareTarget_QQ extends ShareTarget {

    public ShareTarget_QQ() {
        super("qq", R.string.qq_title, R.drawable.qq, "com.tencent.mobileqq", INSTALL_TIP.QQ, 6);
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
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        // The Umeng dialog is shown before the share starts; the listener is built with the
        // eventId and later passed to setCallback.
        showUmengDialog();

        UmengListener umengListenerSerializable = new UmengListener(eventId);

        // 设置缩略图
        Bitmap bitmap = BitmapFactory.decodeFile(shareParamsLink.mThumbnailPath);
        // decodeFile returns null when the file cannot be decoded, and the bundled icon is used
        // instead.
        if(bitmap == null)
            bitmap = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.drawable.icon);

        UMImage mUmImage = new UMImage(shareParamsLink.mActivity, bitmap);
        new ShareAction(shareParamsLink.mActivity).setPlatform(SHARE_MEDIA.QQ)
                .withText(getWebsiteShareTitle(shareParamsLink))
                .withTitle(getWebsiteShareTitle(shareParamsLink))
                .withMedia(mUmImage)
                .withTargetUrl(shareParamsLink.mUrl)
                .setCallback(umengListenerSerializable)
                .share();
    }

    @Override
    public void onShareResult(int requestCode, int resultCode, Intent data) {
        // The activity result has to be forwarded to UMShareAPI so the library can complete the
        // share and call the listener; the host must route onActivityResult here.
        UMShareAPI.get(AirApplication.getInstance()).onActivityResult(requestCode, resultCode, data);
    }
}
