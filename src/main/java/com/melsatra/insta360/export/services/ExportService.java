/*
 * Runs exports in the background as an Android started service. Each start intent carries a type
 * code and, for new work, a serialized request; the request becomes a task stored in a shared map
 * under its id. Video, template and capture tasks go to a single-thread executor, single image
 * exports to a two-thread pool, and image batches to a MediaProcessor. While the map holds
 * entries, a checker thread broadcasts a running signal. Once the map is empty it posts to the
 * main thread, which restarts checking if new work arrived, or otherwise leaves the foreground and
 * stops the service.
 */
package com.melsatra.insta360.export.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.melsatra.arcompose.MediaProcessor;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.exporter.R;
import com.melsatra.nativeutils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements Runnable so the service itself is the checker thread's loop body, and the exception
 * handler so it can be installed process-wide.
 */
public class ExportService extends Service implements Runnable, Thread.UncaughtExceptionHandler {
    static final String TAG = "ExportService";
    static final String KEY_ID = "id";
    static final String KEY_TYPE = "type";
    static final String KEY_REQUEST = "request";
    /**
     * Values of the KEY_TYPE extra, matched in handleRequest.
     */
    static final int TYPE_REQUEST = 1002;
    static final int TYPE_CANCEL = 1003;
    static final int TYPE_CANCEL_ALL = 1004;//cancel from ui
    static final int TYPE_TEMPLATE_REQUEST = 1005;
    static final int TYPE_CANCEL_ALL_BATCH = 1006;//cancel batchTask
    static final int TYPE_CAPTURE_REQUEST = 1007;

    static final String KEY_PROGRESS = "progress";
    static final String KEY_ERROR = "error";
    static final String KEY_FILE = "file";
    static final String KEY_FILE_SIZE = "file_size";
    static final String ACTION_PROGRESS = "com.melsatra.insta360.export.PROGRESS";
    static final String ACTION_FINISH = "com.melsatra.insta360.export.FINISH";
    static final String ACTION_CANCEL = "com.melsatra.insta360.export.CANCEL";
    static final String ACTION_ERROR = "com.melsatra.insta360.export.ERROR";
    static final String ACTION_SIZE_CHANGED = "com.melsatra.insta360.export.SIZECHANGED";
    static final String ACTION_RUNNING = "com.melsatra.insta360.export.RUNNING";

    /**
     * Images whose request asks for batching are submitted here instead of to an executor.
     */
    protected MediaProcessor mBatchProcessor;// just to batch image requests
    protected Thread.UncaughtExceptionHandler mLastDefaultHandler;
    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService mMultiThreadExecutor = Executors.newFixedThreadPool(2);
    /**
     * The same map instance is passed to every task, so a task can remove its own id when it ends;
     * the main thread, the checker thread and the worker threads all touch it concurrently.
     */
    private ConcurrentHashMap<String, ITask> mTaskMaps = new ConcurrentHashMap<>();
    private Handler mUIHandler;
    /**
     * Non-null while a checker thread is live; startTaskChecker uses this to keep at most one
     * running.
     */
    private Thread mTaskChecker;
    /**
     * Counts 240 ms checker ticks and is never reset, so the one-second rhythm carries over
     * between checker runs.
     */
    private int mTimeCounter;

    @Override
    public void onCreate() {
        super.onCreate();
        mBatchProcessor = new MediaProcessor(this);
        // Created in onCreate on the main thread, so posted runnables run there, in sequence with
        // onStartCommand.
        mUIHandler = new Handler();
        Log.d(TAG, "onCreate");
        // Replaces the default handler for every thread in the process, not just this service's
        // threads.
        handleUncaughtException();
    }

    protected void handleUncaughtException() {
        mLastDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Builds the full stack trace plus the thread name into one log line, then exits, which
        // ends any export still running.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        String trace = writer.toString();
        String exception = trace + " Thread:" + t.getName();
        Log.e("xym", "exception :" + exception);
        System.exit(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown refuses new work but lets tasks already queued or running carry on.
        mSingleThreadExecutor.shutdown();
        mMultiThreadExecutor.shutdown();
        mTaskMaps.clear();
        mTaskChecker = null;
        if (null != mUIHandler) {
            // Drops any pending stopTaskChecker post so it cannot call stopSelf on a destroyed
            // service.
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler = null;
        }
        mBatchProcessor.release();
        mBatchProcessor = null;
        Log.d(TAG, "onDestroy");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        android.util.Log.d(TAG, "onBind");
        // Binding is not supported; clients talk to the service only through start intents.
        return null;
    }

    @Override
    public void run() {
        // Loops until every task has left the map; an interrupt is only printed and the loop keeps
        // going.
        while (mTaskMaps.size() > 0) {
            try {
                // Post-increment means ticks 0, 4, 8 and so on send, so with 240 ms sleeps a
                // broadcast goes out about every 0.96 s.
                if ((mTimeCounter++) % 4 == 0) {// just per 1 second
                    sendRunning();
                }
                Thread.sleep(240);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        stopTaskChecker();
    }

    private void sendRunning() {
        Intent intent = new Intent();
        intent.setAction(ACTION_RUNNING);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());//只通知本app
        sendBroadcast(intent);
    }

    private void stopTaskChecker() {
        if (mUIHandler != null) {
            // Runs on the main thread, where handleRequest also runs, so a request arriving after
            // the loop exited is still seen here.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTaskChecker = null;
                    // Restarts without a notification, because the foreground notification from
                    // the earlier run is still showing.
                    if (!mTaskMaps.isEmpty()) {
                        startTaskChecker();
                        return;
                    }
                    // stop notification
                    stopForeground(true);
                    stopSelf();
                }
            });
        }
    }

    private void startTaskChecker(IRequest request) {
        // Only the request that starts a new checker shows the notification; requests arriving
        // while one runs leave it as it is.
        if (mUIHandler != null && request != null && mTaskChecker == null) {
            mTaskChecker = new Thread(this);
            mTaskChecker.start();
            showNotification(request);
        }
    }

    /**
     * Used on cancel paths so that a service started only to cancel still runs the checker, sees
     * an empty map and reaches stopSelf.
     */
    private void startTaskChecker() {
        if (mUIHandler != null && mTaskChecker == null) {
            mTaskChecker = new Thread(this);
            mTaskChecker.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, which is ignored here.
        if (intent != null) {
            handleRequest(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void showNotification(IRequest request) {
        // Only foreground requests promote the service; others run with no notification.
        if (request.isForegroundTask()) {
            String title;
            if (request.notificationTitle() == null) {
                title = getApplicationName();
            } else {
                title = request.notificationTitle();
            }
            String content = request.notificationContent() == null ? getString(R.string.libs_export_content) : request.notificationContent();
            // On API 26 and later a notification needs a channel; creating one that already exists
            // with the same id does not add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                        new NotificationChannel("default", getString(R.string.libs_export_title), NotificationManager.IMPORTANCE_LOW));
            }
            Notification notify = new NotificationCompat.Builder(this, "default")
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(com.melsatra.insta360.R.drawable.libs_export_notification).build();
            // The process id serves as the notification id, which startForeground requires to be
            // non-zero.
            startForeground(android.os.Process.myPid(), notify);
        }
    }

    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    private void handleRequest(Intent intent) {
        // A missing type extra yields 0, which matches no case, so that intent does nothing.
        int type = intent.getIntExtra(KEY_TYPE, 0);
        android.util.Log.d(TAG, "onStartCommand type:" + type);
        switch (type) {
            case TYPE_REQUEST:
                final Request request = (Request) intent.getSerializableExtra(KEY_REQUEST);
                if (request != null) {
                    // Batching applies only to images; a batch request of video type falls through
                    // to the single-thread executor.
                    if (request.isBatchProcesses() && !ARComposerConfig.isVideoType(request.getType())) {//only image for batch process
                        BatchTaskImp batchTaskImp = new BatchTaskImp(this, mTaskMaps, request);
                        // The entry goes in before the task is queued, so the checker and
                        // cancel-by-id can find it at once; a reused id replaces the older entry,
                        // which cancel can then no longer reach.
                        mTaskMaps.put(request.getId(), batchTaskImp);
                        mBatchProcessor.submit(batchTaskImp);
                    } else {
                        ExportTask exportTask = new ExportTask(this, mTaskMaps, request);
                        mTaskMaps.put(request.getId(), exportTask);
                        // Up to two image exports run at once, while video exports run one at a
                        // time.
                        if (!ARComposerConfig.isVideoType(request.getType())) {//image use multi thread.
                            mMultiThreadExecutor.execute(exportTask);
                        } else {//video use single thread.
                            mSingleThreadExecutor.execute(exportTask);
                        }
                    }
                }
                // Called even when the request is null, in which case startTaskChecker returns
                // without starting anything.
                startTaskChecker(request);
                break;
            case TYPE_CANCEL:
                final String id = intent.getStringExtra(KEY_ID);
                // A missing or empty id skips the cancel, but the checker still starts so an idle
                // service can stop.
                if (!TextUtils.isEmpty(id)) {
                    ITask task = mTaskMaps.get(id);
                    if (task != null) {
                        task.cancel();
                    }
                }
                startTaskChecker();
                break;
            case TYPE_CANCEL_ALL:
                // Iteration over a ConcurrentHashMap does not throw when tasks remove themselves
                // during the loop.
                for (Map.Entry<String, ITask> entry : mTaskMaps.entrySet()) {
                    if (entry.getValue() != null) {
                        ITask task = entry.getValue();
                        task.cancel();
                    }
                }
                mBatchProcessor.cancelAllQueueingTasks();
                startTaskChecker();
                break;
            case TYPE_TEMPLATE_REQUEST:
                TemplateRequest templateRequest = (TemplateRequest) intent.getSerializableExtra(KEY_REQUEST);
                if (templateRequest != null) {
                    TemplateTask templateTask = new TemplateTask(this, mTaskMaps, templateRequest);
                    mTaskMaps.put(templateRequest.getId(), templateTask);
                    // Template tasks share the single thread with video exports, so they queue
                    // behind them.
                    mSingleThreadExecutor.execute(templateTask);
                }
                startTaskChecker(templateRequest);
                break;
            case TYPE_CANCEL_ALL_BATCH:
                mBatchProcessor.cancelAllQueueingTasks();
                startTaskChecker();
                break;
            case TYPE_CAPTURE_REQUEST:
                CaptureRequest captureRequest = (CaptureRequest) intent.getSerializableExtra(KEY_REQUEST);
                if (captureRequest != null) {
                    CaptureTask templateTask = new CaptureTask(this, mTaskMaps, captureRequest);
                    mTaskMaps.put(captureRequest.getId(), templateTask);
                    mSingleThreadExecutor.execute(templateTask);
                }
                startTaskChecker(captureRequest);
                break;
        }
    }
}
