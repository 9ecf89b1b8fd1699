/*
 * Streams to Weibo by creating a live room through the Weibo live SDK. startLive reports
 * STATE_PREPARING, sizes the stream from the capture mode and sends the create request. On success
 * it stores the room id and push address and moves to STATE_PUSHING. On failure it leaves the
 * status unchanged and records a LiveError, and the listener is notified in both cases. stopLive
 * with reset clears the saved settings, sends a stop request for the room and fetches room
 * statistics for a summary dialog. The user's avatar address is fetched alongside room creation
 * and reused by that dialog.
 */
package com.melsatra.insta360one.live.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.live.LiveManager;
import com.melsatra.insta360one.live.liveinfo.WbLiveInfo;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCaptureManager;
import com.melsatra.insta360one.model.share.platform.WeiboAPIManager;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.live.FbLiveDialog;
import com.melsatra.insta360one.util.Logger;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.weibo.live.WeiboLiveCreate;
import com.weibo.live.WeiboLiveGetInfo;
import com.weibo.live.WeiboLiveUpdate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博直播
 */

public class WbPlatform extends LivePlatform<WbLiveInfo> {
    private final static Logger sLogger = Logger.getLogger(WbPlatform.class);

    /**
     * Holds the create-room response. errorCode is 0 when the response has no error_code field,
     * and startLive treats only that value as success.
     */
    public static class WbCreateLiveResult {
        public String url;
        public String id;
        public String liveResult;
        public String roomId;
        public int errorCode;

        /**
         * Fields missing from the response stay null. On malformed JSON the parsing stops early
         * and errorCode is set to -1, so callers treat the result as a failure.
         */
        public WbCreateLiveResult(String result) {
            // The raw text is kept even when parsing fails.
            liveResult = result;
            try {
                JSONObject object = new JSONObject(result);
                if (object.has("url")) {
                    url = object.getString("url");
                }

                if (object.has("id")) {
                    id = object.getString("id");
                }

                if (object.has("room_id")) {
                    roomId = object.getString("room_id");
                }

                if (object.has("error_code")) {
                    errorCode = object.getInt("error_code");
                } else {
                    errorCode = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorCode = -1;
            }
        }
    }

    /**
     * Parses the room statistics response. Of its fields, showLiveParamsDialog reads errorCode,
     * totalStars and totalViews.
     */
    public static class WbShowLiveResult {
        public String id;
        public String title;
        public String summary;
        public String image;
        public String uid;
        public int status;
        public String createTime;
        public int liveViews;
        public int totalViews;
        public int totalStars;
        public String url;
        public int errorCode;

        public WbShowLiveResult(String result) {
            try {
                JSONObject object = new JSONObject(result);

                if (object.has("id")) {
                    id = object.getString("id");
                }

                if (object.has("title")) {
                    title = object.getString("title");
                }

                if (object.has("summary")) {
                    summary = object.getString("summary");
                }

                if (object.has("image")) {
                    image = object.getString("image");
                }

                if (object.has("uid")) {
                    uid = object.getString("uid");
                }

                if (object.has("status")) {
                    status = object.getInt("status");
                }

                if (object.has("create_time")) {
                    createTime = object.getString("create_time");
                }

                if (object.has("live_views")) {
                    liveViews = object.getInt("live_views");
                }

                if (object.has("total_views")) {
                    totalViews = object.getInt("total_views");
                }

                if (object.has("total_stars")) {
                    totalStars = object.getInt("total_stars");
                }

                if (object.has("error_code")) {
                    errorCode = object.getInt("error_code");
                } else {
                    errorCode = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Room id from a successful create. stopLive sends the stop request and shows the dialog only
     * when this is non-empty.
     */
    String mLiveId;
    /**
     * Avatar address, filled asynchronously by getLogo. It may still be empty when the summary
     * dialog is first built.
     */
    String mLogoUrl;

    public WbPlatform(final Context context, final AirCaptureManager.CaptureMode captureMode) {
        super(context, (WbLiveInfo) LiveManager.getLiveInfo(captureMode, 2), captureMode);
    }

    @Override
    public LiveAvailableStatus checkAvailable() {
        // Available only when settings exist and the stored access token's expiry time is not yet
        // past. Otherwise the result is ERROR rather than IN_AVAILABLE.
        return (mLiveInfo != null && AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getExpiresTime() >= System.currentTimeMillis())
                ? LiveAvailableStatus.AVAILABLE : LiveAvailableStatus.ERROR;
    }

    @Override
    public String getName() {
        return "Weibo";
    }

    @Override
    public String getPlayUrl() {
        return null;
    }

    @Override
    void showLiveParamsDialog(final long liveTime) {
        // Requests details for the room in mLiveId. The response arrives on the listener after
        // this method has returned.
        WeiboLiveGetInfo getInfo = new WeiboLiveGetInfo(mContext, "YOUR_WEIBO_APP_KEY", AccessTokenKeeper.readAccessToken(AirApplication.getInstance()));
        getInfo.setDetail("1");
        getInfo.setId(mLiveId);

        getInfo.getInfoLive(new RequestListener() {
            @Override
            public void onComplete(String response) {
                sLogger.i("ldh" + response);
                WbShowLiveResult result = new WbShowLiveResult(response);
                // The dialog appears only when errorCode is 0. A WeiboException is ignored, so a
                // network failure shows no summary.
                if (result.errorCode == 0) {
                    // Comments are fixed at 0. Likes and views come from the response, and the
                    // time is the duration passed into stopLive.
                    FbLiveDialog dialog = new FbLiveDialog().setAvatarUrl(mLogoUrl).setComments(0L).setLikes(result.totalStars).setViews(result.totalViews).setTime(liveTime);
                    (((BaseActivity) mContext)).getFragmentManager().beginTransaction().add(dialog, "WeiboLiveDialog").commitAllowingStateLoss();
                    // If the avatar did not arrive during startLive, it is fetched now and pushed
                    // into the already shown dialog when it returns.
                    if (TextUtils.isEmpty(mLogoUrl)) {
                        WeiboAPIManager.getLogo(AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getToken(),
                                AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getUid(),
                                new WeiboAPIManager.onGetLogoListener() {
                                    @Override
                                    public void onGetLogo(int errCode, String logoUrl) {
                                        if (errCode == 0) {
                                            mLogoUrl = logoUrl;
                                            if (dialog != null && !dialog.isHidden()) {
                                                dialog.setAvatar(mLogoUrl);
                                            }
                                        }
                                    }
                                });
                    }
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
            }
        });
    }

    @Override
    public void startLive() {
        // The preparing state and its message are reported before any network work starts, so the
        // listener sees them immediately.
        mStatus = LivePlatformStatus.STATE_PREPARING;
        mMsg = AirApplication.getInstance().getString(R.string.start_create_live_room);
        mLiveListener.onStatusChanged();

        int width;
        int height;
        String imageUrl = "https://static.cdn-host.example/assets/operation/weibolive-cover.jpg";
        // For LIVE_ANIMATION, a ratio is chosen so the animation rectangle's height fills the
        // capture height, and the whole source view is scaled by it. For example, a capture height
        // of 1080 and a 540-pixel-tall rectangle give a ratio of 2.0, so a 960x720 source view
        // becomes 1920x1440.
        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
            int destHeight = AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, 2).mHeight;
            Rect rect = AirCaptureManager.getInstance().getLiveAnimationRectangle();
            int rectHeight = rect.bottom - rect.top;
            int[] sourceSize = AirCaptureManager.getInstance().getSourceViewSize();
            int sourceWidth = sourceSize[0];
            int sourceHeight = sourceSize[1];
            float ratio = (float) destHeight / rectHeight;
            height = (int) (sourceHeight * ratio);
            width = (int) (sourceWidth * ratio);
        } else {
            width = AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, 2).mWidth;
            height = AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, 2).mHeight;
        }

        WeiboLiveCreate create = new WeiboLiveCreate(mContext, "YOUR_WEIBO_APP_KEY", AccessTokenKeeper.readAccessToken(AirApplication.getInstance()));
        create.setAc((Activity) mContext);
        create.setTitle(mLiveInfo.mTitle);
        create.setWidth(String.valueOf(width));
        create.setHeight(String.valueOf(height));
        create.setImage(imageUrl);
        // Only plain LIVE mode is flagged as panoramic. LIVE_ANIMATION and every other mode send
        // "0".
        create.setPanoLive(mCaptureMode == AirCaptureManager.CaptureMode.LIVE ? "1" : "0");
        create.setPublished("0");
        create.setReplay("1");

        create.createLive(new RequestListener() {
            @Override
            public void onComplete(String result) {
                sLogger.i("ldh" + result);
                WbCreateLiveResult createResult = new WbCreateLiveResult(result);
                // The push address is stored for getRtmpUtl. The listener is notified directly,
                // since setStatus only notifies for STATE_LIVING.
                if (createResult.errorCode == 0) {
                    mLiveId = createResult.id;
                    mUrl = createResult.url;
                    mStatus = LivePlatformStatus.STATE_PUSHING;
                    mLiveListener.onStatusChanged();
                } else {
                    // A server-side failure keeps the response's error code while the status stays
                    // STATE_PREPARING, so listeners must call getError to see it.
                    mLiveError = new LiveError("Weibo Live Error", createResult.errorCode);
                    mLiveListener.onStatusChanged();
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                e.printStackTrace();
                // Transport failures map to the shared NET_WORK_ERROR instead of a Weibo-specific
                // code.
                mLiveError = NET_WORK_ERROR;
                mLiveListener.onStatusChanged();
            }
        });

        // The avatar is fetched in parallel with room creation so the end-of-live dialog can show
        // it without another request. A failed fetch leaves mLogoUrl unchanged.
        WeiboAPIManager.getLogo(AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getToken(),
                AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getUid(),
                new WeiboAPIManager.onGetLogoListener() {
                    @Override
                    public void onGetLogo(int errCode, String logoUrl) {
                        if (errCode == 0) {
                            mLogoUrl = logoUrl;
                        }
                    }
                });

    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void stopLive(final boolean reset, final long recordTime) {
        // The message is always cleared. Without reset nothing else happens and no stop request is
        // sent.
        mMsg = "";
        if (reset) {
            // Clears both the local and LiveManager's stored settings, so checkAvailable on this
            // instance returns ERROR afterwards.
            mLiveInfo = null;
            LiveManager.setLiveInfo(mCaptureMode, 2, null);

            if (!TextUtils.isEmpty(mLiveId)) {
                WeiboLiveUpdate update = new WeiboLiveUpdate(mContext, "YOUR_WEIBO_APP_KEY", AccessTokenKeeper.readAccessToken(AirApplication.getInstance()));
                update.setId(mLiveId);
                update.setStop("1");
                // The stop result is ignored. The summary dialog is requested right after sending,
                // not after the server confirms.
                update.updateLive(new RequestListener() {
                    @Override
                    public void onComplete(String s) {

                    }

                    @Override
                    public void onWeiboException(WeiboException e) {

                    }
                });
                showLiveParamsDialog(recordTime);
            }
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
