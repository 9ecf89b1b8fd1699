/*
 * Uploads a panorama image to Weibo's multimedia API in three steps on a background thread. First,
 * an open_init request registers the file with its size and MD5 and gets back a file token and a
 * section size in KB. Next, the file is cut into temp section files of that size, each named by
 * its MD5. Finally, each section is posted in order with its byte offset. State flows through
 * fields: startUpload stores the file, title and visibility, init stores the token, section size
 * and section list that splitFile and upload read, and mHttpClient holds the newest client for
 * stopUpload.
 */
package com.melsatra.insta360.model.platform;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.util.SystemUtils;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboAPIManager {

    private static final Logger sLogger = Logger.getLogger(WeiboAPIManager.class);
    // The system property "panocam.weibo.multimedia.url", when set, points the upload at another host.
    private static final String MULTIMEDIA_URL_PROPERTY = "panocam.weibo.multimedia.url";
    private static final String MULTIMEDIA_URL = "https://multimedia.api.weibo.com";
    /**
     * File being uploaded; startUpload sets it, and init's thread and splitFile read it, so
     * splitFile needs startUpload to have run first.
     */
    private File mFile;
    private int mEventId;

    public WeiboAPIManager(int eventID) {
        this.mEventId = eventID;
    }

    /**
     * Stores the inputs in fields and runs the whole init, split and upload chain on a new thread,
     * so it returns at once and every WeiboApiCallback call comes from that thread.
     */
    public void startUpload(final File file, final String title, final int statusVisible, final WeiboApiCallback weiboApiCallback) {
        this.mFile = file;
        this.mTitle = title;
        this.mStatusVisible = statusVisible;
        new Thread(new Runnable() {
            @Override
            public void run() {
                init(mFile,weiboApiCallback);
            }
        }).start();
    }

    /**
     * Sections go to a "temp" folder beside the source file; the section size comes from mLength,
     * which init sets from the open_init reply.
     */
    public void splitFile() {
        mFileList = splitFileSections(mFile, mLength, new File(mFile.getParentFile().getAbsolutePath()+ "/temp"));
    }

    /**
     * Client of the latest request; init and every section post replace it, so stopUpload shuts
     * down the newest one.
     */
    private HttpClient mHttpClient;
    /**
     * Token from the open_init reply that ties every section post to the same upload.
     */
    private String mFileToken;
    /**
     * Section files in offset order; each entry's index times mLength is the startloc sent for it.
     */
    private List<File> mFileList;
    /**
     * Section size in bytes: the init reply's length in KB times 1024, e.g. 512 gives 524288.
     */
    private int mLength;
    private String mTitle;
    private int mStatusVisible;

    /**
     * Copies the file into consecutive sections of sectionSize bytes, reopening the source and
     * skipping to each section's offset, then renames each section to its MD5 so its name can
     * serve as the section check. The count is length / sectionSize + 1: a 1,200,000-byte file
     * with 524288-byte sections gives 3 sections of 524288, 524288 and 151424 bytes. A section
     * whose copy throws is printed and not added to the list.
     */
    private List<File> splitFileSections(final File file,  final int sectionSize, File tmpDir) {
        List<File> files = new ArrayList<File>();

        // The JVM removes a directory marked with deleteOnExit only if it is empty by the time the
        // JVM exits.
        tmpDir.deleteOnExit();
        tmpDir.mkdirs();

        final long totalLength = file.length();
        final int sectionNumber = (int) (totalLength /sectionSize) + 1 ;

        for (int i = 0; i < sectionNumber; i++) {
            try {
                FileOutputStream outputStream;

                File sectionFile = new File(tmpDir, "section_" + i);
                // Removes any section file left from an earlier run, so the new one starts empty.
                sectionFile.delete();

                sectionFile.createNewFile();
                outputStream = new FileOutputStream(sectionFile);
                FileInputStream inputStream = new FileInputStream(file);

                byte[] buffer = new byte[8056];
                int len = 0;
                int totalReadLen = 0;
                int totalSectionLen = sectionSize;

                int nextReadLen = 0;
                // Each read asks for a full buffer or only the bytes the section still lacks,
                // whichever is smaller, so a read never crosses into the next section.
                if (buffer.length + totalReadLen < totalSectionLen) {
                    nextReadLen = buffer.length;
                } else {
                    nextReadLen = totalSectionLen - totalReadLen;
                }

                // Moves to the section's start offset; with 524288-byte sections, section 2 starts
                // at 1048576.
                inputStream.skip(sectionSize*i);

                // Stops when the section is full or the source ends, which leaves the last section
                // shorter.
                while (nextReadLen > 0 && (len = inputStream.read(buffer, 0, nextReadLen)) > 0) {
                    outputStream.write(buffer, 0, len);
                    totalReadLen += len;
                    if (buffer.length + totalReadLen < totalSectionLen) {
                        nextReadLen = buffer.length;
                    } else {
                        nextReadLen = totalSectionLen - totalReadLen;
                    }

                }
                inputStream.close();
                outputStream.close();
                // The section's MD5 becomes its file name, which upload sends as sectioncheck; the
                // move's true flag lets it replace a file already holding that name.
                final String md5 = SystemUtils.getMD5(sectionFile.getAbsolutePath());
                File newSectionFile = new File(sectionFile.getParentFile(), md5);

                FileUtil.move(sectionFile, newSectionFile, true);
                files.add(newSectionFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    /**
     * Registers the upload and, on a 200 reply, chains into splitFile and upload on the same
     * thread. A non-200 reply reports -21006 with the server's error_code. Any exception,
     * including a reply body that is not JSON or has no error_code, reports -21006 with
     * NETWORK_ERROR.
     */
    private void init(File file, WeiboApiCallback weiboApiCallback) {
        HttpPost httppostinit = new HttpPost(System.getProperty(MULTIMEDIA_URL_PROPERTY, MULTIMEDIA_URL) + "/2/multimedia/open_init.json");

        List<NameValuePair> initparmList = new ArrayList<NameValuePair>();
        initparmList.add(new BasicNameValuePair("access_token", AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getToken()));
        initparmList.add(new BasicNameValuePair("type", "panorama_image"));
        initparmList.add(new BasicNameValuePair("name",  file.getName()));
        initparmList.add(new BasicNameValuePair("length", file.length() + ""));
        // check carries the MD5 of the whole file; it is computed again below for the log.
        initparmList.add(new BasicNameValuePair("check", SystemUtils.getMD5(file.getAbsolutePath())));
        initparmList.add(new BasicNameValuePair("client", "android"));
        initparmList.add(new BasicNameValuePair("status_text", mTitle));
        initparmList.add(new BasicNameValuePair("status_visible", mStatusVisible + ""));

        sLogger.d("weibo upload pano pic request params:  token: ***");
        sLogger.d("weibo upload pano pic request params:  type: panorama_image");
        sLogger.d("weibo upload pano pic request params:  name: "+file.getName());
        sLogger.d("weibo upload pano pic request params:  length: "+file.length());
        sLogger.d("weibo upload pano pic request params:  check: "+SystemUtils.getMD5(file.getAbsolutePath()));
        sLogger.d("weibo upload pano pic request params:  client: android");
        sLogger.d("weibo upload pano pic request params:  status_text: "+mTitle);
        sLogger.d("weibo upload pano pic request params:  status_visible: "+mStatusVisible);
        try{
            httppostinit.setEntity(new UrlEncodedFormEntity(initparmList, "UTF-8"));
            httppostinit.setHeader("Content-Type", "application/x-www-form-urlencoded");

            // A new client with 15-second connect and read timeouts, kept in mHttpClient so
            // stopUpload can shut it down.
            mHttpClient = new DefaultHttpClient();
            mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
            mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15 * 1000);

            HttpResponse postresponse = mHttpClient.execute(httppostinit);

            String result = EntityUtils.toString(postresponse.getEntity());
            sLogger.d("weibo upload pano pic init result: "+result);

            if (postresponse.getStatusLine().getStatusCode() == 200) {
                sLogger.i("weibo upload pano pic init success: "+result);
                JSONObject resultJobj = new JSONObject(result);
                // A key missing from the reply leaves the field's earlier value in place.
                if(resultJobj.has("fileToken")){
                    this.mFileToken = resultJobj.getString("fileToken");
                }
                if(resultJobj.has("length")){
                    this.mLength = resultJobj.getInt("length")*1024;
                }
                splitFile();

                upload(mFileToken,weiboApiCallback);

            }else {
                sLogger.i("weibo upload pano pic init fail: errorCode: "+postresponse.getStatusLine().getStatusCode());
                JSONObject resultJobj = new JSONObject(result);
                int error_code = resultJobj.getInt("error_code");
                if(weiboApiCallback != null){
                    weiboApiCallback.onFail(-21006,error_code);
                }
            }

        } catch (Exception e) {
            sLogger.i("weibo upload pano pic init fail: Exception: "+e.toString());
            if(weiboApiCallback != null){
                weiboApiCallback.onFail(-21006,FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
            }
        }
    }
    /**
     * Posts each section in list order as a JPEG body, with the token, the section's MD5 name and
     * its byte offset in the query. A reply with fid means the server has the whole file and
     * triggers onSuccess. A reply with succ reports progress as finished sections over all
     * sections, e.g. 2 of 3 gives 0.667. A 200 reply with neither key sends no callback, and the
     * loop moves on. A non-200 reply (-21006 with error_code) or an exception (-21007 with
     * NETWORK_ERROR) ends the loop.
     */
    public void upload(String filetoken, WeiboApiCallback weiboApiCallback) {
        for (int i = 0; i < mFileList.size();i++) {
            // Offset of this section in the whole file; it matches the offset splitFileSections
            // cut the section from.
            int startloc = mLength * i;
            File file = mFileList.get(i);
            StringBuffer uploadurl = new StringBuffer();
            uploadurl.append(System.getProperty(MULTIMEDIA_URL_PROPERTY, MULTIMEDIA_URL)).append("/2/multimedia/open_upload.json?")
                    .append("access_token=").append(AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getToken()).append("&")
                    .append("filetoken=").append(filetoken).append("&")
                    .append("sectioncheck=").append(file.getName()).append("&")
                    .append("startloc=").append(startloc).append("&")
                    .append("client=android").append("&")
                    .append("type=panorama_image");
            HttpPost httppost = new HttpPost(uploadurl.toString());

            sLogger.d("weibo upload pano pic upload params access_token: ***");
            sLogger.d("weibo upload pano pic upload params filetoken: "+filetoken);
            sLogger.d("weibo upload pano pic upload params sectioncheck: "+file.getName());
            sLogger.d("weibo upload pano pic upload params startloc: "+startloc);
            try{
                httppost.setEntity(new FileEntity(file, "image/jpeg"));
                mHttpClient = new DefaultHttpClient();
                mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
                mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15 * 1000);
                HttpResponse response = mHttpClient.execute(httppost);

                String result = EntityUtils.toString(response.getEntity());
                sLogger.d("weibo upload pano pic result: "+result);
                sLogger.d("weibo upload pano pic error code: "+response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == 200) {
                    sLogger.i("weibo upload pano pic upload success: "+result);
                    JSONObject resultJobj = new JSONObject(result);
                    if(resultJobj.has("fid")){
                        sLogger.d("weibo upload pano pic upload all success");
                        if(weiboApiCallback != null){
                            weiboApiCallback.onSuccess();
                        }
                    }else if(resultJobj.has("succ")){
                        sLogger.d("weibo upload pano pic upload one success");
                        if(weiboApiCallback != null){
                            weiboApiCallback.onProgress((float) (i+1)/mFileList.size());
                        }
                    }
                }else {
                    sLogger.i("weibo upload pano pic upload fail: errorCode: "+response.getStatusLine().getStatusCode());
                    JSONObject resultJobj = new JSONObject(result);
                    int error_code = resultJobj.getInt("error_code");
                    if(weiboApiCallback != null){
                        weiboApiCallback.onFail(-21006,error_code);
                    }
                    break;
                }

            } catch (Exception e) {
                sLogger.i("weibo upload pano pic upload fail: Exception: "+e.getMessage());
                if(weiboApiCallback != null){
                    weiboApiCallback.onFail(-21007,FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                }
                break;
            }
        }
    }

    /**
     * Shuts down the connection manager of the latest client on a thread of its own; it does
     * nothing if no request has been made yet.
     */
    public void stopUpload() {
        if (null != mHttpClient) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mHttpClient.getConnectionManager().shutdown();
                }
            }).start();
        }
    }

    /**
     * The request is asynchronous, so the listener is called on an OkHttp worker thread. It
     * receives 0 and the URL on success, the server's error_code when no image URL is present, or
     * -9998 on a network or JSON failure. The system property "panocam.weibo.url", when set, points
     * it at another Weibo API host.
     */
    public static void getLogo(String accessToken,String uid,onGetLogoListener listener){
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(System.getProperty("panocam.weibo.url", "https://api.weibo.com/") + "2/users/show.json?access_token="+accessToken+"&uid="+uid)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onGetLogo(FrameworksAppConstants.ErrorCode.NETWORK_ERROR,null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whole as a string before parsing; a reply with
                // profile_image_url counts as success, and any other reply is read as an error.
                String json = response.body().string();
                sLogger.i("weibo logo response:"+json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if(jsonObject.has("profile_image_url")) {
                        String logo = jsonObject.getString("profile_image_url");
                        listener.onGetLogo(0,logo);
                    }else {
                        listener.onGetLogo(Integer.parseInt(jsonObject.getString("error_code")),null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onGetLogo(FrameworksAppConstants.ErrorCode.NETWORK_ERROR,null);
                }
            }
        });
    }

    /**
     * Called on the upload thread. onFail's first value tells the stage: -21006 comes from init or
     * from a non-200 section reply, and -21007 from an exception during a section post. The second
     * value is the server's error_code or NETWORK_ERROR. onProgress gets the fraction of sections
     * sent.
     */
    public interface WeiboApiCallback {

        void onSuccess();

        void onFail(int errorCode,int sinaErrorCode);

        void onProgress(float progress);
    }

    public interface onGetLogoListener {
        void onGetLogo(int errorcode, String logoUrl);
    }
}
