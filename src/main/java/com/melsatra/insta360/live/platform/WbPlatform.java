/*
 * Runs a Weibo live broadcast through the Weibo SDK, using the app-wide access token. startLive
 * reports STATE_PREPARING, sizes the stream from the capture mode and asks the service to create a
 * room. The reply's id and push url land in mLiveId and mUrl and the status moves to
 * STATE_PUSHING, while the user's avatar URL is fetched alongside. stopLive with resetFlag drops
 * the saved info, asks the service to stop the room, then requests its view and like counts for a
 * summary dialog. Request callbacks write the shared fields and notify the listener.
 */
package com.melsatra.insta360.live.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.live.LiveManager;
import com.melsatra.insta360.live.liveinfo.WbLiveInfo;
import com.melsatra.insta360.model.manager.AirCaptureManager;
import com.melsatra.insta360.model.platform.WeiboAPIManager;
import com.melsatra.insta360.ui.live.FbLiveDialog;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.weibo.live.WeiboLiveCreate;
import com.weibo.live.WeiboLiveGetInfo;
import com.weibo.live.WeiboLiveUpdate;

import org.json.JSONException;
import org.json.JSONObject;

public class WbPlatform extends LivePlatform<WbLiveInfo> {

    private static final Logger sLogger = Logger.getLogger(WbPlatform.class);

    /**
     * Room id from a successful create reply; stopLive only ends a room and shows its summary when
     * this is non-empty.
     */
    String mLiveId;
    /**
     * Avatar URL, filled by getLogo only when it reports errorCode 0; it may still be null when
     * the summary dialog opens.
     */
    String mLogoUrl;

    public WbPlatform(Context context, AirCaptureManager.CaptureMode mode) {
        super(context, (WbLiveInfo) LiveManager.getLiveInfo(mode, LiveManager.PLATFORM_WEIBO), mode);
    }

   @Override
   public LiveAvailableStatus checkAvailable() {
       // Needs saved live info and a token whose expiry time is not before now; otherwise the
       // result is ERROR, never IN_AVAILABLE.
       return mLiveInfo != null
               && AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getExpiresTime() >= System.currentTimeMillis() ?
               LiveAvailableStatus.AVAILABLE : LiveAvailableStatus.ERROR;
   }

    @Override
    public void startLive() {
        // Status and message are published before any request, so progress shows while the room is
        // created.
        mStatus = LivePlatformStatus.STATE_PREPARING;
        mMsg = FrameworksStringUtils.getInstance().getString(R.string.start_create_live_room);
        mLiveListener.onStatusChanged();
        int width, height;
        String image;
        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
            // Only the capture height is used here; the scale below stretches the animation
            // rectangle's height to it.
            int captureHeight = AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, 2).mHeight;
            Rect rect = AirCaptureManager.getInstance().getLiveAnimationRectangle();
            int rectHeight = rect.bottom - rect.top;
            int[] sourceSize = AirCaptureManager.getInstance().getSourceViewSize();
            int sourceWidth = sourceSize[0];
            int sourceHeight = sourceSize[1];
            // scale the source view size by the capture height over the animation rectangle height
            float scale = (float) captureHeight / rectHeight;
            // Casting truncates; a capture height of 1920 over a 960-pixel rectangle gives scale
            // 2.0, so a 540x960 source view becomes width 1080 and height 1920.
            width = (int) (sourceWidth * scale);
            height = (int) (sourceHeight * scale);
            image = "https://static.media.example/assets/operation/0182/" +
                    "65b07d2caf07f6d6648abfeffdfeda6d/weibolive-cover-air.jpg";
        } else {
            // Other modes send the capture resolution unchanged.
            width = AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, 2).mWidth;
            height = AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, 2).mHeight;
            image = "https://static.media.example/assets/operation/0182/" +
                    "65b07d2caf07f6d6648abfeffdfeda6d/weibolive-cover-air.jpg";
        }
        final WeiboLiveCreate weiboLiveCreate = new WeiboLiveCreate(mContext,
                "YOUR_WEIBO_APP_KEY",
                AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()));
        // mContext must be an Activity here, or this cast throws ClassCastException.
        weiboLiveCreate.setAc((Activity) mContext);
        weiboLiveCreate.setTitle(mLiveInfo.mTitle);
        weiboLiveCreate.setWidth(String.valueOf(width));
        weiboLiveCreate.setHeight(String.valueOf(height));
        weiboLiveCreate.setImage(image);
        // Only plain LIVE is flagged as panoramic; LIVE_ANIMATION and every other mode send "0".
        weiboLiveCreate.setPanoLive(mCaptureMode == AirCaptureManager.CaptureMode.LIVE ? "1" : "0");
        weiboLiveCreate.setPublished("0");
        weiboLiveCreate.setReplay("1");
        // The reply arrives later through this listener; until then the status stays
        // STATE_PREPARING.
        weiboLiveCreate.createLive(new RequestListener() {
            @Override
            public void onComplete(String s) {
                // A reply with no error_code field counts as success, while unparsable JSON sets
                // errorCode to -1.
                WbCreateLiveResult rsp = new WbCreateLiveResult(s);
                // Success stores the push address for a single getRtmpUtl read and the id needed
                // to stop the room later.
                if (rsp.errorCode == 0) {
                    mLiveId = rsp.id;
                    mUrl = rsp.url;
                    mStatus = LivePlatformStatus.STATE_PUSHING;
                    mLiveListener.onStatusChanged();
                } else {
                    // Failure leaves the status at STATE_PREPARING and reports the service's code,
                    // or -1 for an unreadable reply, through getError.
                    mLiveError = new LiveError("Weibo Live Error", rsp.errorCode);
                    mLiveListener.onStatusChanged();
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                e.printStackTrace();
                // Transport failures map to the shared NET_WORK_ERROR constant instead of a
                // service code.
                mLiveError = NET_WORK_ERROR;
                mLiveListener.onStatusChanged();
            }
        });

        // Fetched alongside room creation so the avatar can be ready for the summary dialog; a
        // failed fetch leaves mLogoUrl unchanged.
        WeiboAPIManager.getLogo(AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getToken(),
                AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getUid(), new WeiboAPIManager.onGetLogoListener() {
                    @Override
                    public void onGetLogo(int errorCode, String logoUrl) {
                        if (errorCode == 0) {
                            mLogoUrl = logoUrl;
                        }
                    }
                });
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stopLive(boolean resetFlag, final long recordTime) {
        // The message is cleared on every stop, whatever resetFlag is.
        mMsg = "";
        if (resetFlag) {
            // Drops the info here and stores null in LiveManager for this mode and PLATFORM_WEIBO;
            // checkAvailable on this instance then returns ERROR.
            mLiveInfo = null;
            LiveManager.setLiveInfo(mCaptureMode, LiveManager.PLATFORM_WEIBO, null);
            // Without a room id there is nothing to stop or summarize, so only the local reset
            // happens.
            if (!TextUtils.isEmpty(mLiveId)) {
                WeiboLiveUpdate weiboLiveUpdate = new WeiboLiveUpdate(mContext,
                        "YOUR_WEIBO_APP_KEY",
                        AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()));
                weiboLiveUpdate.setId(mLiveId);
                weiboLiveUpdate.setStop("1");
                // Both outcomes of the stop request are ignored.
                weiboLiveUpdate.updateLive(new RequestListener() {
                    @Override
                    public void onComplete(String s) {
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                    }
                });

                // The summary request goes out right after the stop request is sent, without
                // waiting for its reply.
                showLiveParamsDialog(recordTime);
            }
        }
    }

    @Override
    public String getName() {
        return "Weibo";
    }

    @Override
    public String getPlayUrl() {
        return null;
    }

    /**
     * Parses the create-room reply; absent keys leave their fields null, and liveResult keeps the
     * raw text.
     */
    public static class WbCreateLiveResult {
        public String id;
        public String url;
        public String roomId;
        public int errorCode;
        public String liveResult;

        public WbCreateLiveResult(String result) {
            liveResult = result;
            try {
                JSONObject weibo = new JSONObject(result);
                if (weibo.has("url")) {
                    url = weibo.getString("url");
                }
                if (weibo.has("id")) {
                    id = weibo.getString("id");
                }
                if (weibo.has("room_id")) {
                    roomId = weibo.getString("room_id");
                }
                if (weibo.has("error_code")) {
                    errorCode = weibo.getInt("error_code");
                } else {
                    errorCode = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // -1 marks an unreadable reply, which the create callback reports as a Weibo
                // error.
                errorCode = -1;
            }
        }
    }

    /**
     * Parses a room detail reply; keys that are absent keep Java defaults, null for text and 0 for
     * numbers.
     */
    public static class WbShowLiveResult {
        public String url;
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
        public int errorCode;

        public WbShowLiveResult(String result) {
            try {
                JSONObject live = new JSONObject(result);
                if (live.has("id")) {
                    id = live.getString("id");
                }
                if (live.has("title")) {
                    title = live.getString("title");
                }
                if (live.has("summary")) {
                    summary = live.getString("summary");
                }
                if (live.has("image")) {
                    image = live.getString("image");
                }
                if (live.has("uid")) {
                    uid = live.getString("uid");
                }
                if (live.has("status")) {
                    status = live.getInt("status");
                }
                if (live.has("create_time")) {
                    createTime = live.getString("create_time");
                }
                if (live.has("live_views")) {
                    liveViews = live.getInt("live_views");
                }
                if (live.has("total_views")) {
                    totalViews = live.getInt("total_views");
                }
                if (live.has("total_stars")) {
                    totalStars = live.getInt("total_stars");
                }
                if (live.has("error_code")) {
                    errorCode = live.getInt("error_code");
                } else {
                    errorCode = 0;
                }
            } catch (JSONException e) {
                // Unlike WbCreateLiveResult, a JSONException leaves errorCode at 0, so
                // showLiveParamsDialog goes on with whatever fields were read before the failure.
                e.printStackTrace();
            }
        }
    }

    @Override
    void showLiveParamsDialog(final long recordTime) {
        // Asks for the details of the room in mLiveId; the reply feeds the counts shown after a
        // stop.
        WeiboLiveGetInfo weiboLiveGetInfo = new WeiboLiveGetInfo(mContext, "YOUR_WEIBO_APP_KEY",
                AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()));
        weiboLiveGetInfo.setDetail("1");
        weiboLiveGetInfo.setId(mLiveId);
        weiboLiveGetInfo.getInfoLive(new RequestListener() {
            @Override
            public void onComplete(String s) {
                WbShowLiveResult rsp = new WbShowLiveResult(s);
                // Only a success reply shows the dialog; the empty exception handler means a
                // failed request shows nothing.
                if (rsp.errorCode == 0) {
                    // Comments are fixed at 0, likes come from totalStars, views from totalViews
                    // and the time from the recordTime given to stopLive; commitAllowingStateLoss
                    // adds the dialog even after the activity's state was saved, and mContext must
                    // be a FrameworksActivity.
                    final FbLiveDialog fbLiveDialog = new FbLiveDialog().setAvatarUrl(mLogoUrl)
                            .setComments(0L)
                            .setLikes(rsp.totalStars)
                            .setViews(rsp.totalViews)
                            .setTime(recordTime);
                    ((FrameworksActivity) mContext).getFragmentManager().beginTransaction().add(fbLiveDialog, "WeiboLiveDialog").commitAllowingStateLoss();
                    // If the earlier avatar fetch failed or has not finished, fetch again and push
                    // the result into the dialog when it arrives.
                    if (TextUtils.isEmpty(mLogoUrl)) {
                        WeiboAPIManager.getLogo(AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getToken(),
                                AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getUid(), new WeiboAPIManager.onGetLogoListener() {
                                    @Override
                                    public void onGetLogo(int errorCode, String logoUrl) {
                                        if (errorCode == 0) {
                                            mLogoUrl = logoUrl;
                                            // The avatar is updated only while the dialog is not
                                            // hidden.
                                            if (fbLiveDialog != null && !fbLiveDialog.isHidden()) {
                                                fbLiveDialog.setAvatar(mLogoUrl);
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
    public void onResult(int requestCode, int resultCode, Intent data) {

    }
}
