/*
 * Connects the share flow to Weibo in three ways. Login is single sign-on, with the token stored
 * by AccessTokenKeeper. Link sharing goes through the Weibo SDK share handler. Resource sharing
 * uploads a 360 photo through WeiboAPIManager, passes a flat image to shareImageAsResources, or
 * scans a video into the media store. Login and link sharing take two steps: the SDK handler is
 * kept in a field so the hosting activity's result can be routed back through onLoginResult or
 * onShareResult. Share outcomes are posted as AirShare events on the default EventBus, tagged with
 * the caller's eventId.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.platform.WeiboAPIManager;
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
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Weibo extends ShareTarget {

    private static Logger sLogger = Logger.getLogger(ShareTarget_Weibo.class);
    
    private static final boolean SHARE_ONLY_CLIENT = true;
    
    /**
     * Set only while an SSO authorization is in progress; each auth callback clears it, so
     * onLoginResult forwards activity results only between the start of login and its outcome.
     */
    private SsoHandler mSsoHandler;
    /**
     * Set by shareAsLink and cleared by any of its share callbacks; onShareResult needs both this
     * and mWbShareCallback to forward a result.
     */
    private WbShareHandler mShareHandler;
    private WbShareCallback mWbShareCallback;
    
    /**
     * Holds the uploader from the latest panoramic photo share so stopShare can cancel it; it is
     * replaced on each such share and not cleared in this class.
     */
    private WeiboAPIManager mWeiboAPIManager;
    
    public ShareTarget_Weibo() {
        // Registers under the id "weibo" with its title, icon and the Weibo client package name.
        super("weibo", R.string.weibo_title, R.drawable.weibo, "com.sina.weibo");
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Rejects only a panoramic video: (isPhoto false, isPano true) gives false, while a flat
        // video, a flat photo and a panoramic photo all give true.
        return (!isPhoto && !isPano)
                || (isPhoto && !isPano)
                || (isPhoto && isPano);
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Equivalent to returning isPhoto: both photo kinds qualify for auto share, and no video
        // does.
        return (isPhoto && !isPano)
                || (isPhoto && isPano);
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public void login(final Activity activity, final ILoginListener loginListener) {
        final Oauth2AccessToken oAuthToken = AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance());
        // If the stored token's expiry time has already passed, a fresh SSO authorization starts;
        // otherwise login reports success at once without contacting Weibo.
        if (oAuthToken.getExpiresTime() < System.currentTimeMillis()) {
            // The handler has to stay in the field so onLoginResult can pass the returning
            // activity result to authorizeCallBack.
            mSsoHandler = new SsoHandler(activity);
            mSsoHandler.authorize(new WbAuthListener() {
                @Override
                public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                    sLogger.d("weibo resume success");
                    mSsoHandler = null;
                    if (oauth2AccessToken.isSessionValid()) {
                        // Only a valid session is persisted. The userName from the token bundle is
                        // saved to shared preferences before the listener is told.
                        AccessTokenKeeper.writeAccessToken(activity, oauth2AccessToken);
                        String userName = oauth2AccessToken.getBundle().getString("userName");
                        SharedPreferenceUtils.setString("userName", userName);
                        if (loginListener != null) {
                            loginListener.onSuccess();
                        }
                    }
                }

                @Override
                public void cancel() {
                    sLogger.d("weibo resume cancel");
                    mSsoHandler = null;
                    if (loginListener != null) {
                        loginListener.onCancel();
                    }
                }

                @Override
                public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                    sLogger.d("weibo resume fail");
                    mSsoHandler = null;
                    if (loginListener != null) {
                        // Failure is reported to the listener as a fixed error code; the SDK error
                        // message is not passed on.
                        loginListener.onFail(-30001);
                    }
                }
            });
        } else {
            if (loginListener != null) {
                loginListener.onSuccess();
            }
        }
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        // Null once an auth callback has run, or when no authorization was started; in that case
        // the result is ignored.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void stopShare() {
        // Cancels only an upload started by the panoramic photo branch of shareAsResources.
        if (mWeiboAPIManager != null) {
            mWeiboAPIManager.stopUpload();
        }
    }

    @Override
    public void onShareResult(int requestCode, int resultCode, Intent data) {
        if (mShareHandler != null && mWbShareCallback != null) {
            mShareHandler.doResultIntent(data, mWbShareCallback);
        }
    }

    @Override
    protected void shareAsResources(final int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        // The path of the original-quality item decides which branch below runs.
        ShareItemSingle shareItemSingle = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // A JPEG or PNG shared as a 360 panorama is uploaded through the Weibo API. Progress and
        // the outcome arrive as callbacks and are reposted as events under the same eventId.
        if (SystemUtils.isJpegOrPng(shareItemSingle.mTargetPath) && shareType == ShareType.PANORAMA360) {
            
            mWeiboAPIManager = new WeiboAPIManager(eventId);
            mWeiboAPIManager.startUpload(new File(shareItemSingle.mTargetPath), shareParams.mTitle, shareParams.mWeiboSharePublish, new WeiboAPIManager.WeiboApiCallback() {

                @Override
                public void onSuccess() {
                    AirShareResultEvent event = new AirShareResultEvent(eventId);
                    event.setErrorCode(0);
                    // Success carries the upload result type with error code 0, which sets it
                    // apart from the local-share outcome posted in the last branch.
                    event.setShareResult(ShareSingleUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_OPEN_APP);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onFail(int error, int errorCode) {
                    AirShareResultEvent event = new AirShareResultEvent(eventId);
                    // The callback's two ints go to different fields: error becomes the event's
                    // error code, and errorCode is stored through setError.
                    event.setErrorCode(error);
                    event.setError(errorCode);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onProgress(float total_res) {
                    AirShareProgressEvent event = new AirShareProgressEvent(eventId);
                    event.setErrorCode(0);
                    // Progress is forwarded unchanged, as the float the uploader reports.
                    event.setProgress(total_res);
                    EventBus.getDefault().post(event);
                }
            });
            
        } else if (SystemUtils.isJpegOrPng(shareItemSingle.mTargetPath) && shareType != ShareType.PANORAMA360) {
            // A flat JPEG or PNG goes to the image-sharing path that ShareTarget provides.
            shareImageAsResources(eventId, activity, shareItemSingle.mTargetPath);

        } else if (!SystemUtils.isJpegOrPng(shareItemSingle.mTargetPath) && shareType != ShareType.PANORAMA360) {
            // Any other file, such as a video, is only scanned into the media store, and a
            // local-share result is posted right away.
            SystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(0);
            event.setShareResult(ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void shareAsLink(final int eventId, IShareApi.ShareParamsLink shareParamsLink) {
        // A new handler and callback are made for each link share, replacing any left from an
        // earlier share that has not finished.
        mShareHandler = new WbShareHandler(shareParamsLink.mActivity);
        mShareHandler.registerApp();
        // Each outcome posts one result event and then clears both fields, so a later
        // onShareResult does nothing until the next shareAsLink.
        mWbShareCallback = new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                sLogger.d("weibo share success");
                AirShareResultEvent event = new AirShareResultEvent(eventId);
                event.setErrorCode(0);
                event.setShareResult(ShareSingleUtils.ShareResult.SHARE_LINK);
                EventBus.getDefault().post(event);
                mShareHandler = null;
                mWbShareCallback = null;
            }

            @Override
            public void onWbShareCancel() {
                sLogger.d("weibo share cancel");
                AirShareResultEvent event = new AirShareResultEvent(eventId);
                // Cancel and failure are told apart only by error code: the share-specific cancel
                // code here, and the generic framework error below.
                event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_THIRD_PARTY_APP_CANCEL);
                EventBus.getDefault().post(event);
                mShareHandler = null;
                mWbShareCallback = null;
            }

            @Override
            public void onWbShareFail() {
                sLogger.d("weibo share fail");
                AirShareResultEvent event = new AirShareResultEvent(eventId);
                event.setErrorCode(FrameworksAppConstants.ErrorCode.ERROR);
                EventBus.getDefault().post(event);
                mShareHandler = null;
                mWbShareCallback = null;
            }
        };

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The title from getShareLinkTitle serves as the post text and as the webpage card's title
        // and description. The thumbnail path feeds both the image and the card thumbnail.
        weiboMessage.textObject = getTextObj(getShareLinkTitle(shareParamsLink));
        weiboMessage.imageObject = getImageObj(shareParamsLink.mThumbnailPath);   
        weiboMessage.mediaObject = getWebpageObj(shareParamsLink.mUrl, getShareLinkTitle(shareParamsLink), shareParamsLink.mThumbnailPath);
        // The outcome comes back later through onShareResult, which passes the result intent to
        // mWbShareCallback.
        mShareHandler.shareMessage(weiboMessage, SHARE_ONLY_CLIENT);
    }

    private TextObject getTextObj(String shareContent) {
        TextObject textObject = new TextObject();
        textObject.text = shareContent;
        return textObject;
    }
    
    private com.sina.weibo.sdk.api.ImageObject getImageObj(String thumbnailPath) {
        ImageObject imageObject = new ImageObject();
        // If the thumbnail is missing or cannot be decoded, decodeFile returns null and the app
        // icon is used instead.
        Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), R.drawable.icon);
        }
        imageObject.setImageObject(bitmap);
        return imageObject;
    }
    
    private WebpageObject getWebpageObj(String url, String shareContent, String thumbnailPath) {
        final WebpageObject mediaObject = new WebpageObject();
        // Each webpage object gets a fresh identifier from Utility.generateGUID.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareContent;
        mediaObject.description = shareContent;
        Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), R.drawable.icon);
        }
        // The decoded bitmap is passed to saleImage with 150 and then recycled, so it must not be
        // used after this point; only bitmapResized is attached to the card.
        Bitmap bitmapResized = FileUtils.saleImage(150, bitmap);
        bitmap.recycle();
        mediaObject.setThumbImage(bitmapResized);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "Webpage";
        return mediaObject;
    }
}
