/*
 * Writes encoded video frames and audio packets into one output file through a native muxer.
 * Producers post packets stamped with system-clock nanoseconds into two bounded queues. A
 * dedicated work thread takes one packet from each queue and writes whichever is earlier, with its
 * time turned into microseconds after the first video frame. Audio comes either from an internal
 * recorder started in start(), or from outside through postAudioPacket after
 * setOutsideAudioSourceInfo. The two sources exclude each other. Audio setup must happen before
 * start(), since start() and the work thread read the audio flags only once. requestStop() ends
 * each queue with a sentinel packet. The thread then finalizes the file, or deletes it on error or
 * cancel, and releases the native instance.
 */
package com.melsatra.arcompose;

import android.os.Handler;

import com.melsatra.nativeutils.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Muxing {

    static {
        NativeLibsLoader.load();
    }

    private static final boolean DEBUG = false;

    private static final String TAG = "Muxing";

    /**
     * A packet of this type carries no data and marks the end of its queue for the work thread.
     */
    private static final int PACKET_TYPE_NONE = -1;
    private static final int PACKET_TYPE_VIDEO = 0;
    private static final int PACKET_TYPE_AUDIO = 1;

    // native muxing state
    private long mNativeInstance;
    // muxing info
    private String mOutputPath;

    // call backs
    private Callbacks mCallbacks;
    /**
     * The Callbacks are always invoked by posting to this handler, never on the work thread
     * directly.
     */
    private Handler mCallbackHandler;

    // state
    private volatile boolean mStarted;
    /**
     * Written by the caller's thread and read by the work thread and by producers, hence volatile.
     */
    private volatile boolean mCancel;
    private boolean mReleased;

    // buffer
    private LinkedBlockingQueue<Packet> mAudioQueue;
    private LinkedBlockingQueue<Packet> mVideoQueue;

    // work thread
    private Thread mWorkThread;

    // recorder options
    private boolean mRecordAudio;
    private boolean mRecordAudioParamSet;
    private int mRecordAudioChannelCount;
    private int mRecordAudioSampleRate;
    private int mRecordAudioBitrate;
    private AudioStreamingRecorder mAudioRecorder;
    private boolean mHasOutsideAudioSource;

    /**
     * Holds the first error code, with 0 meaning none. A nonzero value stops the work loop and
     * makes both post methods drop packets.
     */
    private volatile int mError;
    /**
     * notifyEvent treats this what value as an error whose code is arg1.
     */
    private static final int MUXING_NOTIFICATION_ERROR = 1;
    /**
     * 0 means no video frame has been accepted yet. The first queued frame sets it, and all
     * written timestamps are measured from it.
     */
    private long mRecordStartTimeNs;

    public Muxing(Callbacks callbacks, Handler callbackHandler) {
        // Created here but started only in start(). A Java Thread can start only once, so each
        // Muxing records only once.
        mWorkThread = new WorkThread();

        mAudioQueue = new LinkedBlockingQueue<>(1000);
        mVideoQueue = new LinkedBlockingQueue<>(100);

        mCallbacks = callbacks;
        mCallbackHandler = callbackHandler;

        // create native instance
        mNativeInstance = nativeCreate();
    }

    public void setOutput(String outPath) {
        mOutputPath = outPath;
        nativeSetOutput(mNativeInstance, outPath);
    }

    /**
     * Throws if an outside audio source was already configured.
     */
    public void enableRecordAudio(boolean enabled) {
        if (mHasOutsideAudioSource) {
            throw new RuntimeException("has outside audio source");
        }

        mRecordAudio = enabled;
    }

    public void setVideoInfo(int fps, int outputWidth, int outputHeight, byte[] extradata, int extraSize) {
        nativeSetVideoInfo(mNativeInstance, fps, outputWidth, outputHeight, extradata, extraSize);
    }

    /**
     * For example, a start of 5,000,000,000 ns and a packet at 5,033,000,000 ns give 33,000 us.
     */
    private long sysClockTimeStampNsToMediaPtsUs(long timestampNsSysClock) {
        return (timestampNsSysClock - mRecordStartTimeNs) / 1000;
    }

    /**
     * Throws if recording is enabled. The csd0 slice is handed straight to the native muxer as
     * audio info.
     */
    public void setOutsideAudioSourceInfo(int channelCount, int sampleRate, byte[] csd0, int csd0Offset, int csd0Size) {
        if (mRecordAudio) {
            throw new RuntimeException("audio recorder enabled");
        }

        mHasOutsideAudioSource = true;
        nativeSetAudioInfo(mNativeInstance, channelCount, sampleRate, csd0, csd0Offset, csd0Size);
    }

    /**
     * Also turns recording on. The values are applied to the recorder only when start() creates
     * it.
     */
    public void setRecordAudioParam(int channelCount, int sampleRate, int bitrate) {
        if (mHasOutsideAudioSource) {
            throw new RuntimeException("has outside audio source");
        }

        mRecordAudioChannelCount = channelCount;
        mRecordAudioSampleRate = sampleRate;
        mRecordAudioBitrate = bitrate;
        mRecordAudioParamSet = true;
        mRecordAudio = true;
    }

    public void postAudioPacket(byte[] inBuf, int offset, int size, long ptsNsSysClock) {
        // mStarted is false before start() and after requestStop(), so packets posted then are
        // dropped.
        if (!mStarted || mError != 0) {
            return;
        }

        // drop audio until the first video frame arrives, and audio older than it
        if (mRecordStartTimeNs == 0 || ptsNsSysClock < mRecordStartTimeNs) {
            return;
        }

        try {
            // Checking capacity first makes the producer drop the packet instead of blocking in
            // put().
            if (mAudioQueue.remainingCapacity() < 1) {
                Log.e(TAG, "buffer queue full, drop audio packet");
                return;
            }

            mAudioQueue.put(new Packet(PACKET_TYPE_AUDIO, inBuf, offset, size, ptsNsSysClock));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void postFrame(byte[] inBuf, int offset, int size, long ptsNsSysClock) {
        if (!mStarted || mError != 0) {
            return;
        }

        try {
            if (mVideoQueue.remainingCapacity() < 1) {
                Log.e(TAG, "buffer queue full, drop video packet");
                return;
            }

            // Time zero is set only once a frame is actually queued, after the capacity check.
            if (mRecordStartTimeNs == 0) {
                Log.i(TAG, "first frame got, record started now");
                mRecordStartTimeNs = ptsNsSysClock;
            }

            mVideoQueue.put(new Packet(PACKET_TYPE_VIDEO, inBuf, offset, size, ptsNsSysClock));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the recorder throws IOException on start, recording continues video-only.
     */
    public void start() {
        Log.i(TAG, "start");

        mStarted = true;

        if (mRecordAudio) {
            mAudioRecorder = new AudioStreamingRecorder(new AudioStreamingRecorder.AudioDataSink() {
                @Override
                public void putAudioData(AudioData audioData) {
                    postAudioPacket(audioData.data, audioData.dataOffset, audioData.dataSize, audioData.timestampNsSysClock);
                }
            });

            mAudioRecorder.setErrorListener(new AudioStreamingRecorder.ErrorListener() {
                @Override
                public void onError(AudioStreamingRecorder recorder) {
                    // Recorder failures are reported once through the error path, which also stops
                    // muxing.
                    notifyAndSetError(-202);
                }
            }, null);

            if (mRecordAudioParamSet) {
                mAudioRecorder.setAudioParam(mRecordAudioSampleRate, mRecordAudioChannelCount, mRecordAudioBitrate);
            }

            boolean audioOK;

            try {
                mAudioRecorder.start();
                audioOK = true;
            } catch (IOException e) {
                Log.e(TAG, "failed start audio recorder, disable audio record");
                audioOK = false;
            }

            if (audioOK) {
                Log.i(TAG, "start: to get audio info from audio recorder");

                AudioInfo audioInfo = mAudioRecorder.getAudioInfo();

                Log.i(TAG, "start: get audio info from audio recorder complete");

                nativeSetAudioInfo(mNativeInstance, audioInfo.channelCount, audioInfo.sampleRate,
                        audioInfo.csd0, 0, audioInfo.csd0.length);
            } else {
                // Clearing the flag before the work thread starts keeps the thread from waiting on
                // an audio queue that will stay empty.
                mRecordAudio = false;
                mAudioRecorder.stopAndRelease();
                mAudioRecorder = null;
            }
        }

        // The native muxer is started before the work thread that feeds it.
        nativeStart(mNativeInstance);

        mWorkThread.start();
    }

    /**
     * Throws IllegalStateException if not started. The recorder is stopped first so no more audio
     * arrives, then producers are shut out, then the sentinels are queued.
     */
    public void requestStop() {
        Log.i(TAG, "request stop");

        if (!mStarted) {
            throw new IllegalStateException("request stop: but muxer not started");
        }

        if (mAudioRecorder != null) {
            Log.i(TAG, "request stop: stop audio recorder");
            mAudioRecorder.stopAndRelease();
            mAudioRecorder = null;
            Log.i(TAG, "request stop: stop audio recorder complete");
        }

        mStarted = false;

        try {
            // Waits while a queue is full, until the work thread frees a slot or has ended.
            putStopPackets();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers one sentinel per queue in 10 ms attempts until both are queued or the work thread has
     * ended. For example, with the video queue full, it retries until the thread takes a frame.
     */
    private void putStopPackets() throws InterruptedException {
        boolean videoPut = false;
        boolean audioPut = false;
        // The isAlive check stops the retries once the thread has exited on error or cancel, since
        // nothing would drain the queues any more.
        while ((!videoPut || !audioPut) && mWorkThread.isAlive()) {
            if (!videoPut) {
                videoPut = mVideoQueue.offer(new Packet(PACKET_TYPE_NONE, null, 0, 0, 0), 10, TimeUnit.MILLISECONDS);
            }
            if (!audioPut) {
                audioPut = mAudioQueue.offer(new Packet(PACKET_TYPE_NONE, null, 0, 0, 0), 10, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * A running recording is cancelled, not finished. mCancel is set before the stop, so the
     * thread skips nativeStop and deletes the file. Joining a thread that was never started
     * returns at once.
     */
    public void release() {
        Log.i(TAG, "release");

        if (mReleased) {
            return;
        }

        if (mStarted) {
            Log.w(TAG, "release muxer, but recorder is running, force stop, media file will removed");
            mCancel = true;
            requestStop();
        }

        try {
            mWorkThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mReleased = true;
    }

    /**
     * The constructor stores the caller's array without copying it. Its bytes are read later on
     * the work thread, so changing the array before then changes what gets muxed.
     */
    private static class Packet {
        public int type;         // video, audio, none(work thread ending flag)
        public byte[] data;
        public int offset;
        public int size;
        public long sysTimeNs;          // system clock time stamp

        public Packet(int type, byte[] data, int offset, int size, long sysTimeNs) {
            this.type = type;
            this.data = data;
            this.offset = offset;
            this.size = size;
            this.sysTimeNs = sysTimeNs;
        }
    }

    private class WorkThread extends Thread {
        @Override
        public void run() {
            Thread.currentThread().setName("Muxer");

            Log.i(TAG, "work thread start");

            Packet audioPacket = null;
            Packet videoPacket = null;

            // Fixed when the thread begins. Audio configured later is not waited for.
            boolean hasAudio = mRecordAudio || mHasOutsideAudioSource;
            boolean hasVideo = true;

            // The loop ends once both stop packets queued by requestStop are taken. It exits early
            // on an error, or on cancel once the current blocking take returns.
            while (mError == 0 && !mCancel) {
                try {
                    // At most one packet per stream is held. Since take() blocks, each step waits
                    // until both active streams have a packet, so a stalled stream holds back the
                    // other.
                    if (hasAudio && audioPacket == null) {
                        audioPacket = mAudioQueue.take();
                        if (audioPacket.type == PACKET_TYPE_NONE) {
                            // stop
                            hasAudio = false;
                            audioPacket = null;
                        }
                    }

                    if (hasVideo && videoPacket == null) {
                        videoPacket = mVideoQueue.take();
                        if (videoPacket.type == PACKET_TYPE_NONE) {
                            // stop
                            hasVideo = false;
                            videoPacket = null;
                        }
                    }

                    if (!hasAudio && !hasVideo) {
                        Log.i(TAG, "all packet has been wrote");
                        break;
                    }

                    long ptsUs;

                    // The packet with the earlier timestamp is written, and ties go to video. For
                    // example, audio at 1,000,020,000 ns and video at 1,000,033,000 ns writes
                    // audio first. Once one stream has ended, the other is written alone.
                    if (hasAudio && (!hasVideo || videoPacket.sysTimeNs > audioPacket.sysTimeNs)) {
                        ptsUs = sysClockTimeStampNsToMediaPtsUs(audioPacket.sysTimeNs);
                        nativePostAudioPacket(mNativeInstance, audioPacket.data, audioPacket.offset, audioPacket.size, ptsUs);
                        audioPacket = null;
                    } else {
                        ptsUs = sysClockTimeStampNsToMediaPtsUs(videoPacket.sysTimeNs);
                        nativePostFramePacket(mNativeInstance, videoPacket.data, videoPacket.offset, videoPacket.size, ptsUs);
                        videoPacket = null;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            boolean needRemoveFile = false;

            // An error takes precedence over cancel when deciding how to log.
            if (mError != 0) {
                Log.w(TAG, "muxer met error, file will removed");
                needRemoveFile = true;
            } else if (mCancel) {
                Log.w(TAG, "muxer canceled, file will removed");
                needRemoveFile = true;
            } else {
                Log.i(TAG, "to finish muxer");

                // The file is finalized only on a normal end. A nonzero result is reported as the
                // error and the file is removed.
                int retv = nativeStop(mNativeInstance);
                if (retv == 0) {
                    Log.i(TAG, "finish muxer complete: " + mOutputPath);
                    notifyMuxComplete();
                } else {
                    Log.i(TAG, "finish muxer met error: " + retv);
                    needRemoveFile = true;
                    notifyAndSetError(retv);
                }

                Log.i(TAG, "finish muxer complete");
            }

            // The native instance is released in every outcome, after which the handle is 0.
            nativeRelease(mNativeInstance);
            mNativeInstance = 0;

            if (needRemoveFile) {
                new File(mOutputPath).delete();
            }

            Log.i(TAG, "work thread end");
        }
    }

    /**
     * Only the first error is stored and reported. Later ones are just logged.
     */
    private void notifyAndSetError(final int err) {
        if (mError != 0) {
            // only save first error
            Log.i(TAG, "already error: " + mError);
            return;
        }

        mError = err;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onError(err);
            }
        });
    }

    private void notifyEvent(int what, int arg1, int arg2) {
        switch(what) {
            case MUXING_NOTIFICATION_ERROR:
                notifyAndSetError(arg1);
                break;

                default:
                    Log.e(TAG, "unknown message from jni: " + what);
                    break;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // If release() was never called, it runs here on the finalizer thread, cancelling any
        // running recording.
        if (!mReleased) {
            Log.e(TAG, "Muxing finalizing: found it's not released. MUST manually release it");
            release();
        }

        super.finalize();
    }

    private void notifyMuxComplete() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onMuxComplete();
            }
        });
    }

    /**
     * muxing call backs
     */
    public interface Callbacks {
        void onMuxComplete();

        void onError(int err);
    }

    /**
     * Each native method below takes the handle returned here.
     */
    private native long nativeCreate();

    // Native Methods
    private native void nativeSetOutput(long nativeInstance, String outPath);

    private native void nativeSetVideoInfo(long nativeInstance, int fps, int outputWidth, int outputHeight,
                                           byte[] extradata, int extraSize);

    private native void nativeSetAudioInfo(long nativeInstance, int channelCount, int sampleRate, byte[] csd0, int csd0Offset, int csd0Size);

    private native void nativeStart(long nativeInstance);

    private native void nativePostFramePacket(long nativeInstance, byte[] data, int offset, int size, long ptsUs);

    private native void nativePostAudioPacket(long nativeInstance, byte[] inBuf, int offset, int size, long ptsUs);

    private native int nativeStop(long nativeInstance);

    private native void nativeRelease(long nativeInstance);

}
