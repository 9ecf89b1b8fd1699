/*
 * Every request goes through send, which numbers it with a rising id and hands it to the connected
 * CameraDevice. Replies and events come back through mLink to onMessage. onMessage stores frames,
 * writes grabbed stills to phone files and posts capture results to OneCallbacks on mHandler.
 * Every other message goes to the InfoUpdateListener. Requests reach the camera only after open
 * has connected a device, and release disconnects it and closes any recording file.
 */
package com.melsatra.onecamera;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.melsatra.minicamera.RecordType;
import com.melsatra.onecamera.camerarequest.ConnectToBTPeripheral;
import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.GetFileExtra;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.ScanBTPeripheral;
import com.melsatra.onecamera.camerarequest.SetFileExtra;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.melsatra.onecamera.device.CameraDevice;
import com.melsatra.onecamera.render.RenderMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Driver of the camera on the USB link. Requests return a request id at once; their replies and the
 * camera's notifications reach the {@link InfoUpdateListener} on its handler, the results of opening
 * and capturing reach the {@link OneCallbacks} on the handler given here. Camera files are served
 * over HTTP on 127.0.0.1 at {@link #getTunelPort()}.
 */
public class OneCamera {

    private static final String TAG = "OneCamera";

    private final Context mContext;
    private final OneCallbacks mCallbacks;
    private final Handler mHandler;
    /**
     * Both the handler and the listener stay null until setInfoUpdateListener is called, and
     * postInfo drops messages while the listener is null.
     */
    private Handler mInfoHandler;
    private InfoUpdateListener mInfoUpdateListener;
    /**
     * Starts at 0, so the first request id is 1; ids keep rising across reconnects.
     */
    private final AtomicLong mRequestId = new AtomicLong();
    /**
     * volatile, so that clearing it on detach is seen by send on every thread.
     */
    private volatile CameraDevice mDevice;

    private int mVideoWidth, mVideoHeight, mVideoFps, mVideoBitrate;
    private RenderMode mRenderMode;
    private String mPanoOffset;
    private AudioSource mAudioSource;
    private int mAudioSampleRate, mAudioBitrate, mAudioCodec;
    private Object mSurface;
    /**
     * Set for each frame and cleared by stopStreaming. It is volatile because getCurrentGyroMatrix
     * and getLatestIDRFrame read it outside the lock that onFrame holds.
     */
    private volatile OneLatestIDR mLatestIDR;
    private OneStabilizer mStabilizer;

    /**
     * onMessage reads this path when the GRAB_STILL reply arrives, so a second grab made before
     * the reply replaces it.
     */
    private String mStillPath;
    /**
     * A non-null value means a phone recording is running, and stopRecord then finishes it here
     * instead of asking the camera.
     */
    private StartCaptureWithoutStorage mRecord;
    /**
     * Open only for a file recording; during a live push mRecord is set while this stays null.
     */
    private FileOutputStream mRecordOutput;
    /**
     * Set when a frame write fails. The recording keeps going, and the failure shows in the result
     * of closeRecordOutput.
     */
    private boolean mRecordWriteFailed;

    /**
     * The same object is passed to connectUsb, send and disconnect, and it routes every message
     * from the device into onMessage.
     */
    private final CameraDevice.Link mLink = new CameraDevice.Link() {
        @Override
        public void onMessage(int type, int error, Object payload) {
            OneCamera.this.onMessage(type, error, payload);
        }
    };

    public OneCamera(Context context, OneCallbacks callbacks, Handler handler) {
        mContext = context;
        mCallbacks = callbacks;
        mHandler = handler;
    }

    /**
     * Must be set before info messages or a live push start arrive, or postInfo drops them.
     */
    public void setInfoUpdateListener(Handler handler, InfoUpdateListener listener) {
        mInfoHandler = handler;
        mInfoUpdateListener = listener;
    }

    /**
     * Opens the camera on the USB link; onOpenComplete follows, or onError when no camera is
     * attached.
     */
    public void open(String panoOffset) {
        mPanoOffset = panoOffset;
        // A null from nearby is handled the same way as a failed connectUsb.
        CameraDevice device = CameraDevice.nearby();
        if (device != null && device.connectUsb(mLink)) {
            // The device is stored before onOpenComplete is posted, so requests made inside that
            // callback already reach it.
            mDevice = device;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onOpenComplete();
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onError(-1, 0, "no camera on the USB link");
                }
            });
        }
    }

    public void release() {
        if (mDevice != null) {
            mDevice.disconnect(mLink);
            mDevice = null;
        }
        if (mStabilizer != null) {
            mStabilizer.release();
            mStabilizer = null;
        }
        // Closing the file here posts neither onRecordComplete nor onRecordError.
        closeRecordOutput();
    }

    /** Sets the camera's clock to the phone's time and zone. */
    public void syncTime() {
        Options options = new Options();
        // Milliseconds become whole seconds.
        options.setLocalTime(System.currentTimeMillis() / 1000L);
        // Uses the default zone's offset at this moment, daylight saving included, in seconds and
        // negative west of GMT; for example, 3600000 ms becomes 3600.
        options.setTimezoneSecodeFromGMT(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
        // Only the two time fields are set, so the camera's other options stay as they are.
        setOptionsAsync(options);
    }

    public int getTunelPort() {
        // Reads the device directly, so open must have succeeded first.
        return mDevice.getTunnelPort();
    }

    public Options getAllOptions() {
        // The device returns this directly, whereas the reply to getAllOptionsAsync comes back as
        // a message.
        return mDevice.getOptions();
    }

    public TimelapseOptionsInfo getTimelapseOption(GetTimelapseOptions getTimelapseOptions) {
        // Only the request's mode is passed to the device.
        return mDevice.getTimelapseOptions(getTimelapseOptions.mode);
    }

    public long getAllOptionsAsync() {
        // onMessage has no case for this reply, so it reaches onCameraInfoNotify.
        return send(CameraDevice.GET_OPTIONS, null);
    }

    public long setOptionsAsync(Options options) {
        return send(CameraDevice.SET_OPTIONS, options);
    }

    public long setPhotoOptionsAsync(int type, PhotoOptions photoOptions) {
        return send(CameraDevice.SET_PHOTOGRAPHY_OPTIONS, photoOptions);
    }

    public long setTimelapseOptionsAsync(SetTimelapseOptions setTimelapseOptions) {
        return send(CameraDevice.SET_TIMELAPSE_OPTIONS, setTimelapseOptions);
    }

    public long getFileList(GetFileList getFileList) {
        return send(CameraDevice.GET_FILE_LIST, getFileList);
    }

    public long deleteFileList(DeleteFiles deleteFiles) {
        return send(CameraDevice.DELETE_FILE_LIST, deleteFiles);
    }

    public long getFileExtra(GetFileExtra getFileExtra) {
        return send(CameraDevice.GET_FILE_EXTRA, getFileExtra);
    }

    public long setFileExtra(SetFileExtra setFileExtra) {
        return send(CameraDevice.SET_FILE_EXTRA, setFileExtra);
    }

    public void eraseSDCard() {
        // The request id is dropped, so the reply can only be told apart by its type.
        send(CameraDevice.ERASE_SD_CARD, null);
    }

    public void scanBleDevice(ScanBTPeripheral scanBTPeripheral) {
        send(CameraDevice.SCAN_BT_PERIPHERAL, scanBTPeripheral);
    }

    public void connectBleDevice(ConnectToBTPeripheral connectToBTPeripheral) {
        send(CameraDevice.CONNECT_BT_PERIPHERAL, connectToBTPeripheral);
    }

    public void setVideoParam(int width, int height, int fps, int bitrate, boolean withGyro) {
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoFps = fps;
        mVideoBitrate = bitrate;
    }

    public void switchRenderMode(RenderMode renderMode) {
        mRenderMode = renderMode;
    }

    public void updatePanoOffset(String panoOffset) {
        mPanoOffset = panoOffset;
    }

    public void setAudioSource(AudioSource audioSource) {
        mAudioSource = audioSource;
    }

    public void setAudioParam(boolean enable, int sampleRate, int bitrate, int codec) {
        // Disabled audio is stored as a sample rate of 0; bitrate and codec are stored either way.
        mAudioSampleRate = enable ? sampleRate : 0;
        mAudioBitrate = bitrate;
        mAudioCodec = codec;
    }

    /** The Surface or GL target the stream is drawn on; null detaches it. */
    public void setSurface(Object surface) {
        mSurface = surface;
    }

    /** Starts the stream; the stabilizer turns the gyro samples that come with it into matrices. */
    public long startStreaming() {
        // The stabilizer is created once and kept across stream restarts until release.
        if (mStabilizer == null) {
            mStabilizer = new OneStabilizer(mContext, null);
        }
        mStabilizer.calculateMatrix(true, false);
        return send(CameraDevice.START_LIVE_STREAM, null);
    }

    public void stopStreaming() {
        send(CameraDevice.STOP_LIVE_STREAM, null);
        // Cleared at once, without waiting for the camera, so getCurrentGyroMatrix returns null
        // straight after a stop.
        mLatestIDR = null;
    }

    /** The stabilizer's matrix for the newest frame, or null before one is there. */
    public float[] getCurrentGyroMatrix() {
        // Read once into a local, so a frame that arrives meanwhile cannot change it between the
        // null check and its use.
        OneLatestIDR latest = mLatestIDR;
        // A new 4x4 array is made on each call, and it is returned only when the stabilizer fills
        // it for the frame's nanosecond timestamp.
        float[] matrix = new float[16];
        if (latest != null && mStabilizer != null && mStabilizer.getStabilizerMatrix(latest.mOneGyroField.timestampNs, matrix)) {
            return matrix;
        }
        return null;
    }

    public OneLatestIDR getLatestIDRFrame() {
        return mLatestIDR;
    }

    /** A still stored on the camera; onStillImageWithStorageNotify follows. */
    public void captureStillImage(TakePicture takePicture) {
        send(CameraDevice.TAKE_PICTURE, takePicture);
    }

    /** A still saved on the phone at path; onStillImageCaptured follows. */
    public void captureStillImageWithouStorage(String path, boolean withExtra, TakePicture takePicture) {
        // Only the path is kept here; onMessage writes the bytes of the GRAB_STILL reply to it.
        mStillPath = path;
        send(CameraDevice.GRAB_STILL, takePicture);
    }

    /** A recording stored on the camera; onRecordVideoStateNotify follows its stop. */
    public void startRecord() {
        send(CameraDevice.START_CAPTURE, null);
    }

    /**
     * A recording of the stream on the phone: written to a file, or pushed to a live url (one with
     * a scheme). onRecordComplete or onRecordError follows its stop.
     */
    public void startRecordWithoutStorage(StartCaptureWithoutStorage capture) {
        mRecord = capture;
        // Any path containing :// counts as a live push: no file is opened here, and only
        // onLivePushStarted is posted.
        if (capture.path.contains("://")) {
            postInfo(new Runnable() {
                @Override
                public void run() {
                    mInfoUpdateListener.onLivePushStarted(mRecord.path);
                }
            });
            return;
        }
        try {
            // From now on onFrame appends the mIDRFrame bytes of each frame to this stream.
            mRecordOutput = new FileOutputStream(capture.path);
        } catch (IOException e) {
            Log.e(TAG, "cannot record to " + capture.path, e);
            // mRecord is cleared, so a later stopRecord goes to the camera instead of posting a
            // second result.
            mRecord = null;
            postRecordResult(-1, capture.mRecordType, capture.path);
        }
    }

    public void stopRecord(byte[] extraData) {
        // Copied to a local because mRecord is cleared before the result is posted.
        final StartCaptureWithoutStorage record = mRecord;
        // With no phone recording running, the stop goes to the camera with extraData, and its
        // result comes back as STOP_CAPTURE.
        if (record == null) {
            send(CameraDevice.STOP_CAPTURE, extraData);
            return;
        }
        // A live push has no stream open, so closeRecordOutput returns true and the push is
        // reported as complete.
        boolean written = closeRecordOutput();
        mRecord = null;
        // For example, a single failed frame write during a file recording makes written false, so
        // onRecordError gets -1.
        postRecordResult(written ? 0 : -1, record.mRecordType, record.path);
    }

    /** Drops a recording that ended in an error, on the phone and on the camera. */
    public void resetRecord() {
        closeRecordOutput();
        mRecord = null;
        // The camera is told to reset even when only a phone recording was running.
        send(CameraDevice.RESET_CAPTURE, null);
    }

    private long send(int type, Object request) {
        // An id is taken even with no device connected; the request then goes nowhere and no reply
        // follows.
        long requestID = mRequestId.incrementAndGet();
        CameraDevice device = mDevice;
        if (device != null) {
            device.send(mLink, type, request, requestID);
        }
        return requestID;
    }

    private void onMessage(final int type, final int error, final Object payload) {
        switch (type) {
            // The device is forgotten before onDetached runs, so requests sent from that callback
            // go nowhere.
            case CameraDevice.DETACHED:
                mDevice = null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onDetached();
                    }
                });
                break;
            case CameraDevice.VIDEO_FRAME:
                // Frames are handled directly instead of being posted, so each one reaches the
                // stabilizer and the recording file in arrival order.
                onFrame((OneLatestIDR) payload);
                break;
            case CameraDevice.TAKE_PICTURE:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TakePictureResponse response = (TakePictureResponse) payload;
                        // The camera's error code is copied into the response before the response
                        // is handed on.
                        response.error_code = error;
                        mCallbacks.onStillImageWithStorageNotify(response);
                    }
                });
                break;
            case CameraDevice.GRAB_STILL:
                // Read when the reply arrives, so the path of the latest grab is the one used.
                final String path = mStillPath;
                int result = error;
                // Only a successful reply has bytes to write; on an error the camera's code is
                // passed on and no file is written.
                if (error == 0) {
                    try {
                        FileOutputStream out = new FileOutputStream(path);
                        out.write((byte[]) payload);
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "cannot write " + path, e);
                        // A failed write reports -1, still with the same path.
                        result = -1;
                    }
                }
                final int stillError = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onStillImageCaptured(stillError, path);
                    }
                });
                break;
            case CameraDevice.START_CAPTURE:
                // A successful start posts nothing; the callback hears only of failures and of the
                // stop.
                if (error != 0) {
                    // The new VideoResult carries only the error code.
                    VideoResult failed = new VideoResult();
                    failed.error_code = error;
                    postVideoResult(failed);
                }
                break;
            case CameraDevice.STOP_CAPTURE:
                // The stop reply's own VideoResult is passed on as it came.
                postVideoResult((VideoResult) payload);
                break;
            default:
                // Every other type, GET_OPTIONS replies among them, goes to onCameraInfoNotify.
                postInfo(new Runnable() {
                    @Override
                    public void run() {
                        mInfoUpdateListener.onCameraInfoNotify(type, error, payload);
                    }
                });
                break;
        }
    }

    /**
     * synchronized with closeRecordOutput, so the recording file is never closed while a frame is
     * being written to it.
     */
    private synchronized void onFrame(OneLatestIDR frame) {
        mLatestIDR = frame;
        OneStabilizer stabilizer = mStabilizer;
        if (stabilizer != null) {
            // The stabilizer takes a list, so the frame's single sample is wrapped in one.
            LinkedList<OneGyroField> gyros = new LinkedList<>();
            gyros.add(frame.mOneGyroField);
            stabilizer.setMsgFeedGyroData(gyros);
        }
        if (mRecordOutput != null) {
            try {
                // Writes size bytes of the frame buffer, starting at offset.
                mRecordOutput.write(frame.mIDRFrame.data, frame.mIDRFrame.offset, frame.mIDRFrame.size);
            } catch (IOException e) {
                Log.e(TAG, "recording write failed", e);
                // The failure is remembered, and later frames are still written.
                mRecordWriteFailed = true;
            }
        }
    }

    private synchronized boolean closeRecordOutput() {
        if (mRecordOutput == null) {
            // With no file open, this returns true for a live push still held in mRecord and false
            // when no recording exists.
            return mRecord != null;
        }
        try {
            mRecordOutput.close();
            // A close that succeeds still returns false if any frame write failed.
            return !mRecordWriteFailed;
        } catch (IOException e) {
            return false;
        } finally {
            // Reset in finally, so even a failing close leaves the fields ready for the next
            // recording.
            mRecordOutput = null;
            mRecordWriteFailed = false;
        }
    }

    private void postVideoResult(final VideoResult videoResult) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // type is always 1 here.
                mCallbacks.onRecordVideoStateNotify(1, videoResult);
            }
        });
    }

    private void postRecordResult(final int error, final RecordType recordType, final String path) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 0 means success; any other code, here -1, is an error.
                if (error == 0) {
                    mCallbacks.onRecordComplete(recordType, path);
                } else {
                    mCallbacks.onRecordError(error, recordType, path);
                }
            }
        });
    }

    private void postInfo(Runnable runnable) {
        // While no listener is set, messages are dropped, not queued.
        if (mInfoUpdateListener != null) {
            mInfoHandler.post(runnable);
        }
    }
}
