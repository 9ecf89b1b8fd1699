/*
 * Shares media and links to QZone, choosing between the QQ app and the QZone app depending on
 * which is installed. Photo resources first go through the media scanner. They are then handed to
 * QzoneManager when QQ is present, or to ShareResourceUtils aimed at the QZone package otherwise.
 * Other resources are only scanned, so the user can pick them up in the target app. Links go
 * through the Umeng ShareAction, whose result reaches UmengListener only after onShareResult
 * forwards the activity result to UMShareAPI, and each path reports back with an
 * AirShareResultEvent carrying the caller's eventId on the default EventBus.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.model.platform.QzoneManager;
import com.melsatra.insta360.model.platform.ShareResourceUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.util.ShareAppConstants;
import com.melsatra.insta360.util.SystemUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_QZone extends ShareTarget {

    public ShareTarget_QZone() {
        super("qzone", R.string.qzone_title, R.drawable.qzone, "com.tencent.mobileqq");
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Panoramas are refused whether photo or video; any non-pano resource is accepted.
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Auto share narrows this further to flat photos only.
        return !isPano && isPhoto;
    }

    @Override
    public boolean isSupportLink() {
        // Link sharing needs the QQ app itself; unlike isInstalled, the QZone app alone is not
        // enough, and the check runs again on every call.
        return FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.tencent.mobileqq");
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public boolean isInstalled() {
        // The lookup runs only while mIsInstalled is null and is then cached, so a package
        // installed or removed later is not seen by this instance; either QQ or the QZone app
        // counts as installed.
        if (mIsInstalled == null) {
            mIsInstalled = FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.tencent.mobileqq")
                    || FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.qzone");
        }
        return mIsInstalled;
    }

    @Override
    protected void shareAsResources(final int eventId, final Activity activity, ShareParams shareParams, ShareType type) {
        // Only output that is a photo and not a panorama takes the image flow; e.g. a flat photo
        // goes to shareImageAsResources, while a video or a pano photo falls to the else branch.
        if (ShareSingleUtils.isOutputAsPhoto(type, shareParams.mAirWork)
                && !ShareSingleUtils.isOutputAsPano(type)) {
            shareImageAsResources(eventId, activity, ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
        } else {
            // Non-photo output is not sent to QZone: the file is added to the media store and
            // LOCAL_SHARE_OPEN_APP tells the caller the user must open the app and pick it there.
            SystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(0);
            event.setShareResult(ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void shareImageAsResources(final int eventId, final Activity activity, String imagePath) {
        // The scan runs first so the file has a content Uri; the callback runs on a background
        // thread, not the caller's, and every result event below is posted from there.
        MediaScannerConnection.scanFile(activity, new String[]{imagePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, final Uri uri) {
                // With QQ installed the share goes through QzoneManager using the scanned path,
                // and the listener maps complete, error and cancel to three distinct events.
                if (FrameworksSystemUtils.isPackageAvailable(activity, "com.tencent.mobileqq")) {
                    QzoneManager.exeQzonePhotoShare(path, activity, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            AirShareResultEvent event = new AirShareResultEvent(eventId);
                            event.setErrorCode(0);
                            event.setShareResult(ShareSingleUtils.ShareResult.SHARE_RESOURCE);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onError(UiError uiError) {
                            AirShareResultEvent event = new AirShareResultEvent(eventId);
                            // Errors carry only the generic error code, with no share result set.
                            event.setErrorCode(FrameworksAppConstants.ErrorCode.ERROR);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onCancel() {
                            AirShareResultEvent event = new AirShareResultEvent(eventId);
                            // Cancel has its own code so callers can tell it apart from a failure.
                            event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_THIRD_PARTY_APP_CANCEL);
                            EventBus.getDefault().post(event);
                        }
                    });
                } else {
                    // Without QQ the scanned Uri goes to the QZone package, and a failed scan
                    // gives a null Uri here; the event that follows has error code 0 but, unlike
                    // the QQ branch, no share result, and it is posted right after launching
                    // rather than on completion.
                    ShareResourceUtils.exeShare(activity, "", "com.qzone", uri, ShareResourceUtils.Type.Image);
                    AirShareResultEvent event = new AirShareResultEvent(eventId);
                    event.setErrorCode(0);
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    @Override
    public void shareAsLink(int eventId, IShareApi.ShareParamsLink shareParamsLink) {
        // The dialog is shown before the share is built; UmengListener, keyed by eventId, is what
        // posts the result later.
        showUmengDialog();
        UmengListener umengListenerSerializable = new UmengListener(eventId);

        // If the thumbnail can't be decoded, the app icon is used so the share always has an
        // image.
        Bitmap bitmap = BitmapFactory.decodeFile(shareParamsLink.mThumbnailPath);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), R.drawable.icon);
        }

        UMImage mUmImage = new UMImage(shareParamsLink.mActivity, bitmap);//缩略图
        // The same link title fills both the text and the title.
        new ShareAction(shareParamsLink.mActivity).setPlatform(SHARE_MEDIA.QZONE)
                .withText(getShareLinkTitle(shareParamsLink)).withTitle(getShareLinkTitle(shareParamsLink))
                .withMedia(mUmImage)//缩略图
                .withTargetUrl(shareParamsLink.mUrl)
                .setCallback(umengListenerSerializable)
                .share();
    }

    @Override
    public void onShareResult(int requestCode, int resultCode, Intent data) {
        // Umeng delivers the callback of a QZone link share only when the hosting activity's
        // result is forwarded here.
        UMShareAPI.get(FrameworksApplication.getInstance()).onActivityResult(requestCode, resultCode, data);
    }
}
