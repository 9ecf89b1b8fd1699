/*
 * Tracks export jobs that run in ExportService and relays their outcome to listeners. Each enqueue
 * call assigns an id, sends the request to the service by Intent and records it in mRequestMap.
 * The service reports back through broadcasts that ExportReceiver handles once register has been
 * called. Every report re-arms a watchdog on mHandler, and if the service stays silent past the
 * delay, run fails every pending job with error 998. Results go out both as EventBus events and as
 * OnExportListener callbacks.
 */
package com.melsatra.insta360.export.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ExportManager implements Runnable {

    /**
     * Base of the EventBus events; each carries the id that enqueue returned for the job.
     */
    static class Event {
        private String mId;

        public Event(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    public static class CancelEvent extends Event {
        public CancelEvent(String id) {
            super(id);
        }
    }

    public static class ProgressEvent extends Event {
        private float mProgress;

        public ProgressEvent(String id, float progress) {
            super(id);
            mProgress = progress;
        }

        public float getProgress() {
            return mProgress;
        }
    }

    public static class ErrorEvent extends Event {
        private int mError;

        public ErrorEvent(String id, int error) {
            super(id);
            mError = error;
        }

        public int getError() {
            return mError;
        }
    }

    public static class CompleteEvent extends Event {
        public CompleteEvent(String id) {
            super(id);
        }
    }

    public static class FileSizeChangedEvent extends Event {
        private String mPath;
        private float mFileSize;

        public FileSizeChangedEvent(String id, String path, long fileSie) {
            super(id);
            mPath = path;
            mFileSize = fileSie;
        }

        public String getPath() {
            return mPath;
        }

        public float getFileSize() {
            return mFileSize;
        }
    }

    private Context mContext;
    private IntentFilter mIntentFilter;
    private ExportReceiver myReceiver;
    private static final String TAG = "ExportManager";
    /**
     * Pending requests keyed by id, kept in insertion order and guarded by their own monitor.
     * Entries leave on a finish, error or cancel broadcast, or all at once when the watchdog
     * fires.
     */
    private Map<String, IRequest> mRequestMap = new LinkedHashMap<>();
    /**
     * Created during construction, so it binds to the constructing thread's Looper; the watchdog
     * and the queued listener callbacks run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Most callbacks iterate a copy of this list, so a listener can remove itself while being
     * notified.
     */
    private List<OnExportListener> mExportListeners = Collections.synchronizedList(new ArrayList<OnExportListener>());

    public ExportManager(Context context) {
        Log.i(TAG, "INIT receiver");
        mContext = context;
        //构建广播过滤器
        mIntentFilter = new IntentFilter();
        // The receiver only gets these six actions; any other action that reaches onReceive is
        // just logged.
        mIntentFilter.addAction("com.melsatra.insta360.export.ERROR");
        mIntentFilter.addAction("com.melsatra.insta360.export.FINISH");
        mIntentFilter.addAction("com.melsatra.insta360.export.PROGRESS");
        mIntentFilter.addAction("com.melsatra.insta360.export.CANCEL");
        mIntentFilter.addAction("com.melsatra.insta360.export.RUNNING");
        mIntentFilter.addAction("com.melsatra.insta360.export.SIZECHANGED");
        myReceiver = new ExportReceiver();
    }

    /**
     * 添加转码任务
     */
    public synchronized String enqueue(Request request) {
        Intent intent = new Intent(mContext, ExportService.class);
        // The id and output size are set before the request goes into the Intent, so the service
        // gets them. The returned id is the key that later broadcasts must carry to be recognized.
        request.generateId();
        request.calculateWidthAndHeight();
        // The service tells plain requests, templates and captures apart by the type value.
        intent.putExtra("type", ExportService.TYPE_REQUEST);
        intent.putExtra("request", request);
        mContext.startService(intent);
        com.melsatra.nativeutils.Log.i(TAG, "task add id:" + request.getId());
        // Recording the id also arms the watchdog, so the service has 5000 ms to send its first
        // report.
        addRequestId(request);
        return request.getId();
    }

    /**
     * 添加转码任务
     */
    public synchronized String enqueue(TemplateRequest request) {
        Intent intent = new Intent(mContext, ExportService.class);
        request.generateId();
        request.calculateWidthAndHeight();
        intent.putExtra("type", ExportService.TYPE_TEMPLATE_REQUEST);
        intent.putExtra("request", request);
        mContext.startService(intent);
        com.melsatra.nativeutils.Log.i(TAG, "task add id:" + request.getId());
        addRequestId(request);
        return request.getId();
    }

    /**
     * 添加转码任务
     */
    public synchronized String enqueue(CaptureRequest request) {
        Intent intent = new Intent(mContext, ExportService.class);
        request.generateId();
        request.calculateWidthAndHeight();
        intent.putExtra("type", ExportService.TYPE_CAPTURE_REQUEST);
        intent.putExtra("request", request);
        mContext.startService(intent);
        com.melsatra.nativeutils.Log.i(TAG, "task add id:" + request.getId());
        addRequestId(request);
        return request.getId();
    }

    /**
     * A duplicate id is ignored, leaving the first request and the current watchdog deadline as
     * they are; a new id re-arms the watchdog at 5000 ms.
     */
    private void addRequestId(IRequest request) {
        synchronized (mRequestMap) {
            if (!mRequestMap.containsKey(request.getId())) {
                mRequestMap.put(request.getId(), request);
                serviceChecker(5000);
            }
        }
    }


    private void removeRequestId(String id) {
        synchronized (mRequestMap) {
            mRequestMap.remove(id);
        }
    }


    /**
     * Only template requests have their output file removed; other request types leave their
     * output where it is.
     */
    private void deleteFile(IRequest request) {
        if (request == null) {
            return;
        }
        if (request instanceof TemplateRequest) {
            File file = new File(((TemplateRequest) request).getOutput());
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Watchdog body, run when no report arrived within the last armed delay. Every pending request
     * counts as lost: template outputs are deleted, error 998 goes to EventBus and directly to the
     * listeners, and the map is cleared so later reports for those ids are dropped.
     */
    @Override
    public void run() {
        Log.i(TAG, "time out running .................");
        synchronized (mRequestMap) {
            if (mRequestMap.size() > 0) {
                for (Map.Entry<String, IRequest> entry : mRequestMap.entrySet()) {
                    IRequest request = entry.getValue();
                    final String id = entry.getKey();
                    deleteFile(request);
                    com.melsatra.nativeutils.Log.e(TAG, "check export service was killed id:" + id
                            + " error:" + 998
                            + " requestId:" + request.getId());
                    EventBus.getDefault().post(new ErrorEvent(id, 998));
                    synchronized (mExportListeners) {
                        for (OnExportListener listener : new ArrayList<>(mExportListeners)) {
                            listener.onError(id, 998);
                        }
                    }
                }
                mRequestMap.clear();
            }
        }
    }

    /**
     * 取消转码任务
     */
    public synchronized void cancel(String id) {
        // Only asks the service to cancel. The id stays in mRequestMap until a CANCEL, ERROR or
        // FINISH broadcast for it arrives, or the watchdog fires.
        com.melsatra.nativeutils.Log.i(TAG, "task request cancel id:" + id);
        Intent intent = new Intent(mContext, ExportService.class);
        intent.putExtra("type", ExportService.TYPE_CANCEL);
        intent.putExtra("id", id);
        mContext.startService(intent);
    }

    /**
     * 取消所有的转码任务
     */
    public synchronized void cancelAll() {
        com.melsatra.nativeutils.Log.i(TAG, "task request cancelAll ");
        // Sends one request to the service; each job is still removed only when its own broadcast
        // arrives.
        Intent intent = new Intent(mContext, ExportService.class);
        intent.putExtra("type", ExportService.TYPE_CANCEL_ALL);
        mContext.startService(intent);
    }

    /**
     * 取消所有的批量任务
     */
    public synchronized void cancelAllBatchTask() {
        com.melsatra.nativeutils.Log.i(TAG, "task request cancelAll batch task ");
        Intent intent = new Intent(mContext, ExportService.class);
        intent.putExtra("type", ExportService.TYPE_CANCEL_ALL_BATCH);
        mContext.startService(intent);
    }

    /**
     * 注册广播
     */
    public void register() {
        Log.i(TAG, "register");
        // From Android 13 on, the receiver is registered as not exported, so other apps cannot
        // deliver these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(myReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(myReceiver, mIntentFilter);
        }
    }

    public void unregister() {
        Log.i(TAG, "unregister");
        // Must follow a matching register; Android throws IllegalArgumentException when the
        // receiver isn't registered.
        mContext.unregisterReceiver(myReceiver);
    }


    public void setOnExportListener(OnExportListener exportListener) {
        synchronized (mExportListeners) {
            // Replaces every registered listener with this one; addOnExportListener keeps the
            // existing ones.
            mExportListeners.clear();
            mExportListeners.add(exportListener);
        }
    }

    public void addOnExportListener(OnExportListener exportListener) {
        synchronized (mExportListeners) {
            mExportListeners.add(exportListener);
        }
    }

    public void removeExportListener(OnExportListener exportListener) {
        synchronized (mExportListeners) {
            mExportListeners.remove(exportListener);
        }
    }

    /**
     * delay毫秒内service没有任何上报，则移除任务，给予上报error
     */
    private synchronized void serviceChecker(int delay) {
        // Any pending watchdog is cancelled first, so each report pushes the deadline back. With
        // no pending requests nothing is re-posted. Example: a progress broadcast at 0 s followed
        // by silence makes run fire at 2 s.
        mHandler.removeCallbacks(this);
        synchronized (mRequestMap) {
            if (mRequestMap.size() > 0) {
                mHandler.postDelayed(this, delay);
            }
        }
    }

    /**
     * Each action for a known id re-arms the watchdog at 2000 ms. FINISH, ERROR and CANCEL drop
     * the id first, so once the last job ends the watchdog is no longer posted. Reports for ids
     * not in mRequestMap are ignored.
     */
    public class ExportReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.melsatra.insta360.export.FINISH")) {
                final String id = intent.getStringExtra("id");
                if (mRequestMap.containsKey(id)) {
                    com.melsatra.nativeutils.Log.i(TAG, "task finish id:" + id);
                    removeRequestId(id);
                    serviceChecker(2000);
                    // EventBus is posted at once, while listener callbacks are queued onto
                    // mHandler.
                    EventBus.getDefault().post(new CompleteEvent(id));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mExportListeners) {
                                for (OnExportListener listener : new ArrayList<>(mExportListeners)) {
                                    listener.onComplete(id);
                                }
                            }
                        }
                    });
                }
            } else if (action.equals("com.melsatra.insta360.export.ERROR")) {
                final String id = intent.getStringExtra("id");
                if (mRequestMap.containsKey(id)) {
                    // A missing error extra is reported as 0.
                    final int error = intent.getIntExtra("error", 0);
                    com.melsatra.nativeutils.Log.i(TAG, "task error id:" + id + " error:" + error);
                    removeRequestId(id);
                    serviceChecker(2000);
                    EventBus.getDefault().post(new ErrorEvent(id, error));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mExportListeners) {
                                for (OnExportListener listener : new ArrayList<>(mExportListeners)) {
                                    listener.onError(id, error);
                                }
                            }
                        }
                    });
                }
            } else if (action.equals("com.melsatra.insta360.export.PROGRESS")) {
                final String id = intent.getStringExtra("id");
                if (mRequestMap.containsKey(id)) {
                    // Listeners get the progress truncated to int, e.g. 42.7 becomes 42, while
                    // ProgressEvent keeps the float.
                    final float progress = intent.getFloatExtra("progress", 0);
                    Log.i(TAG, "task running id:" + id + " progress:" + progress);
                    serviceChecker(2000);
                    EventBus.getDefault().post(new ProgressEvent(id, progress));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mExportListeners) {
                                // This loop walks the live list rather than a copy, so an
                                // onProgress listener must not add or remove listeners.
                                for (OnExportListener listener : mExportListeners) {
                                    listener.onProgress(id, (int) progress);
                                }
                            }
                        }
                    });
                }
            } else if (action.equals("com.melsatra.insta360.export.CANCEL")) {
                final String id = intent.getStringExtra("id");
                if (mRequestMap.containsKey(id)) {
                    com.melsatra.nativeutils.Log.i(TAG, "CANCEL TASK!!!! id:" + id);
                    removeRequestId(id);
                    serviceChecker(2000);
                    EventBus.getDefault().post(new CancelEvent(id));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mExportListeners) {
                                for (OnExportListener listener : new ArrayList<>(mExportListeners)) {
                                    listener.onCancel(id);
                                }
                            }
                        }
                    });
                }
            } else if (action.equals("com.melsatra.insta360.export.SIZECHANGED")) {
                final String id = intent.getStringExtra("id");
                if (mRequestMap.containsKey(id)) {
                    // Missing extras give a size of 0 and a null path.
                    final long fileSize = intent.getLongExtra("file_size", 0);
                    final String path = intent.getStringExtra("file");
                    Log.i(TAG, "task running id:" + id + " path:" + path + " fileSize:" + fileSize);
                    serviceChecker(2000);
                    EventBus.getDefault().post(new FileSizeChangedEvent(id, path, fileSize));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mExportListeners) {
                                for (OnExportListener listener : mExportListeners) {
                                    listener.onFileSizeChanged(id, path, fileSize);
                                }
                            }
                        }
                    });
                }
            } else if (action.equals("com.melsatra.insta360.export.RUNNING")) {
                // A heartbeat only re-arms the watchdog; when no id is tracked, nothing is posted.
                serviceChecker(2000);
            } else {
                Log.e(TAG, intent.getAction());
            }
        }
    }
}
