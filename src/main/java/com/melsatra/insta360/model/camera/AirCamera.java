/*
 * Wraps a single OneCamera connection as an app-wide singleton and turns its asynchronous
 * callbacks into state that the UI polls. A connection moves through CameraStatus. init opens the
 * camera, onOpenComplete loads an options snapshot and runs the check steps, and onDetached tears
 * down once no capture, record or live session is pending. Preview, still capture, recording and
 * live push each have their own status, one-shot changed flags, and result fields that getters
 * clear on read. Requests that answer later are keyed by the request ID that OneCamera returns and
 * completed in onCameraInfoNotify. Setting getters read an override map first, then the snapshot,
 * then a default.
 */
package com.melsatra.insta360.model.camera;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.analytics.umeng.UmengAirCameraAnalytics;
import com.melsatra.insta360.event.AirCameraCheckStatusChangeEvent;
import com.melsatra.insta360.event.AirCameraOperationFailEvent;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.event.AirCameraStorageStateChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.camera.check.AirCameraCheck;
import com.melsatra.insta360.model.camera.check.AirCameraCheckActivation;
import com.melsatra.insta360.model.camera.settings.CameraStreamResolution;
import com.melsatra.insta360.model.camera.settings.CaptureResolution;
import com.melsatra.insta360.model.camera.settings.TimeLapseParams;
import com.melsatra.insta360.model.manager.AirCaptureManager;
import com.melsatra.onecamera.AudioSource;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.OneLatestIDR;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.minicamera.RecordType;
import com.melsatra.onecamera.StartCaptureWithoutStorage;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.cameranotification.NotificationCaptureStopped;
import com.melsatra.onecamera.cameranotification.NotificatoinDisconnectedPeripheral;
import com.melsatra.onecamera.cameranotification.NotificatoinDiscoverBTPeripheral;
import com.melsatra.onecamera.camerarequest.ConnectToBTPeripheral;
import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.GetFileExtra;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.GyroOptionIndexRange;
import com.melsatra.onecamera.camerarequest.GyroOptionTimeRange;
import com.melsatra.onecamera.camerarequest.ScanBTPeripheral;
import com.melsatra.onecamera.camerarequest.SetFileExtra;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.DeleteFilesResp;
import com.melsatra.onecamera.cameraresponse.GetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.GetFileListResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.StartStreamResp;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.melsatra.onecamera.options.ButtonPressOptions;
import com.melsatra.onecamera.render.RenderMethod;
import com.melsatra.onecamera.render.RenderMode;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives OneCamera's lifecycle, capture and record callbacks through OneCallbacks, and the
 * outcome of each check step through IAirCameraCheckResult. Both paths write the same fields that
 * the public getters read, and both post status events on the EventBus.
 */
public class AirCamera implements OneCallbacks, AirCameraCheck.IAirCameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(AirCamera.class);

    // CameraHost
    public static final String CAMERA_HOST = "http://127.0.0.1:";

    private static AirCamera sInstance; // 单一实例

    private OneCamera mOneCamera = null;

    /**
     * init sets PLUGIN, and doCameraCheck moves PLUGIN or ERROR to CHECKING. The last successful
     * check sets READY, while a failed check or onError sets ERROR. onDetached sets DESTROYING,
     * and resetIfDestoryNeeded returns to ABSENT once every session is idle.
     */
    public enum CameraStatus {ABSENT, PLUGIN, CHECKING, READY, ERROR, DESTROYING}

    /**
     * Volatile, so a read on another thread sees the latest transition. Each change is followed by
     * sendCameraStatusChangeEvent.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;

    /**
     * Goes from CLOSED to OPENING in openPreviewStream. It reaches OPENED only when the matching
     * stream-start reply arrives, and returns to CLOSED from any state in closePreviewStream.
     */
    public enum PreviewStatus {CLOSED, OPENING, OPENED}

    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;
    /**
     * Set on every preview transition and cleared by onPreviewStatusChanged(). The other on...
     * flags in this class follow the same read-and-clear pattern.
     */
    private boolean onPreviewStatusChanged = false;

    private boolean mIsCapturing = false;
    private boolean onCaptureStatusChanged = false;

    public enum Storage {PHONE, CAMERA}

    /**
     * Filled when a capture starts or ends, and handed out once by the matching getters, which
     * reset each field to null or 0 after reading.
     */
    private Storage mCaptureStorage = null;
    private String mCapturePath = null;
    private int mCaptureErrorCode = 0;

    public enum RecordStatus {IDLE, RECORDING, STOPPING}

    /**
     * Goes from IDLE to RECORDING in startRecord and from RECORDING to STOPPING in stopRecord.
     * finishRecord returns it to IDLE, either on success after STOPPING or on any error.
     */
    private RecordStatus mRecordStatus = RecordStatus.IDLE;
    private boolean onRecordStatusChanged = false;
    private Storage mRecordStorage = null;
    private String mRecordPath = null;
    private int mRecordErrorCode = 0;

    /**
     * Tracks a live push with the same IDLE, RECORDING and STOPPING values but its own
     * transitions. It shares the time counter and OneCamera's stopRecord and resetRecord with
     * recording.
     */
    private RecordStatus mLiveStatus = RecordStatus.IDLE;
    private String mLivePath = null;

    /**
     * Built in onOpenComplete. mCameraCheckIndex points at the step being run and only moves
     * forward on success, so a failed step is retried by the next doCameraCheck.
     */
    private List<AirCameraCheck> mCameraCheckList;
    private int mCameraCheckIndex;
    private int mCameraCheckErrorCode = 0;
    private int mCameraCheckSubErrorCode = 0;

    /**
     * Ticks every TIME_COUNTER_INTERVAL on mHandler for as long as it keeps re-posting itself.
     * Only the removeCallbacks calls in pauseTimeCount, finishRecord and finishLive stop it.
     */
    private Runnable mTimeCounterRunnable = new Runnable() {
        @Override
        public void run() {
            // The counter grows by a fixed step per tick rather than reading a clock, so four
            // ticks report 1000 ms even if the handler ran late. The next tick is posted before
            // the callbacks run.
            mTimeCounterInMillis += TIME_COUNTER_INTERVAL;
            mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
            // While a live callback is set, the tick goes only to it. Otherwise the status
            // callback is poked so the UI can read getRecordTimeMillis().
            if (mAirCameraLiveCallback != null) {
                mAirCameraLiveCallback.onLiveTimeChanged(mTimeCounterInMillis);
            } else {
                if (mAirCameraCallback != null) {
                    mAirCameraCallback.onAirCameraStatusChange();
                }
            }
        }
    };
    private long mTimeCounterInMillis = 0;
    private static final long TIME_COUNTER_INTERVAL = 250;
    /**
     * Compared with each START_LIVE_STREAM reply's requestID, so a reply from an earlier
     * startStreaming call does not mark the current preview open.
     */
    private long mStartStreamingId; // 启预览的requestID
    /**
     * Synchronous snapshot taken in onOpenComplete. Getters fall back to it when mUpdatedCache has
     * no entry for their key.
     */
    private Options mOptionsCache = null; // 从相机读取的
    private boolean mIsTimeSynced = false;
    private boolean onBatteryLevelChanged = false;
    private CameraStreamResolution mCameraStreamResolution = null;
    private RenderMode mRenderMode = null;
    /**
     * A sample rate of 48000 Hz, and 128 * 1024 gives a bitrate of 131072. Both are passed to
     * setAudioParam as they are.
     */
    private static final int RECORD_AUDIO_SAMPLE_RATE = 48000;
    private static final int RECORD_AUDIO_BITRATE = 128 * 1024;
    /**
     * Holds -1 until openPreviewStream stores the codec it was given; resetIfDestoryNeeded puts -1
     * back.
     */
    private int mAudioCodec = -1;
    /**
     * Set from the camera's RECORD_STOPPED notification, independently of mRecordStatus, and read
     * once through the three getters further down.
     */
    private boolean onInnerRecordStopped = false;
    private int mInnerRecordStoppedErrorCode = 0;
    private String mInnerRecordStoppedPath = null;
    /**
     * Keys are plain string literals shared by each getter and setter pair. A key spelled
     * differently on one side is never matched, and the getter then falls back to the snapshot.
     */
    private HashMap<String, Object> mUpdatedCache = new HashMap<>(); // 覆盖了从相机读取的(由set_options, 或者收到了option_update通知而更新)
    /**
     * Read synchronously in onOpenComplete for modes 1 and 2. getTimelapseParams builds a
     * TimeLapseParams from them when no override exists.
     */
    private TimelapseOptionsInfo mTimelapseOptionsInfoVideo;
    private TimelapseOptionsInfo mTimelapseOptionsInfoPhoto;

    // Callback
    private IAirCameraStatusChangeCallback mAirCameraCallback = null;
    private IAirCameraLiveCallback mAirCameraLiveCallback = null;
    /**
     * onLiveTimeChanged comes from the counter tick and onLivePushed from the info listener.
     * onLiveFinished comes from finishLive, which then drops the callback.
     */
    public interface IAirCameraLiveCallback {
        void onLiveTimeChanged(long duration);
        void onLivePushed();
        void onLiveFinished(int errorCode);
    }
    /**
     * Each map holds callbacks for requests still awaiting a reply, keyed by the request ID the
     * OneCamera call returned. onCameraInfoNotify removes an entry when its reply arrives, and
     * resetIfDestoryNeeded fails and clears whatever is left. This first map is shared by four
     * file operations.
     */
    private ConcurrentHashMap<Long, IAirCameraFileOperationResultCallback> mAirCameraFileOperationResultCallbackMap = new ConcurrentHashMap<>();
    private HashMap<Long, IAirCameraGetOptionsCompleteCallback> mAirCameraGetOptionsCompleteCallbackMap = new HashMap<>();
    private HashMap<Long, IAirCameraSetOptionsCompleteCallback> mAirCameraSetOptionsCompleteCallbackMap = new HashMap<>();
    private HashMap<Long, IAirCameraSetPhotoOptionsCompleteCallback> mAirCameraSetPhotoOptionsCompleteCallbackMap = new HashMap<>();
    private HashMap<Long, IAirCameraSetTimeLapseOptionsCompleteCallback> mAirCameraSetTimeLapseOptionsCompleteCallbackMap = new HashMap<>();
    private IAirCameraFirmwareUpgradeCallback mAirCameraFirmwareUpgradeCallback = null;
    private IAirCameraBleRemoteControlCallback mAirCameraBleRemoteControlCallback = null;
    private IAirCameraEraseSDCardCallback mAirCameraEraseSDCardCallback = null;

    private static final long FACE_DETECT_INTERVAL = 250;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so the
     * time counter runs on that thread.
     */
    private Handler mHandler = new Handler();

    // 接口
    public interface IAirCameraStatusChangeCallback {
        void onAirCameraStatusChange();
    }

    /**
     * Receives the error argument of the firmware-upgrade notification unchanged.
     */
    public interface IAirCameraFirmwareUpgradeCallback {
        void onAirCameraFirmwareUpgrade(int resultCode);
    }

    /**
     * Scan results, connects and disconnects arrive from the BT_ cases of the info listener. Each
     * is dropped while no callback is set.
     */
    public interface IAirCameraBleRemoteControlCallback {
        void onBleScanResult(BTPeripheral[] peripherals);
        void onRemoteControlConnented();
        void onRemoteControlDisconnented(BTPeripheral peripheral);
    }

    /**
     * Called only after the follow-up options fetch that an erase triggers has completed.
     */
    public interface IAirCameraEraseSDCardCallback {
        void onEraseSDCard(int error);
    }

    /**
     * One object serves all four operations. A normal reply calls only the method that matches its
     * type, while a reset calls all four.
     */
    public interface IAirCameraFileOperationResultCallback {
        void onAirCameraGetFiles(int errorCode, List<String> fileList);
        void onAirCameraDeleteFiles(int errorCode);
        void onAirCameraGetFileExtra(int errorCode, byte[] extraData);
        void onAirCameraSetFileExtra(int errorCode);
    }

    /**
     * Private completion hooks. Each is stored in its map when the request is sent, then called
     * from onCameraInfoNotify, or with -14009 during reset.
     */
    private interface IAirCameraGetOptionsCompleteCallback {
        void onAirCameraGetOptionsComplete(int errorCode, Options options);
    }

    private interface IAirCameraSetOptionsCompleteCallback {
        void onAirCameraSetOptionsComplete(int errorCode);
    }

    private interface IAirCameraSetPhotoOptionsCompleteCallback {
        void onAirCameraSetPhotoOptionsComplete(int errorCode);
    }

    private interface IAirCameraSetTimeLapseOptionsCompleteCallback {
        void onAirCameraSetTimeLapseOptionsComplete(int errorCode);
    }

    // 获得实例
    public static AirCamera getInstance() {
        // Creates the instance on first use without locking. The creating thread's Looper then
        // backs mHandler.
        if (sInstance == null) {
            sInstance = new AirCamera();
        }
        return sInstance;
    }

    // 初始化
    public void init() {
        // Acts only while ABSENT, so a second init during a live connection does nothing. The
        // camera must be fully reset before it can be opened again.
        if (mCameraStatus == CameraStatus.ABSENT) {
            UmengAirCameraAnalytics.airCameraConnected();
            sLogger.d("init");
            // Listener callbacks run on the calling thread's Looper when it has one, otherwise on
            // the main thread.
            Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            mOneCamera = new OneCamera(FrameworksApplication.getInstance(), this, handler);
            mOneCamera.setInfoUpdateListener(handler, new InfoUpdateListener() {
                @Override
                public void onRecordFpsUpdate(int fps) {
                    sLogger.d("onRecordFpsUpdate fps: " + fps);
                }

                @Override
                public void onLivePushStarted(String url) {
                    sLogger.d("onLivePushStarted url: " + url);

                    if (mAirCameraLiveCallback != null) {
                        mAirCameraLiveCallback.onLivePushed();
                    }
                }

                @Override
                public void onCameraInfoNotify(int type, int error, Object o) {
                    // type selects both the meaning of error and the concrete class of o, which
                    // each case casts to before use.
                    switch (type) {
                        case 2: // BATTERY_UPDATE
                            sLogger.d("Response: BATTERY_UPDATE");
                            // A battery notification carries no level, so the full option set is
                            // fetched. The level from that reply replaces the snapshot value for
                            // getBatteryLevel.
                            mAirCameraGetOptionsCompleteCallbackMap.put(mOneCamera.getAllOptionsAsync(), new IAirCameraGetOptionsCompleteCallback() {
                                @Override
                                public void onAirCameraGetOptionsComplete(int errorCode, Options options) {
                                    if (errorCode == 0) {
                                        mUpdatedCache.put("BATTERY_LEVEL", options.getBatteryStatusBatteryLevel());
                                        onBatteryLevelChanged = true;
                                        if (mAirCameraCallback != null) {
                                            mAirCameraCallback.onAirCameraStatusChange();
                                        }
                                    }
                                }
                            });
                            break;

                        case 8: // RECORD_STOPPED
                            sLogger.d("Response: RECORD_STOPPED, type: " + type + ", error: " + error);
                            // Records the camera-side stop and, if a recording is still running,
                            // moves it to STOPPING through stopRecord. The final IDLE state comes
                            // later from a record-complete callback.
                            NotificationCaptureStopped notificationCaptureStopped = (NotificationCaptureStopped) o;
                            onInnerRecordStopped = true;
                            mInnerRecordStoppedErrorCode = notificationCaptureStopped.err_code;
                            mInnerRecordStoppedPath = notificationCaptureStopped.mVideo.uri;
                            if (mRecordStatus == RecordStatus.RECORDING) {
                                // An empty array rather than null, because stopRecord turns
                                // extraData into a String for its log line.
                                stopRecord(new byte[0]); // 结束内部录像
                            }
                            break;

                        case 0: // FIRMWARE_UPGRADE_COMPLETE
                            sLogger.d("Response: FIRMWARE_UPGRADE_COMPLETE, type: " + type + ", error: " + error);
                            if (mAirCameraFirmwareUpgradeCallback != null) {
                                mAirCameraFirmwareUpgradeCallback.onAirCameraFirmwareUpgrade(error);
                            }
                            break;

                        case 5: // STORAGE_UPDATE
                            sLogger.d("Response: STORAGE_UPDATE, type: " + type + ", error: " + error);
                            // Refreshes the storage fields in mUpdatedCache through a fresh
                            // options fetch. The reply is routed by the GET_OPTIONS case.
                            mAirCameraGetOptionsCompleteCallbackMap.put(
                                    mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(mUpdatedCache));
                            break;

                        case 54: { // GET_OPTIONS
                            sLogger.d("Response: GET_OPTIONS, type: " + type + ", error: " + error);
                            GetOptionsResp response = (GetOptionsResp) o;
                            // The callback is looked up and removed by request ID. A reply whose
                            // ID is unknown, for example one already failed during reset, is
                            // dropped.
                            IAirCameraGetOptionsCompleteCallback callback = mAirCameraGetOptionsCompleteCallbackMap.get(response.requestID);
                            mAirCameraGetOptionsCompleteCallbackMap.remove(response.requestID);
                            if (callback != null) {
                                // Always reports 0 to the callback; the notification's error
                                // argument is not forwarded here.
                                callback.onAirCameraGetOptionsComplete(0, response.result);
                            }
                            break;
                        }

                        case 53: { // SET_OPTIONS
                            sLogger.d("Response: SET_OPTIONS, type: " + type + ", error: " + error);
                            SetOptionsResp response = (SetOptionsResp) o;
                            IAirCameraSetOptionsCompleteCallback callback = mAirCameraSetOptionsCompleteCallbackMap.get(response.requestID);
                            mAirCameraSetOptionsCompleteCallbackMap.remove(response.requestID);
                            if (callback != null) {
                                // Unlike GET_OPTIONS, the set callbacks receive response.result as
                                // their error code, so a nonzero result triggers the caller's
                                // rollback.
                                callback.onAirCameraSetOptionsComplete(response.result);
                            }
                            break;
                        }

                        case 60: { // SET_FILE_EXTRA
                            SetFileExtraResp response = (SetFileExtraResp) o;
                            sLogger.d("Response: SET_FILE_EXTRA, type: " + type + ", error: " + error);
                            // The file-operation cases pass the notification's error argument, not
                            // a field of the response, to the callback.
                            IAirCameraFileOperationResultCallback callback = mAirCameraFileOperationResultCallbackMap.get(response.requestID);
                            mAirCameraFileOperationResultCallbackMap.remove(response.requestID);
                            if (callback != null) {
                                callback.onAirCameraSetFileExtra(error);
                            }
                            break;
                        }

                        case 57: { // GET_FILE_EXTRA
                            GetFileExtraResp response = (GetFileExtraResp) o;
                            sLogger.d("Response: GET_FILE_EXTRA, type: " + type + ", error: " + error);
                            IAirCameraFileOperationResultCallback callback = mAirCameraFileOperationResultCallbackMap.get(response.requestID);
                            mAirCameraFileOperationResultCallbackMap.remove(response.requestID);
                            if (callback != null) {
                                callback.onAirCameraGetFileExtra(error, response.extraData);
                            }
                            break;
                        }

                        case 58: { // DELETE_FILE_LIST
                            DeleteFilesResp response = (DeleteFilesResp) o;
                            sLogger.d("Response: DELETE_FILE_LIST, type: " + type + ", error: " + error);
                            IAirCameraFileOperationResultCallback callback = mAirCameraFileOperationResultCallbackMap.get(response.requestID);
                            mAirCameraFileOperationResultCallbackMap.remove(response.requestID);
                            if (callback != null) {
                                callback.onAirCameraDeleteFiles(error);
                            }
                            // A delete changes storage space, so a new options fetch updates the
                            // storage fields whatever the delete result was.
                            mAirCameraGetOptionsCompleteCallbackMap.put(
                                    mOneCamera.getAllOptionsAsync(),
                                    new UpdateCameraStorageStatusCallback(mUpdatedCache));
                            break;
                        }

                        case 59: { // GET_FILE_LIST
                            GetFileListResp response = (GetFileListResp) o;
                            sLogger.d("Response: GET_FILE_LIST, type: " + type + ", error: " + error
                                    + ", file list size: " + response.mUriList.size());
                            IAirCameraFileOperationResultCallback callback = mAirCameraFileOperationResultCallbackMap.get(response.requestID);
                            mAirCameraFileOperationResultCallbackMap.remove(response.requestID);
                            if (callback != null) {
                                callback.onAirCameraGetFiles(error, response.mUriList);
                            }
                            break;
                        }

                        case 50: // START_LIVE_STREAM
                            sLogger.d("Response: START_LIVE_STREAM");
                            StartStreamResp resp = (StartStreamResp) o;
                            // A mismatch means the reply belongs to an older startStreaming call,
                            // and it is only logged.
                            if (mStartStreamingId == resp.requestID) {
                                sLogger.d("start stream id is matched");

                                // The one-time syncTime call runs on the first matched stream
                                // start after each attach. mIsTimeSynced is cleared again only on
                                // full reset.
                                if (!mIsTimeSynced) {
                                    mIsTimeSynced = true;
                                    mOneCamera.syncTime();
                                }

                                // 通知状态机预览已开启
                                if (mPreviewStatus == PreviewStatus.OPENING) {
                                    sLogger.d("preview status is set to OPENED");
                                    mPreviewStatus = PreviewStatus.OPENED;
                                    onPreviewStatusChanged = true;
                                    if (mAirCameraCallback != null) {
                                        mAirCameraCallback.onAirCameraStatusChange();
                                    }
                                }
                            } else {
                                sLogger.d("start stream id is not matched");
                            }
                            break;

                        case 51: // STOP_LIVE_STREAM
                            sLogger.d("Response: STOP_LIVE_STREAM");
                            break;

                        case 64: // ERASE_SD_CARD
                            sLogger.d("Response: ERASE_SD_CARD, type: " + type + ", error: " + error);
                            // The erase callback fires only after this follow-up fetch completes,
                            // carrying the erase notification's error. Free space is updated only
                            // when the fetch itself succeeded.
                            mAirCameraGetOptionsCompleteCallbackMap.put(mOneCamera.getAllOptionsAsync(), new IAirCameraGetOptionsCompleteCallback() {
                                @Override
                                public void onAirCameraGetOptionsComplete(int errorCode, Options options) {
                                    if (errorCode == 0) {
                                        mUpdatedCache.put("STORAGE_FREE_SPACE", options.getStorageFreeSpace());
                                    }
                                    if (mAirCameraEraseSDCardCallback != null) {
                                        mAirCameraEraseSDCardCallback.onEraseSDCard(error);
                                    }
                                }
                            });
                            break;

                        case 55: { // SET_PHOTOGRAPHY_OPTIONS
                            sLogger.d("Response: SET_PHOTOGRAPHY_OPTIONS, type: " + type + ", error: " + error);
                            SetPhotographyOptionsResp response = (SetPhotographyOptionsResp) o;
                            // Photo-option replies use their own map, so an ID from
                            // setPhotoOptionsAsync is never matched against setOptionsAsync
                            // callbacks.
                            IAirCameraSetPhotoOptionsCompleteCallback callback = mAirCameraSetPhotoOptionsCompleteCallbackMap.get(response.requestID);
                            mAirCameraSetPhotoOptionsCompleteCallbackMap.remove(response.requestID);
                            if (callback != null) {
                                callback.onAirCameraSetPhotoOptionsComplete(response.result);
                            }
                            break;
                        }

                        case 12: { // BT_DISCOVER_PERIPHERAL
                            sLogger.d("Response: BT_DISCOVER_PERIPHERAL, type: " + type + ", error: " + error);
                            NotificatoinDiscoverBTPeripheral notificatoinDiscoverBTPeripheral = (NotificatoinDiscoverBTPeripheral) o;
                            if (mAirCameraBleRemoteControlCallback != null) {
                                mAirCameraBleRemoteControlCallback.onBleScanResult(notificatoinDiscoverBTPeripheral.peripherals);
                            }
                            break;
                        }

                        case 13: { // BT_CONNECTED_TO_PERIPHERAL
                            sLogger.d("Response: BT_CONNECTED_TO_PERIPHERAL, type: " + type + ", error: " + error);
                            if (mAirCameraBleRemoteControlCallback != null) {
                                mAirCameraBleRemoteControlCallback.onRemoteControlConnented();
                            }
                            break;
                        }

                        case 14: { // BT_DISCONNECTED_PERIPHERAL
                            sLogger.d("Response: BT_DISCONNECTED_PERIPHERAL, type: " + type + ", error: " + error);
                            NotificatoinDisconnectedPeripheral notificatoinDisconnectedPeripheral = (NotificatoinDisconnectedPeripheral) o;
                            if (mAirCameraBleRemoteControlCallback != null) {
                                mAirCameraBleRemoteControlCallback.onRemoteControlDisconnented(notificatoinDisconnectedPeripheral.peripheral);
                            }
                            break;
                        }

                        case 62: { // SET_TIMELAPSE_OPTIONS
                            // Time-lapse replies are routed like SET_OPTIONS, with response.result
                            // as the code the setter's rollback checks.
                            sLogger.d("Response: SET_TIMELAPSE_OPTIONS, type: " + type + ", error: " + error);
                            SetTimelapseOptionsResp response = (SetTimelapseOptionsResp) o;
                            IAirCameraSetTimeLapseOptionsCompleteCallback callback = mAirCameraSetTimeLapseOptionsCompleteCallbackMap.get(response.requestID);
                            mAirCameraSetTimeLapseOptionsCompleteCallbackMap.remove(response.requestID);
                            if (callback != null) {
                                callback.onAirCameraSetTimeLapseOptionsComplete(response.result);
                            }
                            break;
                        }

                        default:
                            break;
                    }
                }
            });
            // Opening is asynchronous: success arrives in onOpenComplete and failure in onError.
            mOneCamera.open(null);

            sLogger.d("camera status is set to PLUGIN");
            // Set after open is requested, so PLUGIN means the open is in progress, not that it
            // has finished.
            mCameraStatus = CameraStatus.PLUGIN;
            sendCameraStatusChangeEvent();
        }
    }

    // 做相机检查
    public void doCameraCheck(boolean isForegroundCheck) {
        // Expects mCameraCheckList to have been built by onOpenComplete. From PLUGIN or ERROR it
        // enters CHECKING. While CHECKING it starts the step at mCameraCheckIndex, so calling it
        // again reruns that step. In READY it does nothing.
        if (mCameraStatus == CameraStatus.PLUGIN || mCameraStatus == CameraStatus.ERROR) {
            sLogger.d("camera status is set to CHECKING");
            mCameraStatus = CameraStatus.CHECKING;
            sendCameraStatusChangeEvent();
        }
        if (mCameraStatus == CameraStatus.CHECKING && mCameraCheckIndex < mCameraCheckList.size()) {
            sLogger.d("camera check start " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
            // The step reports back through onCheckSuccess or onCheckFail on this object.
            mCameraCheckList.get(mCameraCheckIndex).startCheck(isForegroundCheck);
        }
    }

    // 开启预览流
    public void openPreviewStream(CameraStreamResolution resolution, int audioCodec, RenderMode renderMode) {
        if (resolution == null) {
            sLogger.d("openPreviewStream cameraStreamResolution is null");
        } else {
            sLogger.d("openPreviewStream width=" + resolution.mWidth + ", height=" + resolution.mHeight);
        }
        // Does nothing unless the camera is READY and a resolution is given; the null case is
        // still logged above.
        if (!isReady() || resolution == null) return;

        // Only a CLOSED preview can be opened. Repeated calls while OPENING or OPENED keep the
        // first resolution, codec and render mode.
        if (mPreviewStatus == PreviewStatus.CLOSED) {
            sLogger.d("preview status is set to OPENING");
            mPreviewStatus = PreviewStatus.OPENING;
            onPreviewStatusChanged = true;
            if (mAirCameraCallback != null) {
                mAirCameraCallback.onAirCameraStatusChange();
            }

            // 设置视频流分辨率
            mCameraStreamResolution = resolution;
            mOneCamera.setVideoParam(
                    resolution.mWidth,
                    resolution.mHeight,
                    resolution.mFps,
                    resolution.mBitrate,
                    true);

            // 设置渲染模式
            mRenderMode = renderMode;
            mOneCamera.switchRenderMode(mRenderMode);

            // 更新拼接参数
            mOneCamera.updatePanoOffset(getMediaOffset());

            // 设置音频输入模式
            mOneCamera.setAudioSource(AudioSource.AUDIO_CAMERA);

            // 设置音频参数
            sLogger.d("audio codec is set to " + (audioCodec == 0 ? "RAW" : "ADTS"));
            mAudioCodec = audioCodec;
            mOneCamera.setAudioParam(
                    true,
                    RECORD_AUDIO_SAMPLE_RATE,
                    RECORD_AUDIO_BITRATE,
                    mAudioCodec);

            // 启动视频流
            mStartStreamingId = mOneCamera.startStreaming();
        }
    }

    // 关闭预览流
    public void closePreviewStream() {
        sLogger.d("closePreviewStream");
        // The status changes before stopStreaming, so a stream-start reply arriving afterwards
        // sees CLOSED and changes nothing.
        if (mPreviewStatus != PreviewStatus.CLOSED) {
            sLogger.d("preview status is set to CLOSED");
            mPreviewStatus = PreviewStatus.CLOSED;
            onPreviewStatusChanged = true;
            if (mAirCameraCallback != null) {
                mAirCameraCallback.onAirCameraStatusChange();
            }

            // 关闭预览流
            mOneCamera.stopStreaming();
        }
    }

    // 预览状态
    public PreviewStatus getPreviewStatus() {
        return mPreviewStatus;
    }

    // 预览状态是否改变
    public boolean onPreviewStatusChanged() {
        // Returns whether any transition happened since the last read, and clears the flag. Two
        // transitions between polls still read as a single true.
        boolean temp = onPreviewStatusChanged;
        onPreviewStatusChanged = false;
        return temp;
    }

    // 拍摄
    public void takeCapture(final Storage storage, final String capturePath, int mode, byte[] extra_metadata) {
        // A capture needs an open preview and no capture in flight. extra_metadata must be
        // non-null because it is turned into a String for the log.
        if (mPreviewStatus == PreviewStatus.OPENED && !isCapturing()) {
            sLogger.d("takeCapture, storage: " + storage + ", capturePath: " + capturePath + ", imageMode: " + mode + ", extraData: " + new String(extra_metadata));
            TakePicture takePicture = new TakePicture();
            takePicture.mode = mode;
            takePicture.extra_metadata = extra_metadata;

            // Any storage other than CAMERA, null included, takes the phone path and writes to
            // capturePath.
            if (storage == Storage.CAMERA) {
                sLogger.d("capture with camera storage");
                mCaptureStorage = Storage.CAMERA;
                mOneCamera.captureStillImage(takePicture);
            } else {
                sLogger.d("capture with phone storage");
                mCaptureStorage = Storage.PHONE;
                mOneCamera.captureStillImageWithouStorage(capturePath, false, takePicture);
            }

            sLogger.d("isCapturing is set to true");
            // Set after the request is sent. finishCapture clears it when either still-image
            // callback arrives or the camera detaches.
            mIsCapturing = true;
            onCaptureStatusChanged = true;
            if (mAirCameraCallback != null) {
                mAirCameraCallback.onAirCameraStatusChange();
            }
        }
    }

    // 是否正在拍摄
    public boolean isCapturing() {
        return mIsCapturing;
    }

    // 获取拍摄的结果路径
    public String getCapturePath() {
        String path = mCapturePath;
        mCapturePath = null;
        return path;
    }

    // 获取存储的位置
    public Storage getCaptureStorage() {
        // Returns the stored constant and clears the field. Read it once per finished capture: a
        // second read finds null and ordinal() throws.
        Storage temp = Storage.values()[mCaptureStorage.ordinal()];
        mCaptureStorage = null;
        return temp;
    }

    // 获取拍摄的错误码
    public int getCaptureErrorCode() {
        int errorCode = mCaptureErrorCode;
        mCaptureErrorCode = 0;
        return errorCode;
    }

    // 拍摄状态是否改变
    public boolean onCaptureStatusChanged() {
        boolean temp = onCaptureStatusChanged;
        onCaptureStatusChanged = false;
        return temp;
    }

    // 开始录像
    public void startRecord(final Storage storage, CaptureResolution captureResolution, final String recordPath) {
        // A recording needs an open preview and an IDLE record state. captureResolution is read
        // only on the phone path, where it must be non-null.
        if (mPreviewStatus == PreviewStatus.OPENED) {
            if (mRecordStatus == RecordStatus.IDLE) {
                sLogger.d("startRecord, storage: " + storage + ", recordPath: " + recordPath);
                if (storage == Storage.CAMERA) {
                    sLogger.d("record with camera storage");
                    mRecordStorage = Storage.CAMERA;
                    mOneCamera.startRecord();
                } else {
                    sLogger.d("record with phone storage");
                    mRecordStorage = Storage.PHONE;
                    StartCaptureWithoutStorage startCaptureWithoutStorage = new StartCaptureWithoutStorage();
                    // Phone recording asks for the original stream, stitched by the GL renderer,
                    // into an mp4 at recordPath. Live push uses the same request type with a
                    // re-encoded stream and flv.
                    startCaptureWithoutStorage.mRecordType = RecordType.Origin;
                    startCaptureWithoutStorage.width = captureResolution.mWidth;
                    startCaptureWithoutStorage.height = captureResolution.mHeight;
                    startCaptureWithoutStorage.fps = captureResolution.mFps;
                    startCaptureWithoutStorage.bitrate = captureResolution.mBitrate;
                    startCaptureWithoutStorage.path = recordPath;
                    startCaptureWithoutStorage.format = "mp4";
                    startCaptureWithoutStorage.renderMode = RenderMode.withGlRenderer(RenderMethod.DualFishEyeStitchingPlanar);
                    mOneCamera.startRecordWithoutStorage(startCaptureWithoutStorage);
                }
                // The counter restarts at zero, and its first tick lands one interval after the
                // state becomes RECORDING.
                mTimeCounterInMillis = 0;
                sLogger.d("record status is set to RECORDING");
                mRecordStatus = RecordStatus.RECORDING;
                onRecordStatusChanged = true;
                if (mAirCameraCallback != null) {
                    mAirCameraCallback.onAirCameraStatusChange();
                }
                mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
            }
        }
    }

    // 结束录像
    public void stopRecord(byte[] extraData) {
        // Only a RECORDING session can be stopped. extraData must be non-null because it is logged
        // as a String. The state stays STOPPING until a record-complete or record-state callback
        // finishes it.
        if (mRecordStatus == RecordStatus.RECORDING) {
            sLogger.d("stopRecord, extraData: " + new String(extraData));
            sLogger.d("record status is set to STOPPING");
            mRecordStatus = RecordStatus.STOPPING;
            onRecordStatusChanged = true;
            if (mAirCameraCallback != null) {
                mAirCameraCallback.onAirCameraStatusChange();
            }
            mOneCamera.stopRecord(extraData);
        }
    }

    // 获取录像状态
    public RecordStatus getRecordStatus() {
        return mRecordStatus;
    }

    // 获取录像的结果路径
    public String getRecordPath() {
        String path = mRecordPath;
        mRecordPath = null;
        return path;
    }

    // 获取存储的位置
    public Storage getRecordStorage() {
        // Same once-only rule as getCaptureStorage.
        Storage temp = Storage.values()[mRecordStorage.ordinal()];
        mRecordStorage = null;
        return temp;
    }

    // 获取录像的错误码
    public int getRecordErrorCode() {
        int errorCode = mRecordErrorCode;
        mRecordErrorCode = 0;
        return errorCode;
    }

    // 录像状态是否改变
    public boolean onRecordStatusChanged() {
        boolean temp = onRecordStatusChanged;
        onRecordStatusChanged = false;
        return temp;
    }

    // 获取录像时长
    public long getRecordTimeMillis() {
        // Shared with live push; whichever session last reset the counter owns its value.
        return mTimeCounterInMillis;
    }

    // 内部录像是否已结束
    public boolean onInnerRecordStopped() {
        boolean temp = onInnerRecordStopped;
        onInnerRecordStopped = false;
        return temp;
    }

    // 获取内部录像结束时错误码
    public int getInnerRecordStoppedErrorCode() {
        int errorCode = mInnerRecordStoppedErrorCode;
        mInnerRecordStoppedErrorCode = 0;
        return errorCode;
    }

    // 获取内部录像结束时录像路径
    public String getInnerRecordStoppedPath() {
        String temp = mInnerRecordStoppedPath;
        mInnerRecordStoppedPath = null;
        return temp;
    }

    // 开始直播
    public void startLive(int width, int height, int bitrate, final String pushUrl, IAirCameraLiveCallback liveCallback) {
        // Sends the request without checking camera or preview state, and without starting the
        // time counter; startLiveRecord or resumeTimeCount starts counting. The stream is fixed at
        // 30 fps, and path carries the push URL.
        mTimeCounterInMillis = 0;
        mAirCameraLiveCallback = liveCallback;

        StartCaptureWithoutStorage startCaptureWithoutStorage = new StartCaptureWithoutStorage();
        startCaptureWithoutStorage.mRecordType = RecordType.ReEncoded;
        startCaptureWithoutStorage.width = width;
        startCaptureWithoutStorage.height = height;
        startCaptureWithoutStorage.fps = 30;
        startCaptureWithoutStorage.bitrate = bitrate;
        startCaptureWithoutStorage.path = pushUrl;
        startCaptureWithoutStorage.format = "flv";
        startCaptureWithoutStorage.renderMode = RenderMode.withGlRenderer(RenderMethod.DualFishEyeStitchingPlanar);
        mOneCamera.startRecordWithoutStorage(startCaptureWithoutStorage);

        mLiveStatus = RecordStatus.RECORDING;
    }

    // 结束直播
    public void stopLive() {
        // Only a RECORDING live session can be stopped. Completion arrives through
        // onRecordComplete or onRecordError and ends in finishLive.
        if (isLiving()) {
            sLogger.d("stopLive");
            mOneCamera.stopRecord(null);
            mLiveStatus = RecordStatus.STOPPING;
        }
    }

    // 是否正在直播
    public boolean isLiving() {
        return mLiveStatus == RecordStatus.RECORDING;
    }

    // 获取直播时长
    public long getLiveTimeMillis() {
        return mTimeCounterInMillis;
    }

    // 获取直播结束后录像路径
    public String getLivePath() {
        String temp = mLivePath;
        mLivePath = null;
        return temp;
    }

    // 电量是否改变
    public boolean onBatteryLevelChanged() {
        boolean temp = onBatteryLevelChanged;
        onBatteryLevelChanged = false;
        return temp;
    }

    // 获取电量
    public int getBatteryLevel() {
        // Uses the override from the last battery notification, then the open-time snapshot, then
        // 100 when neither exists.
        Object temp = mUpdatedCache.get("BATTERY_LEVEL");
        return temp != null ? (int) temp : mOptionsCache != null ? mOptionsCache.getBatteryStatusBatteryLevel() : 100;
    }

    // 开始录像计时
    public void startLiveRecord() {
        // Resets the shared counter and schedules the first tick. It does not remove a tick that
        // is already pending.
        mTimeCounterInMillis = 0;
        mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
    }

    // 暂停计时
    public void pauseTimeCount() {
        // Stops the tick chain but keeps mTimeCounterInMillis, so resumeTimeCount continues from
        // the same value.
        mHandler.removeCallbacks(mTimeCounterRunnable);
    }

    // 恢复计时
    public void resumeTimeCount() {
        mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
    }

    // 设置回调
    public void setAirCameraCallback(IAirCameraStatusChangeCallback callback) {
        mAirCameraCallback = callback;
    }

    public void setAirCameraLiveCallback(IAirCameraLiveCallback liveCallback) {
        mAirCameraLiveCallback = liveCallback;
    }

    public void setAirCameraFirmwareUpgradeCallback(IAirCameraFirmwareUpgradeCallback callback) {
        mAirCameraFirmwareUpgradeCallback = callback;
    }

    public void setAirCameraEraseSDCardCallback(IAirCameraEraseSDCardCallback airCameraEraseSDCardCallback) {
        mAirCameraEraseSDCardCallback = airCameraEraseSDCardCallback;
    }

    public void setAirCameraBleRemoteControlCallback(IAirCameraBleRemoteControlCallback airCameraBleRemoteControlCallback) {
        mAirCameraBleRemoteControlCallback = airCameraBleRemoteControlCallback;
    }

    // 获取文件列表
    public void getFileList(int type, IAirCameraFileOperationResultCallback callback) {
        // When not READY, the callback runs at once on the caller's thread with -14009 and a null
        // list. Otherwise start 0 with limit Integer.MAX_VALUE asks for the whole list, and the
        // reply arrives through the GET_FILE_LIST case.
        if (!isReady()) {
            callback.onAirCameraGetFiles(-14009, null);
        } else {
            GetFileList getFileList = new GetFileList();
            getFileList.media_type = type;
            getFileList.limit = Integer.MAX_VALUE;
            getFileList.start = 0;
            long requestId = mOneCamera.getFileList(getFileList);
            mAirCameraFileOperationResultCallbackMap.put(requestId, callback);
        }
    }

    // 删除文件列表
    public void deleteFileList(IAirCameraFileOperationResultCallback callback, List<String> cameraWorkPaths) {
        if (!isReady()) {
            callback.onAirCameraDeleteFiles(-14009);
        } else {
            DeleteFiles deleteFiles = new DeleteFiles();
            deleteFiles.mDeleteUris = cameraWorkPaths;
            long requestId = mOneCamera.deleteFileList(deleteFiles);
            mAirCameraFileOperationResultCallbackMap.put(requestId, callback);
        }
    }

    // 获取文件缩略图
    public void getFileExtraThumb(String videoUrl, IAirCameraFileOperationResultCallback callback) {
        // Differs from getFileExtraMetaData only in extra_type, 2 here and 1 there. Both send
        // empty gyro ranges and share the GET_FILE_EXTRA reply path.
        if (!isReady()) {
            callback.onAirCameraGetFileExtra(-14009, null);
        } else {
            GetFileExtra getFileExtra = new GetFileExtra();
            getFileExtra.uri = videoUrl;
            getFileExtra.extra_type = 2;
            getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
            getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
            long requestId = mOneCamera.getFileExtra(getFileExtra);
            mAirCameraFileOperationResultCallbackMap.put(requestId, callback);
        }
    }

    // 获取文件元数据
    public void getFileExtraMetaData(String fileUrl, IAirCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onAirCameraGetFileExtra(-14009, null);
        } else {
            GetFileExtra getFileExtra = new GetFileExtra();
            getFileExtra.uri = fileUrl;
            getFileExtra.extra_type = 1;
            getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
            getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
            long requestId = mOneCamera.getFileExtra(getFileExtra);
            mAirCameraFileOperationResultCallbackMap.put(requestId, callback);
        }
    }

    // 设置文件元数据
    public void setFileExtraMetaData(String fileUrl, byte[] extraData, IAirCameraFileOperationResultCallback callback) {
        // When not READY, nothing is sent and the callback is never called, unlike the
        // neighbouring file methods.
        if (isReady()) {
            SetFileExtra setFileExtra = new SetFileExtra();
            setFileExtra.data = extraData;
            setFileExtra.extra_type = 1;
            setFileExtra.uri = fileUrl;
            long requestId = mOneCamera.setFileExtra(setFileExtra);
            mAirCameraFileOperationResultCallbackMap.put(requestId, callback);
        }
    }

    // 是否可用
    public boolean isReady() {
        return mCameraStatus == CameraStatus.READY;
    }

    // 相机是否接入(状态不为ABSENT或DESTROYING)
    private boolean isPlugin() {
        // True for PLUGIN, CHECKING, READY and ERROR, so setters work before the checks pass. File
        // and stream operations use the stricter isReady instead.
        return mCameraStatus != CameraStatus.ABSENT
                && mCameraStatus != CameraStatus.DESTROYING;
    }

    // 获取相机状态
    public CameraStatus getCameraStatus() {
        return mCameraStatus;
    }

    // 获取USB流地址
    public String getUSBStreamName() {
        return "usb://.insv";
    }

    public void startScanBleRemoteControl() {
        // Ignored unless READY. Found remotes arrive through the BT_DISCOVER_PERIPHERAL case as an
        // array of peripherals.
        if (isReady()) {
            ScanBTPeripheral scanBTPeripheral = new ScanBTPeripheral();
            scanBTPeripheral.peripheral_type = 1;
            mOneCamera.scanBleDevice(scanBTPeripheral);
        }
    }

    public void connectBleRemoteControl(BTPeripheral btPeripheral) {
        // The result arrives through BT_CONNECTED_TO_PERIPHERAL; a later loss arrives through
        // BT_DISCONNECTED_PERIPHERAL.
        if (isReady()) {
            ConnectToBTPeripheral connectToBTPeripheral = new ConnectToBTPeripheral();
            connectToBTPeripheral.peripheral = btPeripheral;
            mOneCamera.connectBleDevice(connectToBTPeripheral);
        }
    }

    // get functions
    public boolean isIndividualCaptureRaw() {
        // Each getter below reads mUpdatedCache first, then mOptionsCache, then a fixed default
        // such as false, -1 or null. The cast must match the type the setter or callback stored
        // under that key.
        Object temp = mUpdatedCache.get("INDIVIDUAL_CAPTURE_RAW");
        return temp != null ? (boolean) temp : mOptionsCache != null ? mOptionsCache.getTakeRawPicture() : false;
    }

    public boolean isIndividualRecordLog() {
        Object temp = mUpdatedCache.get("INDIVIDUAL_RECORD_LOG");
        return temp != null ? (boolean) temp : mOptionsCache != null ? mOptionsCache.getLogMode() : false;
    }

    public int getTripleClickMode() {
        Object temp = mUpdatedCache.get("TRIPLE_CLICK_MODE");
        return temp != null ? (int) temp : mOptionsCache != null ? mOptionsCache.getButtonPressOption().triple_click : -1;
    }

    public int getSelfTimerInterval() {
        Object temp = mUpdatedCache.get("SELF_TIMER_INTERVAL");
        return temp != null ? (int) temp : mOptionsCache != null ? mOptionsCache.getSelfTimer() : -1;
    }

    public boolean isMute() {
        Object temp = mUpdatedCache.get("IS_MUTE");
        return temp != null ? (boolean) temp : mOptionsCache != null ? mOptionsCache.getMute() : false;
    }

    public int getStorageCardState() {
        Object temp = mUpdatedCache.get("STORAGE_CARD_STATE");
        return temp != null ? (int) temp : mOptionsCache != null ? mOptionsCache.getStorageCardState() : -1;
    }

    /**
     * The storage overrides come from UpdateCameraStorageStatusCallback and the erase reply, which
     * store longs, matching the casts in these getters.
     */
    public long getStorageTotalSpace() {
        Object temp = mUpdatedCache.get("STORAGE_TOTAL_SPACE");
        return temp != null ? (long) temp : mOptionsCache != null ? mOptionsCache.getStorageTotalSpace() : -1L;
    }

    public long getStorageFreeSpace() {
        Object temp = mUpdatedCache.get("STORAGE_FREE_SPACE");
        return temp != null ? (long) temp : mOptionsCache != null ? mOptionsCache.getStorageFreeSpace() : -1L;
    }

    @Deprecated
    public long getStorageRemainPictures() {
        Object temp = mUpdatedCache.get("STORAGE_REMAIN_PICTURES");
        return temp != null ? (long) temp : mOptionsCache != null ? mOptionsCache.getRemainPictures() : -1L;
    }

    @Deprecated
    public long getStorageRemainCaptureTime() {
        Object temp = mUpdatedCache.get("STORAGE_REMAIN_CAPTURE_TIME");
        return temp != null ? (long) temp : mOptionsCache != null ? mOptionsCache.getRemainCaptureTime() : -1L;
    }

    public String getMediaOffset() {
        Object temp = mUpdatedCache.get("MEDIA_OFFSET");
        return temp != null ? (String) temp : mOptionsCache != null ? mOptionsCache.getMediaOffset() : null;
    }

    public String getOriginOffset() {
        Object temp = mUpdatedCache.get("ORIGIN_OFFSET");
        return temp != null ? (String) temp : mOptionsCache != null ? mOptionsCache.getOriginOffset() : null;
    }

    public String getFWVersion() {
        Object temp = mUpdatedCache.get("FW_VERSION");
        return temp != null ? (String) temp : mOptionsCache != null ? mOptionsCache.getFWVersion() : null;
    }

    public String getSerial() {
        Object temp = mUpdatedCache.get("SERIAL");
        return temp != null ? (String) temp : mOptionsCache != null ? mOptionsCache.getSN() : null;
    }

    public int getPort() {
        Object temp = mUpdatedCache.get("PORT");
        // onOpenComplete always stores PORT, so the live query and the 8080 default apply only
        // before the first open completes.
        return temp != null ? (int) temp : isReady() ? mOneCamera.getTunelPort() : 8080;
    }

    public long getActiveTime() {
        Object temp = mUpdatedCache.get("ACTIVE_TIME");
        return temp != null ? (long) temp : mOptionsCache != null ? mOptionsCache.getActiveTime() : -1L;
    }

    public boolean is60Fps1280P() {
        Object temp = mUpdatedCache.get("IS_60FPS_1280P");
        // Without an override, the snapshot counts as 60 fps 1280P only if fps, width, height and
        // bitrate all equal CAMERA_STREAM_1280P_60FPS.
        boolean is60Fps1280p = temp != null ? (boolean) temp
                : mOptionsCache != null &&
                mOptionsCache.getVideoFPS() == CameraStreamResolution.CAMERA_STREAM_1280P_60FPS.mFps &&
                mOptionsCache.getVideoWidth() == CameraStreamResolution.CAMERA_STREAM_1280P_60FPS.mWidth &&
                mOptionsCache.getVideoHeight() == CameraStreamResolution.CAMERA_STREAM_1280P_60FPS.mHeight &&
                mOptionsCache.getVideoBitrate() == CameraStreamResolution.CAMERA_STREAM_1280P_60FPS.mBitrate;
        return is60Fps1280p;
    }

    public TimeLapseParams getTimelapseParams(boolean isVideo) {
        TimeLapseParams timeLapseParams = null;
        if (isVideo) {
            Object temp = mUpdatedCache.get("TIMELAPSE_PARAMS_VIDEO");
            // Builds a fresh TimeLapseParams from the open-time info on each call. With neither an
            // override nor info, the result is null.
            timeLapseParams = temp != null ? (TimeLapseParams) temp
                    : mTimelapseOptionsInfoVideo != null ? new TimeLapseParams(mTimelapseOptionsInfoVideo.durationS, mTimelapseOptionsInfoVideo.lapseTimeMs) : null;
        } else {
            Object temp = mUpdatedCache.get("TIMELAPSE_PARAMS_PHOTO");
            timeLapseParams = temp != null ? (TimeLapseParams) temp
                    : mTimelapseOptionsInfoPhoto != null ? new TimeLapseParams(mTimelapseOptionsInfoPhoto.durationS, mTimelapseOptionsInfoPhoto.lapseTimeMs) : null;
        }
        return timeLapseParams;
    }

    // set functions
    public void setIndividualCaptureRaw(final boolean isIndividualCaptureRaw) {
        // Setter pattern shared below: remember the old override, then write the new value at once
        // so getters see it, then send the option. On a nonzero result, put the old value back and
        // post a failure event. If no override existed, null is restored and the getter falls back
        // to the snapshot.
        if (isPlugin()) {
            final Boolean oldTemp = (Boolean) mUpdatedCache.get("INDIVIDUAL_CAPTURE_RAW");
            mUpdatedCache.put("INDIVIDUAL_CAPTURE_RAW", isIndividualCaptureRaw);
            Options options = new Options();
            options.setTakeRawPicture(isIndividualCaptureRaw);
            mAirCameraSetOptionsCompleteCallbackMap.put(
                    mOneCamera.setOptionsAsync(options),
                    new IAirCameraSetOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetOptionsComplete(int errorCode) {
                            if (errorCode != 0) {
                                sLogger.e("setIndividualCaptureRaw fail");
                                mUpdatedCache.put("INDIVIDUAL_CAPTURE_RAW", oldTemp);
                                sendCameraOperationFailEvent(errorCode, "setIndividualCaptureRaw fail");
                            }
                        }
                    });
        }
    }

    public void setIndividualRecordLog(final boolean isIndividualRecordLog) {
        if (isPlugin()) {
            final Boolean oldTemp = (Boolean) mUpdatedCache.get("INDIVIDUAL_RECORD_LOG");
            mUpdatedCache.put("INDIVIDUAL_RECORD_LOG", isIndividualRecordLog);
            Options options = new Options();
            options.setLogMode(isIndividualRecordLog);
            mAirCameraSetOptionsCompleteCallbackMap.put(
                    mOneCamera.setOptionsAsync(options),
                    new IAirCameraSetOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetOptionsComplete(int errorCode) {
                            if (errorCode != 0) {
                                sLogger.e("setIndividualRecordLog fail");
                                mUpdatedCache.put("INDIVIDUAL_RECORD_LOG", oldTemp);
                                sendCameraOperationFailEvent(errorCode, "setIndividualRecordLog fail");
                            }
                        }
                    });
        }
    }

    /**
     * Sends only triple_click inside a fresh ButtonPressOptions.
     */
    public void setTripleClickMode(final int mode) {
        if (isPlugin()) {
            final Integer oldTemp = (Integer) mUpdatedCache.get("TRIPLE_CLICK_MODE");
            mUpdatedCache.put("TRIPLE_CLICK_MODE", mode);
            Options options = new Options();
            ButtonPressOptions buttonPressOptions = new ButtonPressOptions();
            buttonPressOptions.triple_click = mode;
            options.setButtonPressOption(buttonPressOptions);
            mAirCameraSetOptionsCompleteCallbackMap.put(
                    mOneCamera.setOptionsAsync(options),
                    new IAirCameraSetOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetOptionsComplete(int errorCode) {
                            if (errorCode != 0) {
                                sLogger.e("setTripleClickMode fail");
                                mUpdatedCache.put("TRIPLE_CLICK_MODE", oldTemp);
                                sendCameraOperationFailEvent(errorCode, "setTripleClickMode fail");
                            }
                        }
                    });
        }
    }

    public void setSelfTimerInterval(final int interval) {
        if (isPlugin()) {
            final Integer oldTemp = (Integer) mUpdatedCache.get("SELF_TIMER_INTERVAL");
            mUpdatedCache.put("SELF_TIMER_INTERVAL", interval);
            Options options = new Options();
            options.setSelfTimer(interval);
            mAirCameraSetOptionsCompleteCallbackMap.put(
                    mOneCamera.setOptionsAsync(options),
                    new IAirCameraSetOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetOptionsComplete(int errorCode) {
                            if (errorCode != 0) {
                                sLogger.e("setSelfTimerInterval fail");
                                mUpdatedCache.put("SELF_TIMER_INTERVAL", oldTemp);
                                sendCameraOperationFailEvent(errorCode, "setSelfTimerInterval fail");
                            }
                        }
                    });
        }
    }

    public void setMute(final boolean isMute) {
        if (isPlugin()) {
            final Boolean oldTemp = (Boolean) mUpdatedCache.get("IS_MUTE");
            mUpdatedCache.put("IS_MUTE", isMute);
            Options options = new Options();
            options.setMute(isMute);
            mAirCameraSetOptionsCompleteCallbackMap.put(
                    mOneCamera.setOptionsAsync(options),
                    new IAirCameraSetOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetOptionsComplete(int errorCode) {
                            if (errorCode != 0) {
                                sLogger.e("setMute fail");
                                mUpdatedCache.put("IS_MUTE", oldTemp);
                                sendCameraOperationFailEvent(errorCode, "setMute fail");
                            }
                        }
                    });
        }
    }

    public void formatStorage() {
        if (isPlugin()) {
            // The outcome arrives through the ERASE_SD_CARD case, which refreshes free space and
            // then calls the erase callback.
            mOneCamera.eraseSDCard();
        }
    }

    public void setMediaOffset(final String offset, final boolean needEffect) { // 设置拼接参数
        // With needEffect, the running preview picks up the new offset only after the camera
        // accepts it. On failure nothing is applied and the old override returns.
        if (isPlugin()) {
            final String oldTemp = (String) mUpdatedCache.get("MEDIA_OFFSET");
            mUpdatedCache.put("MEDIA_OFFSET", offset);
            Options options = new Options();
            options.setMediaOffset(offset);
            mAirCameraSetOptionsCompleteCallbackMap.put(
                    mOneCamera.setOptionsAsync(options),
                    new IAirCameraSetOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetOptionsComplete(int errorCode) {
                            if (errorCode == 0) {
                                if (needEffect) {
                                    mOneCamera.updatePanoOffset(offset);
                                }
                            } else {
                                sLogger.e("setMediaOffset fail");
                                mUpdatedCache.put("MEDIA_OFFSET", oldTemp);
                                sendCameraOperationFailEvent(errorCode, "setMediaOffset fail");
                            }
                        }
                    });
        }
    }

    public void setOriginOffset(final String offset) { // 设置原始参数
        if (isPlugin()) {
            final String oldTemp = (String) mUpdatedCache.get("ORIGIN_OFFSET");
            mUpdatedCache.put("ORIGIN_OFFSET", offset);
            Options options = new Options();
            options.setOriginOffset(offset);
            mAirCameraSetOptionsCompleteCallbackMap.put(
                    mOneCamera.setOptionsAsync(options),
                    new IAirCameraSetOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetOptionsComplete(int errorCode) {
                            if (errorCode != 0) {
                                sLogger.e("setOriginOffset fail");
                                mUpdatedCache.put("ORIGIN_OFFSET", oldTemp);
                                sendCameraOperationFailEvent(errorCode, "setOriginOffset fail");
                            }
                        }
                    });
        }
    }

    /**
     * TimeZone.getOffset gives milliseconds, which are divided down to seconds; for a zone eight
     * hours ahead of GMT, 28800000 becomes 28800. The new time is not written to mUpdatedCache;
     * only a failure writes the earlier LOCAL_TIME entry back.
     */
    private void setLocalTime(final long second, final TimeZone timeZone) {
        if (isPlugin()) {
            final Long oldTemp = (Long) mUpdatedCache.get("LOCAL_TIME");
            Options options = new Options();
            options.setLocalTime(second);
            options.setTimezoneSecodeFromGMT(timeZone.getOffset(second * 1000L) / 1000);
            mAirCameraSetOptionsCompleteCallbackMap.put(
                    mOneCamera.setOptionsAsync(options),
                    new IAirCameraSetOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetOptionsComplete(int errorCode) {
                            sLogger.i("setLocalTime errorCode" + errorCode);
                            if (errorCode != 0) {
                                sLogger.e("setLocalTime fail");
                                mUpdatedCache.put("LOCAL_TIME", oldTemp);
                                sendCameraOperationFailEvent(errorCode, "setLocalTime fail");
                            }
                        }
                    });
        }
    }

    public void setActiveTime(final long activeTime) {
        if (isPlugin()) {
            final Long oldTemp = (Long) mUpdatedCache.get("ACTIVE_TIME");
            mUpdatedCache.put("ACTIVE_TIME", activeTime);
            Options options = new Options();
            options.setActiveTime(activeTime);
            mAirCameraSetOptionsCompleteCallbackMap.put(
                    mOneCamera.setOptionsAsync(options),
                    new IAirCameraSetOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetOptionsComplete(int errorCode) {
                            if (errorCode != 0) {
                                sLogger.e("setActiveTime fail");
                                mUpdatedCache.put("ACTIVE_TIME", oldTemp);
                                sendCameraOperationFailEvent(errorCode, "setActiveTime fail");
                            }
                        }
                    });
        }
    }

    /**
     * The cache keeps the boolean, while the camera gets the full fps, size and bitrate of either
     * CAMERA_STREAM_1280P_60FPS or CAMERA_STREAM_1920P.
     */
    public void set60Fps1280P(final boolean is60Fps1280P) {
        if (isPlugin()) {
            final Boolean oldTemp = (Boolean) mUpdatedCache.get("IS_60FPS_1280P");
            mUpdatedCache.put("IS_60FPS_1280P", is60Fps1280P);
            Options options = new Options();
            if (is60Fps1280P) {
                options.setVideoResolution(
                        CameraStreamResolution.CAMERA_STREAM_1280P_60FPS.mFps,
                        CameraStreamResolution.CAMERA_STREAM_1280P_60FPS.mWidth,
                        CameraStreamResolution.CAMERA_STREAM_1280P_60FPS.mHeight);
                options.setVideoBitrate(CameraStreamResolution.CAMERA_STREAM_1280P_60FPS.mBitrate);
            } else {
                options.setVideoResolution(CameraStreamResolution.CAMERA_STREAM_1920P.mFps,
                        CameraStreamResolution.CAMERA_STREAM_1920P.mWidth,
                        CameraStreamResolution.CAMERA_STREAM_1920P.mHeight);
                options.setVideoBitrate(CameraStreamResolution.CAMERA_STREAM_1920P.mBitrate);
            }
            mAirCameraSetOptionsCompleteCallbackMap.put(
                    mOneCamera.setOptionsAsync(options),
                    new IAirCameraSetOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetOptionsComplete(int errorCode) {
                            if (errorCode != 0) {
                                sLogger.e("set60Fps1280P fail");
                                mUpdatedCache.put("IS_60FPS_1280P", oldTemp);
                                sendCameraOperationFailEvent(errorCode, "set60Fps1280P fail");
                            }
                        }
                    });
        }
    }

    /**
     * timeLapseParams must be non-null because its fields are read. The one-element array lets the
     * anonymous callback read the previous override. Mode 1 is video and 2 is photo, the same
     * values onOpenComplete reads with.
     */
    public void setTimelapseParams(final TimeLapseParams timeLapseParams, final boolean isVideo) {
        if (isPlugin()) {
            final TimeLapseParams[] oldTempArray = new TimeLapseParams[1];
            if (isVideo) {
                oldTempArray[0] = (TimeLapseParams) mUpdatedCache.get("TIMELAPSE_PARAMS_VIDEO");
                mUpdatedCache.put("TIMELAPSE_PARAMS_VIDEO", timeLapseParams);
            } else {
                oldTempArray[0] = (TimeLapseParams) mUpdatedCache.get("TIMELAPSE_PARAMS_PHOTO");
                mUpdatedCache.put("TIMELAPSE_PARAMS_PHOTO", timeLapseParams);
            }
            TimelapseOptionsInfo timelapseOptionsInfo = new TimelapseOptionsInfo();
            timelapseOptionsInfo.durationS = timeLapseParams.mDurationInS;
            timelapseOptionsInfo.lapseTimeMs = timeLapseParams.mIntervalInMs;
            SetTimelapseOptions setTimelapseOptions = new SetTimelapseOptions();
            setTimelapseOptions.mode = isVideo ? 1 : 2;
            setTimelapseOptions.timelapse_options = timelapseOptionsInfo;
            mAirCameraSetTimeLapseOptionsCompleteCallbackMap.put(
                    mOneCamera.setTimelapseOptionsAsync(setTimelapseOptions),
                    new IAirCameraSetTimeLapseOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetTimeLapseOptionsComplete(int errorCode) {
                            if (errorCode != 0) {
                                sLogger.e("setTimelapseParams fail, isVideo: (" + isVideo + ")");
                                if (isVideo) {
                                    mUpdatedCache.put("TIMELAPSE_PARAMS_VIDEO", oldTempArray[0]);
                                } else {
                                    mUpdatedCache.put("TIMELAPSE_PARAMS_PHOTO", oldTempArray[0]);
                                }
                                sendCameraOperationFailEvent(errorCode, "setTimelapseParams fail, isVideo: (" + isVideo + ")");
                            }
                        }
                    });
        }
    }

    // get other information
    public float[] getCurrentGyroMatrix() {
        // Any exception, including one from a null mOneCamera after reset, is swallowed and
        // reported as null.
        try {
            return mOneCamera.getCurrentGyroMatrix();
        } catch (Exception e) {
        }
        return null;
    }

    public CameraStreamResolution getCameraStreamResolution() {
        return mCameraStreamResolution;
    }

    public RenderMode getRenderMode() {
        return mRenderMode;
    }

    // 设置渲染模式
    public void setRenderMode(RenderMode mode) {
        // Ignored unless READY; openPreviewStream sets the same field when it opens the stream.
        if (isReady()) {
            mRenderMode = mode;
            mOneCamera.switchRenderMode(mode);
        }
    }

    // 获取当前音频的编码模式
    public int getAudioCodec() {
        return mAudioCodec;
    }

    // 设置Surface
    public void setCameraSurface(Object surface) {
        if (isReady()) {
            mOneCamera.setSurface(surface);
        }
    }

    // 获取最新IDR帧
    public OneLatestIDR getLatestIDRFrame() {
        // Null unless the camera is READY and the preview is OPENED.
        if (isReady() && mPreviewStatus == PreviewStatus.OPENED) {
            return mOneCamera.getLatestIDRFrame();
        } else {
            return null;
        }
    }

    // 设置曝光模式和ISO和快门值
    public void setExposureModeAndISOAndShutter(AirCaptureManager.CaptureMode captureMode, int mode, int iso, double shutter) {
        // captureMode must be non-null for the switch. Video modes set only the video exposure,
        // and only for mode 0 or 3. CAPTURE always sets the still exposure and adds the video one
        // for those modes. Other capture modes send an empty PhotoOptions. Nothing is cached, so a
        // failure only posts an event.
        if (isPlugin()) {
            PhotoOptions photoOptions = new PhotoOptions();
            switch (captureMode) {
                case RECORD:
                case LIVE:
                case LIVE_ANIMATION:
                    if (mode == 0 ||
                            mode == 3) {
                        photoOptions.setVideoExposureOption(mode, iso, shutter);
                    }
                    break;
                case CAPTURE:
                    photoOptions.setStillExposureOption(mode, iso, shutter);
                    if (mode == 0 ||
                            mode == 3) {
                        photoOptions.setVideoExposureOption(mode, iso, shutter);
                    }
                    break;
                default:
                    break;
            }
            mAirCameraSetPhotoOptionsCompleteCallbackMap.put(
                    mOneCamera.setPhotoOptionsAsync(1, photoOptions),
                    new IAirCameraSetPhotoOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetPhotoOptionsComplete(int errorCode) {
                            if (errorCode != 0) {
                                sLogger.e("setExposureModeAndISOAndShutter fail");
                                sendCameraOperationFailEvent(errorCode, "setExposureModeAndISOAndShutter fail");
                            }
                        }
                    });
        }
    }

    // 设置曝光补偿EV
    public void setExposureEV(AirCaptureManager.CaptureMode captureMode, int value) {
        if (isPlugin()) {
            PhotoOptions photoOptions = new PhotoOptions();
            // Like the other photo-option setters, it passes the first argument 1 to
            // setPhotoOptionsAsync unchanged. The reply is routed by the SET_PHOTOGRAPHY_OPTIONS
            // case.
            photoOptions.setExposureBias(value);
            mAirCameraSetPhotoOptionsCompleteCallbackMap.put(
                    mOneCamera.setPhotoOptionsAsync(1, photoOptions),
                    new IAirCameraSetPhotoOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetPhotoOptionsComplete(int errorCode) {
                            if (errorCode != 0) {
                                sLogger.e("setExposureEV fail");
                                sendCameraOperationFailEvent(errorCode, "setExposureEV fail");
                            }
                        }
                    });
        }
    }

    // 设置白平衡
    public void setWhiteBalance(AirCaptureManager.CaptureMode captureMode, int value) {
        if (isPlugin()) {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setWhiteBalance(value);
            mAirCameraSetPhotoOptionsCompleteCallbackMap.put(
                    mOneCamera.setPhotoOptionsAsync(1, photoOptions),
                    new IAirCameraSetPhotoOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetPhotoOptionsComplete(int errorCode) {
                            if (errorCode != 0) {
                                sLogger.e("setWhiteBalance fail");
                                sendCameraOperationFailEvent(errorCode, "setWhiteBalance fail");
                            }
                        }
                    });
        }
    }

    // 设置Log模式
    public void setPluginRecordLog(boolean isLogModeEnable) {
        // Sends the log flag as a photo option without touching mUpdatedCache, whereas
        // setIndividualRecordLog sends it as a general option and caches it.
        if (isPlugin()) {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setLogModeEnable(isLogModeEnable);
            mAirCameraSetPhotoOptionsCompleteCallbackMap.put(
                    mOneCamera.setPhotoOptionsAsync(1, photoOptions),
                    new IAirCameraSetPhotoOptionsCompleteCallback() {
                        @Override
                        public void onAirCameraSetPhotoOptionsComplete(int errorCode) {
                            if (errorCode != 0) {
                                sLogger.e("setPluginRecordLog fail");
                                sendCameraOperationFailEvent(errorCode, "setPluginRecordLog fail");
                            }
                        }
                    });
        }
    }

    @Override
    public void onOpenComplete() {
        // The order of steps matters. Overrides from a previous connection are cleared first, then
        // the snapshot and time-lapse info are read synchronously and the local time is pushed.
        // The check list is built before doCameraCheck reads it.
        sLogger.d("openComplete");
        SharedPreferenceUtils.setBoolean("capture_camera_connected_in_history", true);
        mUpdatedCache.clear();
        mUpdatedCache.put("PORT", mOneCamera.getTunelPort()); // 填写一下端口, 因为可能会用
        mOptionsCache = mOneCamera.getAllOptions(); // 同步获取一次相机信息初始化
        GetTimelapseOptions getTimelapseOptionsVideo = new GetTimelapseOptions();
        getTimelapseOptionsVideo.mode = 1;
        mTimelapseOptionsInfoVideo = mOneCamera.getTimelapseOption(getTimelapseOptionsVideo); // 同步获取一次timelapse信息初始化, videoTimelapse
        GetTimelapseOptions getTimelapseOptionsPhoto = new GetTimelapseOptions();
        getTimelapseOptionsPhoto.mode = 2;
        mTimelapseOptionsInfoPhoto = mOneCamera.getTimelapseOption(getTimelapseOptionsPhoto); // 同步获取一次timelapse信息初始化, photoTimelapse
        // Reports an analytics event when the snapshot's card state is 5.
        if (mOptionsCache.getStorageCardState() == 5) {
            UmengAirCameraAnalytics.airCameraStorageCardError();
        }
        // Sends the phone's current epoch seconds and the zone's offset at that time, daylight
        // saving included.
        setLocalTime(System.currentTimeMillis() / 1000L, TimeZone.getDefault()); // 设置本地时间和时区
        // Marks the battery as changed so the UI reads the level from the new snapshot.
        onBatteryLevelChanged = true;
        if (mAirCameraCallback != null) {
            mAirCameraCallback.onAirCameraStatusChange();
        }

        mCameraCheckIndex = 0;
        // Arrays.asList gives a fixed-size list, here holding one activation step.
        mCameraCheckList = Arrays.asList(
                new AirCameraCheck[]{new AirCameraCheckActivation(this)} // 激活
        );

        // 做相机检查初始化
        sLogger.d("start camera check");
        doCameraCheck(false);
    }

    @Override
    public void onCheckSuccess() {
        // Ignored when every step has already passed. With the one-step list, index 0 succeeds and
        // becomes 1, which equals the size. The status then turns READY if it is still CHECKING; a
        // detach in between leaves DESTROYING alone.
        if (mCameraCheckIndex < mCameraCheckList.size()) {
            sLogger.d("camera check success " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
            mCameraCheckErrorCode = 0;
            mCameraCheckSubErrorCode = 0;
            sendCameraCheckStatusChangeEvent(mCameraCheckList.get(mCameraCheckIndex));
            mCameraCheckIndex++;
            if (mCameraCheckIndex >= mCameraCheckList.size()) {
                if (mCameraStatus == CameraStatus.CHECKING) {
                    sLogger.d("camera status is set to READY");
                    mCameraStatus = CameraStatus.READY;
                    sendCameraStatusChangeEvent();
                }
            } else {
                doCameraCheck(false);
            }
        }
    }

    @Override
    public void onCheckFail(int errorCode, int subErrorCode) {
        // The index is not advanced, so after doCameraCheck moves ERROR back to CHECKING, the same
        // step runs again.
        if (mCameraCheckIndex < mCameraCheckList.size()) {
            sLogger.d("camera check fail " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
            mCameraCheckErrorCode = errorCode;
            mCameraCheckSubErrorCode = subErrorCode;
            sendCameraCheckStatusChangeEvent(mCameraCheckList.get(mCameraCheckIndex));
            sLogger.d("camera status is set to ERROR");
            mCameraStatus = CameraStatus.ERROR;
            sendCameraStatusChangeEvent();
        }
    }

    public AirCameraCheck getCameraCheckStep() {
        // Null before any open, with an empty list, or once every step has passed.
        if (mCameraCheckList == null || mCameraCheckList.isEmpty() || mCameraCheckIndex >= mCameraCheckList.size()) {
            return null;
        }
        return mCameraCheckList.get(mCameraCheckIndex);
    }

    public int getCameraCheckErrorCode() {
        return mCameraCheckErrorCode;
    }

    public int getCameraCheckSubErrorCode() {
        return mCameraCheckSubErrorCode;
    }

    @Override
    public void onError(int errorCode, int subErrorCode, String errorDescription) {
        sLogger.d("onError " + errorCode + ": " + errorDescription);
        mCameraCheckErrorCode = -14000;
        sLogger.d("camera status is set to ERROR");
        mCameraStatus = CameraStatus.ERROR;
        sendCameraStatusChangeEvent();
    }

    @Override
    public void onDetached() {
        sLogger.d("onDetached");
        sLogger.d("camera status is set to DESTROYING");
        UmengAirCameraAnalytics.airCameraDisconnected();
        mCameraStatus = CameraStatus.DESTROYING;
        sendCameraStatusChangeEvent();
        closePreviewStream();
        if (mIsCapturing) {
            sLogger.d("capturing when detached, treat as capture finish directly");
            // finishCapture is called directly, bypassing the isCapturing guard, so the
            // capture flag is cleared even though no image result will arrive. The reported path
            // is null and the error code is 0.
            finishCapture(0, null);
        }
        // The check covers STOPPING as well as RECORDING. resetRecord clears the recorder before
        // finishRecord reports error 0 and a null path.
        if (mRecordStatus != RecordStatus.IDLE && mRecordStorage == Storage.CAMERA) { // 只有直接录camera才需要手动取消和获取结果
            sLogger.d("recording in camera when detached, treat as record finish directly");
            mOneCamera.resetRecord();
            finishRecord(0, null); // 可能进来, 如果停止后, 又直接拔出相机
        }
        // Resets only if nothing is still running; otherwise the next finish call retries.
        resetIfDestoryNeeded();
    }

    private void resetIfDestoryNeeded() {
        // The final reset waits until capture, live and record are all idle. finishCapture,
        // finishRecord and finishLive each call back here.
        if (mCameraStatus == CameraStatus.DESTROYING
                && !mIsCapturing
                && mLiveStatus == RecordStatus.IDLE
                && mRecordStatus == RecordStatus.IDLE) {
            if (mOneCamera != null) {
                mOneCamera.release();
                mOneCamera = null;
            }

            sLogger.d("camera status is set to ABSENT");
            mCameraStatus = CameraStatus.ABSENT;
            sendCameraStatusChangeEvent();
            mCameraCheckErrorCode = 0;
            mCameraCheckSubErrorCode = 0;

            // mUpdatedCache and mOptionsCache are kept here; onOpenComplete replaces them on the
            // next connection.
            mTimeCounterInMillis = 0;
            mIsTimeSynced = false;
            onBatteryLevelChanged = false;
            mCameraStreamResolution = null;
            mRenderMode = null;
            mAudioCodec = -1;
            onInnerRecordStopped = false;
            mInnerRecordStoppedErrorCode = 0;
            mInnerRecordStoppedPath = null;

            sLogger.d("do callback for camera absent");
            // The file map does not record which operation an ID belongs to, so each pending
            // callback receives -14009 on all four methods.
            for (Map.Entry<Long, IAirCameraFileOperationResultCallback> entry : mAirCameraFileOperationResultCallbackMap.entrySet()) { // 相机不可用
                IAirCameraFileOperationResultCallback airCameraFileOperationResultCallback = entry.getValue();
                airCameraFileOperationResultCallback.onAirCameraGetFiles(-14009, null);
                airCameraFileOperationResultCallback.onAirCameraDeleteFiles(-14009);
                airCameraFileOperationResultCallback.onAirCameraGetFileExtra(-14009, null);
                airCameraFileOperationResultCallback.onAirCameraSetFileExtra(-14009);
            }
            mAirCameraFileOperationResultCallbackMap.clear();

            // Pending get-option callbacks receive -14009 and null options. The inline ones skip
            // their updates, while the erase one still calls the erase callback.
            for (Map.Entry<Long, IAirCameraGetOptionsCompleteCallback> entry : mAirCameraGetOptionsCompleteCallbackMap.entrySet()) { // 相机不可用
                IAirCameraGetOptionsCompleteCallback airCameraGetOptionsCompleteCallback = entry.getValue();
                airCameraGetOptionsCompleteCallback.onAirCameraGetOptionsComplete(-14009, null);
            }
            mAirCameraGetOptionsCompleteCallbackMap.clear();

            // Pending set-option callbacks see a nonzero code, so each rolls back its override and
            // posts a failure event.
            for (Map.Entry<Long, IAirCameraSetOptionsCompleteCallback> entry : mAirCameraSetOptionsCompleteCallbackMap.entrySet()) { // 相机不可用
                IAirCameraSetOptionsCompleteCallback airCameraSetOptionsCompleteCallback = entry.getValue();
                airCameraSetOptionsCompleteCallback.onAirCameraSetOptionsComplete(-14009);
            }
            mAirCameraSetOptionsCompleteCallbackMap.clear();

            for (Map.Entry<Long, IAirCameraSetPhotoOptionsCompleteCallback> entry : mAirCameraSetPhotoOptionsCompleteCallbackMap.entrySet()) { // 相机不可用
                IAirCameraSetPhotoOptionsCompleteCallback airCameraSetPhotoOptionsCompleteCallback = entry.getValue();
                airCameraSetPhotoOptionsCompleteCallback.onAirCameraSetPhotoOptionsComplete(-14009);
            }
            mAirCameraSetPhotoOptionsCompleteCallbackMap.clear();

            for (Map.Entry<Long, IAirCameraSetTimeLapseOptionsCompleteCallback> entry : mAirCameraSetTimeLapseOptionsCompleteCallbackMap.entrySet()) { // 相机不可用
                IAirCameraSetTimeLapseOptionsCompleteCallback airCameraSetTimeLapseOptionsCompleteCallback = entry.getValue();
                airCameraSetTimeLapseOptionsCompleteCallback.onAirCameraSetTimeLapseOptionsComplete(-14009);
            }
            mAirCameraSetTimeLapseOptionsCompleteCallbackMap.clear();
        }
    }

    @Override
    public void onPhotoCaptured(int errorCode, String path) {
    }

    @Override
    public void onStillImageCaptured(int errorCode, String path) { // 表示拍摄结束
        sLogger.d("onStillImageCaptured, errorCode: " + errorCode + ", path: " + path);
        handleCaptureComplete(errorCode, path);
    }

    @Override
    public void onStillImageWithStorageNotify(TakePictureResponse takePictureResponse) { // 表示拍摄结束
        sLogger.d("onStillImageWithStorageNotify, errorCode: " + takePictureResponse.error_code + ", path: " + takePictureResponse.image.uri);
        handleCaptureComplete(takePictureResponse.error_code, takePictureResponse.image.uri);
    }

    @Override
    public void onRecordComplete(RecordType recordType, String path) { // 表示录像结束/直播结束
        // One completion is offered to both recording and live. Each handler acts only when its
        // own status matches, so the call ends whichever session is active.
        sLogger.d("onRecordComplete, path: " + path);
        handleRecordComplete(0, path);
        handleLiveComplete(0, path);
    }

    @Override
    public void onRecordError(int errorCode, RecordType recordType, String path) { // 表示录像失败/直播失败
        sLogger.d("onRecordError, errorCode: " + errorCode + ", path: " + path);
        handleRecordComplete(errorCode, path);
        handleLiveComplete(errorCode, path);
    }

    @Override
    public void onRecordVideoStateNotify(int type, VideoResult videoResult) { // camera, 表示录像结束
        sLogger.d("onRecordVideoStateNotify, errorCode: " + videoResult.error_code + ", path: " + videoResult.video.uri);

        // Types 1 to 3 end a camera-storage recording. Other types are ignored, and live push is
        // not affected here.
        switch (type) {
            case 1:
            case 2:
            case 3:
                handleRecordComplete(videoResult.error_code, videoResult.video.uri);
                break;
        }
    }

    @Override
    public void onTimelapseNotify(int errorCode, VideoResult videoResult) {
    }

    @Override
    public void onUsbState(int state, int error) {
    }

    @Override
    public void onUsbSpeedTest(String bitPerS) {
    }

    // 拍摄结束, 且事件是可以消费的, 则回调
    private void handleCaptureComplete(int errorCode, String path) {
        // Ignores results that arrive after the capture was already finished, for example by
        // onDetached.
        if (isCapturing()) {
            finishCapture(errorCode, path);
        }
    }

    // 拍摄结束, 不管事件是否要消费(用在状态机)
    private void finishCapture(int errorCode, String path) {
        // Publishes the result before resetIfDestoryNeeded, so getters still hold the path and
        // error even if the camera is reset right after.
        sLogger.d("isCapturing is set to false");
        mIsCapturing = false;
        onCaptureStatusChanged = true;
        mCapturePath = path;
        mCaptureErrorCode = errorCode;
        if (mAirCameraCallback != null) {
            mAirCameraCallback.onAirCameraStatusChange();
        }
        resetIfDestoryNeeded();
        // The follow-up fetch refreshes storage after each capture. It is skipped when the reset
        // just ran and released mOneCamera.
        if (mCameraStatus != CameraStatus.ABSENT && mOneCamera != null) { // 可能进来, 如果进入了detach, 但是该回调仍然存在
            mAirCameraGetOptionsCompleteCallbackMap.put(
                    mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(mUpdatedCache));
        }
    }

    private void handleRecordComplete(int errorCode, String path) { // STOP状态下处理
        sLogger.d("handleRecordComplete, errorCode: " + errorCode);
        // A success is honored only after stopRecord moved the state to STOPPING. An error in
        // RECORDING or STOPPING resets the recorder and finishes with that code. For example,
        // error 5 while RECORDING gives IDLE, and getRecordErrorCode() then returns 5.
        if (errorCode == 0) {
            if (mRecordStatus == RecordStatus.STOPPING) {
                finishRecord(0, path);
            }
        } else {
            if (mRecordStatus == RecordStatus.RECORDING || mRecordStatus == RecordStatus.STOPPING) { // 非正常结束录像, 录像出错
                sLogger.d("reset record");
                mOneCamera.resetRecord();
                finishRecord(errorCode, path);
            }
        }
    }

    // 录像结束, 不管事件是否要消费(用在状态机)
    private void finishRecord(int errorCode, String path) {
        sLogger.d("record status is set to IDLE");
        // Also stops the shared time counter, so a live session using it stops counting too.
        mRecordStatus = RecordStatus.IDLE;
        onRecordStatusChanged = true;
        mRecordPath = path;
        mRecordErrorCode = errorCode;
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mAirCameraCallback != null) {
            mAirCameraCallback.onAirCameraStatusChange();
        }
        resetIfDestoryNeeded();
        if (mCameraStatus != CameraStatus.ABSENT && mOneCamera != null) { // 可能进来, 如果进入了detach, 但是该回调仍然存在
            mAirCameraGetOptionsCompleteCallbackMap.put(
                    mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(mUpdatedCache));
        }
    }

    // 直播结束(STOP状态下), 或直播出错时处理
    private void handleLiveComplete(int errorCode, String path) {
        // Same rule as recording: a success counts only after stopLive, and an error in either
        // active state resets and finishes.
        if (errorCode == 0) {
            if (mLiveStatus == RecordStatus.STOPPING) {
                finishLive(0, path);
            }
        } else {
            if (mLiveStatus == RecordStatus.RECORDING || mLiveStatus == RecordStatus.STOPPING) { // 非正常结束直播, 直播出错
                mOneCamera.resetRecord();
                finishLive(errorCode, path);
            }
        }
    }

    // 直播结束, 通知直播回调后清空
    private void finishLive(int errorCode, String path) {
        // The callback is dropped after its final call, so later counter ticks go to the status
        // callback instead.
        mLiveStatus = RecordStatus.IDLE;
        mLivePath = path;
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mAirCameraLiveCallback != null) {
            mAirCameraLiveCallback.onLiveFinished(errorCode);
            mAirCameraLiveCallback = null;
        }
        resetIfDestoryNeeded();
    }

    /**
     * Holds the override map only weakly and writes the storage fields from a completed options
     * fetch. If the map is gone, the result is dropped.
     */
    private static class UpdateCameraStorageStatusCallback implements IAirCameraGetOptionsCompleteCallback {
        private WeakReference<HashMap<String, Object>> mWeakUpdatedCache;

        private UpdateCameraStorageStatusCallback(HashMap<String, Object> updatedCache) {
            mWeakUpdatedCache = new WeakReference<>(updatedCache);
        }

        @Override
        public void onAirCameraGetOptionsComplete(int errorCode, Options options) {
            if (errorCode == 0) {
                HashMap<String, Object> updatedCache = mWeakUpdatedCache.get();
                if (updatedCache != null) {
                    updatedCache.put("STORAGE_CARD_STATE", options.getStorageCardState());
                    // For card states 1, 3 and 5, the space fields are stored as zero. Any other
                    // state takes the values the camera reported.
                    if (options.getStorageCardState() != 1
                            && options.getStorageCardState() != 3
                            && options.getStorageCardState() != 5) {
                        updatedCache.put("STORAGE_TOTAL_SPACE", options.getStorageTotalSpace());
                        updatedCache.put("STORAGE_FREE_SPACE", options.getStorageFreeSpace());
                        updatedCache.put("STORAGE_REMAIN_PICTURES", options.getRemainPictures());
                        updatedCache.put("STORAGE_REMAIN_CAPTURE_TIME", options.getRemainCaptureTime());
                    } else {
                        updatedCache.put("STORAGE_TOTAL_SPACE", 0L);
                        updatedCache.put("STORAGE_FREE_SPACE", 0L);
                        updatedCache.put("STORAGE_REMAIN_PICTURES", 0L);
                        updatedCache.put("STORAGE_REMAIN_CAPTURE_TIME", 0L);
                    }
                    // Posted only when the fetch succeeded and the map was still reachable.
                    EventBus.getDefault().post(new AirCameraStorageStateChangeEvent(-113));
                }
            }
        }
    }

    private void sendCameraStatusChangeEvent() {
        // Status and check events carry only their fixed code and error 0; listeners read the
        // details back from the singleton.
        AirCameraStatusChangeEvent airCameraStatusChangeEvent = new AirCameraStatusChangeEvent(-100);
        airCameraStatusChangeEvent.setErrorCode(0);
        EventBus.getDefault().post(airCameraStatusChangeEvent);
    }

    private void sendCameraCheckStatusChangeEvent(AirCameraCheck airCameraCheck) {
        AirCameraCheckStatusChangeEvent airCameraCheckStatusChangeEvent = new AirCameraCheckStatusChangeEvent(-101);
        airCameraCheckStatusChangeEvent.mAirCameraCheck = airCameraCheck;
        airCameraCheckStatusChangeEvent.setErrorCode(0);
        EventBus.getDefault().post(airCameraCheckStatusChangeEvent);
    }

    private void sendCameraOperationFailEvent(int errorCode, String errorDescription) {
        // Carries the camera's nonzero code and a text naming the setter that failed.
        AirCameraOperationFailEvent airCameraOperationFailEvent = new AirCameraOperationFailEvent(-115);
        airCameraOperationFailEvent.setErrorText(errorDescription);
        airCameraOperationFailEvent.setErrorCode(errorCode);
        EventBus.getDefault().post(airCameraOperationFailEvent);
    }

}
