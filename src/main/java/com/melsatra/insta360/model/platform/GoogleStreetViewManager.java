/*
 * Uploads one local JPEG to the Street View Publish service on a background AsyncTask, in four
 * stages: ask for an upload URL, open a resumable session on it, send the file in 2 MB chunks to
 * the session URL, then post pose and capture-time metadata that points back at the upload URL.
 * Each stage returns 0 on success or an error code: an HTTP status, a negative local code, or the
 * framework network-error code. The first non-zero code ends doInBackground and is returned. The
 * singleton keeps the current task so stopUploadPhoto can cancel it, and the task checks
 * isCancelled between stages and chunks.
 */
package com.melsatra.insta360.model.platform;

import android.app.Activity;
import android.os.AsyncTask;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌街景管理
 */
public class GoogleStreetViewManager {

    private static Logger sLogger = Logger.getLogger(GoogleStreetViewManager.class);

    /**
     * The most recently started task, replaced on each startUploadPhoto and set to null when
     * stopUploadPhoto cancels it.
     */
    private GoogleStreetViewUploadPhotoTask mGoogleStreetViewUploadPhotoTask;

    private static String URL_GOOGLE_STREET_VIEW_REQUEST_UPLOAD_PHOTO_URL = "https://streetviewpublish.googleapis.com/v1/photo:startUpload?key=YOUR_API_KEY";
    private static String URL_GOOGLE_STREET_VIEW_UPLOAD_METADATA = "https://streetviewpublish.googleapis.com/v1/photo?key=YOUR_API_KEY";
    // The system property "panocam.streetview.url", when set, points both addresses at another host.
    private static final String URL_PROPERTY = "panocam.streetview.url";
    /**
     * String.replace swaps this exact text in both endpoint strings for the property value, so it
     * must match their prefix; if it did not appear in them, the property would have no effect.
     */
    private static final String URL_HOST = "https://streetviewpublish.googleapis.com";

    private static GoogleStreetViewManager sInstance;

    private GoogleStreetViewManager() {
    }

    public static GoogleStreetViewManager getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleStreetViewManager();
        }
        return sInstance;
    }

    /**
     * Builds and starts a fresh task for each call. Calling again while one runs overwrites the
     * stored reference, so stopUploadPhoto then reaches only the newest task.
     */
    public void startUploadPhoto(int eventId, Activity activity, String token, String imagePath, double lat, double lng, long captureTime, IGoogleStreetViewCallback iGoogleStreetViewCallback) {
        mGoogleStreetViewUploadPhotoTask = new GoogleStreetViewUploadPhotoTask(eventId, activity, token, imagePath, lat, lng, captureTime, iGoogleStreetViewCallback);
        mGoogleStreetViewUploadPhotoTask.execute();
    }

    /**
     * Acts only on a task in RUNNING state; a pending or finished task is left alone and its
     * reference kept. After cancel, AsyncTask runs onCancelled instead of onPostExecute, so the
     * callback gets neither onSuccess nor onFail.
     */
    public void stopUploadPhoto() {
        if (mGoogleStreetViewUploadPhotoTask != null && mGoogleStreetViewUploadPhotoTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGoogleStreetViewUploadPhotoTask.cancel(true);
            mGoogleStreetViewUploadPhotoTask = null;
        }
    }

    /**
     * All inputs arrive through the constructor and execute() is called with no arguments;
     * progress is a Float from 0 to 1 and the result is an Integer code where 0 means success.
     */
    private static class GoogleStreetViewUploadPhotoTask extends AsyncTask<String, Float, Integer> {

        int mEventId;
        Activity mActivity;
        String mToken;
        String mImagePath;
        double mLatitude;
        double mLongitude;
        long mCaptureTime;
        private IGoogleStreetViewCallback mIGoogleStreetViewCallback;
        /**
         * Set by getUploadPhotoUrl; it is the target of initResumableUploadSession and is sent
         * again as uploadReference in the metadata body.
         */
        String mUploadUrl;
        /**
         * Taken from the X-Goog-Upload-URL header when the session starts; every chunk is posted
         * here.
         */
        private String mResumableSessionUrl;

        public GoogleStreetViewUploadPhotoTask(int eventId, Activity activity, String token, String imagePath, double latitude, double longitude, long captureTime, IGoogleStreetViewCallback iGoogleStreetViewCallback) {
            mEventId = eventId;
            mActivity = activity;
            mToken = token;
            mImagePath = imagePath;
            mLatitude = latitude;
            mLongitude = longitude;
            mCaptureTime = captureTime;
            mIGoogleStreetViewCallback = iGoogleStreetViewCallback;
        }

        /**
         * Runs on the UI thread with the code from doInBackground: 0 becomes onSuccess, and any
         * other value is passed unchanged to onFail.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            sLogger.i("onPostExecute");
            if (integer == 0) {
                if (mIGoogleStreetViewCallback != null) {
                    mIGoogleStreetViewCallback.onSuccess();
                }
            } else {
                mIGoogleStreetViewCallback.onFail(integer);
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            if (mIGoogleStreetViewCallback != null) {
                mIGoogleStreetViewCallback.onProgress(values[0]);
            }
        }

        /**
         * The stages must run in this order because each needs state the previous one set
         * (mUploadUrl, then mResumableSessionUrl). Progress bands: 0–0.1 before the URL request,
         * 0.1–0.2 and 0.2–0.3 after the first two stages, 0.3–0.99 shared by the chunks, and 1
         * after the metadata succeeds.
         */
        @Override
        protected Integer doInBackground(String... strings) {
            // Progress goes through publishProgress, so onProgress runs on the UI thread.
            publishProgress(getRandromProgress(0, 0.1f));
            int result;
            if (isCancelled()) {//如果过程中取消掉，则直接退出
                result = -21011;//自定义取消
            } else {
                result = getUploadPhotoUrl();
            }
            if (result == 0) {
                publishProgress(getRandromProgress(0.1f, 0.2f));
                if (isCancelled()) {//如果过程中取消掉，则直接退出
                    result = -21011;//自定义取消
                } else {
                    result = initResumableUploadSession();
                }
                if (result == 0) {
                    publishProgress(getRandromProgress(0.2f, 0.3f));
                    int packageSize = 2 * 1024 * 1024;//每次上传2MB
                    int packageCount;
                    // Ceiling division: a 5 MB file is 5,242,880 bytes, which is 2,097,152 twice
                    // with 1,048,576 left over, so 3 chunks; a file of exactly 4 MB gives 2. A
                    // zero-length file gives 0 chunks, so the loop body never runs.
                    if (new File(mImagePath).length() % packageSize == 0) {
                        packageCount = (int) (new File(mImagePath).length() / packageSize);
                    } else {
                        packageCount = (int) (new File(mImagePath).length() / packageSize) + 1;
                    }
                    // Each chunk's share of the bar, so that together they span 0.3 to 0.99; with
                    // 3 chunks each gets 0.23.
                    float average = 0.69f / packageCount;
                    // Chunk i starts at byte i * packageSize, and only the last one carries the
                    // finalize command. A non-zero result, a cancel included, returns at once
                    // without sending metadata.
                    for (int i = 0; i < packageCount; i++) {
                        if (isCancelled()) {//如果过程中取消掉，则直接退出
                            result = -21011;//自定义取消
                        } else {
                            result = resumbleUploadFile(packageSize, i * packageSize, i + 1 == packageCount);
                        }
                        if (result != 0) {
                            return result;
                        }
                        publishProgress(getRandromProgress(0.3f + i * average, 0.3f + (i + 1) * average));
                    }
                    if (isCancelled()) {//如果过程中取消掉，则直接退出
                        result = -21011;//自定义取消
                    } else {
                        result = uploadMetadata();
                    }
                    if (result == 0) {
                        publishProgress(1f);
                    }
                }
            }
            return result;
        }

        /**
         * Returns 0 and sets mUploadUrl when a 200 reply holds an uploadUrl field. Any other
         * status is returned as is, and an IOException gives the network-error code.
         */
        private int getUploadPhotoUrl() {
            sLogger.d("getUploadPhotoUrl");
            HttpPost requestMethod = new HttpPost(URL_GOOGLE_STREET_VIEW_REQUEST_UPLOAD_PHOTO_URL.replace(URL_HOST, System.getProperty(URL_PROPERTY, URL_HOST)));
            requestMethod.addHeader("Authorization", "Bearer " + mToken);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            String uploadUrlStringResult;
            int result;
            try {
                HttpResponse response = httpClient.execute(requestMethod);
                // The body is read before the status check so it is logged for failures as well as
                // successes.
                uploadUrlStringResult = EntityUtils.toString(response.getEntity());
                sLogger.i("response url string: " + uploadUrlStringResult);
                if (response.getStatusLine().getStatusCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(uploadUrlStringResult);
                        if (jsonObject.has("uploadUrl")) {
                            mUploadUrl = jsonObject.getString("uploadUrl");
                            result = 0;
                        } else {
                            result = -21008;//上传URL请求返回值中没有找到uploadUrl
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = -21009;//解析上传URL失败
                    }
                } else {
                    result = response.getStatusLine().getStatusCode();
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = FrameworksAppConstants.ErrorCode.NETWORK_ERROR;
            }
            return result;
        }

        /**
         * Starts the resumable session by sending the total byte count and the JPEG type with the
         * start command. On 200 it scans every response header for the session URL, comparing
         * names case-sensitively. It returns 0 even if no such header is found, the status for any
         * other reply, and the network-error code on IOException.
         */
        private int initResumableUploadSession() {
            sLogger.d("initResumableUploadSession");
            HttpPost httpPost = new HttpPost(mUploadUrl);
            httpPost.addHeader("Authorization", "Bearer " + mToken);
            httpPost.addHeader("X-Goog-Upload-Protocol", "resumable");
            httpPost.addHeader("X-Goog-Upload-Header-Content-Length", String.valueOf(new File(mImagePath).length()));
            httpPost.addHeader("X-Goog-Upload-Header-Content-Type", "image/jpeg");
            httpPost.addHeader("X-Goog-Upload-Command", "start");

            int result;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    for (Header header : response.getAllHeaders()) {
                        if (header.getName().equals("X-Goog-Upload-URL")) {
                            mResumableSessionUrl = header.getValue();
                            sLogger.i("Resumable Session Url: " + mResumableSessionUrl);
                        }
                    }
                    result = 0;
                } else {
                    result = response.getStatusLine().getStatusCode();
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = FrameworksAppConstants.ErrorCode.NETWORK_ERROR;
            }
            return result;
        }

        /**
         * Sends one chunk to the session URL, with X-Goog-Upload-Offset telling where it starts.
         * Chunks follow file order because the caller steps offset by uploadSize. A read or send
         * failure returns the network-error code; a non-200 reply returns its status.
         */
        private int resumbleUploadFile(long uploadSize, long offset, boolean isLastChunk) {
            sLogger.i("resumbleUploadFile: upload size:" + uploadSize + ",offset: " + offset + ",isLastChunk " + isLastChunk);
            HttpPost httpPost = new HttpPost(mResumableSessionUrl);
            if (isLastChunk) {
                httpPost.addHeader("X-Goog-Upload-Command", "upload, finalize");
            } else {
                httpPost.addHeader("X-Goog-Upload-Command", "upload");
            }
            httpPost.addHeader("X-Goog-Upload-Offset", String.valueOf(offset));
            ByteArrayOutputStream bos = null;
            try {
                RandomAccessFile raf = new RandomAccessFile(new File(mImagePath), "r");
                raf.seek(offset);
                // The last chunk can be shorter than uploadSize: in a 5 MB file the third chunk
                // starts at 4,194,304 and holds 1,048,576 bytes.
                int remain = (int) (raf.length() - offset);
                int size = Math.min(remain, (int) uploadSize);
                bos = new ByteArrayOutputStream(size);
                byte[] bytes = new byte[1024];
                // Reads 1 KB at a time until size bytes are buffered or the file ends.
                while (bos.size() < size) {
                    int length = raf.read(bytes);
                    if (length != -1) {
                        bos.write(bytes, 0, length);
                    } else {
                        break;//文件已读取完毕
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return FrameworksAppConstants.ErrorCode.NETWORK_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                return FrameworksAppConstants.ErrorCode.NETWORK_ERROR;
            }
            // Reading the file succeeded if this line is reached, so bos is set.
            httpPost.setEntity(new ByteArrayEntity(bos.toByteArray()));
            DefaultHttpClient httpClient = new DefaultHttpClient();
            String uploadFileStringResult;
            int result;
            try {
                HttpResponse response = httpClient.execute(httpPost);
                uploadFileStringResult = EntityUtils.toString(response.getEntity());
                sLogger.i("resumble upload file data result: " + uploadFileStringResult);
                if (response.getStatusLine().getStatusCode() == 200) {
                    result = 0;
                } else {
                    result = response.getStatusLine().getStatusCode();
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = FrameworksAppConstants.ErrorCode.NETWORK_ERROR;
            }
            return result;
        }

        /**
         * Posts the metadata JSON: uploadReference.uploadUrl ties it to the finished upload, pose
         * holds a fixed heading of 105 and the stored latitude and longitude, and captureTime
         * holds seconds. Returns 0 on 200 and the status otherwise. Encoding, IO and JSON errors
         * all fall through to the network-error code.
         */
        private int uploadMetadata() {
            sLogger.d("uploadMetadata");
            try {
                HttpPost httpPost = new HttpPost(URL_GOOGLE_STREET_VIEW_UPLOAD_METADATA.replace(URL_HOST, System.getProperty(URL_PROPERTY, URL_HOST)));
                httpPost.addHeader("Authorization", "Bearer " + mToken);

                JSONObject jsonObject = new JSONObject();
                JSONObject uploadReference = new JSONObject();
                uploadReference.put("uploadUrl", mUploadUrl);
                jsonObject.put("uploadReference", uploadReference);
                JSONObject pose = new JSONObject();
                pose.put("heading", 105);
                JSONObject latLngPair = new JSONObject();
                latLngPair.put("latitude", mLatitude);
                latLngPair.put("longitude", mLongitude);
                pose.put("latLngPair", latLngPair);
                jsonObject.put("pose", pose);
                JSONObject captureTime = new JSONObject();
                // Dividing by 1000 gives whole seconds and drops the rest, e.g. 1,500,000,999
                // becomes 1,500,000.
                captureTime.put("seconds", mCaptureTime / 1000);
                jsonObject.put("captureTime", captureTime);
                sLogger.i("jsonStr: " + jsonObject.toString());
                StringEntity se = new StringEntity(jsonObject.toString());
                se.setContentType("text/json");
                se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(se);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(httpPost);
                String metadataStringResult = EntityUtils.toString(response.getEntity());
                sLogger.i("response metadata string: " + metadataStringResult);
                if (response.getStatusLine().getStatusCode() == 200) {
                    return 0;
                } else {
                    return response.getStatusLine().getStatusCode();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return FrameworksAppConstants.ErrorCode.NETWORK_ERROR;
        }

        /**
         * Scales nextFloat, which lies in [0, 1), by the band width and shifts it by the minimum,
         * so the value stays inside the band: for 0.1 to 0.2, a draw of 0.5 gives 0.15.
         */
        private float getRandromProgress(float minProgress, float maxProgress) {
            Random random = new Random();
            return random.nextFloat() * (maxProgress - minProgress) + minProgress;
        }
    }

    /**
     * All three methods are called on the UI thread, from onPostExecute and onProgressUpdate.
     * failCode is an HTTP status, a negative local code or the framework network-error code.
     */
    public interface IGoogleStreetViewCallback {
        void onFail(int failCode);

        void onProgress(float progress);

        void onSuccess();
    }

}
