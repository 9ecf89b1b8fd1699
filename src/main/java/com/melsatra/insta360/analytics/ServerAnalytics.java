/*
 * Collects usage analytics and posts them to a server: one app-launch record, plus batches of
 * per-file metadata for works on the phone (panorama and non-panorama) and on an inserted camera.
 * EventBus category-update events decide which flows start. Each flow keeps only works newer than
 * a stored last-upload time, then walks that list on this HandlerThread one message per work,
 * gathering up to UPLOAD_SIZE entries before one recordCaptureItems request. A successful request
 * raises the stored time and, if the flow's event id is still current, queues the next batch at
 * the following index. The thread must be started before any flow begins, because the handler
 * exists only once the looper is prepared.
 */
package com.melsatra.insta360.analytics;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.event.AirCategoryUpdateEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.RecordAppLaunchResultData;
import com.melsatra.insta360.model.api.airresult.RecordCaptureItemsResultData;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.CameraWork;
import com.melsatra.insta360.model.manager.model.Work;
import com.melsatra.insta360.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs as its own looper thread so that every queued step of every flow executes one at a time on
 * the same thread.
 */
public class ServerAnalytics extends HandlerThread {

    private static Logger sLogger = Logger.getLogger(ServerAnalytics.class);

    /**
     * Bundle keys shared by every queued message; KEY_FILES_ARRAY carries the growing JSON array
     * of one batch from step to step.
     */
    private static final String KEY_UPLOAD_INDEX = "key_upload_index";
    private static final String KEY_UPLOAD_SIZE = "key_upload_size";
    private static final String KEY_FILES_ARRAY = "key_files_array";
    private static final String KEY_EVENT_ID = "key_event_id";
    /**
     * With 70 pending works the batches cover indices 0–29, 30–59 and 60–69, the last one sent
     * with only 10 entries.
     */
    private static final int UPLOAD_SIZE = 30;// 一次上传30个

    /**
     * Message codes, one per step; handleMessage maps each code to the Bundle-taking overload of
     * the same step.
     */
    private static final int SERVER_ANALYTICS_RECORD_CAMREA_WORK = 0;// 检测到相机插入时上传机内 work;
    private static final int SERVER_ANALYTICS_RECORD_PANO_LOCAL_WORK = 1;// 本地全景视频上传;
    private static final int SERVER_ANALYTICS_RECORD_UNPANO_LOCAL_WORK = 2;// 本地非全景视频上传;
    private static final int SERVER_ANALYTICS_RECORD_APP_LAUNCH = 3;//app launch的统计;
    private static final int SERVER_ANALYTICS_GET_FILES = 4;// 获取上传文件信息 work;
    private static final int SERVER_ANALYTICS_START_WORK_RECORD = 5;//开始数据统计 work;

    /**
     * Created on this thread in onLooperPrepared, so it stays null until start() has run the
     * looper; every enqueue goes through it.
     */
    private ServerAnalyticHandler mHandler;
    /**
     * Cleared as soon as a camera run begins, so each setRecordCameraWorkFlag(true) yields at most
     * one camera run.
     */
    private boolean mRecordCameraWorkFlag = false; //记录机内work的开关
    /**
     * Both flags are cleared when their run starts, so each local flow runs at most once per
     * instance of this class.
     */
    private boolean mIsFirstTimeRecordPanoLocalWork = true;// 第一次打开APP时，上传本地全景work
    private boolean mIsFirstTimeRecordUnpanoLocalWork = true;// 第一次打开APP时，上传本地非全景work

    /**
     * Id of the latest run of each flow. getFilesInfo picks the upload method by matching the
     * event id against these, and a success callback continues only while its id still equals the
     * stored one, so starting a new run of a flow stops the older chain after its in-flight
     * request.
     */
    private int mEventIdOnCameraInsertRecordCameraWork = -1;//camera流程识别eventId
    private int mEventIdRecordPanoLocalCaptureItem = -1;// 本地全景数据流程识别eventId
    private int mEventIdRecordUnpanoLocalCaptureItem = -1;// 本地非全景数据流程识别eventId

    private static ServerAnalytics mInstance;

    /**
     * Lazily creates the shared instance with thread name ServerAnalytics and priority 5; it does
     * not call start(), so the caller must start the thread before any flow can run.
     */
    public static ServerAnalytics getInstance() {
        if(null == mInstance) {
            mInstance = new ServerAnalytics("ServerAnalytics", 5);
        }
        return mInstance;
    }

    /**
     * serverAnalytic流程的构造函数
     * 
     */
    public ServerAnalytics(String name, int priority) {
        super(name, priority);
        // Registering here means category and camera events are delivered from construction on,
        // even before the looper and handler exist.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Arms the camera-work upload so the next qualifying category update starts one camera run.
     */
    public void setRecordCameraWorkFlag(boolean recordCameraWorkFlag) {
        mRecordCameraWorkFlag = recordCameraWorkFlag;
    }

    @Override
    protected void onLooperPrepared() {
        // A no-argument Handler binds to the current thread's looper; creating it here ties all
        // message handling to this HandlerThread.
        mHandler = new ServerAnalyticHandler();
        super.onLooperPrepared();
    }

    /**
     * 开始上传文件信息
     * @param eventId
     * @param airWorkList
     * @param uploadIndex
     * @param uploadSize
     */
    private void startWorkRecord(int eventId, ArrayList<AirWork> airWorkList, int uploadIndex, int uploadSize) {
        // Ends the flow when the list is null or empty or the index has passed its end; for a
        // 70-item list the last success calls this with 70 and stops here. Otherwise it queues a
        // START_WORK_RECORD step with the event id, index and batch size.
        if (airWorkList == null || airWorkList.size() == 0 || uploadIndex >= airWorkList.size()) {
            sLogger.i("record camera work finish");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_UPLOAD_INDEX, uploadIndex);
        bundle.putInt(KEY_UPLOAD_SIZE, uploadSize);
        mHandler.enqueueMsg(SERVER_ANALYTICS_START_WORK_RECORD, bundle, airWorkList);
    }

    /**
     * 将本地全景work统计发送到服务器
     * @param eventId
     * @param airWorkList
     * @param uploadIndex
     * @param uploadSize
     * @param files
     */
    private void recordPanoLocalWork(int eventId, ArrayList<AirWork> airWorkList, int uploadIndex, int uploadSize, JSONArray files) {
        // Same end-of-list guard as startWorkRecord; the gathered files array travels in the
        // bundle to the network step on the handler thread.
        if (null == airWorkList || airWorkList.size() == 0 || uploadIndex >= airWorkList.size()) {
            sLogger.i("record pano local work finish");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_UPLOAD_INDEX, uploadIndex);
        bundle.putInt(KEY_UPLOAD_SIZE, uploadSize);
        bundle.putSerializable(KEY_FILES_ARRAY, files);
        mHandler.enqueueMsg(SERVER_ANALYTICS_RECORD_PANO_LOCAL_WORK, bundle, airWorkList);
    }

    /**
     * 将本地非全景work统计发送到服务器
     * @param eventId
     * @param airWorkList
     * @param uploadIndex
     * @param uploadSize
     * @param files
     */
    private void recorUnpanoLocalWork(int eventId, ArrayList<AirWork> airWorkList, int uploadIndex, int uploadSize, JSONArray files) {
        // Queues the non-panorama upload step; the guard matches the other record methods.
        if (airWorkList == null || airWorkList.size() == 0 || uploadIndex >= airWorkList.size()) {
            sLogger.i("record unpano local work finish");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_UPLOAD_INDEX, uploadIndex);
        bundle.putInt(KEY_UPLOAD_SIZE, uploadSize);
        bundle.putSerializable(KEY_FILES_ARRAY, files);
        mHandler.enqueueMsg(SERVER_ANALYTICS_RECORD_UNPANO_LOCAL_WORK, bundle, airWorkList);
    }

    /**
     * 检测到insert camera，数据统计并upload
     * @param eventId
     * @param airWorkList
     * @param uploadIndex
     * @param uploadSize
     * @param files
     */
    private void recordCameraWork(int eventId, ArrayList<AirWork> airWorkList, int uploadIndex, int uploadSize, JSONArray files) {
        // Queues the camera upload step with the gathered batch; the guard matches the other
        // record methods.
        if (airWorkList == null || airWorkList.size() == 0 || uploadIndex >= airWorkList.size()) {
            sLogger.i("record camera work finish");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_UPLOAD_INDEX, uploadIndex);
        bundle.putInt(KEY_UPLOAD_SIZE, uploadSize);
        bundle.putSerializable(KEY_FILES_ARRAY, files);
        mHandler.enqueueMsg(SERVER_ANALYTICS_RECORD_CAMREA_WORK, bundle, airWorkList);
    }

    /**
     * 记录app每次打开
     * @param eventId
     */
    private void recordAppLaunch(int eventId) {
        // Only the event id is queued; the handler's launch step takes no work list and does not
        // read the bundle.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(SERVER_ANALYTICS_RECORD_APP_LAUNCH, bundle, null);
    }

    /**
     * 获取文件信息
     * @param eventId
     * @param files
     * @param airWorkList
     * @param uploadIndex
     * @param uploadSize
     */
    private void getFilesInfo(int eventId, JSONArray files, ArrayList<AirWork> airWorkList, int uploadIndex, int uploadSize) {
        // Queues one gathering step for the work at uploadIndex without a bounds check; callers in
        // getFilesInfo(Bundle) only advance while uploadIndex is below the last index.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putSerializable(KEY_FILES_ARRAY, files);
        bundle.putInt(KEY_UPLOAD_INDEX, uploadIndex);
        bundle.putInt(KEY_UPLOAD_SIZE, uploadSize);
        mHandler.enqueueMsg(SERVER_ANALYTICS_GET_FILES, bundle, airWorkList);
    }

    /**
     * 通知上传work的信息
     * 
     * @param bundle
     * @param airWorkList
     */
    private void startWorkRecord(Bundle bundle, ArrayList<AirWork> airWorkList) {
        // Runs on the handler thread; begins a batch with an empty files array at the index the
        // bundle names and hands it to the gathering loop.
        int uploadIndex = bundle.getInt(KEY_UPLOAD_INDEX);
        if (airWorkList == null || airWorkList.size() == 0 || uploadIndex >= airWorkList.size()) {
            sLogger.i("record work finish");
            return;
        }
        // A fresh array for each batch, so entries sent in the previous request are not repeated
        // in the next.
        JSONArray files = new JSONArray();
        bundle.putSerializable(KEY_FILES_ARRAY, files);
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int uplaodIndex = bundle.getInt(KEY_UPLOAD_INDEX);
        final int uploadSize = bundle.getInt(KEY_UPLOAD_SIZE);
        getFilesInfo(eventId, files, airWorkList, uplaodIndex, uploadSize);
    }

    /**
     * 上传本地全景work
     * 
     * @param bundle
     * @param airWorkList
     */
    public void recordPanoLocalWork(final Bundle bundle, final ArrayList<AirWork> airWorkList) {
        // Sends the gathered pano batch. On success it stores any returned uid for later requests,
        // raises the local last-upload time, and continues at uploadIndex + 1, the index after the
        // last work this batch examined.
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int uploadIndex = bundle.getInt(KEY_UPLOAD_INDEX);
        final int uploadSize = bundle.getInt(KEY_UPLOAD_SIZE);
        JSONArray files = (JSONArray) bundle.getSerializable(KEY_FILES_ARRAY);
        AirRxNetworkHelper.pack(AirApi.recordCaptureItems(getRecordCaptureItemParams(files)), RecordCaptureItemsResultData.class).subscribe(new InstaApiSubscriber<RecordCaptureItemsResultData>() {
            @Override
            public void onApiSuccess(RecordCaptureItemsResultData result) {
                if ((result.uid != null) && !("").equals(result.uid)) {
                    SharedPreferenceUtils.setString("server_analytics_uid", result.uid);
                }
                // Only the first entry's capture_time is compared with the stored time; when that
                // entry has none the value is 0 and the stored time is left unchanged.
                JSONObject file = files.getJSONObject(0);
                long captureTimelong = 0;
                if(file.containsKey("capture_time")) {
                    captureTimelong = file.getLong("capture_time");
                }
                sLogger.i("recordCaptureItems pano local onApiSuccess eventId: " + eventId + ", uploadIndex: " + uploadIndex + ", uploadSize: " + uploadSize + "," + "update captureTime: " + captureTimelong);
                // The stored value only moves forward: with 5000 stored and 4000 captured it stays
                // 5000, and with 6000 captured it becomes 6000.
                Long local_work_time = SharedPreferenceUtils.getLong("server_analytics_local_work_last_time", 0L);
                if (local_work_time < captureTimelong) {
                    SharedPreferenceUtils.setLong("server_analytics_local_work_last_time", captureTimelong);
                }
                // If a newer pano run has replaced the id, this chain stops here.
                if (mEventIdRecordPanoLocalCaptureItem == eventId) {
                    startWorkRecord(eventId, airWorkList, uploadIndex + 1, uploadSize);
                }
            }

            // Errors are only logged and queue no next step, so this run ends at the failed batch.
            @Override
            public void onApiError(InstaApiError error) {
                sLogger.i("recordCaptureItems onApiError " + error.toString());
            }

            @Override
            public void onPlainError(Throwable t) {
                t.printStackTrace();
                sLogger.i("recordCaptureItems onPlainError");
            }
        });
    }

    /**
     * 上传本地非全景work
     * 
     * @param bundle
     * @param airWorkList
     */
    public void recorUnpanoLocalWork(final Bundle bundle, final ArrayList<AirWork> airWorkList) {
        // Works like the pano upload, but the shared local cutoff is raised by both capture_time
        // and export_time of the first entry, ending at whichever is largest.
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int uploadIndex = bundle.getInt(KEY_UPLOAD_INDEX);
        final int uploadSize = bundle.getInt(KEY_UPLOAD_SIZE);
        JSONArray files = (JSONArray) bundle.getSerializable(KEY_FILES_ARRAY);
        AirRxNetworkHelper.pack(AirApi.recordCaptureItems(getRecordCaptureItemParams(files)), RecordCaptureItemsResultData.class).subscribe(new InstaApiSubscriber<RecordCaptureItemsResultData>() {
            @Override
            public void onApiSuccess(RecordCaptureItemsResultData result) {
                if ((result.uid != null) && !("").equals(result.uid)) {
                    SharedPreferenceUtils.setString("server_analytics_uid", result.uid);
                }
                JSONObject file = files.getJSONObject(0);
                long captureTimelong = 0;
                if(file.containsKey("capture_time")) {
                    captureTimelong = file.getLong("capture_time");
                }
                long exportTimelong = 0;
                if(file.containsKey("export_time")) {
                    exportTimelong = file.getLong("export_time");
                }
                sLogger.i("recordCaptureItems unpano local work onApiSuccess eventId: " + eventId + ", uploadIndex: " + uploadIndex + ", uploadSize: " + uploadSize + "," + "update exportTime: " + exportTimelong + ",captureTime: " + captureTimelong);
                Long local_work_time = SharedPreferenceUtils.getLong("server_analytics_local_work_last_time", 0L);
                if (local_work_time < captureTimelong) {
                    SharedPreferenceUtils.setLong("server_analytics_local_work_last_time", captureTimelong);
                }
                // Re-read so the export_time comparison sees the value just written: stored 100,
                // capture 200 and export 300 end at 300, while export 150 leaves 200.
                local_work_time = SharedPreferenceUtils.getLong("server_analytics_local_work_last_time", 0L);
                if (local_work_time < exportTimelong) {
                    SharedPreferenceUtils.setLong("server_analytics_local_work_last_time", exportTimelong);
                }
                if (eventId == mEventIdRecordUnpanoLocalCaptureItem) {
                    startWorkRecord(eventId, airWorkList, uploadIndex + 1, uploadSize);
                }
            }

            // Errors are only logged, so the run ends without a next batch.
            @Override
            public void onApiError(InstaApiError error) {
                sLogger.i("recordCaptureItems onApiError " + error.toString());
            }

            @Override
            public void onPlainError(Throwable t) {
                t.printStackTrace();
                sLogger.i("recordCaptureItems onPlainError");
            }
        });

    }

    /**
     * 上传机内work
     * 
     * @param bundle
     * @param airWorkList
     */
    public void recordCameraWork(final Bundle bundle, final ArrayList<AirWork> airWorkList) {
        // Uses its own stored key for camera works, so camera uploads and local uploads keep
        // separate cutoffs.
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int uploadIndex = bundle.getInt(KEY_UPLOAD_INDEX);
        final int uploadSize = bundle.getInt(KEY_UPLOAD_SIZE);
        JSONArray files = (JSONArray) bundle.getSerializable(KEY_FILES_ARRAY);
        AirRxNetworkHelper.pack(AirApi.recordCaptureItems(getRecordCaptureItemParams(files)),RecordCaptureItemsResultData.class).subscribe(new InstaApiSubscriber<RecordCaptureItemsResultData>() {
            @Override
            public void onApiSuccess(RecordCaptureItemsResultData result) {
                if ((result.uid != null) && !("").equals(result.uid)) {
                    SharedPreferenceUtils.setString("server_analytics_uid", result.uid);
                }
                JSONObject file = files.getJSONObject(0);
                long captureTimelong = 0;
                if(file.containsKey("capture_time")) {
                    captureTimelong = file.getLong("capture_time");
                } 
                sLogger.i("recordCaptureItems camera work onApiSuccess eventId: " + eventId + ", uploadIndex: " + uploadIndex + ", uploadSize: " + uploadSize + "," + "update captureTime: " + captureTimelong);
                Long camera_work_time = SharedPreferenceUtils.getLong("server_analytics_camrera_work_last_time", 0L);
                if (camera_work_time < captureTimelong) {
                    SharedPreferenceUtils.setLong("server_analytics_camrera_work_last_time", captureTimelong);
                }
                if (eventId == mEventIdOnCameraInsertRecordCameraWork) {
                    startWorkRecord(eventId, airWorkList, uploadIndex + 1, uploadSize);
                }
            }

            // Errors are only logged; no further batch of this camera run is queued.
            @Override
            public void onApiError(InstaApiError error) {
                sLogger.i("recordCaptureItems onApiError " + error.toString());
            }

            @Override
            public void onPlainError(Throwable t) {
                t.printStackTrace();
                sLogger.i("recordCaptureItems onPlainError");
            }
        });

    }

    /**
     * 记录app launch的统计
     * 
     * @param bundle
     */
    private void recordAppLaunch(final Bundle bundle) {
        // Sends the app name with the cached serial and firmware version, both empty strings when
        // no camera has been seen; results are only logged.
        AirRxNetworkHelper.pack(AirApi.recordAppLaunch("one_android", getAirCameraSerial(), getFirmwareVersion()), RecordAppLaunchResultData.class).subscribe(new InstaApiSubscriber<RecordAppLaunchResultData>() {
            @Override
            public void onApiSuccess(RecordAppLaunchResultData result) {
                sLogger.i("recordAppLaunch onApiSuccess");
            }

            @Override
            public void onApiError(InstaApiError error) {
                sLogger.i("recordAppLaunch onApiError " + error.toString());
            }

            @Override
            public void onPlainError(Throwable t) {
                t.printStackTrace();
                sLogger.i("recordAppLaunch onApiError");
            }
        });
    }

    /**
     * EventBus delivers this off the main thread, and flows started from here filter their lists
     * on that thread before handing off to the handler. Only event id -104 with error code 0 is
     * acted on.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event) {
        if (event.getEventId() == -104 && event.getErrorCode() == 0) {
            String[] categoriesUpdated = event.getCategoriesUpdated();// 相关category的work列表被更新完成
            ArrayList<String> categtoryList = new ArrayList<String>();
            for (int i = 0; i < categoriesUpdated.length; i++) {
                categtoryList.add(categoriesUpdated[i]);
            }
            sLogger.i("categoriesUpdated: " + Arrays.toString(categoriesUpdated));
            // The pano flow and the launch record require exactly three updated categories, ALL,
            // PHONE and CAMERA; both depend on the pano first-time flag, so the launch record is
            // also sent once per instance.
            if (categoriesUpdated.length == 3) {
                if (categtoryList.contains(AirFileManager.Category.ALL.name()) &&categtoryList.contains(AirFileManager.Category.PHONE.name()) && categtoryList.contains(AirFileManager.Category.CAMERA.name())) {// APP每启动一次时记录一次 本地全景
                    if (mIsFirstTimeRecordPanoLocalWork) {
                        onAppLaunchRecordPanoLocalWork();
                        onAppLanch();
                    }
                }
            }
            // The non-panorama flow starts on any update naming UNPANORAMA, regardless of how many
            // categories were updated.
            if (mIsFirstTimeRecordUnpanoLocalWork) {
                if (categtoryList.contains(AirFileManager.Category.UNPANORAMA.name())) {
                    onAppLaunchRecordUnpanoLocalWork();
                }
            }
            // The camera flow needs both the armed flag and the same three-category update.
            if (mRecordCameraWorkFlag) {
                if (categoriesUpdated.length == 3) {
                    if (categtoryList.contains(AirFileManager.Category.ALL.name()) &&
                            categtoryList.contains(AirFileManager.Category.PHONE.name()) && categtoryList.contains(AirFileManager.Category.CAMERA.name())) {
                        onCameraInsertRecordCameraWork();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Caches the serial and firmware version when event id -100 arrives while the camera
        // reports READY, so later requests can still report them after the camera is gone.
        if (event.getEventId() == -100) {
            if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.READY) {
                if (AirCamera.getInstance().getSerial() != null) {
                    SharedPreferenceUtils.setString("server_analytics_ari_camera_serial", AirCamera.getInstance().getSerial());
                }
                if (AirCamera.getInstance().getFWVersion() != null) {
                    SharedPreferenceUtils.setString("server_analytics_firmware_version", AirCamera.getInstance().getFWVersion());
                }
            }
        }
    }

    /**
     * 插入机内开始组装并上传新work
     */
    private void onCameraInsertRecordCameraWork() {
        // Cleared first, so a second qualifying update during this run does not start another
        // camera run.
        mRecordCameraWorkFlag = false;
        ArrayList<AirWork> airWorkList = AirFileManager.getInstance().getAirWorkList(AirFileManager.Category.CAMERA.name());
        // Sorted before filtering, so batches follow the order AirFileManager.sort produces.
        AirFileManager.sort(airWorkList);
        Long cameraWorkLasttime = SharedPreferenceUtils.getLong("server_analytics_camrera_work_last_time", 0L);
        ArrayList<AirWork> cameraWorkList = getUnuploadList(airWorkList, cameraWorkLasttime);
        sLogger.i("camera start record cameraWorkLasttime: " + cameraWorkLasttime + ", need upload airWork size: "+ (cameraWorkList == null ? "null" : cameraWorkList.size() + ""));
        // A fresh id per run; storing it makes any earlier camera chain stop at its next success
        // check.
        int eventId = FrameworksApplication.getInstance().getEventId();
        mEventIdOnCameraInsertRecordCameraWork = eventId;
        startWorkRecord(eventId, cameraWorkList, 0, UPLOAD_SIZE);
    }

    /**
     * 保存在本地没有上传的work
     */
    private void onAppLaunchRecordUnpanoLocalWork() {
        // Reads the same local cutoff that the pano flow raises, so uploads from either local flow
        // move the boundary for both.
        mIsFirstTimeRecordUnpanoLocalWork = false;
        ArrayList<AirWork> airWorkList = AirFileManager.getInstance().getAirWorkList(AirFileManager.Category.UNPANORAMA.name());
        Long localUnpanoWorkLasttime = SharedPreferenceUtils.getLong("server_analytics_local_work_last_time", 0L);
        ArrayList<AirWork> localWorkList = getUnuploadList(airWorkList, localUnpanoWorkLasttime);
        int eventId = FrameworksApplication.getInstance().getEventId();
        mEventIdRecordUnpanoLocalCaptureItem = eventId;
        sLogger.i("local start record unpano localWorkLasttime: " + localUnpanoWorkLasttime + ", need upload airWork size: " + (localWorkList == null ? "null" : localWorkList.size() + ""));
        startWorkRecord(eventId, localWorkList, 0, UPLOAD_SIZE);
    }

    private void onAppLaunchRecordPanoLocalWork() {
        // Uses the PHONE category list, with the local cutoff shared with the non-panorama flow.
        mIsFirstTimeRecordPanoLocalWork = false;
        ArrayList<AirWork> airWorkList = AirFileManager.getInstance().getAirWorkList(AirFileManager.Category.PHONE.name());
        Long localPanoWorkLasttime = SharedPreferenceUtils.getLong("server_analytics_local_work_last_time", 0L);
        ArrayList<AirWork> localWorkList = getUnuploadList(airWorkList, localPanoWorkLasttime);
        int eventId = FrameworksApplication.getInstance().getEventId();
        mEventIdRecordPanoLocalCaptureItem = eventId;
        sLogger.i("local start record pano localWorkLasttime: " + localPanoWorkLasttime + ", need upload airWork size: " + (localWorkList == null ? "null" : localWorkList.size()));
        startWorkRecord(eventId, localWorkList, 0, UPLOAD_SIZE);
    }

    /**
     * APP每次打开时发送一次统计
     */
    private void onAppLanch() {
        // Takes a new event id, although the launch request itself does not send it.
        int eventId = FrameworksApplication.getInstance().getEventId();
        recordAppLaunch(eventId);
    }

    /**
     * 获取晚于上次上传时间的work
     * 
     * @param airWorkList
     * @param lastTime
     * @return
     */
    private ArrayList<AirWork> getUnuploadList(ArrayList<AirWork> airWorkList, long lastTime) {
        // Keeps works whose time is strictly after lastTime: with lastTime 1000 and times 900,
        // 1000 and 1500, only the 1500 work remains. For non-panorama works the time comes from
        // the file metadata's create time.
        ListIterator<AirWork> it = airWorkList.listIterator();
        ArrayList<AirWork> unuploadWorkList = new ArrayList<>();
        // An exception stops the scan, but the works collected so far are still returned.
        try {
            while (it.hasNext()) {
                AirWork airWork = it.next();
                long createTime;
                if (airWork.isUnPanorama()) {
                    ISource srouce = SourceFactory.create(airWork.getUrl());
                    createTime = convertTimeToLong(ARMetadtaUtils.getCreateTime(srouce));
                    // convertTimeToLong yields 0 for a null, empty or unparsable value, and that
                    // selects the work's own creation time instead.
                    if (createTime == 0) {
                        createTime = airWork.getCreationTime();
                    }
                } else {
                    createTime = airWork.getCreationTime();
                }
                if (createTime > lastTime) {
                    if (airWork != null) {
                        unuploadWorkList.add(airWork);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unuploadWorkList;
    }

    /**
     * 获取统计参数
     * 
     * @param files
     * @return
     */
    private JSONObject getRecordCaptureItemParams(JSONArray files) {
        // Builds the request body from app and device identifiers, network type, storage and
        // memory figures, and the batch under files.
        JSONObject jsonObject = new JSONObject();
        // uid is added only after an earlier success response stored a non-empty one.
        if (!SharedPreferenceUtils.getString("server_analytics_uid", "").equals("")) {
            jsonObject.put("uid", SharedPreferenceUtils.getString("server_analytics_uid", ""));
        }
        jsonObject.put("app", "one_android");
        jsonObject.put("app_version", SystemUtils.getAppVersionName());
        jsonObject.put("serial", getAirCameraSerial());
        // The camera key is present only while the camera reports ready.
        if (AirCamera.getInstance().isReady()) {
            jsonObject.put("camera", "one_android");
        }
        jsonObject.put("phone_identifier", SystemUtils.getDeviceId(FrameworksApplication.getInstance()));
        jsonObject.put("phone_model", SystemUtils.getSystemModel());
        jsonObject.put("phone_system_version", SystemUtils.getSystemVersion());
        // Any network other than Wi-Fi is reported as 4g.
        jsonObject.put("network", SystemUtils.isWifiNetWorkAvailable() ? "wifi" : "4g");

        JSONObject disk_info = new JSONObject();
        // Disk values are converted to MB, and used is total minus available: 64000 total and
        // 20000 available give 44000.
        disk_info.put("total", Float.valueOf(SystemUtils.convertStorageUnit(SystemUtils.getPrimaryStorageTotalSize(), SystemUtils.StorageUnit.MB)));
        disk_info.put("available", Float.valueOf(SystemUtils.convertStorageUnit(SystemUtils.getPrimaryStorageAvailableSize(), SystemUtils.StorageUnit.MB)));
        disk_info.put("used", Float.valueOf(SystemUtils.convertStorageUnit(SystemUtils.getPrimaryStorageTotalSize() - SystemUtils.getPrimaryStorageAvailableSize(), SystemUtils.StorageUnit.MB)));
        jsonObject.put("disk_info", disk_info);

        JSONObject memory_info = new JSONObject();
        // Memory values are sent as SystemUtils returns them, without unit conversion.
        memory_info.put("total", SystemUtils.getTotalMemory());
        memory_info.put("available", SystemUtils.getAvailMemory());
        memory_info.put("used", SystemUtils.getTotalMemory() - SystemUtils.getAvailMemory());
        jsonObject.put("memory_info", memory_info);
        jsonObject.put("files", files);
        sLogger.i("jsonObject: " + jsonObject.toString());

        return jsonObject;
    }

    /**
     * 上传信息
     * 
     * @param bundle
     * @param airWorkList
     * 
     */
    private void getFilesInfo(Bundle bundle, final ArrayList<AirWork> airWorkList) {
        // One step of the gathering loop. It adds the entry for the work at uploadIndex, then
        // either queues the next index or, once the batch holds uploadSize entries or the list
        // ends, queues the upload chosen by matching the event id.
        try {
            final int eventId = bundle.getInt(KEY_EVENT_ID);
            final JSONArray files = (JSONArray) bundle.getSerializable(KEY_FILES_ARRAY);
            final int uploadIndex = bundle.getInt(KEY_UPLOAD_INDEX);
            final int uploadSize = bundle.getInt(KEY_UPLOAD_SIZE);
            AirWork airWork = airWorkList.get(uploadIndex);
            // Null or invalid works add nothing: the loop skips ahead, and at the last index it
            // sends the batch if it holds anything, otherwise the run ends without a request.
            if (airWork == null || !airWork.isValid()) {
                if (uploadIndex < airWorkList.size() - 1) {
                    getFilesInfo(eventId, files, airWorkList, uploadIndex + 1, uploadSize);
                } else if (files.size() > 0) {
                    if (eventId == mEventIdOnCameraInsertRecordCameraWork) {
                        recordCameraWork(eventId, airWorkList, uploadIndex, uploadSize, files);
                    } else if (eventId == mEventIdRecordPanoLocalCaptureItem) {
                        recordPanoLocalWork(eventId, airWorkList, uploadIndex, uploadSize, files);
                    } else if (eventId == mEventIdRecordUnpanoLocalCaptureItem) {
                        recorUnpanoLocalWork(eventId, airWorkList, uploadIndex, uploadSize, files);
                    }
                }
                return;
            }
            // A one-element array lets the listener store the entry it builds.
            final JSONObject[] fileArray = new JSONObject[1];
            // A work without a local copy is on the camera; its extra metadata must load before
            // the entry is built, and the loop continues from the listener callback.
            if (airWork.getLocalWork() == null) {// 机内work
                airWork.getCameraWork().load(new CameraWork.ICameraWorkLoadListener() {
                    @Override
                    public void onExtraMetaDataLoadFinish(int errorCode) {
                        // A failed load adds no entry, but the loop still advances, so one bad
                        // camera file does not end the run.
                        if (errorCode == 0) {
                            fileArray[0] = getFileInfo(airWork);
                            files.add(fileArray[0]);
                        }
                        // Continue while the batch has room and an index remains; with uploadSize
                        // 30, the 30th added entry or the last index triggers the upload, with
                        // uploadIndex as the last examined index.
                        if (files.size() < uploadSize && uploadIndex < airWorkList.size() - 1) {
                            getFilesInfo(eventId, files, airWorkList, uploadIndex + 1, uploadSize);
                        } else {
                            // If the event id matches none of the stored ids, nothing is sent and
                            // the run stops.
                            if (eventId == mEventIdOnCameraInsertRecordCameraWork) {
                                recordCameraWork(eventId, airWorkList, uploadIndex, uploadSize, files);
                            } else if (eventId == mEventIdRecordPanoLocalCaptureItem) {
                                recordPanoLocalWork(eventId, airWorkList, uploadIndex, uploadSize, files);
                            } else if (eventId == mEventIdRecordUnpanoLocalCaptureItem) {
                                recorUnpanoLocalWork(eventId, airWorkList, uploadIndex, uploadSize, files);
                            }
                        }
                    }

                    // Thumbnails are not needed for the entry, so this callback does nothing.
                    @Override
                    public void onExtraThumbnailLoadFinish(int errorCode) {
                    }
                });
            } else {
                // Local works are described directly, without waiting for any load.
                fileArray[0] = getFileInfo(airWork);
                files.add(fileArray[0]);
                if (files.size() < uploadSize && uploadIndex < airWorkList.size() - 1) {
                    getFilesInfo(eventId, files, airWorkList, uploadIndex + 1, uploadSize);
                } else {
                    if (eventId == mEventIdOnCameraInsertRecordCameraWork) {
                        recordCameraWork(eventId, airWorkList, uploadIndex, uploadSize, files);
                    } else if (eventId == mEventIdRecordPanoLocalCaptureItem) {
                        recordPanoLocalWork(eventId, airWorkList, uploadIndex, uploadSize, files);
                    } else if (eventId == mEventIdRecordUnpanoLocalCaptureItem) {
                        recorUnpanoLocalWork(eventId, airWorkList, uploadIndex, uploadSize, files);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends this run: it is logged and no further message is queued.
            e.printStackTrace();
        }
    }

    /**
     * 上传work所需的信息
     * 
     * @param airWork
     * @return {"file_name","file_type","export_time","capture_time","duration","storage","gps"}
     */
    private JSONObject getFileInfo(AirWork airWork) {
        // Describes one work as a JSON entry. Non-panorama works are typed by the model string in
        // their metadata, and other works by detail type and by photo or video.
        JSONObject file = new JSONObject();
        file.put("file_name", airWork.getName());
        if (airWork.isUnPanorama()) {// 非全景
            ISource srouce = SourceFactory.create(airWork.getUrl());
            String modelStr = ARMetadtaUtils.getModel(srouce);
            String exportTime = ARMetadtaUtils.getCreateTime(srouce);
            // A MultiView model leaves file_type unset; any unrecognised model falls back to
            // photo2d or video2d.
            if ("OneAndroid.BulletTime".equals(modelStr)) {
                file.put("file_type", FileType.bullet_time.name());
            } else if ("OneAndroid.FreeCapture".equals(modelStr)) {
                file.put("file_type", FileType.free_capture.name());
            } else if ("OneAndroid.Animation.Photo".equals(modelStr)) {
                file.put("file_type", FileType.photo_animation.name());
            } else if ("OneAndroid.Animation.Video".equals(modelStr)) {
                file.put("file_type", FileType.video_animation.name());
            } else if ("OneAndroid.MultiView".equals(modelStr)) {
            } else {
                if (airWork.isPhoto()) {
                    file.put("file_type", FileType.photo2d.name());
                } else {
                    file.put("file_type", FileType.video2d.name());
                }
            }
            // export_time is written only when the metadata time parses to a positive value.
            if (convertTimeToLong(exportTime) > 0) {
                file.put("export_time", convertTimeToLong(exportTime));// export_time
            }
            file.put("capture_time", airWork.getCreationTime());// capture_time
        } else {
            if (airWork.getDetailType() == Work.DetailType.BULLET_TIME) {
                file.put("file_type", FileType.bullet_time_raw.name());// file_type
            } else if (airWork.isVideo()) {
                file.put("file_type", FileType.video.name());
            } else {
                file.put("file_type", FileType.photo.name());
            }
            file.put("capture_time", airWork.getCreationTime());// capture_time
        }
        // duration is included only for videos.
        if (airWork.isVideo()) {
            file.put("duration", airWork.getDuration());
        }
        // storage is sd_card whenever a camera work is attached, otherwise phone.
        file.put("storage", (airWork.getCameraWork() != null ? "sd_card" : "phone"));
        // gps appears only when the work has a location, as lat and lng.
        if (airWork.getGps() != null) {
            JSONObject gps = new JSONObject();
            gps.put("lat", airWork.getGps().getLatitude());
            gps.put("lng", airWork.getGps().getLongitude());
            file.put("gps", gps);
        }
        return file;
    }

    /**
     * Refreshes the cached serial from the connected camera when it reports one, and returns the
     * cached value, which is empty when none was ever stored.
     */
    private String getAirCameraSerial() {
        if (AirCamera.getInstance().getSerial() != null) {
            SharedPreferenceUtils.setString("server_analytics_ari_camera_serial", AirCamera.getInstance().getSerial());
        }
        return SharedPreferenceUtils.getString("server_analytics_ari_camera_serial", "");
    }

    /**
     * Same caching as the serial, for the camera firmware version.
     */
    private String getFirmwareVersion() {
        if (AirCamera.getInstance().getFWVersion() != null) {
            SharedPreferenceUtils.setString("server_analytics_firmware_version", AirCamera.getInstance().getFWVersion());
        }
        return SharedPreferenceUtils.getString("server_analytics_firmware_version", "");
    }

    /**
     * Parses text in the pattern yyyy:MM:dd HH:mm:ss, in the device's default time zone, into
     * epoch milliseconds; null, empty or unparsable input gives 0.
     */
    private long convertTimeToLong(String string) {
        long timeStamp = 0;
        try {
            if (string != null && !"".equals(string)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                Date date = sdf.parse(string);
                timeStamp = date.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * Every step of every flow passes through this handler, so steps from different flows
     * interleave but never run at the same time.
     */
    class ServerAnalyticHandler extends Handler {
        /**
         * Wraps the step code, bundle and work list into one message at the end of the queue, and
         * returns sendMessage's result, which is false when the looper is quitting.
         */
        public boolean enqueueMsg(int what, Bundle bundle, Object obj) {
            if (hasMessages(what)) {
            }
            Message msg = obtainMessage(what);
            msg.setData(bundle);
            msg.obj = obj;
            return sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            ArrayList<AirWork> airWorkList;
            switch (msg.what) {
                case SERVER_ANALYTICS_RECORD_CAMREA_WORK:
                    // The list is passed by reference through obj, so every step of a run indexes
                    // the same list.
                    airWorkList = (ArrayList<AirWork>) msg.obj;
                    recordCameraWork(bundle, airWorkList);
                    break;

                case SERVER_ANALYTICS_RECORD_PANO_LOCAL_WORK:
                    airWorkList = (ArrayList<AirWork>) msg.obj;
                    recordPanoLocalWork(bundle, airWorkList);
                    break;

                case SERVER_ANALYTICS_RECORD_UNPANO_LOCAL_WORK:
                    airWorkList = (ArrayList<AirWork>) msg.obj;
                    recorUnpanoLocalWork(bundle, airWorkList);
                    break;

                // The launch step needs no work list.
                case SERVER_ANALYTICS_RECORD_APP_LAUNCH:
                    recordAppLaunch(bundle);
                    break;

                case SERVER_ANALYTICS_GET_FILES:
                    airWorkList = (ArrayList<AirWork>) msg.obj;
                    getFilesInfo(bundle, airWorkList);
                    break;

                case SERVER_ANALYTICS_START_WORK_RECORD:
                    airWorkList = (ArrayList<AirWork>) msg.obj;
                    startWorkRecord(bundle, airWorkList);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 文件类型
     * 
     */
    private enum FileType {
        /**
         * Values are sent by name as file_type; bullet_time_raw marks panorama works whose detail
         * type is bullet time.
         */
        photo, video, free_capture, bullet_time_raw, bullet_time, photo_animation, video_animation, photo2d, video2d;
    }

}
