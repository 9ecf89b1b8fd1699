/*
 * Uploads a photo or video to Facebook through the Graph API and reports progress, success or an
 * error code to a FBGraphApiCallback. Callers set the share target with setFbShareInfo, along with
 * the description, quaternion and recommendation flag, before calling uploadPhotoToFb or
 * uploadVideoToFb, because those fields are read when the request bundle is built. Each upload
 * picks an access token and a graph path from the share target. It then builds a bundle holding
 * the file bytes or a file descriptor, plus caption, privacy and spherical view data, and posts it
 * asynchronously. After a successful response, the returned ids are recorded on the app's own
 * server through AirApi.record, and cancelGraphRequest stops pending posts.
 */
package com.melsatra.insta360.model.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.airresult.RecordResultData;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.model.thirdparty.facebook.FbShareInfo;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.util.SystemUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.rajawali3d.math.Quaternion;

public class FBGraphAPIManager {

    private static Logger sLogger = Logger.getLogger(FBGraphAPIManager.class);

    private Activity mContext;
    private String description;
    /**
     * Sent as dailyRecommend in the record made after a successful upload.
     */
    private boolean mIsAllowUseAsRecommended;
    /**
     * Descriptor for the video opened by setVideo. When it is null, the video bundle carries no
     * file.
     */
    private ParcelFileDescriptor mParcelable;
    /**
     * Video file name, used both as the post title and as the bundle key under which the file
     * descriptor is attached.
     */
    private String mFileName;
    private int mEventId;
    /**
     * Camera orientation, converted to Euler angles to set the initial view of panoramic uploads.
     * setQuaternion must be called before a pano upload.
     */
    private Quaternion mQuaternion;
    /**
     * Share target. shareTo 0 means timeline, 1 means group and 2 means page; it decides the
     * token, the graph path and whether privacy is sent. It must be set before any upload or
     * getPrivacy call.
     */
    private FbShareInfo info;

    /**
     * Task handles kept only so that cancelGraphRequest can stop them.
     */
    private GraphRequestAsyncTask mVideoGraphRequestAsyncTask;
    private GraphRequestAsyncTask mPhotoGraphRequestAsyncTask;

    /**
     * 构造函数，需要传入拍摄的事件ID
     */
    public FBGraphAPIManager(Activity context, int eventId) {
        this.mContext = context;
        this.mEventId = eventId;
    }

    /**
     * 构造函数，不带事件ID
     */
    public FBGraphAPIManager(Activity context) {
        this.mContext = context;
        // Marks the event as absent with the invalid-event constant.
        this.mEventId = FrameworksAppConstants.Constants.EVENT_ID_INVALID;
    }

    /**
     * 上传图片到 Facebook
     *
     * @param uploadPhotoFilePath   文件路径
     */
    public void uploadPhotoToFb(final String uploadPhotoFilePath, final boolean isPanoType, final FBGraphApiCallback fbGraphApiCallback) {
        // Runs on a new thread because building the bundle reads the whole photo file into memory.
        // The Graph request is then posted asynchronously from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle;

                if (isPanoType) {
                    bundle = getPanoPhotoBundle(uploadPhotoFilePath);
                } else {
                    bundle = getAnglePhotoBundle(uploadPhotoFilePath);
                }

                AccessToken accessToken;

                // Page posts need the page's own token, so one is built from the page token, the
                // app id resource and the current profile id, with the remaining fields null.
                // Timeline and group posts use the logged-in user's token.
                if(info.shareTo == 2) {
                    accessToken = new AccessToken(info.page.getAccessToken(), FrameworksStringUtils.getInstance().getString(R.string.facebook_app_id),
                            Profile.getCurrentProfile().getId(), null, null, null, null, null, null);
                } else {
                    accessToken = AccessToken.getCurrentAccessToken();
                }

                sLogger.d("facebook upload photo bundle: " + bundle.toString());

                // Stored for cancelGraphRequest. Until this assignment happens on the background
                // thread, a cancel finds no photo task to stop.
                mPhotoGraphRequestAsyncTask = new GraphRequest(
                        accessToken,
                        getPhotoUploadPath(),
                        bundle,
                        HttpMethod.POST,
                        new GraphRequest.OnProgressCallback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // Three outcomes. A Graph error passes its own code. A response
                                // with no raw body fails with INVALID_ERROR_CODE. Otherwise the
                                // returned ids are recorded and success is reported.
                                FacebookRequestError error = response.getError();
                                if (null != error) {
                                    sLogger.d("facebook upload photo fail: error: " + error.toString());
                                    if (fbGraphApiCallback != null) {
                                        fbGraphApiCallback.onFail(error.getErrorCode());
                                    }
                                } else if (response.getRawResponse() == null) {
                                    sLogger.d("facebook upload photo fail response null");
                                    if (fbGraphApiCallback != null) {
                                        fbGraphApiCallback.onFail(FacebookRequestError.INVALID_ERROR_CODE);
                                    }
                                } else {
                                    sLogger.d("facebook upload photo success");
                                    JSONObject jsonObject = response.getJSONObject();
//                                    图片的上传路径
                                    record(jsonObject, getPhotoUploadPath());
                                    // record only starts an asynchronous server call, so onSuccess
                                    // fires without waiting for it.
                                    if (fbGraphApiCallback != null) {
                                        fbGraphApiCallback.onSuccess();
                                    }
                                }
                            }

                            @Override
                            public void onProgress(long current, long max) {
                                if (fbGraphApiCallback != null) {
                                    // Reports the fraction of bytes sent, e.g. 512 of 2048 gives
                                    // 0.25. A max of 0 gives NaN or Infinity under float division.
                                    fbGraphApiCallback.onProgress(current / (float) max);
                                }
                            }
                        }).executeAsync();

            }
        }).start();

    }

    /**
     * Maps shareTo to a Graph edge: 0 gives /me/photos, 1 uses the group id and 2 the page id,
     * e.g. page id 123 gives /123/photos. Any other value returns an empty path.
     */
    private String getPhotoUploadPath() {
        String picPath = "";
        if(info.shareTo == 0) {
            picPath = String.format("/%s/photos", "me");
        } else if(info.shareTo == 2){
            picPath = String.format("/%s/photos", info.page.getId());
        } else if(info.shareTo == 1){
            picPath = String.format("/%s/photos", info.group.getId());
        }

        return picPath;
    }

    /**
     * Same mapping as getPhotoUploadPath, but for the videos edge, e.g. shareTo 0 gives
     * /me/videos.
     */
    private String getVideoUploadPath() {
        String videoPath = "";
        if(info.shareTo == 0) {
            videoPath = String.format("/%s/videos", "me");
        } else if(info.shareTo == 2){
            videoPath = String.format("/%s/videos", info.page.getId());
        } else if(info.shareTo == 1){
            videoPath = String.format("/%s/videos", info.group.getId());
        }

        return videoPath;
    }


    /**
     * 上传视频到 Facebook
     *
     * @param uploadPhotoFilePath   文件路径
     */
    public void uploadVideoToFb(final String uploadPhotoFilePath, final boolean isPano, final FBGraphApiCallback fbGraphApiCallback) {
        // Unlike the photo path, this runs on the caller's thread: the file is opened and the
        // bundle built here, and only the request runs asynchronously. setVideo must come first
        // because the bundle reads mParcelable and mFileName.
        setVideo(new File(uploadPhotoFilePath));

        Bundle bundle = getVideoBundle(isPano);

        AccessToken accessToken;
        if(info.shareTo == 2) {
            accessToken = new AccessToken(info.page.getAccessToken(), FrameworksStringUtils.getInstance().getString(R.string.facebook_app_id),
                    Profile.getCurrentProfile().getId(), null, null, null, null, null, null);
        } else {
            accessToken = AccessToken.getCurrentAccessToken();
        }
        sLogger.d("facebook upload video bundle: " + bundle.toString());


        GraphRequest graphRequest = new GraphRequest(
                accessToken,
                getVideoUploadPath(),
                bundle,
                HttpMethod.POST,
                new GraphRequest.OnProgressCallback() {
                    @Override
                    public void onProgress(long current, long max) {
                        if (fbGraphApiCallback != null) {
                            fbGraphApiCallback.onProgress(current / (float) max);
                        }
                    }

                    @Override
                    public void onCompleted(GraphResponse response) {
                        // Same three outcomes as the photo upload, with the video edge passed to
                        // record.
                        FacebookRequestError error = response.getError();
                        if (null != error) {
                            sLogger.d("facebook upload video fail error: " + error.toString());
                            if (fbGraphApiCallback != null) {
                                fbGraphApiCallback.onFail(error.getErrorCode());
                            }
                        } else if (response.getRawResponse() == null) {
                            sLogger.d("facebook upload video fail response null");
                            if (fbGraphApiCallback != null) {
                                fbGraphApiCallback.onFail(FacebookRequestError.INVALID_ERROR_CODE);
                            }
                        } else {
                            sLogger.d("facebook upload video success");
                            JSONObject jsonObject = response.getJSONObject();
//                                    视频的上传路径
                            record(jsonObject, getVideoUploadPath());
                            if (fbGraphApiCallback != null) {
                                fbGraphApiCallback.onSuccess();
                            }
                        }
                    }
                });
        // executeAsync returns the task that is kept for cancellation.
        mVideoGraphRequestAsyncTask = graphRequest.executeAsync();
    }

    private Bundle getVideoBundle(boolean isPano) {
        Bundle bundle = new Bundle();

        // Any exception ends filling early, and the keys put so far are returned.
        try {
            bundle.putString("title", mFileName);
            // Decodes the description's default-charset bytes as UTF-8.
            bundle.putString("description", new String(this.description.getBytes(), "UTF-8"));
            // Privacy is sent only for timeline posts; group and page posts get none.
            if(info.shareTo == 0) {
                bundle.putString("privacy", getPrivacy().toString());
            }
            if (mParcelable != null) {
                // The Graph SDK sends a ParcelFileDescriptor parameter as a file attachment, named
                // here by the file name.
                bundle.putParcelable(mFileName, mParcelable);
            }
            bundle.putBoolean("spherical", isPano);
            if (isPano) {
                bundle.putInt("fov", 100);
                double eulerX, eulerY;
                double[] cameraEuler = SystemUtils.getEulersFromQuaternion(mQuaternion);
                // Angles are truncated toward zero and the heading is the negated Y angle, e.g.
                // Euler values 12.7 and 45.9 give pitch 12 and heading -45.
                eulerX = (int) cameraEuler[0];
                eulerY = (int) cameraEuler[1];
                bundle.putInt("initial_heading", (int) -eulerY);
                bundle.putInt("initial_pitch", (int) eulerX);
            }
        } catch (Exception e) {
        }

        return bundle;
    }

    /**
     * 打开要上传的视频文件
     *
     * @param file 要上传的视频文件
     */
    public void setVideo(File file) {
        try {
            mParcelable = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_WRITE);
            mFileName = file.getName();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private Bundle getPanoPhotoBundle(String uploadPhotoFilePath) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("allow_spherical_photo", true);

        double eulerX, eulerY;
        double[] cameraEuler = SystemUtils.getEulersFromQuaternion(mQuaternion);
        eulerX = (int) cameraEuler[0];
        eulerY = (int) cameraEuler[1];

        bundle.putInt("initial_view_heading_override_degrees", (int) -eulerY);
        bundle.putInt("initial_view_pitch_override_degrees", (int) eulerX);

        JSONObject myJsonObject = new JSONObject();
        try {
            myJsonObject.put("ProjectionType", "equirectangular");
            // Width and height are read from the file, and the cropped area equals the full pano
            // at origin 0,0. For example, a 6080x3040 image reports 6080x3040 for both the cropped
            // area and the full pano.
            int width = new LocalWork(uploadPhotoFilePath).getWidth();
            int height = new LocalWork(uploadPhotoFilePath).getHeight();

            myJsonObject.put("CroppedAreaImageWidthPixels", width);
            myJsonObject.put("CroppedAreaImageHeightPixels", height);
            myJsonObject.put("FullPanoWidthPixels", width);
            myJsonObject.put("FullPanoHeightPixels", height);
            myJsonObject.put("CroppedAreaLeftPixels", 0);
            myJsonObject.put("CroppedAreaTopPixels", 0);
            myJsonObject.put("InitialViewVerticalFOVDegrees", 100);
            myJsonObject.put("InitialHorizontalFOVDegrees", 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bundle.putString("spherical_metadata", myJsonObject.toString());

        if(info.shareTo == 0) {
            bundle.putString("privacy", getPrivacy().toString());
        }

        try {
            bundle.putString("caption", new String(this.description.getBytes(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] content = getResource(uploadPhotoFilePath);
        bundle.putByteArray("source", content);
        return bundle;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. A missing file gives an empty array,
     * and a read error returns the bytes collected before it.
     */
    private byte[] getResource(String uploadPhotoFilePath) {
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(uploadPhotoFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        byte[] temp = new byte[1024];
        int size = 0;
        try {
            while ((size = in.read(temp)) != -1) {
                out.write(temp, 0, size);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Plain photo post: timeline-only privacy, caption and raw bytes, with no spherical data.
     */
    private Bundle getAnglePhotoBundle(String uploadPhotoFilePath) {
        Bundle bundle = new Bundle();
        if(info.shareTo == 0) {
            bundle.putString("privacy", getPrivacy().toString());
        }
        try {
            bundle.putString("caption", new String(this.description.getBytes(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] content = getResource(uploadPhotoFilePath);
        bundle.putByteArray("source", content);
        return bundle;
    }

    /**
     * 获取隐私权限
     */
    public JSONObject getPrivacy() {
        // Maps the timeline privacy id to a Graph privacy value: 0 gives EVERYONE, 1 ALL_FRIENDS,
        // 2 SELF, and anything else EVERYONE. For example, id 2 yields {"value":"SELF"}.
        // FRIENDS_OF_FRIENDS and CUSTOM are never produced here.
        JSONObject privacyJsonObj = new JSONObject();
        String privacyId = info.timeLine.getPrivacyId();

        try {

            if (privacyId.equals("0")) {
                privacyJsonObj.put("value", PrivacySettings.EVERYONE.name());
            } else if (privacyId.equals("1")) {
                privacyJsonObj.put("value", PrivacySettings.ALL_FRIENDS.name());
            } else if (privacyId.equals("2")) {
                privacyJsonObj.put("value", PrivacySettings.SELF.name());
            } else {
                privacyJsonObj.put("value", PrivacySettings.EVERYONE.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return privacyJsonObj;
    }

    /**
     * 上传内容的描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsAllowUseAsRecommended(boolean isAllowUseAsRecommended) {
        this.mIsAllowUseAsRecommended = isAllowUseAsRecommended;
    }

    public void setQuaternion(Quaternion quaternion) {
        this.mQuaternion = quaternion;
    }

    /**
     * Constants are sent by name() as the privacy value string.
     */
    public enum PrivacySettings {
        /**
         * Shared with all that may see a users content.
         */
        EVERYONE,
        /**
         * Shared with friends.
         */
        ALL_FRIENDS,
        /**
         * Shared with friends of friends.
         */
        FRIENDS_OF_FRIENDS,
        /**
         * Shared to only the user.
         */
        SELF,
        /**
         * Shared with custom privacy.
         */
        CUSTOM
    }

    /**
     * Receives the Graph SDK request callbacks. Progress is bytes sent divided by the total, and
     * onFail gets either the Graph error code or INVALID_ERROR_CODE.
     */
    public interface FBGraphApiCallback {
        /**
         * 上传进度
         */
        void onProgress(float progress);

        /**
         * 上传成功
         */
        void onSuccess();

        /**
         * @param errorCode 错误码
         */
        void onFail(int errorCode);
    }

    /**
     * 取消正在进行的上传
     */
    public void cancelGraphRequest() {
        // Cancels whichever upload tasks exist, so one call can stop both a photo and a video, and
        // null handles are skipped.
        if (mPhotoGraphRequestAsyncTask != null) {
            mPhotoGraphRequestAsyncTask.cancel(true);
        }

        if (mVideoGraphRequestAsyncTask != null) {
            mVideoGraphRequestAsyncTask.cancel(true);
        }
    }

    public void setFbShareInfo(FbShareInfo info) {
        this.info = info;
    }

    public static void openFbAPP(Context context) {

        // Launches the installed Facebook app by package name. When no launch intent exists, it
        // falls back to the Facebook site in the in-app WebviewActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
        if (intent == null) {
            Intent webIntent = new Intent(context, WebviewActivity.class);
            webIntent.putExtra("webview_page_url", "http://facebook.com/");
            intent = webIntent;
        }
        context.startActivity(intent);
    }

    /**
     * @param jsonObject response
     */
    private void record(JSONObject jsonObject, String graphPath) {
        // Builds a fastjson object for the app server from the response ids, the graph path, the
        // recommendation flag, the profile id and the system language.
        com.alibaba.fastjson.JSONObject recordJsonObject = new com.alibaba.fastjson.JSONObject();
        String post_id = null;
        String id = null;
        try {
            // If id is missing, the exception also skips reading post_id, so both stay null. If
            // only post_id is missing, id is kept.
            id = jsonObject.getString("id");
            post_id = jsonObject.getString("post_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Requires a loaded current Profile.
        String userID = Profile.getCurrentProfile().getId();

        boolean dailyRecommend = mIsAllowUseAsRecommended;

        recordJsonObject.put("post_id", post_id);
        recordJsonObject.put("graphPath", graphPath);
        recordJsonObject.put("id", id);
        recordJsonObject.put("dailyRecommend", dailyRecommend);
        recordJsonObject.put("userID", userID);
        recordJsonObject.put("systemLanguage", SystemUtils.getSystemLanguage());
        // The outcome is only logged and does not change the result already given to the upload
        // callback.
        AirApi.record("facebook", recordJsonObject)
                .subscribe(new InstaApiSubscriber<RecordResultData>() {
                    @Override
                    public void onApiSuccess(RecordResultData recordResultData) {
                        sLogger.d("record fb data success");
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("record fb data error" + " onApiError" + " code: " + error);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.d("record fb data error" + " onPlainError");
                    }
                });
    }
}
