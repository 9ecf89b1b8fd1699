/*
 * Base model for one share destination: an id, a name resource, an icon and the Android package of
 * the app that receives the content. Subclasses override the capability checks, login and the link
 * hook. share() asks ShareSingleUtils.getShareWay for a way. LINK copies the parameters into a
 * ShareParamsLink and calls the overridable shareAsLink. RESOURCE media-scans the original file,
 * hands the resulting Uri to the target package and posts an AirShareResultEvent on EventBus.
 * UmengListener turns Umeng callbacks into the same event and closes the shared Config.dialog that
 * showUmengDialog opens.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.model.platform.ShareResourceUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.util.ShareAppConstants;
import com.melsatra.insta360.util.SystemUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget implements Serializable {

    /**
     * Static so the static nested UmengListener can log through it too.
     */
    private static Logger sLogger = Logger.getLogger(ShareTarget.class);
    private String mId;
    private Integer mNameResId;
    private int mIconResId;
    private String mPackageName;

    public ShareTarget(String id, Integer nameResId, int iconResId, String packageName) {
        mId = id;
        mNameResId = nameResId;
        mIconResId = iconResId;
        mPackageName = packageName;
    }

    public String getId() {
        return mId;
    }

    /**
     * The name resource is resolved on every call rather than stored as text.
     */
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(mNameResId);
    }

    public int getIconRes() {
        return mIconResId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * The capability checks below all answer false here, and subclasses that handle a medium
     * override them; ShareSingleUtils.getShareWay receives this target when choosing a way.
     */
    public boolean isSupportLink() {
        return false;
    }

    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return false;
    }

    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return false;
    }

    /**
     * Package-private hook read only by getThumbType.
     */
    boolean useBallThumb() {
        return false;
    }

    /**
     * Non-pano content always gets THUMB_2D; pano content gets LITTLE_STAR unless useBallThumb is
     * overridden to true, which gives MAGIC_BALL.
     */
    public IShareApi.ShareThumbType getThumbType(boolean isPano) {
        return isPano ? (useBallThumb() ?
                IShareApi.ShareThumbType.MAGIC_BALL : IShareApi.ShareThumbType.LITTLE_STAR) : IShareApi.ShareThumbType.THUMB_2D;
    }



    /***************************************************some functions for share to app**************************************************************/

    Boolean mIsInstalled;

    /**
     * Null means not yet checked; after the first package lookup the answer is cached and never
     * refreshed for the life of this object.
     */
    public boolean isInstalled() {
        if (mIsInstalled == null) {
            mIsInstalled = FrameworksSystemUtils.isPackageAvailable(FrameworksApplication
                    .getInstance(), getPackageName());
        }
        return mIsInstalled;
    }

    /**
     * Simplified Chinese picks mTitle_cn; every other current language falls back to mTitle_en.
     */
    String getShareLinkTitle(IShareApi.ShareParamsLink shareParamsLink) {
        String title;
        if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            title = shareParamsLink.mTitle_cn;
        } else {
            title = shareParamsLink.mTitle_en;
        }
        return title;
    }

    /**
     * Builds a text-only send intent whose body is the title, a newline, then the url, so title
     * "Trip" and url u give "Trip\n" + u.
     */
    void openAppToShareLink(Activity activity, String title, String url) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/*");

        StringBuilder sb = new StringBuilder();
        //title and url
        sb.append(title).append("\n");
        sb.append(url);
        it.putExtra(Intent.EXTRA_TEXT, sb.toString());

        // Restricts resolution to this target's app, so no chooser of other apps is offered.
        it.setPackage(getPackageName());
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        it.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivity(it);
    }



    /************************************************************equals***********************************************************************/

    @Override
    public boolean equals(Object o) {
        // Equality rests on the id alone; the name, icon and package are ignored.
        boolean equal = false;
        if (o != null && o instanceof ShareTarget) {
            ShareTarget shareTarget = (ShareTarget)o;
            equal = mId.equals(shareTarget.mId);
        }
        return equal;
    }



    /*********************************************************login********************************************************************/

    public interface ILoginListener {
        void onCancel();

        void onSuccess();

        void onFail(int error);
    }

    /**
     * The default needs no sign-in and reports success at once; a null listener is allowed and
     * simply skipped.
     */
    public void login(Activity activity, ILoginListener loginListener) {
        if(loginListener != null) {
            loginListener.onSuccess();
        }
    }

    public void onLoginResult(int requestCode, int resultCode, Intent data) {

    }



/***********************************************************share******************************************************************/

    public void share(int ownerId, Activity activity, ShareType shareType ,ShareParams shareParams) {
        // Any way other than LINK or RESOURCE reaches default and shares nothing.
        switch (ShareSingleUtils.getShareWay(this, shareType, shareParams.mAirWork)) {
            case LINK:
                sLogger.d(getClass().getSimpleName() + " share as link");
                shareAsLink(ownerId, shareParams, activity);
                break;
            case RESOURCE:
                sLogger.d(getClass().getSimpleName() + " share as resources");
                shareAsResources(ownerId, activity, shareParams, shareType);
                break;
            default:
                break;
        }
    }

    public void stopShare(){
        //empty impl for subclass override
    }

    public void onShareResult(int requestCode, int resultCode, Intent data) {

    }



    /******************************************************share link*****************************************************************************/

    private void shareAsLink(int ownerId, ShareParams shareParams, Activity activity) {
        // Packs the link fields and the Activity into one object, so subclasses overriding
        // shareAsLink receive everything in a single parameter.
        IShareApi.ShareParamsLink shareParamsLink = new IShareApi.ShareParamsLink();
        shareParamsLink.mTitle_cn = shareParams.mTitle_cn;
        shareParamsLink.mTitle_en = shareParams.mTitle_en;
        shareParamsLink.mUrl = shareParams.mUrl;
        shareParamsLink.mThumbnailPath = shareParams.mThumbnailPath;
        shareParamsLink.mThumbnailUrl = shareParams.mThumbnailUrl;
        shareParamsLink.mActivity = activity;

        shareAsLink(ownerId, shareParamsLink);
    }

    public void shareAsLink(int ownerId, IShareApi.ShareParamsLink shareParamsLink) {
        //empty impl for subclass override
    }



    /********************************************************share resource******************************************************************************/

    void shareAsResources(int ownerId, Activity activity, ShareParams shareParams, ShareType shareType) {
        // Takes the original-file item from the list; its mTargetPath alone decides image versus
        // video.
        ShareItemSingle shareItemSingle = ShareSingleUtils.getShareItemSingle
                (ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // A JPEG or PNG path goes to the image path and any other path is treated as video; a
        // PANORAMA360 share type takes neither branch, so nothing is shared.
        if(SystemUtils.isJpegOrPng(shareItemSingle.mTargetPath) && shareType != ShareType.PANORAMA360){
            shareImageAsResources(ownerId, activity, shareItemSingle.mTargetPath);
        } else if(!SystemUtils.isJpegOrPng(shareItemSingle.mTargetPath) && shareType != ShareType.PANORAMA360){
            shareVideoAsResources(ownerId, activity, shareItemSingle.mTargetPath);
        }
    }

    void shareImageAsResources(final int ownerId, final Activity activity, String path) {
        sLogger.d("shareImageAsResources");
        // Scanning registers the file so the callback receives a content Uri. Sharing waits for
        // that callback.
        MediaScannerConnection.scanFile(activity,
                new String[]{ path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The event with error 0 is posted right after exeShare returns, so it
                        // marks the hand-off rather than the receiving app's outcome.
                        ShareResourceUtils.exeShare(activity, "", getPackageName(), uri, ShareResourceUtils.Type.Image);
                        AirShareResultEvent shareResultEvent = new AirShareResultEvent(ownerId);
                        shareResultEvent.setErrorCode(0);
                        shareResultEvent.setShareResult(ShareSingleUtils.ShareResult.SHARE_RESOURCE);
                        EventBus.getDefault().post(shareResultEvent);
                    }
                });
    }

    /**
     * Same flow as the image share, differing only in passing Type.Video to exeShare.
     */
    void shareVideoAsResources(final int ownerId, final Activity activity, String path) {
        sLogger.d("shareVideoAsResources");
        MediaScannerConnection.scanFile(activity,
                new String[]{ path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        ShareResourceUtils.exeShare(activity, "", getPackageName(), uri, ShareResourceUtils.Type.Video);
                        AirShareResultEvent shareResultEvent = new AirShareResultEvent(ownerId);
                        shareResultEvent.setErrorCode(0);
                        shareResultEvent.setShareResult(ShareSingleUtils.ShareResult.SHARE_RESOURCE);
                        EventBus.getDefault().post(shareResultEvent);
                    }
                });
    }



    /***********************************************some functions for umeng******************************************************************/

    void showUmengDialog() {
        // Shows Umeng's global dialog only when one exists and is not already visible.
        if (Config.dialog != null) {
            if (!Config.dialog.isShowing()) {
                SocializeUtils.safeShowDialog(Config.dialog);
            }
        }
    }

    /**
     * Maps each Umeng callback to an AirShareResultEvent tagged with mEventId. Success gives error
     * 0, an error gives SHARE_UMENG_FAIL and a cancel gives SHARE_THIRD_PARTY_APP_CANCEL.
     */
    static class UmengListener implements UMShareListener, Serializable {

        private int mEventId;

        UmengListener(int eventId) {
            mEventId = eventId;
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            sLogger.d("shareLink onResult:" + share_media);
            postUmengShareResultEvent(mEventId, 0);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            sLogger.d("shareLink onError:" + share_media);
            postUmengShareResultEvent(mEventId, ShareAppConstants.ErrorCode.SHARE_UMENG_FAIL);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            sLogger.d("shareLink onCancel:" + share_media);
            postUmengShareResultEvent(mEventId, ShareAppConstants.ErrorCode.SHARE_THIRD_PARTY_APP_CANCEL);
        }

        private void postUmengShareResultEvent(int eventId, int errorCode) {
            AirShareResultEvent shareResultEvent = new AirShareResultEvent(eventId);
            shareResultEvent.setErrorCode(errorCode);
            // Only success sets a share result; failures and cancels carry just the error code.
            if (errorCode == 0) {
                shareResultEvent.setShareResult(ShareSingleUtils.ShareResult
                        .SHARE_LINK_WITH_CALLBACK);
            }
            EventBus.getDefault().post(shareResultEvent);

            // Runs after posting in every outcome, closing the dialog opened by showUmengDialog.
            hideUmengDialog();
        }

        private void hideUmengDialog() {
            if (Config.dialog != null) {
                if (Config.dialog.isShowing()) {
                    SocializeUtils.safeCloseDialog(Config.dialog);
                }
            }
        }
    }
}
