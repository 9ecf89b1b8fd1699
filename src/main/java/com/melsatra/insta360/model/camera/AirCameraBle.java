/*
 * Drives one camera over Bluetooth LE as a process-wide singleton: scanning, connecting, syncing
 * capture state and options, and sending photo, record, timelapse and settings commands through a
 * OneBle instance that calls back into this class. A connection counts as ready only after
 * connectDevice, service discovery, a capture-status read and an options fetch all succeed, plus a
 * timelapse-options fetch when a timelapse is running. A 10 s timeout or a reported failure along
 * that chain tears the connection down through disconnectDevice. Asynchronous requests wait in
 * per-kind maps keyed by the request id each OneBle call returns, and the info listener set in the
 * constructor runs the matching callback when the reply arrives. Capture, record and timelapse
 * each keep a small state machine with changed flags, paths and error codes, which callers read
 * once through read-and-clear getters after onAirCameraBleStatusChange fires.
 */
package com.melsatra.insta360.model.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsatra.ble.BleInfoUpdateListener;
import com.melsatra.ble.OneBle;
import com.melsatra.ble.OneBleCallbacks;
import com.melsatra.insta360.event.AirCameraBleOperationFailEvent;
import com.melsatra.insta360.event.AirCameraBleStatusChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.camera.settings.TimeLapseParams;
import com.melsatra.insta360.model.manager.AirCaptureBleManager;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.cameranotification.NotificationCaptureStopped;
import com.melsatra.onecamera.camerarequest.CalibrateGyro;
import com.melsatra.onecamera.camerarequest.GetMiniThumbnail;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.GetMiniThumbResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.clj.fastble.data.ScanResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AirCameraBle implements OneBleCallbacks {

    private static final Logger sLogger = Logger.getLogger(AirCameraBle.class);


    /**
     * Prefix a scanned device name must start with before it is passed to the connect listener;
     * the match is a case-sensitive startsWith.
     */
    private static final String INSTA360_ONE_BLE_NAME_FILTER = "Insta360 ONE";
    /**
     * Milliseconds connectDevice allows for the whole connect-and-sync chain before
     * ConnectTimeOutHandler disconnects. Only syncFinish on success or disconnectDevice cancels
     * it.
     */
    private static final int BLE_CONNECT_TIMEOUT = 10 * 1000;
    /**
     * Tick period for mTimeCounterRunnable. Each tick adds exactly this amount, so the counter is
     * a sum of ticks rather than a measured clock time.
     */
    private static final long TIME_COUNTER_INTERVAL = 250;


    /**
     * Lazily created single instance; see getInstance.
     */
    private static AirCameraBle sInstance;


    private OneBle mOneBle;
    /**
     * Elapsed time of the running record or timelapse, shared by getRecordTimeMillis and
     * getTimelapseTimeMillis. It is reset to 0 on start and on disconnect, or restored from the
     * camera's capture time during the connect sync.
     */
    private long mTimeCounterInMillis;
    /**
     * Repeating tick posted on mHandler while recording or timelapsing. Each run adds 250 ms,
     * notifies the status listener, and reposts itself unless a timelapse has reached its
     * configured duration; in that case it calls stopTimelapse and is not reposted. Example: with
     * mDurationInS 10, the 40th tick brings the counter to 10000, and 10000 / 1000 >= 10 triggers
     * the stop. Records never stop here; finishRecord, finishTimeLapse and disconnectDevice remove
     * the tick.
     */
    private Runnable mTimeCounterRunnable = new Runnable() {
        @Override
        public void run() {
            mTimeCounterInMillis = mTimeCounterInMillis + TIME_COUNTER_INTERVAL;
            if (mAirCameraBleCallback != null) {
                mAirCameraBleCallback.onAirCameraBleStatusChange();
            }
            TimeLapseParams timeLapseParams = getTimelapseParams(mIsTimeLapseVideo);
            // Integer division truncates, so the stop fires on the first tick at or after the full
            // duration. If no params are cached for the current kind, the timelapse keeps ticking
            // until it is stopped some other way.
            if (mTimelapseStatus == TimelapseStatus.TIMELAPSING && timeLapseParams != null && mTimeCounterInMillis / 1000 >= timeLapseParams.mDurationInS) {
                stopTimelapse();
            } else {
                mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
            }
        }
    };


    /**************************************** interface for BLE ****************************************/
    public interface IBleConnectCallback {
        /**
         * Receives only scan results whose device name carries the filter prefix. Results with a
         * missing device or name are dropped before they reach this method.
         */
        void onScanning(ScanResult scanResult);

        /**
         * Called with -14010 when the BLE layer reports a scan failure while this class still
         * considers a scan to be running.
         */
        void onScanFail(int errorCode);

        /**
         * Fires only for a scan this class started and that stopScan has not already cancelled.
         */
        void onScanComplete();

        /**
         * Fires once the post-connect sync finishes, the point from which isReady returns true.
         */
        void onConnectComplete();

        /**
         * Receives the code of whichever step failed: the timeout, the BLE connect, service
         * discovery, or one of the sync requests.
         */
        void onConnectFail(int errorCode);
    }

    /**
     * Whether this class believes a scan is running. Start and stop requests and the BLE scan
     * callbacks act only when the state matches.
     */
    public enum ScanBleStatus {
        IDLE, SCANNING,
    }

    private ScanBleStatus mScanBleStatus;

    /**
     * Starts a scan only from IDLE, so a second call while scanning is ignored. The state returns
     * to IDLE through stopScan, onScanComplete or onScanFail.
     */
    public void startScan() {
        if (mScanBleStatus == ScanBleStatus.IDLE) {
            mOneBle.scanDevice();
            sLogger.d("scan ble status is set to SCANNING");
            mScanBleStatus = ScanBleStatus.SCANNING;
        }
    }

    /**
     * Cancels only a scan that was started here. Because the state is then IDLE, a later
     * onScanComplete or onScanFail from the cancelled scan is not passed to the listener.
     */
    public void stopScan() {
        if (mScanBleStatus == ScanBleStatus.SCANNING) {
            mOneBle.cancelScan();
            sLogger.d("scan ble status is set to IDLE");
            mScanBleStatus = ScanBleStatus.IDLE;
        }
    }

    /**
     * Delivers the connect timeout on the looper of the thread that built the instance, through
     * the implicit no-argument Handler constructor. It is static and holds the instance through a
     * WeakReference, so the delayed message queued for 10 s does not keep the instance reachable.
     * If the instance has been collected, the timeout does nothing.
     */
    private static class ConnectTimeOutHandler extends Handler {

        private static final int MSG_CONNECT_TIME_OUT = 1;

        private WeakReference<AirCameraBle> mWeakAirCameraBle;

        private ConnectTimeOutHandler(AirCameraBle airCameraBle) {
            mWeakAirCameraBle = new WeakReference<>(airCameraBle);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CONNECT_TIME_OUT: {
                    sLogger.d("ConnectTimeoutFail");
                    // On timeout, disconnectDevice resets state and fails pending requests before
                    // the listener learns of the failure with -14017.
                    AirCameraBle airCameraBle = mWeakAirCameraBle.get();
                    if (airCameraBle != null) {
                        airCameraBle.disconnectDevice();
                        if (airCameraBle.mBleConnectCallback != null) {
                            airCameraBle.mBleConnectCallback.onConnectFail(-14017);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Runs the time counter ticks; its no-argument constructor binds it to the creating thread's
     * looper.
     */
    private Handler mHandler;

    private ConnectTimeOutHandler mConnectTimeOutHandler;

    /**
     * Begins a connection. Any earlier connection is torn down first, so its pending callbacks
     * fail and its state is reset. The timeout is queued before the BLE connect, so a connect that
     * never reports back still ends. The status becomes CONNECTING, and onServicesDiscovered
     * continues the chain up to syncFinish.
     */
    public void connectDevice(ScanResult scanResult) {
        disconnectDevice();
        sLogger.d("connectDevice " + scanResult.getDevice().getName());
        Message msg = new Message();
        msg.what = ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT;
        mConnectTimeOutHandler.sendMessageDelayed(msg, BLE_CONNECT_TIMEOUT);
        mOneBle.connectDevice(scanResult, false);
        sLogger.d("camera ble status is set to CONNECTING");
        mCameraBleStatus = CameraBleStatus.CONNECTING;
        sendCameraBleStatusChangeEvent();
    }

    /**
     * Tears down a connection and returns all per-connection state to its initial values. The
     * timeout message is removed every time, but the rest runs only from CONNECTING or CONNECTED,
     * so a second call does nothing beyond removing the timeout. State is reset before pending
     * callbacks run, so those callbacks already see DISCONNECTED.
     */
    public void disconnectDevice() {
        sLogger.d("disconnectDevice");
        mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
        if (mCameraBleStatus == CameraBleStatus.CONNECTING || mCameraBleStatus == CameraBleStatus.CONNECTED) {
            mOneBle.closeConnect();
            sLogger.d("camera ble status is set to DISCONNECTED");
            mCameraBleStatus = CameraBleStatus.DISCONNECTED;
            sendCameraBleStatusChangeEvent();
            sLogger.d("isCapturing is set to false");
            mIsCapturing = false;
            onCaptureStatusChanged = false;
            mCapturePath = null;
            mCaptureErrorCode = 0;
            sLogger.d("record status is set to IDLE");
            mRecordStatus = RecordStatus.IDLE;
            onRecordStatusChanged = false;
            mRecordPath = null;
            mRecordErrorCode = 0;
            sLogger.d("timelapse status is set to IDLE");
            mIsTimeLapseVideo = false;
            mTimelapseStatus = TimelapseStatus.IDLE;
            onTimelapseStatusChanged = false;
            mTimeLapsePath = null;
            mTimelapseErrorCode = 0;
            onInnerRecordStopped = false;
            mInnerRecordStoppedErrorCode = 0;
            // Dropping both caches makes the getters fall back to their defaults: 100 for battery
            // level, -1 for adoption system and storage card state, and null for params, media
            // offset and firmware version.
            mOptionsCache = null;
            mUpdatedCache.clear();
            onBatteryLevelChanged = false;
            mTimeCounterInMillis = 0;
            mHandler.removeCallbacks(mTimeCounterRunnable);
            if (mAirCameraBleCallback != null) {
                mAirCameraBleCallback.onAirCameraBleStatusChange();
            }
            sLogger.d("do callback for camera ble disconnect");
            // Every request still held in these maps is completed with -14014, with a null result
            // where the callback takes one, and the map is then cleared. The sync chain's own
            // callbacks also receive this code, and syncFinish ignores it so the listener is not
            // told of a second failure.
            for (Map.Entry<Long, IAirCameraBleGetOptionsCompleteCallback> entry : mAirCameraBleGetOptionsCompleteCallbackMap.entrySet()) {
                IAirCameraBleGetOptionsCompleteCallback callback = entry.getValue();
                callback.onAirCameraBleGetOptionsComplete(-14014, null);
            }
            mAirCameraBleGetOptionsCompleteCallbackMap.clear();
            for (Map.Entry<Long, IAirCameraBleSetOptionsCompleteCallback> entry : mAirCameraBleSetOptionsCompleteCallbackMap.entrySet()) {
                IAirCameraBleSetOptionsCompleteCallback callback = entry.getValue();
                callback.onAirCameraBleSetOptionsComplete(-14014);
            }
            mAirCameraBleSetOptionsCompleteCallbackMap.clear();
            for (Map.Entry<Long, IAirCameraBleSetPhotoOptionsCompleteCallback> entry : mAirCameraBleSetPhotoOptionsCompleteCallbackMap.entrySet()) {
                IAirCameraBleSetPhotoOptionsCompleteCallback callback = entry.getValue();
                callback.onAirCameraBleSetPhotoOptionsComplete(-14014);
            }
            mAirCameraBleSetPhotoOptionsCompleteCallbackMap.clear();
            for (Map.Entry<Long, IAirCameraBleGetTimeLapseOptionsCompleteCallback> entry : mAirCameraBleGetTimeLapseOptionsCompleteCallbackMap.entrySet()) {
                IAirCameraBleGetTimeLapseOptionsCompleteCallback callback = entry.getValue();
                callback.onAirCameraBleGetTimeLapseOptionsComplete(-14014, null);
            }
            mAirCameraBleGetTimeLapseOptionsCompleteCallbackMap.clear();
            for (Map.Entry<Long, IAirCameraBleSetTimeLapseOptionsCompleteCallback> entry : mAirCameraBleSetTimeLapseOptionsCompleteCallbackMap.entrySet()) {
                IAirCameraBleSetTimeLapseOptionsCompleteCallback callback = entry.getValue();
                callback.onAirCameraBleSetTimeLapseOptionsComplete(-14014);
            }
            mAirCameraBleSetTimeLapseOptionsCompleteCallbackMap.clear();
            for (Map.Entry<Long, IAirCameraBleGetMiniThumbnailInnerCallback> entry : mAirCameraBleGetMiniThumbnailInnerCallbackMap.entrySet()) {
                IAirCameraBleGetMiniThumbnailInnerCallback callback = entry.getValue();
                callback.onGetMiniThumbnailInnerComplete(-14014, null);
            }
            mAirCameraBleGetMiniThumbnailInnerCallbackMap.clear();
        }
    }


    /**************************************** interface for camera ****************************************/
    private IBleConnectCallback mBleConnectCallback;

    /**
     * Sets the single scan-and-connect listener. A later call replaces the earlier one, and null
     * silences these reports.
     */
    public void setBleConnectCallback(IBleConnectCallback bleConnectCallback) {
        mBleConnectCallback = bleConnectCallback;
    }


    /**
     * Listener told of every change: counter ticks, capture, record and timelapse transitions,
     * battery updates and disconnect. Callers then poll the read-and-clear getters for details.
     */
    private IAirCameraBleStatusChangeCallback mAirCameraBleCallback;

    public interface IAirCameraBleStatusChangeCallback {
        void onAirCameraBleStatusChange();
    }

    public void setAirCameraBleCallback(IAirCameraBleStatusChangeCallback cameraBleCallback) {
        mAirCameraBleCallback = cameraBleCallback;
    }


    /**
     * The calibrateGyro result arrives through the info listener and is passed on here when a
     * callback is set.
     */
    public interface IAirCameraBleCalibrateGyroCallback {
        void onCalibrateGyroComplete(int errorCode);
    }

    private IAirCameraBleCalibrateGyroCallback mAirCameraBleCalibrateGyroCallback;

    public void setAirCameraBleCalibrateGyroCallback(IAirCameraBleCalibrateGyroCallback calibrateGyroCallback) {
        mAirCameraBleCalibrateGyroCallback = calibrateGyroCallback;
    }


    /**
     * Receives reboot results, either from the camera's reply or immediately from reboot when the
     * connection is not ready.
     */
    public interface IAirCameraBleAdoptionSystemCallback {
        void onRebootResult(int errorCode);
    }

    private IAirCameraBleAdoptionSystemCallback mAirCameraBleAdoptionSystemCallback;

    public void setAirCameraBleAdoptionSystemCallback(IAirCameraBleAdoptionSystemCallback adoptionSystemCallback) {
        mAirCameraBleAdoptionSystemCallback = adoptionSystemCallback;
    }


    /**
     * Moves to CONNECTING in connectDevice and to CONNECTED only in syncFinish(0);
     * disconnectDevice returns it to DISCONNECTED. isReady checks for CONNECTED.
     */
    public enum CameraBleStatus {
        DISCONNECTED, CONNECTING, CONNECTED,
    }

    private CameraBleStatus mCameraBleStatus;


    /**************************************** for sync camera properties ****************************************/
    private interface IAirCameraBleGetOptionsCompleteCallback {
        void onAirCameraBleGetOptionsComplete(int errorCode, Options options);
    }

    /**
     * Pending all-options fetches, keyed by the id getAllOptionsAsync returned. The info listener
     * removes the entry before running it, and disconnectDevice clears the map, so each callback
     * runs at most once.
     */
    private HashMap<Long, IAirCameraBleGetOptionsCompleteCallback> mAirCameraBleGetOptionsCompleteCallbackMap;

    private interface IAirCameraBleSetOptionsCompleteCallback {
        void onAirCameraBleSetOptionsComplete(int errorCode);
    }

    /**
     * Pending setOptionsAsync requests, handled the same way with the reply's result code.
     */
    private HashMap<Long, IAirCameraBleSetOptionsCompleteCallback> mAirCameraBleSetOptionsCompleteCallbackMap;

    private interface IAirCameraBleSetPhotoOptionsCompleteCallback {
        void onAirCameraBleSetPhotoOptionsComplete(int errorCode);
    }

    /**
     * Pending setPhotoOptionsAsync requests shared by the exposure, EV, white balance and log
     * setters.
     */
    private HashMap<Long, IAirCameraBleSetPhotoOptionsCompleteCallback> mAirCameraBleSetPhotoOptionsCompleteCallbackMap;

    private interface IAirCameraBleGetTimeLapseOptionsCompleteCallback {
        void onAirCameraBleGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo timelapseOptionsInfo);
    }

    /**
     * Pending timelapse-options fetches, used only by the connect sync.
     */
    private HashMap<Long, IAirCameraBleGetTimeLapseOptionsCompleteCallback> mAirCameraBleGetTimeLapseOptionsCompleteCallbackMap;

    private interface IAirCameraBleSetTimeLapseOptionsCompleteCallback {
        void onAirCameraBleSetTimeLapseOptionsComplete(int errorCode);
    }

    /**
     * Pending timelapse-options writes from setTimelapseParams.
     */
    private HashMap<Long, IAirCameraBleSetTimeLapseOptionsCompleteCallback> mAirCameraBleSetTimeLapseOptionsCompleteCallbackMap;

    /**
     * Pending thumbnail requests, each wrapping a caller's callback.
     */
    private HashMap<Long, IAirCameraBleGetMiniThumbnailInnerCallback> mAirCameraBleGetMiniThumbnailInnerCallbackMap;

    /**
     * Creates the instance on first use. The constructor binds the counter and timeout handlers to
     * the calling thread's looper, and gives OneBle a handler on that looper, or on the main
     * looper when the thread has none. The thread of this first call therefore decides where those
     * callbacks run.
     */
    public static AirCameraBle getInstance() {
        if (sInstance == null) {
            sInstance = new AirCameraBle();
        }
        return sInstance;
    }

    /**
     * Wires a OneBle instance to this class as its callback target and installs the info listener
     * that dispatches camera replies and notifications by type. It then sets every state field to
     * its idle value.
     */
    private AirCameraBle() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        Handler handler = new Handler(looper);
        mOneBle = new OneBle(FrameworksApplication.getInstance(), this, handler);
        // Dispatches by type code; the log line in each case names the reply. For replies to
        // tracked requests, the callback is looked up by the reply's requestID and removed before
        // it runs. A reply with no matching entry is dropped, for example one whose request
        // disconnectDevice has already failed.
        mOneBle.setInfoUpdateListener(handler, new BleInfoUpdateListener() {
            @Override
            public void onCameraInfoNotify(int type, int error, Object obj) {
                switch (type) {
                    case 68: {
                        sLogger.d("Response: REBOOT_CAMERA, type: " + type + ", error: " + error);
                        if (mAirCameraBleAdoptionSystemCallback != null) {
                            mAirCameraBleAdoptionSystemCallback.onRebootResult(error);
                        }
                        break;
                    }
                    case 65: {
                        sLogger.d("Response: CALIBRATE_GYRO, type: " + type + ", error: " + error);
                        if (mAirCameraBleCalibrateGyroCallback != null) {
                            mAirCameraBleCalibrateGyroCallback.onCalibrateGyroComplete(error);
                        }
                        break;
                    }
                    case 66: {
                        sLogger.d("Response: GET_MINI_THUMBNAIL, type: " + type + ", error: " + error);
                        GetMiniThumbResp response = (GetMiniThumbResp) obj;
                        // The error argument is passed on together with the thumbnail bytes.
                        IAirCameraBleGetMiniThumbnailInnerCallback callback = mAirCameraBleGetMiniThumbnailInnerCallbackMap.get(response.requestID);
                        mAirCameraBleGetMiniThumbnailInnerCallbackMap.remove(response.requestID);
                        if (callback != null) {
                            callback.onGetMiniThumbnailInnerComplete(error, response.thumb);
                        }
                        break;
                    }
                    case 62: {
                        sLogger.d("Response: SET_TIMELAPSE_OPTIONS, type: " + type + ", error: " + error);
                        SetTimelapseOptionsResp setTimelapseOptionsResp = (SetTimelapseOptionsResp) obj;
                        IAirCameraBleSetTimeLapseOptionsCompleteCallback callback = mAirCameraBleSetTimeLapseOptionsCompleteCallbackMap.get(setTimelapseOptionsResp.requestID);
                        mAirCameraBleSetTimeLapseOptionsCompleteCallbackMap.remove(setTimelapseOptionsResp.requestID);
                        if (callback != null) {
                            callback.onAirCameraBleSetTimeLapseOptionsComplete(setTimelapseOptionsResp.result);
                        }
                        break;
                    }
                    // Both get handlers give their callback 0 whatever the error argument, while
                    // the set handlers pass on the reply's result field.
                    case 61: {
                        sLogger.d("Response: GET_TIMELAPSE_OPTIONS, type: " + type + ", error: " + error);
                        GetTimelapseOptionsResp getTimelapseOptionsResp = (GetTimelapseOptionsResp) obj;
                        IAirCameraBleGetTimeLapseOptionsCompleteCallback callback = mAirCameraBleGetTimeLapseOptionsCompleteCallbackMap.get(getTimelapseOptionsResp.requestID);
                        mAirCameraBleGetTimeLapseOptionsCompleteCallbackMap.remove(getTimelapseOptionsResp.requestID);
                        if (callback != null) {
                            callback.onAirCameraBleGetTimeLapseOptionsComplete(0, getTimelapseOptionsResp.timelapse_options);
                        }
                        break;
                    }
                    case 55: {
                        sLogger.d("Response: SET_PHOTOGRAPHY_OPTIONS, type: " + type + ", error: " + error);
                        SetPhotographyOptionsResp setPhotographyOptionsResp = (SetPhotographyOptionsResp) obj;
                        IAirCameraBleSetPhotoOptionsCompleteCallback callback = mAirCameraBleSetPhotoOptionsCompleteCallbackMap.get(setPhotographyOptionsResp.requestID);
                        mAirCameraBleSetPhotoOptionsCompleteCallbackMap.remove(setPhotographyOptionsResp.requestID);
                        if (callback != null) {
                            callback.onAirCameraBleSetPhotoOptionsComplete(setPhotographyOptionsResp.result);
                        }
                        break;
                    }
                    case 53: {
                        sLogger.d("Response: SET_OPTIONS, type: " + type + ", error: " + error);
                        SetOptionsResp setOptionsResp = (SetOptionsResp) obj;
                        IAirCameraBleSetOptionsCompleteCallback callback = mAirCameraBleSetOptionsCompleteCallbackMap.get(setOptionsResp.requestID);
                        mAirCameraBleSetOptionsCompleteCallbackMap.remove(setOptionsResp.requestID);
                        if (callback != null) {
                            callback.onAirCameraBleSetOptionsComplete(setOptionsResp.result);
                        }
                        break;
                    }
                    case 54: {
                        sLogger.d("Response: GET_OPTIONS, type: " + type + ", error: " + error);
                        GetOptionsResp getOptionsResp = (GetOptionsResp) obj;
                        IAirCameraBleGetOptionsCompleteCallback callback = mAirCameraBleGetOptionsCompleteCallbackMap.get(getOptionsResp.requestID);
                        mAirCameraBleGetOptionsCompleteCallbackMap.remove(getOptionsResp.requestID);
                        if (callback != null) {
                            callback.onAirCameraBleGetOptionsComplete(0, getOptionsResp.result);
                        }
                        break;
                    }
                    case 8: {
                        sLogger.d("Response: RECORD_STOPPED, type: " + type + ", error: " + error);
                        // Notification that capture stopped on the camera side. The flag and code
                        // are kept for polling. A record or timelapse still running here is moved
                        // to STOPPING through the usual stop calls, because the completion
                        // handlers accept a successful result only from STOPPING.
                        NotificationCaptureStopped notificationCaptureStopped = (NotificationCaptureStopped) obj;
                        onInnerRecordStopped = true;
                        mInnerRecordStoppedErrorCode = notificationCaptureStopped.err_code;
                        if (mRecordStatus == RecordStatus.RECORDING) {
                            stopRecord(new byte[0]);
                        }
                        if (mTimelapseStatus == TimelapseStatus.TIMELAPSING) {
                            stopTimelapse();
                        }
                        break;
                    }
                    case 5: {
                        sLogger.d("Response: STORAGE_UPDATE, type: " + type + ", error: " + error);
                        // A storage change triggers a full options fetch, but only the storage
                        // card state goes into the updated cache; mOptionsCache keeps the connect
                        // snapshot. A failed fetch changes nothing.
                        mAirCameraBleGetOptionsCompleteCallbackMap.put(mOneBle.getAllOptionsAsync(), new IAirCameraBleGetOptionsCompleteCallback() {
                            @Override
                            public void onAirCameraBleGetOptionsComplete(int errorCode, Options options) {
                                if (errorCode == 0) {
                                    mUpdatedCache.put(POSTFIX_STORAGE_CARD_STATE, options.getStorageCardState());
                                }
                            }
                        });
                        break;
                    }
                    case 2: {
                        sLogger.d("Response: BATTERY_UPDATE");
                        // A battery change fetches all options as well. The new level then
                        // overrides the snapshot in getBatteryLevel, and the flag and listener
                        // call let callers refresh.
                        mAirCameraBleGetOptionsCompleteCallbackMap.put(mOneBle.getAllOptionsAsync(), new IAirCameraBleGetOptionsCompleteCallback() {
                            @Override
                            public void onAirCameraBleGetOptionsComplete(int errorCode, Options options) {
                                if (errorCode == 0) {
                                    mUpdatedCache.put(POSTFIX_BATTERY_LEVEL, options.getBatteryStatusBatteryLevel());
                                    onBatteryLevelChanged = true;
                                    if (mAirCameraBleCallback != null) {
                                        mAirCameraBleCallback.onAirCameraBleStatusChange();
                                    }
                                }
                            }
                        });
                        break;
                    }
                }
            }
        });

        // Starts idle with no listeners; per-connection fields get the same values
        // disconnectDevice restores.
        mScanBleStatus = ScanBleStatus.IDLE;
        mBleConnectCallback = null;
        mAirCameraBleCallback = null;
        mAirCameraBleCalibrateGyroCallback = null;
        mAirCameraBleGetOptionsCompleteCallbackMap = new HashMap<>();
        mAirCameraBleSetOptionsCompleteCallbackMap = new HashMap<>();
        mAirCameraBleSetPhotoOptionsCompleteCallbackMap = new HashMap<>();
        mAirCameraBleGetTimeLapseOptionsCompleteCallbackMap = new HashMap<>();
        mAirCameraBleSetTimeLapseOptionsCompleteCallbackMap = new HashMap<>();
        mAirCameraBleGetMiniThumbnailInnerCallbackMap = new HashMap<>();
        // The no-argument constructor uses the calling thread's looper, unlike the explicit looper
        // chosen for OneBle above.
        mHandler = new Handler();
        mConnectTimeOutHandler = new ConnectTimeOutHandler(this);

        sLogger.d("isCapturing is set to false");
        mIsCapturing = false;
        onCaptureStatusChanged = false;
        mCapturePath = null;
        mCaptureErrorCode = 0;

        sLogger.d("record status is set to IDLE");
        mRecordStatus = RecordStatus.IDLE;
        onRecordStatusChanged = false;
        mRecordPath = null;
        mRecordErrorCode = 0;

        sLogger.d("timelapse status is set to IDLE");
        mIsTimeLapseVideo = false;
        mTimelapseStatus = TimelapseStatus.IDLE;
        onTimelapseStatusChanged = false;
        mTimeLapsePath = null;
        mTimelapseErrorCode = 0;

        onInnerRecordStopped = false;
        mInnerRecordStoppedErrorCode = 0;

        mOptionsCache = null;
        mUpdatedCache = new HashMap<>();
        onBatteryLevelChanged = false;
        mTimeCounterInMillis = 0;

        mCameraBleStatus = CameraBleStatus.DISCONNECTED;
    }

    @Override
    public void onStartScan() {
        sLogger.d("onStartScan");
    }

    @Override
    public void onReadRssi(int rssi) {
        // ignore
    }

    /**
     * Passes on only results with a non-null device and name that start with the filter prefix;
     * the rest are dropped without logging.
     */
    @Override
    public void onScanning(ScanResult scanResult) {
        if (scanResult == null || scanResult.getDevice() == null || scanResult.getDevice().getName() == null) {
            return;
        }
        sLogger.d("onScanning, name: " + scanResult.getDevice().getName() + ", address: " + scanResult.getDevice().getAddress());
        if (scanResult.getDevice().getName().startsWith(INSTA360_ONE_BLE_NAME_FILTER)) {
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onScanning(scanResult);
            }
        }
    }

    @Override
    public void onScanComplete() {
        sLogger.d("onScanComplete");
        if (mScanBleStatus == ScanBleStatus.SCANNING) {
            sLogger.d("scan ble status is set to IDLE");
            mScanBleStatus = ScanBleStatus.IDLE;
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onScanComplete();
            }
        }
    }

    /**
     * Reports -14010 only for a scan this class still believes is running; after stopScan the
     * failure is swallowed.
     */
    @Override
    public void onScanFail() {
        sLogger.d("onScanFail");
        if (mScanBleStatus == ScanBleStatus.SCANNING) {
            sLogger.d("scan ble status is set to IDLE");
            mScanBleStatus = ScanBleStatus.IDLE;
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onScanFail(-14010);
            }
        }
    }

    @Override
    public void onConnecting() {
        sLogger.d("onConnecting");
    }

    /**
     * Ignored unless CONNECTING. disconnectDevice resets state before the listener receives
     * -14011.
     */
    @Override
    public void onConnectFail() {
        sLogger.d("onConnectFail");
        if (mCameraBleStatus == CameraBleStatus.CONNECTING) {
            disconnectDevice();
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onConnectFail(-14011);
            }
        }
    }

    /**
     * Next step of the connect chain: once services are found, capture state is read and options
     * are synced. It is ignored unless CONNECTING, so a discovery that arrives after a timeout or
     * disconnect does not restart the sync.
     */
    @Override
    public void onServicesDiscovered() {
        sLogger.d("onServicesDiscovered");
        if (mCameraBleStatus == CameraBleStatus.CONNECTING) {
            syncCaptureStatus();
        }
    }

    /**
     * A discovery failure during connect resets state, then reports -14012.
     */
    @Override
    public void onServicesDiscoveredFail() {
        sLogger.d("onServicesDiscoveredFail");
        if (mCameraBleStatus == CameraBleStatus.CONNECTING) {
            disconnectDevice();
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onConnectFail(-14012);
            }
        }
    }

    /**
     * Only a drop from CONNECTED is handled here. Drops while still CONNECTING are left to
     * onConnectFail, to the service-discovery failure or to the timeout.
     */
    @Override
    public void onDisConnected() {
        sLogger.d("onDisConnected");
        if (mCameraBleStatus == CameraBleStatus.CONNECTED) {
            disconnectDevice();
        }
    }

    /**
     * Any BLE error state disconnects regardless of status. If already disconnected,
     * disconnectDevice only removes the timeout.
     */
    @Override
    public void onBleErrorState(int viewState) {
        sLogger.d("onBleErrorState");
        disconnectDevice();
    }

    /**
     * Reads the camera's capture state synchronously and restores the matching local state, so an
     * ongoing record or timelapse continues to be tracked after reconnecting. As the logs name
     * them, 0 is idle, 1 recording, 2 video timelapse and 3 interval shooting; any other value
     * leaves state unchanged. The options sync follows in every case.
     */
    private void syncCaptureStatus() {
        CameraCaptureStatus cameraCaptureStatus = mOneBle.syncCaptureStatus();
        switch (cameraCaptureStatus.state) {
            case 0: {
                sLogger.d("state is restored as IDLE");
                break;
            }
            case 1: {
                sLogger.d("state is restored as RECORDING, time is " + cameraCaptureStatus.capture_time);
                sLogger.d("record status is set to RECORDING");
                mRecordStatus = RecordStatus.RECORDING;
                // capture_time is scaled by 1000 into the millisecond counter, so 12 restores it
                // at 12000. The counter is not started here; syncTimeLapseOptionsIfNeeded posts it
                // once the options are in.
                mTimeCounterInMillis = cameraCaptureStatus.capture_time * 1000;
                break;
            }
            case 2: {
                sLogger.d("state is restored as TIMELAPSING, time is " + cameraCaptureStatus.capture_time);
                sLogger.d("timelapse status is set to TIMELAPSING (Video)");
                mIsTimeLapseVideo = true;
                mTimelapseStatus = TimelapseStatus.TIMELAPSING;
                mTimeCounterInMillis = cameraCaptureStatus.capture_time * 1000;
                break;
            }
            case 3: {
                sLogger.d("state is restored as INTERVALSHOOTING, time is " + cameraCaptureStatus.capture_time);
                sLogger.d("timelapse status is set to TIMELAPSING (Photo)");
                mIsTimeLapseVideo = false;
                mTimelapseStatus = TimelapseStatus.TIMELAPSING;
                mTimeCounterInMillis = cameraCaptureStatus.capture_time * 1000;
                break;
            }
        }

        syncAllOptions();
    }

    /**
     * Fetches all options as the snapshot for mOptionsCache. On success it marks the battery level
     * changed, since the snapshot supplies that value, and moves on to the timelapse step. A
     * failure ends the sync with -14015, except that -14014 from disconnectDevice is passed
     * through and syncFinish ignores it.
     */
    private void syncAllOptions() {
        mAirCameraBleGetOptionsCompleteCallbackMap.put(mOneBle.getAllOptionsAsync(), new IAirCameraBleGetOptionsCompleteCallback() {
            @Override
            public void onAirCameraBleGetOptionsComplete(int errorCode, Options options) {
                if (errorCode == 0) {
                    sLogger.d("sync options finish");
                    mOptionsCache = options;
                    onBatteryLevelChanged = true;
                    syncTimeLapseOptionsIfNeeded();
                } else {
                    syncFinish(errorCode == -14014 ? errorCode : -14015);
                }
            }
        });
    }

    /**
     * Final sync step. A running timelapse needs its params for the counter's auto-stop, so they
     * are fetched for the restored kind and cached before the counter starts. A running record
     * only restarts the counter, and otherwise the sync ends at once. A failed params fetch ends
     * the sync with -14016, again passing -14014 through.
     */
    private void syncTimeLapseOptionsIfNeeded() {
        if (mTimelapseStatus == TimelapseStatus.TIMELAPSING) {
            GetTimelapseOptions getTimelapseOptionsVideo = new GetTimelapseOptions();
            getTimelapseOptionsVideo.mode = mIsTimeLapseVideo ? 1 : 2;
            mAirCameraBleGetTimeLapseOptionsCompleteCallbackMap.put(mOneBle.getTimelapseOptionsAsync(getTimelapseOptionsVideo), new IAirCameraBleGetTimeLapseOptionsCompleteCallback() {
                @Override
                public void onAirCameraBleGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo timelapseOptionsInfo) {
                    if (errorCode == 0) {
                        sLogger.d("sync timelapse options finish");
                        TimeLapseParams timeLapseParams = new TimeLapseParams(timelapseOptionsInfo.durationS, timelapseOptionsInfo.lapseTimeMs);
                        if (mIsTimeLapseVideo) {
                            mUpdatedCache.put(POSTFIX_TIMELAPSE_PARAMS_VIDEO, timeLapseParams);
                        } else {
                            mUpdatedCache.put(POSTFIX_TIMELAPSE_PARAMS_PHOTO, timeLapseParams);
                        }
                        mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
                        syncFinish(0);
                    } else {
                        syncFinish(errorCode == -14014 ? errorCode : -14016);
                    }
                }
            });
        } else if (mRecordStatus == RecordStatus.RECORDING) {
            mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
            syncFinish(0);
        } else {
            syncFinish(0);
        }
    }

    /**
     * Ends the connect chain. A 0 marks the connection CONNECTED, posts the status event, cancels
     * the timeout and reports success. -14014 reaches this method only from callbacks failed by
     * disconnectDevice, so it is ignored. Any other code disconnects and reports that code.
     */
    private void syncFinish(int errorCode) {
        if (errorCode == 0) {
            sLogger.d("sync success");
            sLogger.d("camera ble status is set to CONNECTED");
            mCameraBleStatus = CameraBleStatus.CONNECTED;
            sendCameraBleStatusChangeEvent();
            mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onConnectComplete();
            }
        } else if (errorCode != -14014) {
            sLogger.d("sync fail, errorCode: " + errorCode);
            disconnectDevice();
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onConnectFail(errorCode);
            }
        }
    }


    /**************************************** for capture picture ****************************************/
    private boolean mIsCapturing;
    /**
     * Raised on every capture transition and cleared by its read-and-clear accessor, so each
     * change is seen by exactly one poll.
     */
    private boolean onCaptureStatusChanged;
    private String mCapturePath;
    private int mCaptureErrorCode;

    /**
     * Sends a still-capture request only when ready, and otherwise returns silently. The capturing
     * flag is raised at once; here only onStillImageWithStorageNotify or disconnectDevice lowers
     * it. timeOut is handed to OneBle unchanged.
     */
    public void takeCapture(int imageMode, int timeOut, byte[] extraDataBytes) {
        if (!isReady()) {
            return;
        }
        sLogger.d("takeCapture, extraData is " + new String(extraDataBytes));
        TakePicture takePicture = new TakePicture();
        takePicture.extra_metadata = extraDataBytes;
        takePicture.mode = imageMode;
        mOneBle.captureStillImage(takePicture, timeOut);
        sLogger.d("isCapturing is set to true");
        mIsCapturing = true;
        onCaptureStatusChanged = true;
        if (mAirCameraBleCallback != null) {
            mAirCameraBleCallback.onAirCameraBleStatusChange();
        }
    }

    public boolean isCapturing() {
        return mIsCapturing;
    }

    /**
     * Result of a still capture; handleCaptureComplete drops it when no capture is pending.
     */
    @Override
    public void onStillImageWithStorageNotify(TakePictureResponse takePictureResponse) {
        sLogger.d("onStillImageWithStorageNotify, errorCode: " + takePictureResponse.error_code + ", path: " + takePictureResponse.image.uri);
        handleCaptureComplete(takePictureResponse.error_code, takePictureResponse.image.uri);
    }

    /**
     * Read-and-clear: returns the last capture path once and null after that, until the next
     * capture finishes. The error code getter below works the same way and resets to 0.
     */
    public String getCapturePath() {
        String capturePath = mCapturePath;
        mCapturePath = null;
        return capturePath;

    }

    public int getCaptureErrorCode() {
        int captureErrorCode = mCaptureErrorCode;
        mCaptureErrorCode = 0;
        return captureErrorCode;
    }

    public boolean onCaptureStatusChanged() {
        boolean temp = onCaptureStatusChanged;
        onCaptureStatusChanged = false;
        return temp;
    }

    private void handleCaptureComplete(int errorCode, String path) {
        if (isCapturing()) {
            finishCapture(errorCode, path);
        }
    }

    /**
     * Lowers the flag and stores the path and code for polling before notifying the listener, so
     * the listener can read them during the callback.
     */
    private void finishCapture(int errorCode, String path) {
        sLogger.d("isCapturing is set to false");
        mIsCapturing = false;
        onCaptureStatusChanged = true;
        mCapturePath = path;
        mCaptureErrorCode = errorCode;
        if (mAirCameraBleCallback != null) {
            mAirCameraBleCallback.onAirCameraBleStatusChange();
        }
    }


    /**************************************** for record ****************************************/
    public enum RecordStatus {
        /**
         * IDLE moves to RECORDING in startRecord, to STOPPING in stopRecord, and back to IDLE in
         * finishRecord or disconnectDevice. A camera error can take RECORDING straight to IDLE.
         */
        IDLE, RECORDING, STOPPING,
    }

    private RecordStatus mRecordStatus;
    private boolean onRecordStatusChanged;
    private String mRecordPath;
    private int mRecordErrorCode;

    /**
     * Starts recording when ready and restarts the counter from 0, with the first 250 ms tick
     * posted at once. The state changes before the camera confirms anything; a later failure
     * arrives as an error notification that handleRecordComplete turns into a reset.
     */
    public void startRecord() {
        if (!isReady()) {
            return;
        }
        sLogger.d("startRecord");
        mOneBle.startRecord();
        sLogger.d("record status is set to RECORDING");
        mRecordStatus = RecordStatus.RECORDING;
        onRecordStatusChanged = true;
        if (mAirCameraBleCallback != null) {
            mAirCameraBleCallback.onAirCameraBleStatusChange();
        }
        mTimeCounterInMillis = 0;
        mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
    }

    /**
     * Requests the stop, sending extraDataBytes to the camera with it. The counter keeps ticking
     * through STOPPING until finishRecord removes it.
     */
    public void stopRecord(byte[] extraDataBytes) {
        if (!isReady()) {
            return;
        }
        sLogger.d("stopRecord, extraData is " + new String(extraDataBytes));
        mOneBle.stopRecord(extraDataBytes);
        sLogger.d("record status is set to STOPPING");
        mRecordStatus = RecordStatus.STOPPING;
        onRecordStatusChanged = true;
        if (mAirCameraBleCallback != null) {
            mAirCameraBleCallback.onAirCameraBleStatusChange();
        }
    }

    public RecordStatus getRecordStatus() {
        return mRecordStatus;
    }

    /**
     * States 1, 2 and 3 are all treated as a completion carrying a result; other states are
     * ignored.
     */
    @Override
    public void onRecordVideoStateNotify(int state, VideoResult videoResult) {
        sLogger.d("onRecordVideoStateNotify, errorCode: " + videoResult.error_code + ", path: " + videoResult.video.uri);
        switch (state) {
            case 1:
            case 2:
            case 3: {
                handleRecordComplete(videoResult.error_code, videoResult.video.uri);
                break;
            }
        }
    }

    public String getRecordPath() {
        String recordPath = mRecordPath;
        mRecordPath = null;
        return recordPath;
    }

    public int getRecordErrorCode() {
        int recordErrorCode = mRecordErrorCode;
        mRecordErrorCode = 0;
        return recordErrorCode;
    }

    public boolean onRecordStatusChanged() {
        boolean temp = onRecordStatusChanged;
        onRecordStatusChanged = false;
        return temp;
    }

    /**
     * Same counter that getTimelapseTimeMillis reads; only one of record or timelapse drives it at
     * a time.
     */
    public long getRecordTimeMillis() {
        return mTimeCounterInMillis;
    }

    /**
     * A success completes the record only after a stop was requested here (STOPPING); a success
     * while still RECORDING is ignored. An error resets the camera's record state through
     * resetRecord and ends from RECORDING or STOPPING, keeping the error code for polling.
     */
    private void handleRecordComplete(int errorCode, String path) {
        sLogger.d("handleRecordComplete, errorCode: " + errorCode);
        if (errorCode == 0) {
            if (mRecordStatus == RecordStatus.STOPPING) {
                finishRecord(errorCode, path);
            }
        } else {
            if (mRecordStatus == RecordStatus.RECORDING || mRecordStatus == RecordStatus.STOPPING) {
                sLogger.d("reset record");
                mOneBle.resetRecord();
                finishRecord(errorCode, path);
            }
        }
    }

    private void finishRecord(int errorCode, String path) {
        sLogger.d("record status is set to IDLE");
        mRecordStatus = RecordStatus.IDLE;
        onRecordStatusChanged = true;
        mRecordPath = path;
        mRecordErrorCode = errorCode;
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mAirCameraBleCallback != null) {
            mAirCameraBleCallback.onAirCameraBleStatusChange();
        }
    }

    /**
     * Raised when the camera reports that capture stopped on its own (type 8 in the info
     * listener); it is read-and-clear like the other flags.
     */
    private boolean onInnerRecordStopped;
    private int mInnerRecordStoppedErrorCode;

    public boolean onInnerRecordStopped() {
        boolean temp = onInnerRecordStopped;
        onInnerRecordStopped = false;
        return temp;
    }

    /**
     * This getter does not clear: the code stays until the next such notification or until
     * disconnectDevice.
     */
    public int getInnerRecordStoppedErrorCode() {
        return mInnerRecordStoppedErrorCode;
    }


    /**************************************** for time lapse ****************************************/
    public enum TimelapseStatus {
        /**
         * Same shape as RecordStatus: TIMELAPSING on start, STOPPING on a stop request, IDLE on
         * completion, error or disconnect.
         */
        IDLE, TIMELAPSING, STOPPING,
    }

    /**
     * Which timelapse kind is running or was restored. It selects the params key the counter
     * checks and the mode sent during sync.
     */
    private boolean mIsTimeLapseVideo;
    private TimelapseStatus mTimelapseStatus;
    private boolean onTimelapseStatusChanged;
    private String mTimeLapsePath;
    private int mTimelapseErrorCode;

    /**
     * Starts a timelapse when ready. The state moves to TIMELAPSING and the counter restarts from
     * 0, so the runnable can stop it at the configured duration.
     */
    public void startTimelapse(boolean isVideoTimelapse) {
        if (!isReady()) {
            return;
        }
        sLogger.d("startTimelapse");
        StartTimelapse startTimelapse = new StartTimelapse();
        // 1: video; 2: photo
        startTimelapse.mode = isVideoTimelapse ? 1 : 2;
        TimeLapseParams timeLapseParams = getTimelapseParams(isVideoTimelapse);
        // With mIntervalInMs 5000 the OneBle timeout is 20000 + 5000 = 25000 ms; with no cached
        // params for this kind it is 20000.
        int waitMillis = timeLapseParams == null ? 0 : timeLapseParams.mIntervalInMs;
        // timeout is the interval plus 20 s
        mOneBle.startTimeplapse(startTimelapse, 20 * 1000 + waitMillis);
        mIsTimeLapseVideo = isVideoTimelapse;
        sLogger.d("timelapse status is set to TIMELAPSING");
        mTimelapseStatus = TimelapseStatus.TIMELAPSING;
        onTimelapseStatusChanged = true;
        if (mAirCameraBleCallback != null) {
            mAirCameraBleCallback.onAirCameraBleStatusChange();
        }
        mTimeCounterInMillis = 0;
        mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
    }

    /**
     * Called by callers, by the runnable at the duration limit, and by the type 8 notification. It
     * moves to STOPPING so that a successful notification can then finish the timelapse. When
     * called from outside the runnable, the counter keeps ticking until finishTimeLapse.
     */
    public void stopTimelapse() {
        if (!isReady()) {
            return;
        }
        sLogger.d("stopTimelapse");
        StopTimelapse stopTimelapse = new StopTimelapse();
        mOneBle.stopTimeplapse(stopTimelapse);
        sLogger.d("timelapse status is set to STOPPING");
        mTimelapseStatus = TimelapseStatus.STOPPING;
        onTimelapseStatusChanged = true;
        if (mAirCameraBleCallback != null) {
            mAirCameraBleCallback.onAirCameraBleStatusChange();
        }
    }


    /**
     * As with records, states 1, 2 and 3 carry a result and all others are ignored.
     */
    @Override
    public void onTimelapseNotify(int state, VideoResult videoResult) {
        sLogger.d("onTimelapseNotify, errorCode: " + videoResult.error_code + ", path: " + videoResult.video.uri);
        switch (state) {
            case 1:
            case 2:
            case 3: {
                handleTimeLapseComplete(videoResult.error_code, videoResult.video.uri);
                break;
            }
        }
    }

    public boolean isIsTimeLapseVideo() {
        return mIsTimeLapseVideo;
    }

    public TimelapseStatus getTimelapseStatus() {
        return mTimelapseStatus;
    }

    public String getTimeLapsePath() {
        String timeLapsePath = mTimeLapsePath;
        mTimeLapsePath = null;
        return timeLapsePath;
    }

    public int getTimelapseErrorCode() {
        int timelapseErrorCode = mTimelapseErrorCode;
        mTimelapseErrorCode = 0;
        return timelapseErrorCode;
    }

    public boolean onTimelapseStatusChanged() {
        boolean temp = onTimelapseStatusChanged;
        onTimelapseStatusChanged = false;
        return temp;
    }

    public long getTimelapseTimeMillis() {
        return mTimeCounterInMillis;
    }

    /**
     * Same acceptance rule as records: success counts only from STOPPING, and errors count from
     * TIMELAPSING or STOPPING after resetRecord on the camera.
     */
    private void handleTimeLapseComplete(int errorCode, String path) {
        if (errorCode == 0) {
            if (mTimelapseStatus == TimelapseStatus.STOPPING) {
                finishTimeLapse(errorCode, path);
            }
        } else {
            if (mTimelapseStatus == TimelapseStatus.TIMELAPSING || mTimelapseStatus == TimelapseStatus.STOPPING) {
                mOneBle.resetRecord();
                finishTimeLapse(errorCode, path);
            }
        }
    }

    /**
     * Removes the counter tick before publishing the result, so the reported time is not advanced
     * any further by this run.
     */
    private void finishTimeLapse(int errorCode, String path) {
        sLogger.d("timelapse status is set to IDLE");
        mTimelapseStatus = TimelapseStatus.IDLE;
        onTimelapseStatusChanged = true;
        mHandler.removeCallbacks(mTimeCounterRunnable);
        mTimeLapsePath = path;
        mTimelapseErrorCode = errorCode;
        if (mAirCameraBleCallback != null) {
            mAirCameraBleCallback.onAirCameraBleStatusChange();
        }
    }


    /**************************************** cache ****************************************/
    private static final String POSTFIX_TIMELAPSE_PARAMS_VIDEO = "TIMELAPSE_PARAMS_VIDEO";
    /**
     * Keys into mUpdatedCache. Values stored under them override the matching fields of
     * mOptionsCache in the getters below.
     */
    private static final String POSTFIX_TIMELAPSE_PARAMS_PHOTO = "TIMELAPSE_PARAMS_PHOTO";
    private static final String POSTFIX_ADOPTION_SYSTEM = "ADOPTION_SYSTEM";
    private static final String POSTFIX_BATTERY_LEVEL = "BATTERY_LEVEL";
    private static final String POSTFIX_FW_VERSION = "FW_VERSION";
    private static final String POSTFIX_STORAGE_CARD_STATE = "STORAGE_CARD_STATE";
    private static final String POSTFIX_MEDIA_OFFSET = "MEDIA_OFFSET";

    /**
     * Snapshot of all options fetched during the connect sync; null while disconnected.
     */
    private Options mOptionsCache;
    /**
     * Later values from setters and notifications, checked first by the getters. A stored null,
     * from rolling back a set that had no earlier value, reads as absent, so the getter falls back
     * to the snapshot.
     */
    private HashMap<String, Object> mUpdatedCache;

    private boolean onBatteryLevelChanged;

    public boolean onBatteryLevelChanged() {
        boolean temp = onBatteryLevelChanged;
        onBatteryLevelChanged = false;
        return temp;
    }

    /**
     * Order of lookup: the updated cache, then the snapshot, then 100 when neither exists, for
     * example while disconnected.
     */
    public int getBatteryLevel() {
        Object object = mUpdatedCache.get(POSTFIX_BATTERY_LEVEL);
        if (object != null) {
            return (Integer) object;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getBatteryStatusBatteryLevel();
        } else {
            return 100;
        }
    }


    /**************************************** other ****************************************/
    public boolean isReady() {
        // True only after the connect sync finishes. The capture, record, timelapse and settings
        // methods return early without any callback when this is false, while reboot reports
        // -14014 instead.
        return mCameraBleStatus == CameraBleStatus.CONNECTED;
    }

    public CameraBleStatus getCameraBleStatus() {
        return mCameraBleStatus;
    }

    /**
     * Prefers an updated value, then the snapshot, otherwise null; getFWVersion follows the same
     * order.
     */
    public String getMediaOffset() {
        String mediaOffset = null;
        Object object = mUpdatedCache.get(POSTFIX_MEDIA_OFFSET);
        if (object != null) {
            mediaOffset = (String) object;
        } else if (mOptionsCache != null) {
            mediaOffset = mOptionsCache.getMediaOffset();
        }
        return mediaOffset;
    }

    public String getFWVersion() {
        String fwVersion = null;
        Object object = mUpdatedCache.get(POSTFIX_FW_VERSION);
        if (object != null) {
            fwVersion = (String) object;
        } else if (mOptionsCache != null) {
            fwVersion = mOptionsCache.getFWVersion();
        }
        return fwVersion;
    }

    /**
     * Reads only the updated cache, never the snapshot. It therefore returns null until params are
     * synced during connect, which happens only when a timelapse was running, or set through
     * setTimelapseParams.
     */
    public TimeLapseParams getTimelapseParams(boolean isVideoTimelapse) {
        TimeLapseParams timeLapseParams = null;
        Object object;
        if (isVideoTimelapse) {
            object = mUpdatedCache.get(POSTFIX_TIMELAPSE_PARAMS_VIDEO);
            if (object != null) {
                timeLapseParams = (TimeLapseParams) object;
            }
        } else {
            object = mUpdatedCache.get(POSTFIX_TIMELAPSE_PARAMS_PHOTO);
            if (object != null) {
                timeLapseParams = (TimeLapseParams) object;
            }
        }
        return timeLapseParams;
    }

    /**
     * Optimistic update: the new params are cached at once so the getters and the time counter use
     * them, and are then sent to the camera. The previous value is carried into the callback in a
     * single-element array. On a nonzero result it is restored, possibly as null, and an
     * operation-fail event is posted; a success changes nothing further.
     */
    public void setTimelapseParams(final TimeLapseParams timeLapseParams, final boolean isVideoTimelapse) {
        if (!isReady()) {
            return;
        }
        final TimeLapseParams[] timeLapseParamsOldArray = new TimeLapseParams[1];
        if (isVideoTimelapse) {
            TimeLapseParams timeLapseParamsOld = (TimeLapseParams) mUpdatedCache.get(POSTFIX_TIMELAPSE_PARAMS_VIDEO);
            timeLapseParamsOldArray[0] = timeLapseParamsOld;
            mUpdatedCache.put(POSTFIX_TIMELAPSE_PARAMS_VIDEO, timeLapseParams);
        } else {
            TimeLapseParams timeLapseParamsOld = (TimeLapseParams) mUpdatedCache.get(POSTFIX_TIMELAPSE_PARAMS_PHOTO);
            timeLapseParamsOldArray[0] = timeLapseParamsOld;
            mUpdatedCache.put(POSTFIX_TIMELAPSE_PARAMS_PHOTO, timeLapseParams);
        }
        TimelapseOptionsInfo timelapseOptionsInfo = new TimelapseOptionsInfo();
        // The duration goes over in seconds and the interval in milliseconds, matching the units
        // the runnable and startTimelapse use.
        timelapseOptionsInfo.durationS = timeLapseParams.mDurationInS;
        timelapseOptionsInfo.lapseTimeMs = timeLapseParams.mIntervalInMs;
        SetTimelapseOptions setTimelapseOptions = new SetTimelapseOptions();
        setTimelapseOptions.mode = isVideoTimelapse ? 1 : 2;
        setTimelapseOptions.timelapse_options = timelapseOptionsInfo;
        IAirCameraBleSetTimeLapseOptionsCompleteCallback callback = new IAirCameraBleSetTimeLapseOptionsCompleteCallback() {
            @Override
            public void onAirCameraBleSetTimeLapseOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setTimelapseParams fail, isVideo: (" + isVideoTimelapse + ")");
                    if (isVideoTimelapse) {
                        mUpdatedCache.put(POSTFIX_TIMELAPSE_PARAMS_VIDEO, timeLapseParamsOldArray[0]);
                    } else {
                        mUpdatedCache.put(POSTFIX_TIMELAPSE_PARAMS_PHOTO, timeLapseParamsOldArray[0]);
                    }
                    sendCameraBleOperationFailEvent(errorCode, "setTimelapseParams fail, isVideo: (" + isVideoTimelapse + ")");
                }
            }
        };
        mAirCameraBleSetTimeLapseOptionsCompleteCallbackMap.put(mOneBle.setTimelapseOptionsAsync(setTimelapseOptions), callback);
    }

    /**
     * Returns -1 when neither cache holds a value.
     */
    public int getAdoptionSystem() {
        int adoptionSystem = -1;
        Object object = mUpdatedCache.get(POSTFIX_ADOPTION_SYSTEM);
        if (object != null) {
            adoptionSystem = (Integer) object;
        } else if (mOptionsCache != null) {
            adoptionSystem = mOptionsCache.getAdoptionSystem();
        }
        return adoptionSystem;
    }

    /**
     * Same optimistic pattern with a boxed previous value. Rollback may store null, and
     * getAdoptionSystem then falls back to the snapshot.
     */
    public void setAdoptionSystem(int adoptionSystem) {
        if (!isReady()) {
            return;
        }
        final Integer adoptionSystemOld = (Integer) mUpdatedCache.get(POSTFIX_ADOPTION_SYSTEM);
        mUpdatedCache.put(POSTFIX_ADOPTION_SYSTEM, adoptionSystem);
        Options options = new Options();
        options.setAdoptionSystem(adoptionSystem);
        IAirCameraBleSetOptionsCompleteCallback callback = new IAirCameraBleSetOptionsCompleteCallback() {
            @Override
            public void onAirCameraBleSetOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setAdoptionSystem fail");
                    mUpdatedCache.put(POSTFIX_ADOPTION_SYSTEM, adoptionSystemOld);
                    sendCameraBleOperationFailEvent(errorCode, "setAdoptionSystem fail");
                }
            }
        };
        mAirCameraBleSetOptionsCompleteCallbackMap.put(mOneBle.setOptionsAsync(options), callback);
    }

    /**
     * Returns -1 when neither cache holds a value. The storage notification refreshes only the
     * updated-cache entry.
     */
    public int getStorageCardState() {
        int storageCardState = -1;
        Object object = mUpdatedCache.get(POSTFIX_STORAGE_CARD_STATE);
        if (object != null) {
            storageCardState = (Integer) object;
        } else if (mOptionsCache != null) {
            storageCardState = mOptionsCache.getStorageCardState();
        }
        return storageCardState;
    }


    /**
     * Internal form of the thumbnail callback. getMiniThumbnail wraps the caller's callback so the
     * requested path travels with the result.
     */
    private interface IAirCameraBleGetMiniThumbnailInnerCallback {
        void onGetMiniThumbnailInnerComplete(int errorCode, byte[] bitmap);
    }

    public interface IAirCameraBleGetMiniThumbnailCallback {
        void onGetMiniThumbnailComplete(int errorCode, String filePath, byte[] bitmap);
    }

    /**
     * Returns without calling the callback when not ready. Otherwise the caller's callback runs
     * once, either with the camera's error code and bytes or with -14014 and null bytes if
     * disconnectDevice runs first.
     */
    public void getMiniThumbnail(final String filePath, final IAirCameraBleGetMiniThumbnailCallback callback) {
        if (!isReady()) {
            return;
        }
        sLogger.d("getMiniThumbnail");
        GetMiniThumbnail getMiniThumbnail = new GetMiniThumbnail();
        getMiniThumbnail.uri = filePath;
        mAirCameraBleGetMiniThumbnailInnerCallbackMap.put(mOneBle.getMiniThumbnail(getMiniThumbnail), new IAirCameraBleGetMiniThumbnailInnerCallback() {
            @Override
            public void onGetMiniThumbnailInnerComplete(int errorCode, byte[] bitmap) {
                callback.onGetMiniThumbnailComplete(errorCode, filePath, bitmap);
            }
        });
    }

    /**
     * Sends a gyro_count of 100 with the request; the result arrives through the info listener's
     * calibrate reply.
     */
    public void calibrateGyro() {
        if (!isReady()) {
            return;
        }
        CalibrateGyro calibrateGyro = new CalibrateGyro();
        calibrateGyro.gyro_count = 100;
        mOneBle.calibrateGyro(calibrateGyro);
    }

    /**
     * Chooses still or video exposure by capture mode: CAPTURE and INTERVAL_SHOOTING set the still
     * option, RECORD and TIMELAPSE the video one. Nothing is cached locally, so a failure only
     * posts an operation-fail event.
     */
    public void setExposureModeAndISOAndShutter(AirCaptureBleManager.CaptureBleMode airCaptureBleMode, int mode, int iso, double shutter) {
        if (!isReady()) {
            return;
        }
        PhotoOptions photoOptions = new PhotoOptions();
        switch (airCaptureBleMode) {
            case CAPTURE:
            case INTERVAL_SHOOTING: {
                photoOptions.setStillExposureOption(mode, iso, shutter);
                break;
            }
            case RECORD:
            case TIMELAPSE: {
                photoOptions.setVideoExposureOption(mode, iso, shutter);
                break;
            }
        }

        IAirCameraBleSetPhotoOptionsCompleteCallback callback = new IAirCameraBleSetPhotoOptionsCompleteCallback() {
            @Override
            public void onAirCameraBleSetPhotoOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setExposureModeAndISOAndShutter fail");
                    sendCameraBleOperationFailEvent(errorCode, "setExposureModeAndISOAndShutter fail");
                }
            }
        };
        mAirCameraBleSetPhotoOptionsCompleteCallbackMap.put(mOneBle.setPhotoOptionsAsync(1, photoOptions), callback);
    }

    /**
     * Sends a fresh PhotoOptions carrying only the bias. With no local cache there is nothing to
     * roll back, and a failure posts an event.
     */
    public void setExposureEV(AirCaptureBleManager.CaptureBleMode captureBleMode, int evbias) {
        if (!isReady()) {
            return;
        }
        PhotoOptions photoOptions = new PhotoOptions();
        photoOptions.setExposureBias(evbias);

        IAirCameraBleSetPhotoOptionsCompleteCallback callback = new IAirCameraBleSetPhotoOptionsCompleteCallback() {
            @Override
            public void onAirCameraBleSetPhotoOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setExposureEV fail");
                    sendCameraBleOperationFailEvent(errorCode, "setExposureEV fail");
                }
            }
        };
        mAirCameraBleSetPhotoOptionsCompleteCallbackMap.put(mOneBle.setPhotoOptionsAsync(1, photoOptions), callback);
    }

    /**
     * Sends only the white balance value on a fresh PhotoOptions, and posts an event on failure.
     */
    public void setWhiteBalance(AirCaptureBleManager.CaptureBleMode captureBleMode, int wb) {
        if (!isReady()) {
            return;
        }
        PhotoOptions photoOptions = new PhotoOptions();
        photoOptions.setWhiteBalance(wb);

        IAirCameraBleSetPhotoOptionsCompleteCallback callback = new IAirCameraBleSetPhotoOptionsCompleteCallback() {
            @Override
            public void onAirCameraBleSetPhotoOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setWhiteBalance fail");
                    sendCameraBleOperationFailEvent(errorCode, "setWhiteBalance fail");
                }
            }
        };
        mAirCameraBleSetPhotoOptionsCompleteCallbackMap.put(mOneBle.setPhotoOptionsAsync(1, photoOptions), callback);
    }

    /**
     * Sends only the log-mode flag on a fresh PhotoOptions, and posts an event on failure.
     */
    public void setPluginRecordLog(boolean isOpen) {
        if (!isReady()) {
            return;
        }
        PhotoOptions photoOptions = new PhotoOptions();
        photoOptions.setLogModeEnable(isOpen);

       IAirCameraBleSetPhotoOptionsCompleteCallback callback = new IAirCameraBleSetPhotoOptionsCompleteCallback() {
            @Override
            public void onAirCameraBleSetPhotoOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setPluginRecordLog fail");
                    sendCameraBleOperationFailEvent(errorCode, "setPluginRecordLog fail");
                }
            }
        };
        mAirCameraBleSetPhotoOptionsCompleteCallbackMap.put(mOneBle.setPhotoOptionsAsync(1, photoOptions), callback);
    }

    /**
     * When not ready, the reboot callback is told -14014 at once. Otherwise the result comes back
     * through the info listener's reboot reply.
     */
    public void reboot() {
        if (!isReady()) {
            mAirCameraBleAdoptionSystemCallback.onRebootResult(-14014);
            return;
        }
        mOneBle.reboot();
    }


    /**
     * 事件 **************************************************************************************************************
     */

    private void sendCameraBleStatusChangeEvent() {
        // Posted on the default EventBus at each connection-status change, always with error code
        // 0.
        AirCameraBleStatusChangeEvent airCameraBleStatusChangeEvent = new AirCameraBleStatusChangeEvent(-114);
        airCameraBleStatusChangeEvent.setErrorCode(0);
        EventBus.getDefault().post(airCameraBleStatusChangeEvent);
    }

    private void sendCameraBleOperationFailEvent(int errorCode, String errorMsg) {
        // Posted on the default EventBus when an asynchronous setter fails, carrying that setter's
        // code and message.
        AirCameraBleOperationFailEvent cameraOperationFailEvent = new AirCameraBleOperationFailEvent(-115);
        cameraOperationFailEvent.setErrorText(errorMsg);
        cameraOperationFailEvent.setErrorCode(errorCode);
        EventBus.getDefault().post(cameraOperationFailEvent);
    }

}
