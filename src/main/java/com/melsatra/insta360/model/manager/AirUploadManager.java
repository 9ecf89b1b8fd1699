/*
 * Moves a file into Aliyun OSS storage one appended chunk per call, and posts firmware to a camera
 * over HTTP. Every outcome is reported as an EventBus event tagged with the caller's eventId. A
 * caller first gets storage credentials from requestUploadKey and may probe the bucket with
 * checkAliyunServer. It then calls appendUpload repeatedly, feeding each success event's next
 * position back in. The two task maps keyed by eventId stop a second append or delete for the same
 * id while one is pending, and stopUpload cancels and clears both.
 */
package com.melsatra.insta360.model.manager;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.melsatra.insta360.event.AirUploadAppendResultEvent;
import com.melsatra.insta360.event.AirUploadCheckAliyunResultEvent;
import com.melsatra.insta360.event.AirUploadFirmwareEvent;
import com.melsatra.insta360.event.AirUploadFirmwareProgressEvent;
import com.melsatra.insta360.event.AirUploadProgressEvent;
import com.melsatra.insta360.event.AirUploadRequestUploadKeyResultEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.GenerateUploadKeyResultData;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360.model.api.upload.UploadStorage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class AirUploadManager {

    private static final Logger sLogger = Logger.getLogger(AirUploadManager.class);

    private static AirUploadManager instance;

    /**
     * The last logged percent, shared by every upload. It only decides when to log, and starts at
     * -1 so the first callback always logs.
     */
    private int mProgress = -1;

    // 暂存上传任务的列表
    private ConcurrentHashMap<Integer, OSSAsyncTask> mUploadTaskList = new ConcurrentHashMap<>();
    /**
     * Pending deletes of remote objects after a failed append. While an entry exists, another
     * delete for that id is skipped.
     */
    private ConcurrentHashMap<Integer, OSSAsyncTask> mDeleteUploadFileTaskList = new ConcurrentHashMap<>();

    private AirUploadManager() {

    }

    public static AirUploadManager getInstance() {
        if (instance == null) {
            instance = new AirUploadManager();
        }
        return instance;
    }

    /**
     * The result reports only the first upload item, so the server reply must hold at least one.
     * Both error paths use code -17000. An API error carries the server's own code, and a
     * transport error carries NETWORK_ERROR.
     */
    public void requestUploadKey(final int eventId, String[] md5) {
        sLogger.d("requestUploadKey");

        AirRxNetworkHelper.pack(AirApi.generateUploadKey(md5), GenerateUploadKeyResultData.class)
                .subscribe(new InstaApiSubscriber<GenerateUploadKeyResultData>() {
                    @Override
                    public void onApiSuccess(GenerateUploadKeyResultData resultData) {
                        sLogger.d("requestUploadKey success, file has been uploaded before ? " + resultData.uploadItems.get(0).exist);
                        AirUploadRequestUploadKeyResultEvent event = new AirUploadRequestUploadKeyResultEvent(eventId);
                        event.setErrorCode(0);
                        event.setUploadStorage(resultData.storage);
                        event.setUploadItem(resultData.uploadItems.get(0));
                        event.setApiCover(resultData.cover);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("requestUploadKey api error");
                        AirUploadRequestUploadKeyResultEvent event = new AirUploadRequestUploadKeyResultEvent(eventId);
                        event.setErrorCode(-17000);
                        event.setError(error.errorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.d("requestUploadKey plain error");
                        AirUploadRequestUploadKeyResultEvent event = new AirUploadRequestUploadKeyResultEvent(eventId);
                        event.setErrorCode(-17000);
                        event.setError(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Signs with the plain key pair only; any security token is ignored here, unlike getOSSClient.
     */
    public void checkAliyunServer(final int eventId, final UploadStorage storage) {
        sLogger.d("checkAliyunServer");

        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(storage.appKey, storage.secretKey);
        OSSClient client = newOSSClient(storage.region, credentialProvider);
        HeadObjectRequest headObjectRequest = new HeadObjectRequest(storage.bucket, "TestServerAvailable");
        client.asyncHeadObject(headObjectRequest, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {

            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // A failure with no client exception means the request reached the server and got
                // a service reply, which counts as reachable (code 0). A client-side exception
                // gives -17001.
                if (clientExcepion == null) {
                    sLogger.d("checkAliyunServer success");
                    AirUploadCheckAliyunResultEvent event = new AirUploadCheckAliyunResultEvent(eventId);
                    event.setErrorCode(0);
                    EventBus.getDefault().post(event);
                } else {
                    sLogger.d("checkAliyunServer fail");
                    AirUploadCheckAliyunResultEvent event = new AirUploadCheckAliyunResultEvent(eventId);
                    event.setErrorCode(-17001);
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    // size是上传分片大小，单位是byte
    public void appendUpload(final int eventId, final UploadParams uploadParams, int size) {
        // While a task for this eventId is pending the call does nothing. The entry goes away on
        // success (on the main thread), on failure, or through stopUpload.
        if (!mUploadTaskList.containsKey(eventId)) {
            sLogger.d("do append upload " + uploadParams.mFilePath + " to " + uploadParams.mUploadUrl + ", next position is " + uploadParams.mNextPosition);
            ByteArrayOutputStream baos = null;
            try {
                RandomAccessFile file = new RandomAccessFile(new File(uploadParams.mFilePath), "r");
                file.seek(uploadParams.mNextPosition);
                // The chunk is the rest of the file capped at size. For example, a 10,000-byte
                // file at position 8,000 with size 4,096 reads 2,000 bytes.
                int readLength = (int) Math.min(file.length() - uploadParams.mNextPosition, size);
                baos = new ByteArrayOutputStream(readLength);
                byte[] buff = new byte[1024];
                int read;
                // Reads whole 1024-byte blocks and stops after the block that reaches readLength,
                // or at end of file. With size 4,096 that is four full blocks.
                while (baos.size() < readLength &&
                        (read = file.read(buff)) != -1) {
                    baos.write(buff, 0, read);
                }
                file.close();
                sLogger.d("append size " + baos.toByteArray().length);

                ObjectMetadata meta = new ObjectMetadata();
                meta.setContentType("application/octet-stream");

                // 断点续传，指定从position的位置开始上传数据
                AppendObjectRequest append = new AppendObjectRequest(uploadParams.mBucket, uploadParams.mUploadUrl, baos.toByteArray(), meta);
                // The server adds the bytes at this offset of the remote object, which is the
                // offset the previous success reported.
                append.setPosition(uploadParams.mNextPosition);
                append.setProgressCallback(new OSSProgressCallback<AppendObjectRequest>() {
                    @Override
                    public void onProgress(AppendObjectRequest appendObjectRequest, long currentSize, long totalSize) {
                        AirUploadProgressEvent airUploadProgressEvent = new AirUploadProgressEvent(eventId);
                        // The percent is measured against the estimated size of the whole file,
                        // not this chunk. For example, currentSize 5,000 of an estimated 20,000
                        // gives 25.
                        int progress = (int) (currentSize * 100f / uploadParams.mEstimatedSize);
                        // Logs only when the percent changes or the transfer completes, so the log
                        // is not flooded with repeats.
                        if (mProgress != progress || currentSize == totalSize) {
                            mProgress = progress;
                            sLogger.d((currentSize >= uploadParams.mNextPosition ? "append upload" : "reseek") + " progress: " + progress + " (path: " + uploadParams.mFilePath + ")");
                            sLogger.d("nextPosition " + uploadParams.mNextPosition + ", currentSize: " + currentSize + ", totalSize: " + totalSize + ", estimatedSize: " + uploadParams.mEstimatedSize);
                        }
                        // Callbacks below the current position are only logged. The percent is
                        // capped at 100 because the estimate can be smaller than the bytes
                        // counted.
                        if (currentSize >= uploadParams.mNextPosition) {
                            progress = Math.min(progress, 100);
                            airUploadProgressEvent.setProgress(progress);
                            EventBus.getDefault().post(airUploadProgressEvent);
                        }
                    }
                });

                // Builds a new client for every chunk from the credentials carried in
                // uploadParams.
                OSSClient client = getOSSClient(uploadParams);
                OSSAsyncTask<AppendObjectResult> task = client.asyncAppendObject(append, new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>() {
                    @Override
                    public void onSuccess(AppendObjectRequest request, final AppendObjectResult result) {
                        sLogger.d("append upload success");
                        // The task is freed on the main thread, where the caller takes the next
                        // position from the event: an append asked for before then is not started
                        // from the old position.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mUploadTaskList.remove(eventId);
                                // Reports success with the offset the server returned, which the
                                // caller passes back as the next position.
                                sendAirUploadAppendResultEvent(eventId, uploadParams, result.getNextPosition(), 0, 0);
                            }
                        });
                    }

                    @Override
                    public void onFailure(AppendObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        sLogger.e("append upload fail "
                                + ", ClientException is " + clientException + ", details " + (clientException != null ? clientException.getMessage() : "")
                                + ", ServiceException is " + serviceException + ", details " + (serviceException != null ? serviceException.getMessage() : ""));
                        // Freed right on the callback thread. The failure event is posted later,
                        // from the delete callbacks, not here.
                        mUploadTaskList.remove(eventId);

                        // 上传出现异常时，手动删除当前任务的上传文件
                        deleteUploadFile(eventId, uploadParams);
                    }
                });
                // Put after the async call returns; a success frees it on the main thread, after
                // this put.
                mUploadTaskList.put(eventId, task);
            } catch (IOException e) {
                e.printStackTrace();
                // A local read error posts the same -17003 failure, and nothing is left in the
                // task map.
                sendAirUploadAppendResultEvent(eventId, uploadParams, 0L, -17003, FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Cancels only tasks that are still running, but removes both entries either way, so a later
     * append or delete for the same id can start.
     */
    public void stopUpload(int eventId) {
        sLogger.d("stop upload");
        OSSAsyncTask task = mUploadTaskList.get(eventId);
        if (task != null && !task.isCanceled() && !task.isCompleted()) {
            task.cancel();
        }
        mUploadTaskList.remove(eventId);

        OSSAsyncTask deleteTask = mDeleteUploadFileTaskList.get(eventId);
        if (deleteTask != null && !deleteTask.isCanceled() && !deleteTask.isCompleted()) {
            deleteTask.cancel();
        }
        mDeleteUploadFileTaskList.remove(eventId);
    }

    /**
     * Runs on AsyncTask, so the progress and result events are posted from the main thread.
     */
    public void uploadFirmwareToCamera(int eventId, String filePath, String uploadUrl) {
        UploadFirmwareToCameraTask task = new UploadFirmwareToCameraTask(eventId, filePath, uploadUrl);
        task.execute();
    }

    /**
     * Removes the partly appended remote object. Delete success and delete failure both post the
     * same -17003 NETWORK_ERROR event, so the caller sees the append failure either way.
     */
    private void deleteUploadFile(final int eventId, final UploadParams uploadParams) {
        if (!mDeleteUploadFileTaskList.containsKey(eventId)) {
            DeleteObjectRequest request = new DeleteObjectRequest(uploadParams.mBucket, uploadParams.mUploadUrl);

            OSSClient client = getOSSClient(uploadParams);
            OSSAsyncTask<DeleteObjectResult> task = client.asyncDeleteObject(request, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                @Override
                public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                    sLogger.d("delete upload file success");
                    mDeleteUploadFileTaskList.remove(eventId);
                    sendAirUploadAppendResultEvent(eventId, uploadParams, 0L, -17003, FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                }

                @Override
                public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    sLogger.d("delete upload file fail");
                    mDeleteUploadFileTaskList.remove(eventId);
                    sendAirUploadAppendResultEvent(eventId, uploadParams, 0L, -17003, FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                }
            });
            mDeleteUploadFileTaskList.put(eventId, task);
        }
    }

    /**
     * Uses STS credentials when a security token is present, and the plain key pair otherwise.
     */
    private OSSClient getOSSClient(UploadParams uploadParams) {
        OSSCredentialProvider credentialProvider;
        if (uploadParams.mSecurityToken == null) {
            credentialProvider = new OSSPlainTextAKSKCredentialProvider(uploadParams.mAppKey, uploadParams.mSecretKey);
        } else {
            credentialProvider = new OSSStsTokenCredentialProvider(uploadParams.mAppKey, uploadParams.mSecretKey, uploadParams.mSecurityToken);
        }
        return newOSSClient(uploadParams.mRegion, credentialProvider);
    }

    /**
     * The region's storage. The system property "panocam.api.url", when set, points it at that
     * backend instead, whose host the SDK then names in the Host header as it does for an address.
     */
    public static OSSClient newOSSClient(String region, OSSCredentialProvider credentialProvider) {
        String endpoint = System.getProperty("panocam.api.url");
        ClientConfiguration conf = new ClientConfiguration();
        if (endpoint == null) {
            endpoint = "https://" + region + ".aliyuncs.com";
        } else {
            conf.setIpWithHeader(Uri.parse(endpoint).getHost());
        }
        return new OSSClient(FrameworksApplication.getInstance(), endpoint, credentialProvider, conf);
    }

    /**
     * The next position is set only on success and the error only on failure. The upload
     * parameters are always attached, so the receiver can continue or retry with them.
     */
    private void sendAirUploadAppendResultEvent(int eventId, UploadParams uploadParams, Long nextPosition, int errorCode, int error) {
        AirUploadAppendResultEvent event = new AirUploadAppendResultEvent(eventId);
        event.setErrorCode(errorCode);
        if (errorCode != 0) {
            event.setError(error);
        }
        if (errorCode == 0) {
            event.setNextPosition(nextPosition);
        }
        event.setUploadParams(uploadParams);
        EventBus.getDefault().post(event);
    }

    /**
     * Sends one file as a single multipart/form-data POST with a fixed body length. Each task
     * picks a random UUID boundary, so the boundary differs on every run.
     */
    private static class UploadFirmwareToCameraTask extends AsyncTask<String, Integer, Boolean> {
        private int mEventId;
        private File mFile;
        private String mUploadUrl, mBoundary;

        private UploadFirmwareToCameraTask(int eventId, String filePath, String uploadUrl) {
            mEventId = eventId;
            mUploadUrl = uploadUrl;
            mFile = new File(filePath);
            mBoundary = UUID.randomUUID().toString();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            sLogger.d("upload firmware to camera result: " + result);
            AirUploadFirmwareEvent airUploadFirmwareEvent = new AirUploadFirmwareEvent(mEventId);
            if (result != null && result) {
                airUploadFirmwareEvent.setErrorCode(0);
            } else {
                airUploadFirmwareEvent.setErrorCode(-17004);

            }
            EventBus.getDefault().post(airUploadFirmwareEvent);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            sLogger.d("upload firmware to camera progress: " + values[0]);
            AirUploadFirmwareProgressEvent airUploadFirmwareProgressEvent = new AirUploadFirmwareProgressEvent(mEventId);
            airUploadFirmwareProgressEvent.mProgress = values[0];
            EventBus.getDefault().post(airUploadFirmwareProgressEvent);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Becomes true once the body is written and the response status read is not an
            // error status.
            Boolean result = false;
            try {
                FileInputStream fileInputStream = new FileInputStream(mFile);
                URL url = new URL(mUploadUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setAllowUserInteraction(false);

                long uploadedLength = 0;

                // multipart 请求体总长度，用于定长流式上传
                long totalLength =
                        ("--" + mBoundary + "\r\n").getBytes("UTF-8").length +
                                ("Content-Disposition: form-data; name=\"file\"; filename=\"" + mFile.getName() + "\"\r\n").getBytes("UTF-8").length +
                                ("Content-Type:application/octet-stream \r\n").getBytes("UTF-8").length +
                                ("\r\n").getBytes("UTF-8").length +
                                ("\r\n").getBytes("UTF-8").length +
                                ("--" + mBoundary + "--\r\n").getBytes("UTF-8").length + mFile.length();

                sLogger.i("totalLength: " + totalLength);
                // The sum above must equal exactly the bytes written below. The header strings
                // therefore mirror the writes around the file data, and changing one means
                // changing the other. writeBytes sends one byte per char, so the counts agree for
                // an ASCII file name.
                con.setFixedLengthStreamingMode(totalLength);
                con.setRequestMethod("POST");
                // Asks the server to close the connection after the response rather than keep it
                // open.
                con.setRequestProperty("Connection", "Close");
                con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + mBoundary);
                con.setConnectTimeout(30000);
                con.setReadTimeout(60000);
                con.connect();

                DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                dos.writeBytes("--" + mBoundary + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + mFile.getName() + "\"\r\n");
                dos.writeBytes("Content-Type:application/octet-stream \r\n");
                dos.writeBytes("\r\n");

                int maxBufferSize = 256 * 1024;
                // For this file stream, available() stands in for the remaining byte count. An
                // empty file gives a zero-length buffer, the first read returns 0, and the loop
                // never runs.
                int bytesAvailable = fileInputStream.available();
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                // 第一次读
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bufferSize);
                    uploadedLength += bufferSize;
                    // Progress rises per chunk. For example, a 1,000,000-byte file after the first
                    // 262,144-byte chunk reports 26.
                    publishProgress((int) (uploadedLength * 100L / mFile.length()));
                    bytesAvailable = fileInputStream.available();
                    // 后续每次写入的bufferSize
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + mBoundary + "--\r\n");
                // Reported after the closing boundary is written, whether or not the last chunk
                // reached 100.
                publishProgress(100);

                sLogger.i("update firmware to camera, " +
                        "http url connection: " +
                        "response code: " + con.getResponseCode() + ", " +
                        "response message: " + con.getResponseMessage());
                fileInputStream.close();
                dos.flush();
                dos.close();
                // Any status below 400 counts as success: 200 gives true and 404 gives false. An
                // IOException anywhere above leaves the result false.
                result = con.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
