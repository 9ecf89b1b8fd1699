/*
 * Drives a camera through CameraDevice, with every action posted to or reported on mHandler. Scan
 * and connect look up the single nearby CameraDevice. Incoming messages from mLink are re-posted
 * to mHandler and dispatched by onCameraMessage. All requests share one id counter. Capture,
 * record and timelapse results go to OneBleCallbacks, and every other message type goes to the
 * info listener on its own handler. A still capture or timelapse start also arms a delayed
 * failure, which the matching reply cancels.
 */
package com.melsatra.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import com.clj.fastble.data.ScanResult;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.camerarequest.CalibrateGyro;
import com.melsatra.onecamera.camerarequest.GetMiniThumbnail;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.melsatra.onecamera.device.CameraDevice;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Driver of the camera over Bluetooth LE: scan, connect, and the same request and reply model as
 * {@link com.melsatra.onecamera.OneCamera}. Requests return a request id; replies reach the
 * {@link BleInfoUpdateListener}, the scan, connection and capture events the {@link OneBleCallbacks},
 * both on the handlers given.
 */
public class OneBle {

    private final OneBleCallbacks mCallbacks;
    private final Handler mHandler;
    /**
     * mInfoHandler and mInfoUpdateListener are only set together, in setInfoUpdateListener.
     */
    private Handler mInfoHandler;
    private BleInfoUpdateListener mInfoUpdateListener;
    /**
     * Starts at 0, so the first request id is 1. Ids rise by one across all request types and
     * threads.
     */
    private final AtomicLong mRequestId = new AtomicLong();
    /**
     * Set by connectDevice and cleared by closeConnect or a DETACHED message; send skips the
     * device while this is null.
     */
    private CameraDevice mDevice;
    /**
     * Each timeout is kept so the matching reply or closeConnect can remove it from mHandler.
     */
    private Runnable mCaptureTimeout;
    private Runnable mTimelapseTimeout;

    /**
     * Messages may arrive on any thread; re-posting them keeps all dispatch and callbacks on
     * mHandler.
     */
    private final CameraDevice.Link mLink = new CameraDevice.Link() {
        @Override
        public void onMessage(final int type, final int error, final Object payload) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCameraMessage(type, error, payload);
                }
            });
        }
    };

    public OneBle(Context context, OneBleCallbacks callbacks, Handler handler) {
        mCallbacks = callbacks;
        mHandler = handler;
    }

    public void setInfoUpdateListener(Handler handler, BleInfoUpdateListener listener) {
        mInfoHandler = handler;
        mInfoUpdateListener = listener;
    }

    /** Reports the cameras in range through onScanning, then onScanComplete. */
    public void scanDevice() {
        // The adapter is fetched on the caller's thread, but checked and used on mHandler.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter == null || !adapter.isEnabled()) {
                    mCallbacks.onScanFail();
                    return;
                }
                mCallbacks.onStartScan();
                // Only one camera can be reported: the one CameraDevice.nearby returns, if any.
                CameraDevice device = CameraDevice.nearby();
                if (device != null) {
                    // The ScanResult is built with a fixed rssi argument, an empty record and the
                    // current nanoTime.
                    mCallbacks.onScanning(new ScanResult(adapter.getRemoteDevice(device.getBleAddress()), -50, new byte[0], System.nanoTime()));
                }
                mCallbacks.onScanComplete();
            }
        });
    }

    /** A scan ends by itself once the cameras in range are reported. */
    public void cancelScan() {
    }

    public void connectDevice(final ScanResult scanResult, boolean autoConnect) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onConnecting();
                CameraDevice device = CameraDevice.nearby();
                // The connect fails unless the nearby camera's address equals the address in
                // scanResult.
                if (device == null || !device.getBleAddress().equals(scanResult.getDevice().getAddress())) {
                    mCallbacks.onConnectFail();
                    return;
                }
                // mDevice is set before connectBle, so messages arriving on mLink find it already
                // in place.
                mDevice = device;
                device.connectBle(mLink);
                mCallbacks.onServicesDiscovered();
            }
        });
    }

    public void closeConnect() {
        if (mDevice != null) {
            mDevice.disconnect(mLink);
            mDevice = null;
        }
        mHandler.removeCallbacks(mCaptureTimeout);
        mHandler.removeCallbacks(mTimelapseTimeout);
    }

    /**
     * Runs synchronously on the caller's thread and needs a connected device, since it reads
     * mDevice directly.
     */
    public CameraCaptureStatus syncCaptureStatus() {
        return mDevice.getCaptureStatus();
    }

    /**
     * The returned id is the one passed to CameraDevice.send with the request.
     */
    public long getAllOptionsAsync() {
        return send(CameraDevice.GET_OPTIONS, null);
    }

    public long setOptionsAsync(Options options) {
        return send(CameraDevice.SET_OPTIONS, options);
    }

    public long setPhotoOptionsAsync(int type, PhotoOptions photoOptions) {
        return send(CameraDevice.SET_PHOTOGRAPHY_OPTIONS, photoOptions);
    }

    public long getTimelapseOptionsAsync(GetTimelapseOptions getTimelapseOptions) {
        return send(CameraDevice.GET_TIMELAPSE_OPTIONS, getTimelapseOptions);
    }

    public long setTimelapseOptionsAsync(SetTimelapseOptions setTimelapseOptions) {
        return send(CameraDevice.SET_TIMELAPSE_OPTIONS, setTimelapseOptions);
    }

    public long getMiniThumbnail(GetMiniThumbnail getMiniThumbnail) {
        return send(CameraDevice.GET_MINI_THUMBNAIL, getMiniThumbnail);
    }

    public void calibrateGyro(CalibrateGyro calibrateGyro) {
        send(CameraDevice.CALIBRATE_GYRO, calibrateGyro);
    }

    public void reboot() {
        send(CameraDevice.REBOOT_CAMERA, null);
    }

    /** onStillImageWithStorageNotify follows, with an error when no answer comes in timeoutMs. */
    public void captureStillImage(TakePicture takePicture, int timeoutMs) {
        mCaptureTimeout = failAfter(timeoutMs, false);
        send(CameraDevice.TAKE_PICTURE, takePicture);
    }

    public void startRecord() {
        send(CameraDevice.START_CAPTURE, null);
    }

    public void stopRecord(byte[] extraData) {
        send(CameraDevice.STOP_CAPTURE, extraData);
    }

    public void resetRecord() {
        send(CameraDevice.RESET_CAPTURE, null);
    }

    /** onTimelapseNotify reports a start the camera refuses or leaves unanswered for timeoutMs. */
    public void startTimeplapse(StartTimelapse startTimelapse, int timeoutMs) {
        mTimelapseTimeout = failAfter(timeoutMs, true);
        send(CameraDevice.START_TIMELAPSE, startTimelapse);
    }

    public void stopTimeplapse(StopTimelapse stopTimelapse) {
        send(CameraDevice.STOP_TIMELAPSE, stopTimelapse);
    }

    /**
     * The id is consumed and returned even when mDevice is null and no message goes out.
     */
    private long send(int type, Object request) {
        long requestID = mRequestId.incrementAndGet();
        if (mDevice != null) {
            mDevice.send(mLink, type, request, requestID);
        }
        return requestID;
    }

    /**
     * The returned runnable is posted here, so the caller only stores it for later removal.
     */
    private Runnable failAfter(int timeoutMs, final boolean timelapse) {
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                VideoResult failed = new VideoResult();
                // -1 marks a timeout. A camera reply instead passes its own error to the same
                // callbacks.
                failed.error_code = -1;
                if (timelapse) {
                    mCallbacks.onTimelapseNotify(1, failed);
                } else {
                    TakePictureResponse response = new TakePictureResponse();
                    response.error_code = -1;
                    mCallbacks.onStillImageWithStorageNotify(response);
                }
            }
        };
        mHandler.postDelayed(timeout, timeoutMs);
        return timeout;
    }

    private void onCameraMessage(final int type, final int error, final Object payload) {
        switch (type) {
            // Only mDevice is cleared here; pending capture or timelapse timeouts stay posted and
            // can still fire.
            case CameraDevice.DETACHED:
                mDevice = null;
                mCallbacks.onDisConnected();
                break;
            case CameraDevice.TAKE_PICTURE:
                // Removing the timeout first means a reply within timeoutMs produces exactly one
                // notification.
                mHandler.removeCallbacks(mCaptureTimeout);
                TakePictureResponse response = (TakePictureResponse) payload;
                // The message's error overwrites the payload's error_code; the payload must be a
                // TakePictureResponse.
                response.error_code = error;
                mCallbacks.onStillImageWithStorageNotify(response);
                break;
            case CameraDevice.START_CAPTURE:
            case CameraDevice.START_TIMELAPSE:
                // Only a timelapse start has a timeout to cancel; startRecord arms none.
                if (type == CameraDevice.START_TIMELAPSE) {
                    mHandler.removeCallbacks(mTimelapseTimeout);
                }
                // A successful start reports nothing here; only an error produces a VideoResult,
                // carrying that error code.
                if (error != 0) {
                    VideoResult failed = new VideoResult();
                    failed.error_code = error;
                    onVideoResult(type == CameraDevice.START_TIMELAPSE, failed);
                }
                break;
            case CameraDevice.STOP_CAPTURE:
            case CameraDevice.STOP_TIMELAPSE:
                // The payload is passed on as it is, so its error_code comes from the camera.
                onVideoResult(type == CameraDevice.STOP_TIMELAPSE, (VideoResult) payload);
                break;
            case CameraDevice.RESET_CAPTURE:
            // These types are consumed here and reach neither listener.
            case CameraDevice.VIDEO_FRAME:
                break;
            default:
                // Only the listener is checked for null; the listener is read again when the
                // posted runnable runs.
                if (mInfoUpdateListener != null) {
                    mInfoHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mInfoUpdateListener.onCameraInfoNotify(type, error, payload);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Both routes report state 1; timelapse goes to onTimelapseNotify and recording to
     * onRecordVideoStateNotify.
     */
    private void onVideoResult(boolean timelapse, VideoResult videoResult) {
        if (timelapse) {
            mCallbacks.onTimelapseNotify(1, videoResult);
        } else {
            mCallbacks.onRecordVideoStateNotify(1, videoResult);
        }
    }
}
