/*
 * Runs a Facebook live video for one capture mode through the Graph API, starting from the
 * FbLiveInfo stored for Facebook. startLive picks an encoding preset from the capture resolution
 * and shows a LiveDynamicFragment. It makes sure a user id is known, then either resumes the
 * stored live video through getLastLive or makes a new one through createLive. Both paths end by
 * setting mUrl and STATE_PUSHING, or by setting mLiveError, and report through the listener.
 * stopLive either clears the stored live id or saves the recorded time for a later resume, then
 * removes the fragment and drops the listener. The asynchronous callbacks return early once the
 * listener is null, so replies that arrive after stopLive change nothing.
 */
package com.melsatra.insta360.live.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.live.LiveManager;
import com.melsatra.insta360.live.liveinfo.FbLiveInfo;
import com.melsatra.insta360.model.camera.settings.CaptureResolution;
import com.melsatra.insta360.model.manager.AirCaptureManager;
import com.melsatra.insta360.model.thirdparty.facebook.FbUtil;
import com.melsatra.insta360.ui.live.FbLiveDialog;
import com.melsatra.insta360.ui.live.LiveDynamicFragment;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlatform extends LivePlatform<FbLiveInfo> {

    private static final Logger sLogger = Logger.getLogger(FacebookPlatform.class);

    /**
     * Encoding preset chosen in startLive and read by createLive, so createLive relies on
     * startLive having run first.
     */
    private FacebookSettingsIdentifier mIdentifier;
    /**
     * Created in startLive, and removed and nulled in stopLive. It receives the live id and
     * supplies the like, comment and view counts for the end dialog.
     */
    private LiveDynamicFragment mLiveDynamicFragment;

    public FacebookPlatform(Context context, AirCaptureManager.CaptureMode captureMode) {
        // mLiveInfo is null when nothing is stored for Facebook in this mode.
        super(context, (FbLiveInfo) LiveManager.getLiveInfo(captureMode, LiveManager.PLATFORM_FACEBOOK), captureMode);
    }

    @Override
    public LiveAvailableStatus checkAvailable() {
        // startLive reads mLiveInfo without a null check, so callers should see AVAILABLE here
        // first.
        return mLiveInfo == null ? LiveAvailableStatus.ERROR : LiveAvailableStatus.AVAILABLE;
    }

    @Override
    public String getName() {
        return "Facebook";
    }

    @Override
    public String getPlayUrl() {
        return null;
    }

    @Override
    void showLiveParamsDialog(long recordTime) {
        if (mLiveDynamicFragment != null) {
            // The dialog goes through the platform fragment manager with commitAllowingStateLoss,
            // so it is added even if the activity has already saved its state.
            final FbLiveDialog fbLiveDialog =
                    new FbLiveDialog()
                            .setLikes(mLiveDynamicFragment.getLikes())
                            .setComments(mLiveDynamicFragment.getComments())
                            .setTime(recordTime)
                            .setViews(mLiveDynamicFragment.getViews())
                            .setAvatarUrl(mLiveDynamicFragment.getUrl());
            ((FrameworksActivity) mContext).getFragmentManager()
                    .beginTransaction()
                    .add(fbLiveDialog, "Facebook Dialog")
                    .commitAllowingStateLoss();
            // When the fragment has no avatar URL yet, one is fetched and set on the dialog,
            // unless the dialog is hidden by then. Fetch errors are ignored.
            if (mLiveDynamicFragment.getUrl() == null) {
                FbUtil.getUserAvatar(new FbUtil.FbUserAvatarListener() {
                    @Override
                    public void onGetAvatarSuccess(String aUrl) {
                        if (fbLiveDialog == null || fbLiveDialog.isHidden()) return;
                        fbLiveDialog.setAvatar(aUrl);
                    }

                    @Override
                    public void onErrorCode(int code) {

                    }
                });

            }
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void startLive() {

        // The resolution at index 0 for this mode picks the preset: 960P maps to the 1080p preset,
        // 1280P to the 1280p preset, and any other value to 1440p.
        CaptureResolution captureResolution = AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, 0);
        if (captureResolution == CaptureResolution.CAPTURE_960P) {
            mIdentifier = FacebookSettingsIdentifier.EQUIRECT_1080P;
        } else if (captureResolution == CaptureResolution.CAPTURE_1280P) {
            mIdentifier = FacebookSettingsIdentifier.EQUIRECT_1280P;
        } else {
            mIdentifier = FacebookSettingsIdentifier.EQUIRECT_1440P;
        }

        // mContext must be a FrameworksActivity whose layout holds fl_live_dynamic_container.
        mLiveDynamicFragment = new LiveDynamicFragment();
        ((FrameworksActivity) mContext).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_live_dynamic_container, mLiveDynamicFragment)
                .commit();
        // PREPARING is reported before any network call. mLiveListener must already be set, which
        // LiveManager.startLive does.
        mStatus = LivePlatformStatus.STATE_PREPARING;
        mMsg = FrameworksStringUtils.getInstance().getString(R.string.start_create_live_room);
        mLiveListener.onStatusChanged();

        // An info built for a timeline has no user id, so the id is fetched first and the same
        // resume-or-create choice runs in the callback.
        if (TextUtils.isEmpty(mLiveInfo.userId)) {
            FbUtil.getUserId(new FbUtil.FbIdListener() {
                @Override
                public void onGetId(String id) {
                    mLiveInfo.userId = id;
                    if (!TextUtils.isEmpty(mLiveInfo.liveId)) {
                        getLastLive(mLiveInfo.liveId);
                    } else {
                        createLive();
                    }
                }

                @Override
                public void onErrorCode(int code) {
                    // A null listener means stopLive has already run, so the error is dropped.
                    if (mLiveListener == null) return;
                    // Code 0 maps to the shared NET_WORK_ERROR; any other code is kept alongside
                    // the network_error text.
                    if (code == 0) {
                        mLiveError = LivePlatform.NET_WORK_ERROR;
                    } else {
                        mLiveError = new LiveError(
                                FrameworksStringUtils.getInstance().getString(R.string.network_error), code);
                    }
                    mLiveListener.onStatusChanged();
                }
            });
        } else {
            // A non-empty stored liveId means an earlier live may still be running. reset leaves
            // it empty, which leads straight to createLive.
            if (!TextUtils.isEmpty(mLiveInfo.liveId)) {
                getLastLive(mLiveInfo.liveId);
            } else {
                createLive();
            }
        }
    }

    @Override
    public void stopLive(boolean stop, long recordTime) {
        // The message is cleared on every stop.
        mMsg = "";
        // A real stop forgets the live video (empty liveId and lastRecord 0) and saves that. It
        // shows the summary only when some time was recorded.
        if (stop) {
            mLiveInfo.reset();
            LiveManager.setLiveInfo(mCaptureMode, LiveManager.PLATFORM_FACEBOOK, mLiveInfo);
            if (recordTime != 0) {
                showLiveParamsDialog(recordTime);
            }
        } else {
            // An interrupted stop keeps liveId and saves the recorded time, so the next startLive
            // can find the same video through getLastLive. A recordTime of 0 leaves the stored
            // info as it was.
            if (recordTime != 0) {
                mLiveInfo.lastRecord = recordTime;
                LiveManager.setLiveInfo(mCaptureMode, LiveManager.PLATFORM_FACEBOOK, mLiveInfo);
            }
        }
        // The fragment is removed only after showLiveParamsDialog has read its counts.
        if (mLiveDynamicFragment != null) {
            ((FrameworksActivity) mContext).getSupportFragmentManager()
                    .beginTransaction()
                    .remove(mLiveDynamicFragment)
                    .commit();
            mLiveDynamicFragment = null;
        }
        // Nulling the listener makes pending Graph callbacks return without acting.
        mLiveListener = null;
    }

    @Override
    public void setStatus(LivePlatformStatus status) {
        super.setStatus(status);
        // This needs mLiveDynamicFragment, so STATE_LIVING only works between startLive and
        // stopLive.
        if (status == LivePlatformStatus.STATE_LIVING) {
            mLiveDynamicFragment.setId(mLiveInfo.liveId);
        }
    }

    /**
     * Page lives are read with a token built from the stored page access token, the app id and the
     * user id. Timeline and group lives use the current login token.
     */
    private void getLastLive(final String id) {
        AccessToken accessToken;
        if (mLiveInfo.shareTo == FbLiveInfo.SHARE_TO_PAGE) {
            accessToken = new AccessToken(
                    mLiveInfo.page.getAccessToken(),
                    FrameworksStringUtils.getInstance().getString(R.string.facebook_app_id),
                    mLiveInfo.userId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
        } else {
            accessToken = AccessToken.getCurrentAccessToken();
        }
        // GET /{id} reuses the video with its stream_url only when its status is LIVE. Any other
        // status, a missing field or an API error falls back to createLive, so a stored id for a
        // finished video leads to a new one.
        new GraphRequest(
                accessToken,
                "/" + id,
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (mLiveListener == null) return;
                        if (response.getError() == null) {
                            try {
                                JSONObject object = response.getJSONObject();
                                if (object.getString("status").equals("LIVE")) {
                                    if (mLiveDynamicFragment != null) {
                                        mLiveDynamicFragment.setId(id);
                                    }
                                    mUrl = object.getString("stream_url");
                                    mStatus = LivePlatformStatus.STATE_PUSHING;
                                    mLiveListener.onStatusChanged();
                                } else {
                                    createLive();
                                }
                            } catch (JSONException e) {
                                createLive();
                            }
                        } else {
                            createLive();
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Builds the POST body: description is the title or the default live_title text, save_vod is
     * true, and encoding_settings comes from mIdentifier. is_spherical is true for LIVE, false for
     * LIVE_ANIMATION, and not sent for other modes.
     */
    private void createLive() {
        Bundle params = new Bundle();
        if (TextUtils.isEmpty(mLiveInfo.title)) {
            params.putString("description", FrameworksStringUtils.getInstance().getString(R.string.live_title));
        } else {
            params.putString("description", mLiveInfo.title);
        }
        params.putBoolean("save_vod", true);
        params.putString("encoding_settings", mIdentifier.identifier);
        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
            params.putBoolean("is_spherical", true);
        } else if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
            params.putBoolean("is_spherical", false);
        }
        AccessToken accessToken;
        String url;
        // Page lives post to the page id with the page token, and group lives post to the group id
        // with the login token. Anything else posts to the user's own id with a privacy value.
        if (mLiveInfo.shareTo == FbLiveInfo.SHARE_TO_PAGE) {
            url = mLiveInfo.page.getId();
            accessToken = new AccessToken(
                    mLiveInfo.page.getAccessToken(),
                    FrameworksStringUtils.getInstance().getString(R.string.facebook_app_id),
                    mLiveInfo.userId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
        } else if (mLiveInfo.shareTo == FbLiveInfo.SHARE_TO_GROUP) {
            url = mLiveInfo.group.getId();
            accessToken = AccessToken.getCurrentAccessToken();
        } else {
            JSONObject privacyValue = new JSONObject();
            try {
                // The privacy id maps 0 to EVERYONE, 1 to ALL_FRIENDS, 2 to SELF, and anything
                // else to ALL_FRIENDS. It is sent as a JSON string such as {"value":"SELF"}.
                switch (mLiveInfo.timeLine.getPrivacyId()) {
                    case "0":
                        privacyValue.put("value", "EVERYONE");
                        break;
                    case "1":
                        privacyValue.put("value", "ALL_FRIENDS");
                        break;
                    case "2":
                        privacyValue.put("value", "SELF");
                        break;
                    default:
                        privacyValue.put("value", "ALL_FRIENDS");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.putString("privacy", privacyValue.toString());
            url = mLiveInfo.userId;
            accessToken = AccessToken.getCurrentAccessToken();
        }
        // POST /{target}/live_videos creates the video, and the reply gives its id and RTMP
        // stream_url.
        new GraphRequest(
                accessToken,
                "/" + url + "/live_videos",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // Replies that arrive after stopLive are ignored.
                        if (mLiveListener == null) return;
                        Log.i("result", "live_videos error: " + response.getError());
                        if (response.getError() == null) {
                            // A success reply without stream_url leaves the state unchanged and
                            // does not call the listener.
                            if (response.getJSONObject().has("stream_url")) {
                                try {
                                    String rtmpUrl = response.getJSONObject().getString("stream_url");
                                    String liveId = response.getJSONObject().getString("id");
                                    // The new id is saved at once with lastRecord reset, so an
                                    // interrupted session can later resume this video.
                                    mLiveInfo.liveId = liveId;
                                    mLiveInfo.lastRecord = 0;
                                    LiveManager.setLiveInfo(mCaptureMode, LiveManager.PLATFORM_FACEBOOK, mLiveInfo);
                                    mLiveDynamicFragment.setId(liveId);
                                    mUrl = rtmpUrl;
                                    mStatus = LivePlatformStatus.STATE_PUSHING;
                                    mLiveListener.onStatusChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mLiveError = LivePlatform.NET_WORK_ERROR;
                                    mLiveListener.onStatusChanged();
                                }
                            }
                        } else {
                            // The Graph API error code is passed through with the network_error
                            // text.
                            mLiveError = new LiveError(
                                    FrameworksStringUtils.getInstance().getString(R.string.network_error),
                                    response.getError().getErrorCode());
                            mLiveListener.onStatusChanged();
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * These are the values sent as encoding_settings; startLive picks one from the capture
     * resolution.
     */
    enum FacebookSettingsIdentifier {
        EQUIRECT_1080P("equirect_1080p_aac_30fps"),
        EQUIRECT_1280P("equirect_1280p_aac_30fps"),
        EQUIRECT_1440P("equirect_1440p_aac_30fps");
        public String identifier;

        FacebookSettingsIdentifier(String identifier) {
            this.identifier = identifier;
        }
    }

}
