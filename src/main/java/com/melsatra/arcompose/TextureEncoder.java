/*
 * Passes encoder configuration, video frames and optional microphone audio to native methods, and
 * sends native notifications and errors to Callbacks on a caller-supplied Handler. A caller sets
 * options, input and output, then calls start(), which may start an AudioStreamingRecorder, hands
 * its audio info to native code, prepares and starts the native encoder. postFrame() and
 * putAudioData() share one start time, taken from the first video frame, so audio and video
 * timestamps have the same zero. stop() halts forwarding and recording. release() frees the native
 * side and must be called explicitly.
 */
package com.melsatra.arcompose;

import android.os.Handler;

import com.melsatra.nativeutils.Log;

import java.io.IOException;

public class TextureEncoder implements AudioStreamingRecorder.AudioDataSink, AudioStreamingRecorder.ErrorListener {

    private static final String TAG = "TextureEncoder-java";
    static {
        // Runs once when the class loads, so the native methods are available before the
        // constructor's nativeCreate.
        NativeLibsLoader.load();
    }

    private long mNativeInstance;

    /**
     * All three methods are called through mHandler, never directly on the caller's thread.
     */
    public interface Callbacks {
        void onComplete();
        void onError(int err);
        void onInfo(int what, int arg1, Object obj);
    }

    /**
     * Values for setFramePushMode, which passes them to native code unchanged.
     */
    public static final int FRAME_PUSH_MODE_REAL_TIME = 0;
    public static final int FRAME_PUSH_MODE_FRAME_SURE = 1;

    private Callbacks mCallbacks;
    private Handler mHandler;
    private boolean mReleased;

    private static final int TEXTUREENCODER_NOTIFICATION_ERROR = 1;
    private static final int TEXTUREENCODER_NOTIFICATION_COMPLETE = 2;
    private static final int TEXTUREENCODER_NOTIFICATION_FPS = 3;
    private static final int TEXTUREENCODER_NOTIFICATION_LIVE_STARTED = 4;
    private static final int TEXTUREENCODER_NOTIFICATION_OUTPUT_FILE_UPDATE = 5;

    public TextureEncoder(Callbacks callbacks, Handler handler) {
        mCallbacks = callbacks;
        mHandler = handler;
        nativeCreate();
    }

    public void setOption(String json) {
        nativeSetOption(json);
    }

    /**
     * The gyro type reaches native code as its integer value().
     */
    public void setInput(String path, boolean isOESTex, GyroType gyroType) {
        nativeSetInput(path, isOESTex, gyroType.value());
    }

    /**
     * start() calls this with the recorder's whole csd0 array: offset 0 and its full length.
     */
    public void setAudioInfo(int channelCount, int sampleRate, byte[] csd0, int csd0Offset, int csd0Size) {
        nativeSetAudioInfo(channelCount, sampleRate, csd0, csd0Offset, csd0Size);
    }

    /**
     * Defaults for the recorder that start(true) creates: 2 channels, 44100 Hz and 64 * 1024 =
     * 65536 bit/s. They take effect only if set before start.
     */
    private int mAudioRecordChannels = 2;
    private int mAudioRecordSamplerate = 44100;
    private int mAudioRecordBitrate = 64 * 1024;

    public void setAudioRecordParam(int channels, int samplerate, int bitrate) {
        mAudioRecordChannels = channels;
        mAudioRecordSamplerate = samplerate;
        mAudioRecordBitrate = bitrate;
    }

    public void setOutput(int outputFps, int outputWidth, int outputHeight, int maxOutputBitrate, String outputFile, RenderWay renderWay, String push_url, boolean local_save) {
        nativeSetOutput(outputFps, outputWidth, outputHeight, maxOutputBitrate, outputFile, renderWay.value(), push_url, local_save);
    }

    public void setFramePushMode(int mode) {
        nativeSetFramePushMode(mode);
    }

    private AudioStreamingRecorder mAudioRecorder;

    /**
     * Audio setup runs before prepare(), so native code has the audio info before it is prepared.
     * If the recorder throws IOException, encoding still goes ahead without an audio track. If
     * prepare returns non-zero, the error goes through performError and recording stays off.
     */
    public void start(boolean recordAudio) {
        if (recordAudio) {
            mAudioRecorder = new AudioStreamingRecorder(this);
            // setAudioParam takes sample rate before channel count, which is the opposite of this
            // class's setter.
            mAudioRecorder.setAudioParam(mAudioRecordSamplerate, mAudioRecordChannels, mAudioRecordBitrate);
            mAudioRecorder.setErrorListener(this, mHandler);
            boolean audioOK = true;
            try {
                mAudioRecorder.start();
            } catch (IOException e) {
                Log.e(TAG, "audio recorder start failed, won't add audio track");
                audioOK = false;
            }
            if (audioOK) {
                Log.i(TAG, "get audio info...");
                AudioInfo ai = mAudioRecorder.getAudioInfo();
                Log.i(TAG, "get audio info complete");
                setAudioInfo(ai.channelCount, ai.sampleRate, ai.csd0, 0, ai.csd0.length);
            }
        }

        Log.i(TAG, "prepare texture encoder");
        int retv = prepare();
        if (retv != 0) {
            Log.e(TAG, "failed prepare texture encoder: " + retv);
            performError(retv);
        } else {
            Log.i(TAG, "start texture encoder");
            mRecordStarted = true;
            nativeStart();
        }
    }

    /**
     * Only the first error reaches onError. Later errors, from native code or the recorder, are
     * logged and dropped because mError is already non-zero. mHandler must be non-null, since it
     * is posted to without a check.
     */
    private void performError(final int err) {
        if (mError != 0) {
            Log.e(TAG, "already error: " + mError);
            return;
        }
        mError = err;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onError(err);
            }
        });
    }

    /**
     * The flag is cleared first, so postFrame and putAudioData stop forwarding before the recorder
     * and native encoder shut down.
     */
    public void stop() {
        Log.i(TAG, "stop encoder");
        mRecordStarted = false;

        if (null != mAudioRecorder) {
            mAudioRecorder.stopAndRelease();
            mAudioRecorder = null;
        }
        nativeStop();
    }

    /**
     * Stops and frees the recorder if stop() was skipped, then frees the native side. mReleased
     * stops finalize from releasing a second time.
     */
    public void release() {
        Log.i(TAG, "release");

        if (null != mAudioRecorder) {
            Log.w(TAG, "release: recorder not stop, force stop");
            mAudioRecorder.stopAndRelease();
            mAudioRecorder = null;
        }

        nativeRelease();
        mReleased = true;
    }

    /**
     * Gates both frame and audio forwarding. It is volatile because start and stop may run on a
     * different thread from the one posting frames.
     */
    private volatile boolean mRecordStarted;
    private long mRecordStartTimeNs;
    /**
     * Zero means no error has been reported yet.
     */
    private int mError;

    public void postFrame(ARTexture frame) {
        if (!mRecordStarted) {
            return;
        }
        // The first posted frame fixes time zero; its system-clock time goes out as first-frame
        // time info with the start time as obj.
        if (mRecordStartTimeNs == 0) {
            //first frame
            mRecordStartTimeNs = frame.timestampNsSysClock;
            Log.i(TAG, "texture encoder start record from time: " + mRecordStartTimeNs);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onInfo(InfoTypes.INFO_TEXTURE_ENCODER_FIRST_FRAME_SYS_TIME_NS, 0, mRecordStartTimeNs);
                }
            });
        }
        // Frames stamped before the start time are dropped. Example: start 5,000,000,000 ns, frame
        // 5,033,000,000 ns, so ptsUs = 33,000,000 / 1000 = 33,000.
        if (frame.timestampNsSysClock >= mRecordStartTimeNs) {
            long ptsUs = (frame.timestampNsSysClock - mRecordStartTimeNs)/1000;
            // A frame counts as OES only when its type is GLES2_OES; any other type is sent as a
            // 2D texture.
            nativePostFrame(frame.textureId, frame.type == ARTexture.Type.GLES2_OES, frame.nativeEglContext, ptsUs, frame.matrix, frame.gyroMatrix);
        }
    }

    private native void nativeCreate();
    private native void nativeSetOption(String json);
    private native void nativeSetInput(String path, boolean isOESTex, int gyroType);
    private native void nativeSetAudioInfo(int channelCount, int sampleRate, byte[] csd0, int csd0Offset, int csd0Size);
    private native void nativeSetOutput(int outputFps, int outputWidth, int outputHeight, int maxOutputBitrate, String outputFile, int renderWay, String push_url, boolean local_save);
    private native void nativeSetFramePushMode(int mode);
    private native void nativePostFrame(int frameTex, boolean isOESTex, long nativeEglContext, long ptsUs, float[] matrix, float[] gyroMatrix);
    public native void nativePostAudioPacket(byte[] audioData, int offset, int size, long ptsUs);
    private native void nativeStart();
    private native void nativeStop();
    private native void nativeRelease();
    private native int nativePrepare();

    /**
     * Maps notification codes to callbacks. ERROR goes through performError, FPS passes arg1 as
     * the rate, and unknown codes are only logged.
     */
    private void notifyEvent(int what, int arg1, int arg2) {
        switch (what) {
            case TEXTUREENCODER_NOTIFICATION_ERROR:
                performError(arg1);
                break;
            case TEXTUREENCODER_NOTIFICATION_COMPLETE:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onComplete();
                    }
                });
                break;
            case TEXTUREENCODER_NOTIFICATION_FPS:
                final int fps = arg1;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onInfo(InfoTypes.INFO_TEXTURE_ENCODER_OUTPUT_FPS, fps, null);
                    }
                });
                break;
            case TEXTUREENCODER_NOTIFICATION_OUTPUT_FILE_UPDATE:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onInfo(InfoTypes.INFO_TEXTURE_ENCODER_OUTPUT_FILE_UPDATE, 0, null);
                    }
                });
                break;
            case TEXTUREENCODER_NOTIFICATION_LIVE_STARTED:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onInfo(InfoTypes.INFO_TEXTURE_ENCODER_LIVE_PUSH_STARTED, 0, null);
                    }
                });
                break;
            default:
                Log.e(TAG, "unknown message from jni: " + what);
                break;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            Log.e(TAG, "TextureEncoder finalizing: found it's not released. MUST manually release it");
            release();
        }
        super.finalize();
    }

    private void postAudioPacket(byte[] data, int offset, int size, long ptsUs) {
        nativePostAudioPacket(data, offset, size, ptsUs);
    }

    private int prepare() {
        return nativePrepare();
    }

    @Override
    public void putAudioData(AudioData audioData) {
        // Audio is dropped until the first video frame sets the start time, so audio never gets a
        // time zero of its own.
        if (!mRecordStarted || mRecordStartTimeNs == 0) {
            return;
        }
        long ptsUs = (audioData.timestampNsSysClock - mRecordStartTimeNs)/1000;
        // Audio stamped before the first video frame gives a negative pts and is dropped. Example:
        // 10 ms early gives -10,000 µs.
        if (ptsUs >= 0) {
            postAudioPacket(audioData.data, audioData.dataOffset, audioData.dataSize, ptsUs);
        }
    }

    @Override
    public void onError(AudioStreamingRecorder recorder) {
        // Recorder failures arrive with a fixed code, through the same first-error-only path as
        // native errors.
        performError(-202);
    }
}
