/*
 * Uploads a panorama image to Weibo's multimedia API in sections and reports the outcome as
 * EventBus events tagged with mEventId. startUpload stores the file, caption and visibility, then
 * runs init on a new thread. init sends the whole file's name, length and MD5 to the init endpoint
 * and reads back a file token and a section size, then calls splitFile. splitFile cuts the file
 * into MD5-named pieces and passes them to upload, which posts them in list order, so the whole
 * chain runs on that one background thread. mHttpClient is replaced for each request, so
 * stopUpload reaches only the latest one. getLogo is a separate static lookup of a user's profile
 * image URL.
 */
package com.melsatra.insta360one.model.share.platform;

import com.melsatra.insta360one.event.AirShareProgressEvent;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.xiaoleilu.hutool.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboAPIManager {

    private static final Logger sLogger = Logger.getLogger(WeiboAPIManager.class);

    /**
     * Sent in every progress and result event so listeners can match events to this upload.
     */
    private int mEventId;
    private String mTitle;      // 描述
    private File mFile;
    /**
     * Zero until init reads the server's value, which it multiplies by 1024, so 512 becomes 524288
     * bytes.
     */
    private int mLength;        // 单个文件块长度，单位为字节，由服务器指定
    /**
     * Set from the init response and sent with every section; stays null if the response has no
     * fileToken.
     */
    private String mFileToken;
    /**
     * Section files in file order; upload derives each piece's startloc from its index here, so
     * this order must match the byte offsets.
     */
    private List<File> mFileList;
    /**
     * Holds only the client of the most recent request, since each request builds a new one.
     */
    private HttpClient mHttpClient;
    /**
     * Sent as the status_visible form field in init.
     */
    private int mStatusVisible;

    public WeiboAPIManager(int eventId) {
        mEventId = eventId;
    }

    /**
     * Stores the arguments in fields because init reads mTitle and mStatusVisible from them;
     * returns at once, and results arrive only as EventBus events.
     */
    public void startUpload(File file, String title, int statusVisible) {
        mFile = file;
        mTitle = title;
        mStatusVisible = statusVisible;
        new Thread(new Runnable() {
            @Override
            public void run() {
                init(mFile);
            }
        }).start();
    }

    /**
     * Needs mLength and mFileToken from init first; pieces go into a temp folder beside the
     * source, then all are uploaded on the calling thread.
     */
    public void splitFile() {
        mFileList = splitFileSections(mFile, mLength, new File(mFile.getParentFile().getAbsolutePath() + "/temp"));
        upload(mFileToken);
    }

    // 将一个大的文件分解为多份小文件用于准备上传
    private List<File> splitFileSections(File file, int sectionSize, File tmpDir) {
        // A section whose I/O throws is logged and left out, so the returned list can be shorter
        // than sectionNumber.
        List<File> files = new ArrayList<>();
        tmpDir.deleteOnExit();
        tmpDir.mkdirs();
        long totalLength = file.length();
        // Integer division plus one: a 1,000,000-byte file with 524,288-byte sections gives 1 + 1
        // = 2 sections, the second holding the 475,712-byte remainder.
        int sectionNumber = (int) (totalLength / sectionSize) + 1;
        for (int i = 0; i < sectionNumber; i++) {
            try {
                File sectionFile = new File(tmpDir, "section_" + i);
                // Removes a leftover piece of the same name so the new one starts empty.
                sectionFile.delete();
                sectionFile.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(sectionFile);
                // Each section opens its own stream on the source and skips to its offset instead
                // of reading one stream through.
                FileInputStream inputStream = new FileInputStream(file);

                byte[] buffer = new byte[8056];
                int totalRead = 0;
                int length = 0;
                // Caps each read so totalRead never passes sectionSize: a full 8056-byte buffer
                // while more than a buffer remains, otherwise only the bytes left in the section.
                if (buffer.length + totalRead < sectionSize) {
                    length = buffer.length;
                } else {
                    length = sectionSize - totalRead;
                }
                // Moves to byte sectionSize * i, where this section starts.
                inputStream.skip(sectionSize * i);
                // Ends when the section is full (length 0) or the source returns no bytes, so the
                // last section holds only what remains.
                while (length > 0) {
                    int size = inputStream.read(buffer, 0, length);
                    if (size > 0) {
                        outputStream.write(buffer, 0, size);
                        totalRead += size;
                        if (buffer.length + totalRead < sectionSize) {
                            length = buffer.length;
                        } else {
                            length = sectionSize - totalRead;
                        }
                    } else {
                        length = 0;
                    }
                }

                inputStream.close();
                outputStream.close();

                // 生成sectionCheck
                String secMd5 = SystemUtils.getMD5(sectionFile.getAbsolutePath());
                // Renames the piece to its MD5 so upload can send the file name as sectioncheck;
                // true lets the move replace an existing file of that name.
                File fileSec = new File(sectionFile.getParentFile(), secMd5);
                FileUtil.move(sectionFile, fileSec, true);
                files.add(fileSec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    /**
     * On HTTP 200 it stores the returned token and section size and goes straight on to splitFile
     * and upload. Any other status posts -12006 with the server's error_code; an exception,
     * including a body that is not JSON or has no error_code, posts -12006 with -9998.
     */
    private void init(File file) {
        HttpPost httpPost = new HttpPost("https://multimedia.api.weibo.com/2/multimedia/open_init.json");
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // The stored access token is read again for each request here and in upload.
        nameValuePairs.add(new BasicNameValuePair("access_token", AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getToken()));
        nameValuePairs.add(new BasicNameValuePair("type", "panorama_image"));
        nameValuePairs.add(new BasicNameValuePair("name", file.getName()));
        nameValuePairs.add(new BasicNameValuePair("length", "" + file.length()));
        nameValuePairs.add(new BasicNameValuePair("check", SystemUtils.getMD5(file.getAbsolutePath())));
        nameValuePairs.add(new BasicNameValuePair("client", "android"));
        nameValuePairs.add(new BasicNameValuePair("status_text", mTitle));
        nameValuePairs.add(new BasicNameValuePair("status_visible", "" + mStatusVisible));

        sLogger.d("weibo upload pano pic request params:  type: panorama_image");
        sLogger.d("weibo upload pano pic request params:  name: " + file.getName());
        sLogger.d("weibo upload pano pic request params:  length: " + file.length());
        sLogger.d("weibo upload pano pic request params:  check: " + SystemUtils.getMD5(file.getAbsolutePath()));
        sLogger.d("weibo upload pano pic request params:  client: android");
        sLogger.d("weibo upload pano pic request params:  status_text: " + mTitle);
        sLogger.d("weibo upload pano pic request params:  status_visible: " + mStatusVisible);

        try {
            // UTF-8 form encoding carries non-ASCII captions in status_text.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            mHttpClient = new DefaultHttpClient();
            // Connect and read timeouts of 15000 ms, the same values upload uses.
            mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
            HttpResponse httpResponse = mHttpClient.execute(httpPost);
            String result = EntityUtils.toString(httpResponse.getEntity());

            sLogger.d("weibo upload pano pic init result: " + result);

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                sLogger.i("weibo upload pano pic init success: " + result);
                JSONObject resultJobj = new JSONObject(result);
                // A missing key leaves the field at its previous value (null or 0 on a fresh
                // instance); with length 0 the split divides by zero, and the catch below turns
                // that into -12006 with -9998.
                if (resultJobj.has("fileToken")) {
                    mFileToken = resultJobj.getString("fileToken");
                }
                if (resultJobj.has("length")) {
                    mLength = resultJobj.getInt("length") * 1024;   // 服务器返回值单位是kb
                }
                splitFile();
            } else {
                sLogger.i("weibo upload pano pic init fail: errorCode: " + httpResponse.getStatusLine().getStatusCode());
                JSONObject resultJObject = new JSONObject(result);
                int error_code = resultJObject.getInt("error_code");
                AirShareResultEvent event = new AirShareResultEvent(mEventId);
                event.setErrorCode(-12006);
                event.setError(error_code);
                EventBus.getDefault().post(event);
            }
        } catch (Exception e) {
            sLogger.i("weibo upload pano pic init fail: Exception: " + e.toString());
            AirShareResultEvent event = new AirShareResultEvent(mEventId);
            event.setErrorCode(-12006);
            event.setError(-9998);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Each section goes in the query string with its offset, MD5 name and the file token, with the
     * piece as the body. A 200 reply with fid posts the success result, one with succ posts
     * progress. A non-200 reply or exception posts a failure and returns, so later sections are
     * not sent.
     */
    public void upload(String fileToken) {
        for (int i = 0; i < mFileList.size(); i++) {
            // Byte offset of this piece in the source, e.g. index 2 with 524288-byte sections
            // gives 1048576.
            int startloc = mLength * i;
            File file = mFileList.get(i);
            HttpPost httpPost = new HttpPost("https://multimedia.api.weibo.com/2/multimedia/open_upload.json?access_token=" + AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getToken() + "&filetoken=" + fileToken + "&sectioncheck=" + file.getName() + "&" + "startloc=" + startloc + "&client=android&type=panorama_image");
            sLogger.d("weibo upload pano pic upload params filetoken: " + fileToken);
            sLogger.d("weibo upload pano pic upload params sectioncheck: " + file.getName());
            sLogger.d("weibo upload pano pic upload params startloc: " + startloc);

            try {
                // Every piece is sent with the image/jpeg content type.
                FileEntity entity = new FileEntity(file, "image/jpeg");
                httpPost.setEntity(entity);
                mHttpClient = new DefaultHttpClient();
                mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
                mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
                HttpResponse httpResponse = mHttpClient.execute(httpPost);
                String result = EntityUtils.toString(httpResponse.getEntity());
                sLogger.d("weibo upload pano pic result: " + result);
                sLogger.d("weibo upload pano pic error code: " + httpResponse.getStatusLine().getStatusCode());
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    sLogger.i("weibo upload pano pic upload success: " + result);
                    JSONObject resultJobj = new JSONObject(result);
                    // A reply carrying fid is taken as the whole upload being done; a 200 reply
                    // with neither fid nor succ posts no event and the loop moves on.
                    if (resultJobj.has("fid")) {
                        sLogger.d("weibo upload pano pic upload all success");
                        AirShareResultEvent event = new AirShareResultEvent(mEventId);
                        event.setErrorCode(0);
                        event.setShareResult(ShareUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_OPEN_APP);
                        EventBus.getDefault().post(event);
                    } else if (resultJobj.has("succ")) {
                        sLogger.d("weibo upload pano pic upload one success");
                        // Counts finished sections, e.g. the first of 2 gives progress 0.5.
                        updateProgress(i + 1, mFileList.size());
                    }
                } else {
                    sLogger.i("weibo upload pano pic upload fail: errorCode: " + httpResponse.getStatusLine().getStatusCode());
                    JSONObject resultJObject = new JSONObject(result);
                    int error_code = resultJObject.getInt("error_code");
                    AirShareResultEvent event = new AirShareResultEvent(mEventId);
                    // A rejected section gives -12006 with the server's code, while a thrown
                    // request or parse error below gives -12007 with -9998.
                    event.setErrorCode(-12006);
                    event.setError(error_code);
                    EventBus.getDefault().post(event);
                    return;
                }
            } catch (Exception e) {
                sLogger.i("weibo upload pano pic upload fail: Exception: " + e.getMessage());
                AirShareResultEvent event = new AirShareResultEvent(mEventId);
                event.setErrorCode(-12007);
                event.setError(-9998);
                EventBus.getDefault().post(event);
                return;
            }
        }
    }

    /**
     * The float cast keeps the division from truncating to 0, so progress runs from 0 to 1.
     */
    private void updateProgress(long offset, long total) {
        AirShareProgressEvent event = new AirShareProgressEvent(mEventId);
        event.setErrorCode(0);
        sLogger.d("weibo upload pano pic event id: " + mEventId);
        event.setProgress(offset / (float) total);
        EventBus.getDefault().post(event);
    }

    /**
     * Shuts down only the latest client's connection manager, on a separate thread; does nothing
     * before the first request.
     */
    public void stopUpload() {
        if (mHttpClient != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mHttpClient.getConnectionManager().shutdown();
                }
            }).start();
        }
    }

    /**
     * Runs asynchronously through OkHttp; the listener gets 0 with profile_image_url, the server's
     * error_code with null, or -9998 with null on network or JSON failure.
     */
    public static void getLogo(String token, String uid, final onGetLogoListener listener) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url("https://api.weibo.com/2/users/show.json?access_token=" + token + "&uid=" + uid).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onGetLogo(-9998, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                sLogger.i("weibo logo response:" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("profile_image_url")) {
                        String logo = jsonObject.getString("profile_image_url");
                        listener.onGetLogo(0, logo);
                    } else {
                        String errCode = jsonObject.getString("error_code");
                        listener.onGetLogo(Integer.parseInt(errCode), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onGetLogo(-9998, null);
                }
            }
        });
    }

    /**
     * err is 0 on success, otherwise a server code or -9998; data holds the image URL only on
     * success.
     */
    public interface onGetLogoListener {
        void onGetLogo(int err, String data);
    }
}
