/*
 * Renders a photo work into several files one after another, then uploads each file that has a
 * matching key to object storage and reports combined progress to a listener. start() builds the
 * export queue, and doExport takes its head on a new thread. That head is either an output file
 * that already exists or a job enqueued with the export manager, whose onComplete leads to
 * exportItemDone, which starts the upload and pulls the next request. A separate thread reports a
 * simulated climb to 80 while exporting, then polls uploaded bytes to fill 80–100 and declares
 * success once uploadDoneItems reaches totalHandleItems. Listener calls are posted through
 * handler, so the listener must be set before any message is handled.
 */
package com.melsatra.insta360one.model.share.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360one.event.UploadTimeEvent;
import com.melsatra.insta360one.model.api.upload.UploadItem;
import com.melsatra.insta360one.model.api.upload.UploadKeys;
import com.melsatra.insta360one.model.api.upload.UploadStorage;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.share.export.ExportRequest;
import com.melsatra.insta360one.model.share.export.ExportRequest_photo_ball;
import com.melsatra.insta360one.model.share.export.ExportRequest_photo_little_star;
import com.melsatra.insta360one.model.share.export.ExportRequest_photo_origin;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.model.share.upload.OssSimpleUpload;
import com.melsatra.insta360one.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class UploadWorkTask implements OnExportListener {

    /**
     * Share of the 0–100 progress bar given to exporting; uploading fills the rest.
     */
    public static final int PROGRESS_EXPORT = 80;
    public static final Logger logger = Logger.getLogger(UploadWorkTask.class);
    // signals
    public static final int SIG_SUCCESS = 0;
    /**
     * Message codes for handler: SIG_PROGRESS carries the percent in arg1, while SIG_FAIL and
     * SIG_THUMB carry a Bundle under "error" or "thumb".
     */
    public static final int SIG_PROGRESS = 1;
    public static final int SIG_CANCEL = 2;
    public static final int SIG_FAIL = 3;
    public static final int SIG_THUMB = 4;

    private Context context;

    protected AirWork work;
    protected ShareTarget shareTarget;

    protected UploadStorage uploadStorage;
    protected UploadItem uploadItem;

    protected boolean running;
    protected boolean success;
    private boolean exportDone;

    protected OnUploadWorkProgressListener listener;
    protected ExportManager exportManager;

    private List<ExportRequest> exportRequests;
    /**
     * Maps ids returned by exportManager.enqueue to their items, so export callbacks for ids not
     * found here are ignored.
     */
    private Map<String, ExportItem> exportingMap;

    private List<MyUploadWatcher> uploadWatchers;
    /**
     * Latest uploaded byte count per item; also the lock under which uploadDoneItems is
     * incremented.
     */
    private Map<ExportItem, Long> uploadedSizeMap;
    private int videoExportProgress;
    private long totalSize;
    private long startTime;
    private long endTime;
    private int totalHandleItems;
    /**
     * Read without the lock by the polling loop in runUploadProgress, hence volatile.
     */
    private volatile int uploadDoneItems;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the task, so listener
     * callbacks run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SIG_SUCCESS:
                    listener.onUploadWorkProgress(uploadItem, 100);
                    listener.onUploadWorkSuccess(uploadItem);
                    break;
                case SIG_PROGRESS:
                    listener.onUploadWorkProgress(uploadItem, msg.arg1);
                    break;
                case SIG_CANCEL:
                    listener.onUploadWorkCancel(uploadItem);
                    break;
                case SIG_FAIL:
                    listener.onUploadWorkFailed(uploadItem, msg.getData().getString("error"));
                    break;
                case SIG_THUMB:
                    listener.onExportThumb(uploadItem, (File) msg.getData().getSerializable("thumb"));
                    break;
            }
        }
    };

    public UploadWorkTask(Context context, AirWork work, UploadStorage uploadStorage, UploadItem uploadItem,
                          ShareTarget shareTarget) {
        this.context = context;
        this.work = work;
        this.uploadStorage = uploadStorage;
        this.uploadItem = uploadItem;
        this.shareTarget = shareTarget;
    }

    public void setExportManager(ExportManager exportManager) {
        this.exportManager = exportManager;
    }

    public void setOnUploadWorkProgressListener(OnUploadWorkProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the per-run state before export() runs synchronously; only then is the progress
     * thread started, so a run with nothing to export already has exportDone set.
     */
    public void start() {
        running = true;
        success = false;
        uploadDoneItems = 0;
        uploadedSizeMap = new HashMap<>();
        uploadWatchers = new ArrayList<>();
        export();
        runFakeExportProgress();
    }

    /**
     * Clearing running makes both worker loops exit; pending exports are cancelled by id and each
     * submitted upload through its watcher. The progress thread then posts SIG_CANCEL because
     * success is false.
     */
    public void cancel() {
        running = false;
        if (!exportingMap.isEmpty()) {
            Set<String> exportIds = exportingMap.keySet();
            for (String exportId : exportIds) {
                exportManager.cancel(exportId);
            }
        }
        if (uploadWatchers != null) {
            for (MyUploadWatcher uploadWatcher : uploadWatchers) {
                uploadWatcher.cancel();
            }
        }
    }

    /**
     * Restarts the whole run; output files left by an earlier run still exist, so doExport skips
     * re-rendering them.
     */
    public void resume() {
        if (!running) {
            start();
        }
    }

    /**
     * Clearing running stops the progress thread, and because success is true, that thread posts
     * no cancel signal.
     */
    protected void setSuccess() {
        running = false;
        success = true;
        handler.sendEmptyMessage(SIG_SUCCESS);
    }

    protected void setProgress(int progress) {
        Message msg = new Message();
        msg.what = SIG_PROGRESS;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    protected void setFail(String message) {
        running = false;
        Message msg = new Message();
        msg.what = SIG_FAIL;
        Bundle bundle = new Bundle();
        bundle.putString("error", message);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    protected void onExportThumb(File thumb) {
        Message msg = new Message();
        msg.what = SIG_THUMB;
        Bundle bundle = new Bundle();
        bundle.putSerializable("thumb", thumb);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Only photo works get requests: little star, ball and origin, in that order.
     */
    protected void export() {
        logger.d("export");
        exportingMap = new HashMap<>();
        exportRequests = new ArrayList<>();
        if (work.isPhoto()) {
            exportRequests.add(new ExportRequest_photo_little_star(work));
            exportRequests.add(new ExportRequest_photo_ball(work));
            exportRequests.add(new ExportRequest_photo_origin(work));
        }

        // For a non-photo work this is 0, so the polling loop sees 0 == 0 and reports success at
        // once.
        totalHandleItems = exportRequests.size();

        doExport();
    }

    /**
     * Exports run one at a time, because the next call happens only from exportItemDone once the
     * current item finishes. An empty queue marks exportDone, which ends the simulated export
     * progress.
     */
    private void doExport() {
        if (exportRequests.isEmpty()) {
            exportDone = true;
            logger.d("全部导出完毕");
        } else {
            if (running) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ExportRequest exportRequest = exportRequests.get(0);
                        // Removed before processing, so the following doExport call sees the next
                        // request.
                        exportRequests.remove(0);
                        String outputPath = exportRequest.getOutputPath();
                        File outputFile = new File(outputPath);
                        String uploadKey = getUploadKeyForExportFile(exportRequest);
                        ExportItem exportItem = new ExportItem(exportRequest, outputFile, uploadKey);
                        // An existing output file skips the export manager and goes straight to
                        // upload.
                        if (outputFile.exists()) {   // already exported
                            logger.d("文件已导出，跳过 " + outputPath);
                            exportItemDone(exportItem);
                        } else {
                            // Creates the output directory before the export manager writes to it.
                            outputFile.getParentFile().mkdirs();
                            Request request = exportRequest.getRequest();
                            String exportId = exportManager.enqueue(request);
                            exportingMap.put(exportId, exportItem);
                            logger.d("开始导出 " + outputPath);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Returns null when uploadItem has no keys or the request type matches none of the three. A
     * null key makes the item count as done without being uploaded.
     */
    private String getUploadKeyForExportFile(ExportRequest exportRequest) {
        String uploadKey = null;
        UploadKeys uploadKeys = uploadItem.uploadKeys;
        if (uploadKeys != null) {
            if (exportRequest instanceof ExportRequest_photo_little_star) {
                uploadKey = uploadKeys.star_image;
            } else if (exportRequest instanceof ExportRequest_photo_ball) {
                uploadKey = uploadKeys.ball_image;
            } else if (exportRequest instanceof ExportRequest_photo_origin) {
                uploadKey = uploadKeys.origin_image;
            }
        }
        return uploadKey;
    }

    /**
     * Runs on the doExport thread for skipped files and on the export manager's callback thread
     * for finished ones.
     */
    private void exportItemDone(ExportItem exportItem) {
        if (exportItem.exportRequest instanceof ExportRequest_photo_ball) {
            onExportThumb(exportItem.file);
            // For a ball export with uploadItem.exist set, the task succeeds here and returns
            // without calling doExport, so the origin request is never exported or uploaded.
            if (uploadItem.exist) {
                logger.d("秒传了！");
                setSuccess();
                return;
            }
        }

        // The next export starts right after the upload is submitted, so uploads and later exports
        // overlap.
        if (exportItem.uploadKey != null) {
            upload(exportItem);
        } else {
            synchronized (uploadedSizeMap) {
                uploadDoneItems++;
            }
        }
        doExport();
    }

    /**
     * The id is removed before exportItemDone, so cancel() no longer tries to cancel a finished
     * export.
     */
    @Override
    public void onComplete(String exportId) {
        if (exportingMap.containsKey(exportId)) {
            logger.d("导出完成 threadName: " + Thread.currentThread().getName() + "exportId:" + exportId);
            ExportItem exportItem = exportingMap.get(exportId);
            exportingMap.remove(exportId);
            exportItemDone(exportItem);
        }
    }

    @Override
    public void onCancel(String exportId) {
        if (exportingMap.containsKey(exportId)) {
            logger.d("export onCancel: " + exportId);
        }
    }

    /**
     * Any export error fails the whole task; setFail clears running, so no further exports or
     * uploads start.
     */
    @Override
    public void onError(String exportId, int errorCode) {
        if (exportingMap.containsKey(exportId)) {
            logger.d("export onError: " + exportId);
            logger.d("export errorCode: " + errorCode);
            setFail("导出【" + exportId + "】失败，错误码-->" + errorCode);
        }
    }

    /**
     * Stored for runFakeExportProgress, which mixes it into progress only for video works.
     */
    @Override
    public void onProgress(String exportId, int progress) {
        if (exportingMap.containsKey(exportId)) {
            logger.d("export video progress: " + progress);
            videoExportProgress = progress;
        }
    }

    @Override
    public void onFileSizeChanged(String s, String s1, long l) {

    }

    /**
     * Does nothing once the task has stopped running. Each file gets its own OssSimpleUpload built
     * from uploadStorage's credentials, and its watcher is kept so cancel() can reach it.
     */
    protected void upload(ExportItem exportItem) {
        if (running) {
            // Reset on every submission, so the time reported in onSuccess is measured from the
            // most recent upload start.
            startTime = System.currentTimeMillis();
            // Grows as each file is submitted, so the upload share is computed only over files
            // submitted so far.
            totalSize += exportItem.file.length();
            String uploadKey = exportItem.uploadKey;
            File file = exportItem.file;
            logger.d("submit uploadKey: " + uploadKey);
            logger.d("submit file: " + file.getAbsolutePath());
            OssSimpleUpload ossWrapper = new OssSimpleUpload(context, uploadStorage.region, uploadStorage.appKey,
                    uploadStorage.secretKey, uploadStorage.securityToken);
            MyUploadWatcher myUploadWatcher = new MyUploadWatcher(exportItem, ossWrapper);
            ossWrapper.setProgressCallback(myUploadWatcher);
            ossWrapper.setSuccessCallback(myUploadWatcher);
            ossWrapper.uploadFile(uploadStorage.bucket, uploadKey, file);
            uploadWatchers.add(myUploadWatcher);
        }
    }

    /**
     * Tracks one item's upload: it records bytes sent, counts completion and turns failure into a
     * task failure.
     */
    private class MyUploadWatcher implements OSSProgressCallback<PutObjectRequest>,
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

        private ExportItem exportItem;
        private OssSimpleUpload uploader;

        public MyUploadWatcher(ExportItem exportItem, OssSimpleUpload ossWrapper) {
            this.exportItem = exportItem;
            this.uploader = ossWrapper;
        }

        @Override
        public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
            // Replaces rather than adds, because currentSize is cumulative for this file; summing
            // the map's values gives the bytes sent across all files.
            synchronized (uploadedSizeMap) {
                uploadedSizeMap.put(exportItem, currentSize);
            }
        }

        @Override
        public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
            logger.d("上传完成: " + exportItem.uploadKey);
            endTime = System.currentTimeMillis();
            // Integer seconds, truncated: for example, 2500 ms becomes 2.
            int costTime = (int) ((endTime - startTime) / 1000);
            EventBus.getDefault().post(new UploadTimeEvent(costTime));
            // A failed upload never raises this count; onFailure stops the task instead.
            synchronized (uploadedSizeMap) {
                uploadDoneItems++;
            }
        }

        @Override
        public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
            logger.d("上传失败: " + exportItem.uploadKey);
            setFail("upload failed: " + String.valueOf(e != null ? e : e1));
        }

        public void cancel() {
            logger.d("取消上传: " + exportItem.uploadKey);
            uploader.cancel();
        }
    }

    public class ExportItem {
        public ExportRequest exportRequest;
        public File file;
        public String uploadKey;

        public ExportItem(ExportRequest exportRequest, File file, String uploadKey) {
            this.exportRequest = exportRequest;
            this.file = file;
            this.uploadKey = uploadKey;
        }
    }

    /**
     * Runs on its own thread and first reports simulated export progress. While running is still
     * set, it then carries on on the same thread with runUploadProgress.
     */
    private void runFakeExportProgress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int p = 0;
                Random random = new Random(System.currentTimeMillis());
                // For a photo, each 150 ms tick adds 0–3 (nextInt(4)), capped at 80. A video
                // instead caps the simulated part at 40 and leaves the other 40 to real export
                // progress.
                int step = work.isPhoto() ? 4 : 2;
                int max = work.isPhoto() ? PROGRESS_EXPORT : PROGRESS_EXPORT / 2;
                while (!exportDone && running) {
                    p = Math.min(p + random.nextInt(step), max);
                    int progress = p;
                    if (work.isVideo()) {
                        // For example, with videoExportProgress 50, 0.5 × (80 − 40) adds 20 to the
                        // simulated value.
                        int videoP = (int) (videoExportProgress * 1.0f / 100 * (PROGRESS_EXPORT - max));
                        progress += videoP;
                    }
                    setProgress(progress);
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Exporting finished without a stop, so the bar is set to exactly 80 before upload
                // tracking begins.
                if (running) {      // 导出完成
                    setProgress(PROGRESS_EXPORT);
                    runUploadProgress();
                }
                // Reached when running was cleared and success is false.
                if (!running && !success) {      // 被取消
                    handler.sendEmptyMessage(SIG_CANCEL);
                }
            }
        }).start();
    }

    /**
     * Polls every 150 ms until setSuccess or a stop clears running.
     */
    private void runUploadProgress() {
        while (running) {
            // Upload progress is 80 plus 20 × the fraction of submitted bytes sent: for example, 3
            // MB sent of 6 MB submitted gives 0.5 × 20 + 80 = 90.
            long totalUploadSize = 0L;
            synchronized (uploadedSizeMap) {
                for (Long size : uploadedSizeMap.values()) {
                    totalUploadSize += size;
                }
            }
            // Success needs every export request done; a request whose upload key is null counts
            // as done without being uploaded.
            if (uploadDoneItems == totalHandleItems) {      // 完成
                setSuccess();
                break;
            } else {
                // upload covers the remaining 20% after export
                int progress = (int) (1.0f * totalUploadSize / totalSize * 20.0f + 80.0f);
                setProgress(progress);
            }
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
            }
        }

    }

}
