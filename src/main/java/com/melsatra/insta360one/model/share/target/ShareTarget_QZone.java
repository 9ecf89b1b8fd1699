/*
 * Shares photos and links to QZone. Photo output that is not a panorama is scanned into the media
 * store first. When the QQ package is present, the photo is then shared through QzoneManager, and
 * the result event follows the SDK's complete, error or cancel callback. Without QQ, the scanned
 * URI is handed to the QZone app and success is posted at once. Other output is only scanned and
 * reported as LOCAL_SHARE_OPEN_APP. Links go through the Umeng library as for QQ, so the activity
 * result must be forwarded through onShareResult.
 */
package com.melsatra.insta360one.model.share.target;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareResourceUtils;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.model.share.platform.QzoneManager;
import com.melsatra.insta360one.util.SystemUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_QZone extends ShareTarget {

    public ShareTarget_QZone() {
        super("qzone", R.string.qzone_title, R.drawable.qzone, "com.tencent.mobileqq", INSTALL_TIP.QQ, 7);
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Auto-share is limited to non-panorama photos, while manual sharing also takes
        // non-panorama video, which then lands in the scan-only branch.
        return !isPano && isPhoto;
    }

    @Override
    public boolean isSupportLink() {
        // Link sharing depends on the QQ package alone and is checked afresh on each call, whereas
        // isInstalled also accepts the com.qzone package.
        return ShareUtils.isPackageAvailable(AirApplication.getInstance(), "com.tencent.mobileqq");
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public boolean isInstalled() {
        // Cached in mIsInstalled after the first call, so this instance does not notice either app
        // being installed or removed later.
        if (mIsInstalled == null) {
            mIsInstalled = ShareUtils.isPackageAvailable(AirApplication.getInstance(), "com.tencent.mobileqq") || ShareUtils.isPackageAvailable(AirApplication.getInstance(), "com.qzone");
        }
        return mIsInstalled;
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        // Non-panorama photo output is shared as an image; video or panorama output is only
        // scanned and reported as LOCAL_SHARE_OPEN_APP.
        if (ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork) && !ShareUtils.isOutputAsPano(shareType)) {
            final ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
            shareImageAsResources(eventId, activity, shareItem.mTargetPath);
        } else {
            ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
            SystemUtils.mediaCenterScanFile(shareItem.mTargetPath);
            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(0);
            event.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void shareImageAsResources(final int eventId, final Activity activity, String filePath) {
        // Sharing waits for the scan to finish so that the scanner's path and content URI are
        // available; the URI is used only by the fallback branch.
        MediaScannerConnection.scanFile(activity, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

                // QQ availability is checked again at share time, with the activity as context, to
                // choose between the QQ SDK route and the com.qzone app.
                if (ShareUtils.isPackageAvailable(activity, "com.tencent.mobileqq")) {
                    QzoneManager.exeQzonePhotoShare(path, activity, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            AirShareResultEvent event = new AirShareResultEvent(eventId);
                            event.setErrorCode(0);
                            event.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onError(UiError uiError) {
                            AirShareResultEvent event = new AirShareResultEvent(eventId);
                            // SDK errors post -9999 and a cancel posts -12005; neither sets a
                            // share result, unlike the SHARE_RESOURCE set by onComplete.
                            event.setErrorCode(-9999);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onCancel() {
                            AirShareResultEvent event = new AirShareResultEvent(eventId);
                            event.setErrorCode(-12005);
                            EventBus.getDefault().post(event);
                        }
                    });
                } else {
                    // The fallback hands the content URI to the com.qzone package as an image with
                    // empty text. Success is posted right away and, unlike the SDK route, carries
                    // no share result.
                    ShareResourceUtils.exeShare(activity, "", "com.qzone", uri, ShareResourceUtils.Type.Image);

                    AirShareResultEvent event = new AirShareResultEvent(eventId);
                    event.setErrorCode(0);
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        // Same Umeng flow as the QQ target but with SHARE_MEDIA.QZONE; the thumbnail falls back to
        // the app icon when the file cannot be decoded.
        showUmengDialog();
        UmengListener umengListenerSerializable = new UmengListener(eventId);

        Bitmap bitmap = BitmapFactory.decodeFile(shareParamsLink.mThumbnailPath);
        if(bitmap == null)
            bitmap = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.drawable.icon);

        UMImage mUmImage = new UMImage(shareParamsLink.mActivity, bitmap);

        new ShareAction(shareParamsLink.mActivity).setPlatform(SHARE_MEDIA.QZONE)
                .withText(getWebsiteShareTitle(shareParamsLink))
                .withTitle(getWebsiteShareTitle(shareParamsLink))
                .withMedia(mUmImage)
                .withTargetUrl(shareParamsLink.mUrl)
                .setCallback(umengListenerSerializable)
                .share();
    }

    @Override
    public void onShareResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult so that Umeng can complete the
        // link share and invoke the listener.
        UMShareAPI.get(AirApplication.getInstance()).onActivityResult(requestCode, resultCode, data);
    }

}
