/*
 * Shares media and links to Facebook and logs the user in, reporting every outcome as an
 * AirShareResultEvent or AirLoginEvent on the default EventBus, keyed by the caller's request or
 * event id. shareAsResources chooses per ShareType between the base class's image share, a local
 * fallback that scans the file into the media store, and an upload through FBGraphAPIManager.
 * shareAsLink and login each create a fresh CallbackManager that only receives Facebook's results
 * if the host activity forwards its activity results through onLoginResult. stopShare reaches only
 * the upload manager kept from the most recent upload.
 */
package com.melsatra.insta360one.model.share.target;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirLoginEvent;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.manager.model.LocalWork;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.model.share.platform.FBGraphAPIManager;
import com.melsatra.insta360one.model.share.platform.FBGraphAPIUtils;
import com.melsatra.insta360one.model.thirdparty.facebook.FbUtil;
import com.melsatra.insta360one.util.SystemUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Facebook
 */

public class ShareTarget_Facebook extends ShareTarget {

    /**
     * Replaced on every shareAsLink and login call, so only the latest flow's callback gets
     * activity results; the login paths set it to null once they resolve, after which
     * onLoginResult drops results.
     */
    private CallbackManager mCallbackManager;
    /**
     * Assigned only in the PANORAMA360 upload branch and never cleared, so stopShare cancels the
     * most recent upload, if any.
     */
    private FBGraphAPIManager mFBGraphAPIManager;

    /**
     * Passes the target key, title, icon, the package "com.facebook.katana", the install tip and a
     * number to the base class.
     */
    public ShareTarget_Facebook() {
        super("facebook",
                R.string.facebook_title,
                R.drawable.facebook,
                "com.facebook.katana",
                ShareTarget.INSTALL_TIP.FACEBOOK,
                1);
    }

    /**
     * False only when the source is neither a captured photo nor a template.
     */
    @Override
    public boolean isSupportAutoShareSource(boolean isCapturePhote, boolean isTemplate) {
        return isCapturePhote || isTemplate;
    }

    /**
     * Accepts every resource whatever the two flags are.
     */
    @Override
    public boolean isSupportResource(boolean isPhotoPreview, boolean isAirPano) {
        return true;
    }

    /**
     * Does nothing when no panorama upload has started; local fallbacks and image shares are not
     * cancelled here.
     */
    @Override
    public void stopShare() {
        if (mFBGraphAPIManager != null) {
            mFBGraphAPIManager.cancelGraphRequest();
        }
    }

    /**
     * Each handled ShareType ends either in shareImageAsResources, an upload, or a posted
     * LOCAL_SHARE_OPEN_APP result with error code 0; a type outside these four cases posts
     * nothing.
     */
    @Override
    protected void shareAsResources(final int requestId, Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        switch (shareType) {
            case NORMAL:
                // Photo output goes through the base class's image share; video is only scanned
                // into the media store so it appears in the gallery, and the result is reported as
                // LOCAL_SHARE_OPEN_APP.
                if (ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    shareImageAsResources(requestId, activity, shareItem.mTargetPath);
                } else {
                    SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);
                    AirShareResultEvent event = new AirShareResultEvent(requestId);
                    event.setErrorCode(0);
                    event.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
                    EventBus.getDefault().post(event);
                }
                break;
            case PANORAMA360:
                // These two log lines only report the values also checked below and do not affect
                // the result.
                sLogger.d("air test facebook: pano: size\uff0d\uff0d\uff0d: " + (int) SystemUtils.convertStorageUnit(new File(shareItem.mTargetPath).length(), SystemUtils.StorageUnit.MB));
                sLogger.d("air test facebook: pano: duration\uff0d\uff0d\uff0d: " + new LocalWork(shareItem.mTargetPath).getDuration() + "1");
                // The file size in MB is truncated to an int and the duration is increased by 1
                // before the limit check; the fallback needs both over-limit and non-photo output,
                // so an over-limit photo is still uploaded.
                if (ShareUtils.isShareOverLimit(this,
                        (int) SystemUtils.convertStorageUnit(new File(shareItem.mTargetPath).length(), SystemUtils.StorageUnit.MB),
                        new LocalWork(shareItem.mTargetPath).getDuration() + 1L)
                        && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    // Push to album
                    sLogger.d("air test facebook: over limit");
                    SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);
                    AirShareResultEvent event = new AirShareResultEvent(requestId);
                    event.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
                    event.setErrorCode(0);
                    EventBus.getDefault().post(event);

                } else {
                    // Upload to facebook
                    mFBGraphAPIManager = new FBGraphAPIManager(activity, requestId);
                    mFBGraphAPIManager.setFbShareInfo(shareParams.mFbShareInfo);
                    mFBGraphAPIManager.setDescription(shareParams.mTitle);
                    mFBGraphAPIManager.setIsAllowUseAsRecommended(shareParams.mUploadToInstaServer);
                    mFBGraphAPIManager.setQuaternion(shareParams.mQuaternion);
                    if (ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                        // Inside this case shareType is always PANORAMA360, so the second argument
                        // is always true.
                        mFBGraphAPIManager.uploadPhotoToFb(shareItem.mTargetPath, shareType == ShareType.PANORAMA360);
                    } else {
                        mFBGraphAPIManager.uploadVideoToFb(shareItem.mTargetPath, shareType == ShareType.PANORAMA360);
                    }
                }
                break;
            // Handled exactly like NORMAL: photos are shared as images, anything else falls back
            // to the media store.
            case LITTLE_STAR:
                if (ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    shareImageAsResources(requestId, activity, shareItem.mTargetPath);
                } else {
                    SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);
                    AirShareResultEvent event = new AirShareResultEvent(requestId);
                    event.setErrorCode(0);
                    event.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
                    EventBus.getDefault().post(event);
                }

                break;
            // Template animations are never uploaded; the file is always scanned locally and
            // reported as LOCAL_SHARE_OPEN_APP.
            case TEMPLATE_ANIMATION:
                SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);
                AirShareResultEvent event = new AirShareResultEvent(requestId);
                event.setErrorCode(0);
                event.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
                EventBus.getDefault().post(event);
                break;
        }
    }

    /**
     * Registers the result callback before showing the dialog; if ShareDialog.canShow is false, no
     * dialog is shown and no event is posted.
     */
    @Override
    public void shareAsLink(final int requestId, ShareParamsLink shareParamsLink) {
        mCallbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(shareParamsLink.mActivity);
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                // Success posts code 0, while cancel and error post the fixed negative codes
                // below; none of these events carry a ShareResult.
                postShareResultEvent(requestId, 0);
            }

            @Override
            public void onCancel() {
                postShareResultEvent(requestId, -12005);
            }

            @Override
            public void onError(FacebookException error) {
                postShareResultEvent(requestId, -9999);
            }

            // Shared by the three outcomes so each posts its event and then hides the dialog
            // through the base class.
            private void postShareResultEvent(int eventId, int errorCode) {
                AirShareResultEvent event = new AirShareResultEvent(eventId);
                event.setErrorCode(errorCode);
                EventBus.getDefault().post(event);
                hideUmengDialog();
            }
        });
        // Only a null thumbnail is left out; any other value is parsed as the image Uri.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // Filter event has empty ThumbnailUrl
            if (shareParamsLink.mThumbnailUrl != null) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getWebsiteShareTitle(shareParamsLink))
                        .setContentUrl(Uri.parse(shareParamsLink.mUrl))
                        .setImageUrl(Uri.parse(shareParamsLink.mThumbnailUrl))
                        .build();
                shareDialog.show(linkContent);
            } else {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getWebsiteShareTitle(shareParamsLink))
                        .setContentUrl(Uri.parse(shareParamsLink.mUrl))
                        .build();
                shareDialog.show(linkContent);
            }
        }
    }

    /**
     * Registers the login callback first, then either starts a publish-permission login or, when a
     * valid session and profile already exist, posts success at once.
     */
    @Override
    public void login(final int eventId, Activity activity) {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The profile can still be null right after login, so a ProfileTracker waits for
                // the first profile change before reporting success.
                FBGraphAPIUtils.recordFbUserInfo();
                final Profile profile = Profile.getCurrentProfile();
                if (profile == null) {
                    ProfileTracker profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            // Tracking stops on the first change so only one login event is posted
                            // for this tracker.
                            stopTracking();
                            Profile.setCurrentProfile(currentProfile);

                            AirLoginEvent event = new AirLoginEvent(eventId);
                            event.setErrorCode(0);
                            event.setPlatform(getName());
                            EventBus.getDefault().post(event);

                            mCallbackManager = null;
                        }
                    };
                    profileTracker.startTracking();
                } else {
                    AirLoginEvent event = new AirLoginEvent(eventId);
                    event.setErrorCode(0);
                    event.setPlatform(getName());
                    EventBus.getDefault().post(event);
                    mCallbackManager = null;
                }
            }

            @Override
            public void onCancel() {
                AirLoginEvent event = new AirLoginEvent(eventId);
                // A cancelled login is reported with error code 2.
                event.setErrorCode(2);
                event.setPlatform(getName());
                EventBus.getDefault().post(event);
                mCallbackManager = null;
            }

            @Override
            public void onError(FacebookException e) {
                AirLoginEvent event = new AirLoginEvent(eventId);
                // The error code is derived from the exception message by FbUtil.
                event.setErrorCode(FbUtil.getFbLoginErrorCode(e.getMessage()));
                event.setPlatform(getName());
                EventBus.getDefault().post(event);
                mCallbackManager = null;
            }
        });

        // Logged in?
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired() || Profile.getCurrentProfile() == null) {
            List<String> permissions = Arrays.asList("publish_actions");
            LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
            LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
        } else {
            // No activity result is expected on this path, so the callback manager is dropped
            // right away.
            AirLoginEvent event = new AirLoginEvent(eventId);
            event.setErrorCode(0);
            event.setPlatform(getName());
            EventBus.getDefault().post(event);
            mCallbackManager = null;
        }
    }

    /**
     * Also feeds ShareDialog results from shareAsLink; results arriving after a login path has
     * cleared the manager are ignored.
     */
    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
