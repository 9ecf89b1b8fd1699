/*
 * Connects the share flow to Facebook in three ways: login through the SDK LoginManager, Graph API
 * uploads of panoramas through FBGraphAPIManager, and link posts through ShareDialog. Results are
 * never returned to the caller; each outcome is posted on EventBus as an AirShareResultEvent or
 * AirShareProgressEvent keyed by the caller's eventId. Login and link sharing share
 * mCallbackManager, so the host activity must forward its activity results to onLoginResult or
 * onShareResult for the SDK callbacks to fire. mFBGraphAPIManager keeps the latest uploader so
 * that stopShare can cancel it.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.model.platform.FBGraphAPIManager;
import com.melsatra.insta360.model.platform.FBGraphAPIUtils;
import com.melsatra.insta360.model.thirdparty.facebook.FbUtil;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareProgressEvent;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.util.ShareAppConstants;
import com.melsatra.insta360.util.SystemUtils;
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

public class ShareTarget_Facebook extends ShareTarget {

    /**
     * Size cap; the panorama branch below converts the file length to MB before its limit check,
     * so the two are compared in the same unit.
     */
    public static final int FACEBOOK_MAX_UPLOAD_SIZE = 1024; // M

    /**
     * Evaluates to 1200 seconds, that is 20 minutes.
     */
    public static final long FACEBOOK_MAX_UPLOAD_DURATION = 1800 - 600; // s

    private static Logger sLogger = Logger.getLogger(ShareTarget_Facebook.class);

    /**
     * Created anew for each login or link share; while it is non-null, activity results are fed
     * into it, and login sets it back to null once an outcome is known.
     */
    private CallbackManager mCallbackManager;

    /**
     * Null until the first panorama upload; after that it holds only the most recent uploader.
     */
    private FBGraphAPIManager mFBGraphAPIManager;

    public ShareTarget_Facebook() {
        super("facebook", R.string.facebook_title, R.drawable.facebook, "com.facebook.katana");
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // False only for a flat video (neither photo nor pano); every photo and every panorama can
        // be auto-shared.
        return isPhoto || isPano;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Every resource type is accepted here; shareAsResources then decides per ShareType
        // whether to upload or fall back to a local save.
        return true;
    }

    @Override
    public void login(final Activity activity, final ILoginListener loginListener) {
        // A fresh manager is bound to this login attempt before the callback is registered, so
        // onLoginResult has something to forward the SDK result to.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                FBGraphAPIUtils.recordFbUserInfo();
                // The token can arrive before the profile is loaded; in that case a tracker waits
                // for the next profile change and reports success from there, instead of reporting
                // it with no profile.
                if (Profile.getCurrentProfile() == null) {
                    ProfileTracker profileTracker = new ProfileTracker() {

                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            // Stops the tracker on the first change so success is reported once
                            // per login.
                            this.stopTracking();
                            Profile.setCurrentProfile(currentProfile);
                            // Clearing the manager stops later activity results from being
                            // forwarded to this finished login.
                            mCallbackManager = null;
                            if (loginListener != null) {
                                loginListener.onSuccess();
                            }
                        }
                    };
                    profileTracker.startTracking();
                } else {
                    mCallbackManager = null;
                    if (loginListener != null) {
                        loginListener.onSuccess();
                    }
                }
            }

            @Override
            public void onCancel() {
                mCallbackManager = null;
                if (loginListener != null) {
                    loginListener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                mCallbackManager = null;
                if (loginListener != null) {
                    // The SDK's error message is mapped to an app error code before being passed
                    // on.
                    loginListener.onFail(FbUtil.getFbLoginErrorCode(e.getMessage()));
                }
            }

        });
        // The login screen is shown only when there is no token, the token has expired or there is
        // no profile; otherwise success is reported at once and the callback above is never used.
        if (AccessToken.getCurrentAccessToken() == null
                || AccessToken.getCurrentAccessToken().isExpired()
                || Profile.getCurrentProfile() == null) {
            List<String> permissions = Arrays.asList("publish_actions");
            // The default audience is set to public before publish permission is requested.
            LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE); // 公开
            LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
        } else {
            mCallbackManager = null;
            if (loginListener != null) {
                loginListener.onSuccess();
            }
        }
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        // Null when no login or link share is pending, in which case the result is ignored.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onShareResult(int requestCode, int resultCode, Intent data) {
        // The link share dialog registers on this same manager, so its result arrives through
        // here.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void stopShare() {
        // Cancels only the most recent upload; does nothing if no upload has been started.
        if (mFBGraphAPIManager != null) {
            mFBGraphAPIManager.cancelGraphRequest();
        }
    }

    /**
     * Uses the original item's file for every case. Only PANORAMA360 can reach the Graph API;
     * LITTLE_STAR and NORMAL photos go to shareImageAsResources, and the remaining cases save
     * locally and post LOCAL_SHARE_OPEN_APP so the user finishes the share in the Facebook app.
     */
    @Override
    protected void shareAsResources(final int eventId, final Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItemSingle shareItemSingle = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        switch (shareType) {
            case PANORAMA360:
                // The int cast truncates, so a 10.9 MB file is logged, and checked below, as 10.
                sLogger.d("pano: size: " + (int) SystemUtils.convertStorageUnit(new File(shareItemSingle.mTargetPath).length(), SystemUtils.StorageUnit.MB));
                // The same duration plus one is passed to the limit check below.
                sLogger.d("pano: duration: " + (new LocalWork(shareItemSingle.mTargetPath).getDuration() + 1));
                // too large or too long for a direct upload: save locally and let the app be opened instead
                if (ShareSingleUtils.isShareOverLimit(
                        this,
                        (int) SystemUtils.convertStorageUnit(new File(shareItemSingle.mTargetPath).length(), SystemUtils.StorageUnit.MB),
                        new LocalWork(shareItemSingle.mTargetPath).getDuration() + 1)
                        && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    sLogger.d("over limit");
                    // The file is scanned at its target path before the result is posted, so it is
                    // in place when the user switches to the app.
                    SystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
                    AirShareResultEvent event = new AirShareResultEvent(eventId);
                    event.setShareResult(ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
                    // Error code 0 marks the local fallback as a normal outcome, not a failure.
                    event.setErrorCode(0);
                    EventBus.getDefault().post(event);
                } else {
                    // A new manager is made for each upload and kept in the field so stopShare
                    // reaches this upload.
                    mFBGraphAPIManager = new FBGraphAPIManager(activity, eventId);
                    mFBGraphAPIManager.setFbShareInfo(shareParams.mFbShareInfo);
                    mFBGraphAPIManager.setDescription(shareParams.mTitle);
                    // The flag for uploading to the app's own server is what decides whether
                    // Facebook may use the post as recommended content.
                    mFBGraphAPIManager.setIsAllowUseAsRecommended(shareParams.mUploadToInstaServer);
                    mFBGraphAPIManager.setQuaternion(shareParams.mQuaternion);
                    // The same photo test as the limit check above decides between a photo upload
                    // and a video upload.
                    if (ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                        // Inside the PANORAMA360 case the second argument is always true.
                        mFBGraphAPIManager.uploadPhotoToFb(shareItemSingle.mTargetPath, shareType == ShareType.PANORAMA360, new FBGraphAPIManager.FBGraphApiCallback() {
                            @Override
                            public void onSuccess() {
                                AirShareResultEvent event = new AirShareResultEvent(eventId);
                                event.setErrorCode(0);
                                // On success the UI is told to open the Facebook app.
                                event.setShareResult(ShareSingleUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_OPEN_APP);
                                EventBus.getDefault().post(event);
                            }

                            @Override
                            public void onFail(int errorCode) {
                                AirShareResultEvent event = new AirShareResultEvent(eventId);
                                // The outer code always names a Facebook upload failure, while the
                                // uploader's own code goes into setError so both stay available.
                                event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_FACEBOOK_UPLOAD_FAIL);
                                event.setError(errorCode);
                                EventBus.getDefault().post(event);
                            }

                            @Override
                            public void onProgress(float progress) {
                                // Progress events carry error code 0 and the uploader's progress
                                // value as is.
                                AirShareProgressEvent event = new AirShareProgressEvent(eventId);
                                event.setErrorCode(0);
                                event.setProgress(progress);
                                EventBus.getDefault().post(event);
                            }
                        });
                    } else {
                        // The video upload reports through the same three callbacks as the photo
                        // upload.
                        mFBGraphAPIManager.uploadVideoToFb(shareItemSingle.mTargetPath, shareType == ShareType.PANORAMA360, new FBGraphAPIManager.FBGraphApiCallback() {
                            @Override
                            public void onSuccess() {
                                AirShareResultEvent event = new AirShareResultEvent(eventId);
                                event.setErrorCode(0);
                                event.setShareResult(ShareSingleUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_OPEN_APP);
                                EventBus.getDefault().post(event);
                            }

                            @Override
                            public void onFail(int errorCode) {
                                AirShareResultEvent event = new AirShareResultEvent(eventId);
                                event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_FACEBOOK_UPLOAD_FAIL);
                                event.setError(errorCode);
                                EventBus.getDefault().post(event);
                            }

                            @Override
                            public void onProgress(float progress) {
                                AirShareProgressEvent event = new AirShareProgressEvent(eventId);
                                event.setErrorCode(0);
                                event.setProgress(progress);
                                EventBus.getDefault().post(event);
                            }
                        });
                    }
                }
                break;
            // A LITTLE_STAR photo is shared as an image; a LITTLE_STAR video is never uploaded and
            // goes to the local save fallback.
            case LITTLE_STAR:
                if (ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    shareImageAsResources(eventId, activity, shareItemSingle.mTargetPath);
                } else {
                    SystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
                    AirShareResultEvent event = new AirShareResultEvent(eventId);
                    event.setErrorCode(0);
                    event.setShareResult(ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
                    EventBus.getDefault().post(event);
                }
                break;
            // Template animations always take the local save and open-app path, whatever their
            // output type.
            case TEMPLATE_ANIMATION:
                SystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
                AirShareResultEvent event = new AirShareResultEvent(eventId);
                event.setErrorCode(0);
                event.setShareResult(ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
                EventBus.getDefault().post(event);
                break;
            // Handled like LITTLE_STAR: photos are shared as images, videos are saved locally.
            case NORMAL:
                if (ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                    shareImageAsResources(eventId, activity, shareItemSingle.mTargetPath);
                } else {
                    SystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
                    AirShareResultEvent videoResultEvent = new AirShareResultEvent(eventId);
                    videoResultEvent.setErrorCode(0);
                    videoResultEvent.setShareResult(ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
                    EventBus.getDefault().post(videoResultEvent);
                }
                break;
        }
    }

    @Override
    public void shareAsLink(final int eventId, IShareApi.ShareParamsLink shareParamsLink) {
        // A new manager replaces any earlier one, so a pending login's activity results would no
        // longer be forwarded.
        mCallbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(shareParamsLink.mActivity);

        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Link results set only an error code: 0 on success, a cancel code when the user
                // backs out, a generic error otherwise; no share result is set.
                postShareResultEvent(eventId, 0);
            }

            @Override
            public void onCancel() {
                postShareResultEvent(eventId, ShareAppConstants.ErrorCode.SHARE_THIRD_PARTY_APP_CANCEL);
            }

            @Override
            public void onError(FacebookException error) {
                postShareResultEvent(eventId, FrameworksAppConstants.ErrorCode.ERROR);
            }

            private void postShareResultEvent(int eventId, int errorCode){
                AirShareResultEvent event = new AirShareResultEvent(eventId);
                event.setErrorCode(errorCode);
                EventBus.getDefault().post(event);
            }
        });
        // If the dialog cannot show link content, nothing is opened and no result event is posted.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The image URL is added only when a thumbnail is given; title and URL are the same in
            // both branches.
            if (shareParamsLink.mThumbnailUrl == null) {
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getShareLinkTitle(shareParamsLink))
                        .setContentUrl(Uri.parse(shareParamsLink.mUrl))
                        .build();
                shareDialog.show(shareLinkContent);
            } else {
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getShareLinkTitle(shareParamsLink))
                        .setContentUrl(Uri.parse(shareParamsLink.mUrl))
                        .setImageUrl(Uri.parse(shareParamsLink.mThumbnailUrl))
                        .build();
                shareDialog.show(shareLinkContent);
            }
        }
    }
}
