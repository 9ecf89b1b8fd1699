/*
 * Uploads a local photo or video to Facebook through the Graph API, to the user's own timeline, a
 * group or a managed page, and reports progress and results on the EventBus. Before calling
 * uploadPhotoToFb or uploadVideoToFb, a caller sets the target with setFbShareInfo and also the
 * description, the panorama quaternion and the recommendation flag, because the bundle builders
 * and path helpers read those fields directly. Each upload picks an access token and a Graph path
 * from info.shareTo, builds a parameter Bundle and runs the request asynchronously. Progress
 * callbacks become AirShareProgressEvent, and completion becomes one AirShareResultEvent tagged
 * with mEventId. After a successful post, record reports the new post's ids to the app's own
 * server.
 */
package com.melsatra.insta360one.model.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareProgressEvent;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.api.apiresult.RecordResultData;
import com.melsatra.insta360one.model.api.packapi.ShareApi;
import com.melsatra.insta360one.model.api.support.InstaApiError;
import com.melsatra.insta360one.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360one.model.manager.model.LocalWork;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.thirdparty.facebook.FbShareInfo;
import com.melsatra.insta360one.ui.main.WebviewActivity;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.rajawali3d.math.Quaternion;

public class FBGraphAPIManager {
    private static Logger sLogger = Logger.getLogger(FBGraphAPIManager.class);
    private Activity mContext;
    /**
     * Handles of the running photo and video requests, kept so cancelGraphRequest can stop them;
     * each upload overwrites only its own field.
     */
    private GraphRequestAsyncTask mPhotoGraphRequestAsyncTask;
    private GraphRequestAsyncTask mVideoGraphRequestAsyncTask;
    /**
     * Capture orientation of a panorama, converted to Euler angles to set the initial heading and
     * pitch of spherical photos and videos.
     */
    private Quaternion mQuaternion;
    /**
     * Names sent as the "value" of the privacy object; getPrivacy produces EVERYONE, ALL_FRIENDS,
     * SELF or CUSTOM from the timeline privacy id.
     */
    public enum PrivacySettings {
        /** Everyone can see this post. */
        EVERYONE,
        /** Only friends can see this post. */
        ALL_FRIENDS,
        /** friends of friends can see this post. */
        FRIENDS_OF_FRIENDS,
        /** Only the user can see this post. */
        SELF,
        /** User can set custom property of who sees this post. */
        CUSTOM
    }
    /**
     * Post text, sent as the photo caption or as the video description.
     */
    private String description;
    /**
     * Copied into every progress and result event so subscribers can tell which share the event
     * belongs to; it is -2 when the one-argument constructor is used.
     */
    private int mEventId;
    /**
     * Set together by setVideo: the video file's name is both the title and the bundle key under
     * which the open file descriptor is attached.
     */
    private String mFileName;
    private ParcelFileDescriptor mParcelable;
    /**
     * Share target: shareTo 0 is the own timeline (the only case that gets a privacy setting), 1 a
     * group and 2 a page posted with the page's own token.
     */
    private FbShareInfo info;
    /**
     * Sent to the app server as dailyRecommend by record.
     */
    private boolean mIsAllowUseAsRecommended;

    public FBGraphAPIManager(Activity context) {
        mContext = context;
        mEventId = -2;
    }

    public FBGraphAPIManager(Activity context, int eventId) {
        mContext = context;
        mEventId = eventId;
    }

    /**
     * Builds the bundle on a new background thread, because it reads the whole image into memory,
     * and then starts the Graph request asynchronously; isPanoType selects the spherical bundle
     * with orientation and projection metadata over the flat one.
     */
    public void uploadPhotoToFb(String uploadPhotoFilePath, boolean isPanoType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle;
                if (isPanoType) {
                    bundle = getPanoPhotoBundle(uploadPhotoFilePath);
                } else {
                    bundle = getAnglePhotoBundle(uploadPhotoFilePath);
                }

                AccessToken token;
                // A page post (shareTo 2) uses the page's own access token, wrapped with this
                // app's id and the current profile's id, so a Facebook profile must be loaded;
                // every other target uses the logged-in user's token.
                if (info.shareTo == 2) {
                    token = new AccessToken(info.page.getAccessToken(),
                            mContext.getString(R.string.facebook_app_id), Profile.getCurrentProfile().getId(),
                            null, null, null, null, null);
                } else {
                    token = AccessToken.getCurrentAccessToken();
                }

                sLogger.d("facebook upload photo bundle: " + bundle.toString());
                // The task is stored so cancelGraphRequest can cancel it; the field is set only
                // when this background thread reaches this point.
                mPhotoGraphRequestAsyncTask = new GraphRequest(
                        token,
                        getPhotoUploadPath(),
                        bundle,
                        HttpMethod.POST,
                        new GraphRequest.OnProgressCallback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                FacebookRequestError error = response.getError();
                                // A Graph error yields failure code -12004 with Facebook's own
                                // error code attached.
                                if (error != null) {
                                    sLogger.d("facebook upload photo fail: error: " + error.toString());
                                    AirShareResultEvent uploadFailEvent = new AirShareResultEvent(mEventId);
                                    uploadFailEvent.setErrorCode(-12004);
                                    uploadFailEvent.setError(error.getErrorCode());
                                    EventBus.getDefault().post(uploadFailEvent);
                                } else {
                                    // No error but no raw body is also reported as -12004, this
                                    // time without a Facebook error code.
                                    if (response.getRawResponse() == null) {
                                        sLogger.d("facebook upload photo fail response null");
                                        AirShareResultEvent uploadFailEvent = new AirShareResultEvent(mEventId);
                                        uploadFailEvent.setErrorCode(-12004);
                                        EventBus.getDefault().post(uploadFailEvent);
                                    } else {
                                        sLogger.d("facebook upload photo success");
                                        JSONObject jsonObject = response.getJSONObject();
                                        // The new post's ids go to the app server before the
                                        // success event is posted; the outcome of record does not
                                        // change the event.
                                        record(jsonObject, getPhotoUploadPath());
                                        AirShareResultEvent uploadSuccessEvent = new AirShareResultEvent(mEventId);
                                        uploadSuccessEvent.setErrorCode(0);
                                        // A photo success is tagged
                                        // UPLOAD_TO_THIRD_PLATFORM_OPEN_APP, whereas a video
                                        // success is tagged UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA.
                                        uploadSuccessEvent.setShareResult(ShareUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_OPEN_APP);
                                        EventBus.getDefault().post(uploadSuccessEvent);
                                    }
                                }
                            }

                            @Override
                            public void onProgress(long current, long max) {
                                updateProgress(current, max);
                            }
                        })
                        .executeAsync();
            }
        }).start();
    }

    /**
     * Maps shareTo to a Graph edge: 0 gives "/me/photos", 2 gives "/<page id>/photos" and 1 gives
     * "/<group id>/photos", while any other value gives an empty path. For example a page with id
     * 42 gives "/42/photos". The path is computed again in the callback for record, so it reflects
     * info at completion time.
     */
    private String getPhotoUploadPath() {
        String uploadPath = "";
        if (info.shareTo == 0) {
            uploadPath = String.format("/%s/photos", "me");
        } else {
            if (info.shareTo == 2) {
                uploadPath = String.format("/%s/photos", info.page.getId());

            } else {
                if (info.shareTo == 1) {
                    uploadPath = String.format("/%s/photos", info.group.getId());
                }
            }
        }
        return uploadPath;
    }

    /**
     * Same mapping as getPhotoUploadPath but for the videos edge; shareTo 0 gives "/me/videos".
     */
    private String getVideoUploadPath() {
        String uploadPath = "";
        if (info.shareTo == 0) {
            uploadPath = String.format("/%s/videos", "me");
        } else {
            if (info.shareTo == 2) {
                uploadPath = String.format("/%s/videos", info.page.getId());

            } else {
                if (info.shareTo == 1) {
                    uploadPath = String.format("/%s/videos", info.group.getId());
                }
            }
        }
        return uploadPath;
    }


    /**
     * Unlike the photo upload, opening the file and building the bundle run on the caller's
     * thread, and the video is attached as a file descriptor rather than read into a byte array.
     */
    public void uploadVideoToFb(String uploadPhotoFilePath, boolean isPano) {
        File file = new File(uploadPhotoFilePath);
        // If the file cannot be opened, mParcelable and mFileName keep their earlier values, and
        // the bundle carries no file when no descriptor was ever opened.
        setVideo(file);
        Bundle videoBundle = getVideoBundle(isPano);

        AccessToken token;
        // Same choice as the photo upload: the page's token for shareTo 2, otherwise the user's
        // current token.
        if (info.shareTo == 2) {
            token = new AccessToken(info.page.getAccessToken(),
                    mContext.getString(R.string.facebook_app_id), Profile.getCurrentProfile().getId(),
                    null, null, null, null, null);
        } else {
            token = AccessToken.getCurrentAccessToken();
        }

        sLogger.d("facebook upload video bundle: " + videoBundle.toString());
        mVideoGraphRequestAsyncTask = new GraphRequest(
                token,
                getVideoUploadPath(),
                videoBundle,
                HttpMethod.POST,
                new GraphRequest.OnProgressCallback() {
                    @Override
                    public void onProgress(long current, long max) {
                        updateProgress(current, max);
                    }

                    /* handle the result */
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            sLogger.d("facebook upload video fail error: " + error.toString());
                            AirShareResultEvent uploadFailEvent = new AirShareResultEvent(mEventId);
                            uploadFailEvent.setErrorCode(-12004);
                            uploadFailEvent.setError(error.getErrorCode());
                            EventBus.getDefault().post(uploadFailEvent);
                        } else {
                            if (response.getRawResponse() == null) {
                                sLogger.d("facebook upload video fail response null");
                                AirShareResultEvent uploadFailEvent = new AirShareResultEvent(mEventId);
                                uploadFailEvent.setErrorCode(-12004);
                                EventBus.getDefault().post(uploadFailEvent);
                            } else {
                                sLogger.d("facebook upload video success");
                                JSONObject jsonObject = response.getJSONObject();
                                record(jsonObject, getVideoUploadPath());
                                AirShareResultEvent uploadSuccessEvent = new AirShareResultEvent(mEventId);
                                uploadSuccessEvent.setErrorCode(0);
                                uploadSuccessEvent.setShareResult(ShareUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA);
                                EventBus.getDefault().post(uploadSuccessEvent);
                            }
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Turns byte counts into a 0 to 1 fraction, one event per callback; 512 of 2048 bytes gives
     * 0.25. The division is in floating point, so max 0 gives Infinity or NaN instead of throwing.
     */
    private void updateProgress(long current, long max) {
        AirShareProgressEvent progressEvent;
        progressEvent = new AirShareProgressEvent(mEventId);
        progressEvent.setErrorCode(0);
        progressEvent.setProgress((float) current / max);
        EventBus.getDefault().post(progressEvent);
    }


    /**
     * Any exception while filling the bundle is caught and ignored, so the bundle comes back with
     * only the entries put before it.
     */
    private Bundle getVideoBundle(boolean isPano) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("title", mFileName);
            bundle.putString("description", new String(description.getBytes(), "UTF-8"));
            // A privacy setting is added only for the user's own timeline; group and page posts
            // carry none.
            if (info.shareTo == 0) {
                bundle.putString("privacy", getPrivacy().toString());
            }
            if (mParcelable != null) {
                // The open descriptor is keyed by the file's name, the same string that is sent as
                // title.
                bundle.putParcelable(mFileName, mParcelable);
            }
            /* Spherical video */
            bundle.putBoolean("spherical", isPano);
            // For spherical video a 100-degree field of view and a starting view derived from
            // mQuaternion are added.
            if (isPano) {
                bundle.putInt("fov", 100);
                // Euler angle 0 becomes the pitch and angle 1, negated, the heading, each
                // truncated toward zero; angles 12.7 and 45.9 give pitch 12 and heading -45.
                double[] eulers = SystemUtils.getEulersFromQuaternion(mQuaternion);
                double rotate_x = (int) eulers[0];
                double yaw = -(int) eulers[1];
                double pitch = (int) rotate_x;
                bundle.putInt("initial_heading",(int)yaw);
                bundle.putInt("initial_pitch",(int)pitch);
            }
        }catch (Exception e){

        }
        return bundle;

    }

    /**
     * Opens the file for the video bundle and then records its name; on FileNotFoundException only
     * the stack trace is printed and both fields keep their earlier values.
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
    private Bundle getPanoPhotoBundle(String photoPath) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("allow_spherical_photo", true);
        double[] eulers = SystemUtils.getEulersFromQuaternion(mQuaternion);
        double rotate_x = (int) eulers[0];
        double yaw = -(int) eulers[1];
        double pitch = (int) rotate_x;
        bundle.putInt("initial_view_heading_override_degrees", (int) yaw);
        bundle.putInt("initial_view_pitch_override_degrees", (int) pitch);
        JSONObject myJsonObject = new JSONObject();
        try {
            // The cropped area is declared equal to the full panorama at offset 0,0, so the whole
            // image counts as the panorama; a 6080 by 3040 photo gives both widths 6080 and both
            // heights 3040.
            myJsonObject.put("ProjectionType", "equirectangular");
            int width = new LocalWork(photoPath).getWidth();
            int height = new LocalWork(photoPath).getHeight();
            myJsonObject.put("CroppedAreaImageWidthPixels", width);//裁剪上去图像的宽度
            myJsonObject.put("CroppedAreaImageHeightPixels", height);//裁剪上去图像的高度
            myJsonObject.put("FullPanoWidthPixels", width);//原始图像的宽度
            myJsonObject.put("FullPanoHeightPixels", height);//原始图像的高度
            myJsonObject.put("CroppedAreaLeftPixels", 0);//裁剪图像左边的位置
            myJsonObject.put("CroppedAreaTopPixels", 0);//裁剪图像顶部的位置
            myJsonObject.put("InitialViewVerticalFOVDegrees", 100);
            myJsonObject.put("InitialHorizontalFOVDegrees", 100);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a JSON put failed, the metadata string holds only the fields put before the failure.
        bundle.putString("spherical_metadata", myJsonObject.toString());
        if (info.shareTo == 0) {
            bundle.putString("privacy", getPrivacy().toString());
        }
        try {
            bundle.putString("caption", new String(description.getBytes(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole file is read into memory and sent as the "source" bytes.
        byte[] content = getResource(photoPath);
        bundle.putByteArray("source", content);
        return bundle;
    }

    /**
     * Reads the whole file in 1024-byte chunks into a growing buffer; a 2500-byte file takes reads
     * of 1024, 1024 and 452 bytes. A missing file gives an empty array, and a read error gives the
     * bytes read before it.
     */
    private byte[] getResource(String photoPath) {
        BufferedInputStream in = null;

        try {

            in = new BufferedInputStream(new FileInputStream(photoPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        if (in == null) {
            return out.toByteArray();
        }

        byte[] temp = new byte[1024];

        int size;
        try {
            while ((size = in.read(temp)) != -1) {

                out.write(temp, 0, size);
            }
            in.close();


        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] content = out.toByteArray();
        return content;
    }

    /**
     * Flat photo post: privacy for the own timeline only, the caption and the image bytes, with no
     * spherical fields.
     */
    private Bundle getAnglePhotoBundle(String photoPath) {
        Bundle bundle = new Bundle();
        if (info.shareTo == 0) {
            bundle.putString("privacy", getPrivacy().toString());
        }
        try {
            bundle.putString("caption", new String(description.getBytes(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] content = getResource(photoPath);
        bundle.putByteArray("source", content);
        return bundle;
    }

    /**
     * Maps the timeline privacy id to a Graph privacy object: "0" gives EVERYONE, "1" ALL_FRIENDS
     * and "2" SELF, and any other id gives CUSTOM with that id as "allow", so "12345" gives
     * {"value":"CUSTOM","allow":"12345"}. A null id throws inside the try, so the result is an
     * empty object.
     */
    public JSONObject getPrivacy() {
        JSONObject mPrivacyJsonObj = new JSONObject();
        String privacyId = info.timeLine.getPrivacyId();
        try {
            if (privacyId.equals("0")) {
                //公开
                mPrivacyJsonObj.put("value", PrivacySettings.EVERYONE.name());
            } else if (privacyId.equals("1")) {
                //朋友
                mPrivacyJsonObj.put("value", PrivacySettings.ALL_FRIENDS.name());
            } else if (privacyId.equals("2")) {
                //自己
                mPrivacyJsonObj.put("value", PrivacySettings.SELF.name());
            } else {
                mPrivacyJsonObj.put("value", PrivacySettings.CUSTOM.name());
                mPrivacyJsonObj.put("allow", privacyId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPrivacyJsonObj;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsAllowUseAsRecommended(boolean isAllowUseAsRecommended) {
        mIsAllowUseAsRecommended = isAllowUseAsRecommended;
    }

    public void setQuaternion(Quaternion quaternion) {
        mQuaternion = quaternion;
    }

    /**
     * Either task may be present, because one manager can run both a photo and a video upload.
     */
    public void cancelGraphRequest() {
        if (mPhotoGraphRequestAsyncTask != null) {
            mPhotoGraphRequestAsyncTask.cancel(true);
        }
        if (mVideoGraphRequestAsyncTask != null) {
            mVideoGraphRequestAsyncTask.cancel(true);
        }
    }

    /**
     * 描述：设置Fb分享所需要的一些数据，此接口，必须接口！！！.
     */
    public void setFbShareInfo(FbShareInfo info) {
        this.info = info;
    }

    /**
     * 描述：打开Fb app.
     *
     * @param originActivity the originActivity
     */
    public static void openFbAPP(Context originActivity) {
        // Launches the Facebook app when its package has a launch intent; otherwise it shows the
        // Facebook home page in the in-app WebviewActivity.
        PackageManager packageManager = originActivity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
        if (intent == null) {
            intent = new Intent(originActivity, WebviewActivity.class);
            intent.putExtra("webview_page_url", "http://facebook.com/");
        }
        originActivity.startActivity(intent);

    }

    /**
     * Reports a finished post to the app's server. "id" is read first, so a missing "post_id"
     * only leaves post_id null. The server result is only logged.
     */
    private void record(JSONObject jsonObject, String graphPath) {
        com.alibaba.fastjson.JSONObject recordJsonObject = new com.alibaba.fastjson.JSONObject();
        String post_id = null;
        String id = null;
        try {
            id = jsonObject.getString("id");
            post_id = jsonObject.getString("post_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current profile's id is sent as userID, so a Facebook profile must be loaded by the
        // time a post completes.
        String userID = Profile.getCurrentProfile().getId();
        boolean dailyRecommend = mIsAllowUseAsRecommended;
        recordJsonObject.put("post_id", post_id);
        recordJsonObject.put("graphPath", graphPath);
        recordJsonObject.put("id", id);
        recordJsonObject.put("dailyRecommend", dailyRecommend);
        recordJsonObject.put("userID", userID);
        recordJsonObject.put("systemLanguage", SystemUtils.getSystemLanguage());
        ShareApi.record("facebook", recordJsonObject).
                subscribe(new InstaApiSubscriber<RecordResultData>() {
                      @Override
                      public void onApiSuccess(RecordResultData recordResultData) {
                          sLogger.d("record fb data success");
                      }

                      @Override
                      public void onApiError(InstaApiError error) {
                          sLogger.d("record fb data error onApiError code: " + error);
                      }

                      @Override
                      public void onPlainError(Throwable e) {
                          sLogger.d("record fb data error onPlainError");
                      }
                  }
                );
    }
}
