/*
 * Captures 16-bit PCM from the default microphone with AudioRecord, encodes it to AAC with
 * MediaCodec, and pushes each encoded frame into an AudioDataSink with a timestamp on the
 * System.nanoTime clock. start() creates the recorder and encoder, then launches two threads. The
 * codec thread keeps moving free encoder input indexes into mAvailableInputs and draining encoder
 * output. The record thread takes those indexes, fills them with PCM and queues them back to the
 * encoder; on its first buffer it also starts the AudioRecord and wakes start(), which blocks
 * until then. stopAndRelease() clears mStarted so the record thread stops and queues
 * end-of-stream, then joins both threads and frees the codec and recorder.
 */
package com.melsatra.arcompose;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import com.melsatra.arcompose.Utils.Platform;
import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Audio recorder with streaming support
 *
 * Only support AAC audio encode
 */
public class AudioStreamingRecorder {
    private final static String TAG = "SAudioRecorder";
    private final static boolean TRACE = false;
    /**
     * 16-bit samples mean each sample of each channel takes 2 bytes, which the buffer-size and
     * duration arithmetic below relies on.
     */
    private final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    // mux sink
    private AudioDataSink mAudioDataSink;
    // error callback
    private ErrorListener mErrorListener;
    /**
     * When non-null, invokeOnError also posts the onError callback to this handler.
     */
    private Handler mErrorHandler;
    // audio param
    private int mSampleRate = 44100;
    private int mChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
    /**
     * Default of 65536 bits per second.
     */
    private int mBitrate = 64 << 10;
    // buffer mBufferTimeMs length audio
    private int mBufferTimeMs = 10;
    // kinds of threads for audio recorder & encoder
    private volatile boolean mRecordingEnd;
    /**
     * Set by the codec thread once an output buffer carries the end-of-stream flag; this ends the
     * codec loop.
     */
    private boolean mCodecOutputEnd;
    /**
     * Set in the codec thread's finally block; getAudioInfo stops waiting for csd-0 once this is
     * true.
     */
    private volatile boolean mCodecEnd;
    private Thread mRecordThread;
    private Thread mCodecThread;
    /**
     * System.nanoTime taken at startRecording and later shifted forward; input timestamps are made
     * relative to it, and output timestamps are mapped back by adding it.
     */
    private long mStartTimeNs;
    private boolean mFirstSampleGot = false;
    /**
     * Read by the record thread after every input buffer it takes; stopAndRelease clears it to
     * make that thread finish.
     */
    private volatile boolean mStarted;
    /**
     * Written by the record thread when startRecording throws, and read by start() after its wait
     * ends.
     */
    private boolean mRecordStartFail;
    private boolean mReleased;
    // encode resources
    private AudioRecord mRecorder;
    /**
     * Scratch array used only when the encoder hands out non-direct input buffers; it grows but
     * never shrinks.
     */
    private byte[] mAudioBufRead;
    private MediaCodec mEncoder;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    /**
     * Guarded by this object's monitor: true from start() until the record thread has attempted
     * startRecording.
     */
    private boolean mWaitingStart;
    /**
     * Free encoder input indexes, produced by the codec thread and consumed by the record thread;
     * it also carries the end marker.
     */
    private LinkedBlockingQueue<Integer> mAvailableInputs = new LinkedBlockingQueue<Integer>();
    /**
     * Compared by reference in recordingEntry, so only this exact Integer object means the encoder
     * has exited, never a real buffer index.
     */
    private Integer mInputEosMarker = 1234567890;
    /**
     * AAC codec-specific data copied from the encoder output format; guarded by mCsd0SyncObj.
     */
    private byte[] mCsd0;
    private final Object mCsd0SyncObj = new Object();

    public interface ErrorListener {
        void onError(AudioStreamingRecorder recorder);
    }

    public interface AudioDataSink {
        void putAudioData(AudioData audioData);
    }

    public AudioStreamingRecorder(AudioDataSink audioDataSink) {
        mAudioDataSink = audioDataSink;
    }

    /**
     * The values are read when start() configures the recorder and encoder. Only 1 or 2 channels
     * are accepted; any other count throws.
     */
    public void setAudioParam(int sampleRate, int channels, int bitrate) {
        Log.i(TAG, "set audio param: sampleRate=" + sampleRate + ", channels=" + channels + ", bitrate=" + bitrate);
        mSampleRate = sampleRate;
        if (channels == 2) {
            mChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
        } else if (channels == 1) {
            mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
        } else {
            throw new RuntimeException("AudioStreamRecorder not support channels: " + channels);
        }
        mBitrate = bitrate;
    }

    public void setErrorListener(ErrorListener listener, Handler handler) {
        mErrorListener = listener;
        mErrorHandler = handler;
    }

    /**
     * Before Lollipop, buffers come from the array cached at start; newer releases look each index
     * up directly.
     */
    private ByteBuffer encoderGetInputBuffer(int bufIdx) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return mInputBuffers[bufIdx];
        } else {
            return mEncoder.getInputBuffer(bufIdx);
        }
    }

    private ByteBuffer encoderGetOutputBuffer(int bufIdx) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return mOutputBuffers[bufIdx];
        } else {
            return mEncoder.getOutputBuffer(bufIdx);
        }
    }

    private int getAudioBufSize() {
        int minBufSize = AudioRecord.getMinBufferSize(
                mSampleRate, mChannelConfig, AUDIO_FORMAT);
        // Bytes for mBufferTimeMs of audio; e.g. 44100 Hz stereo for 10 ms gives 44100*2*2*10/1000
        // = 1764. The platform minimum wins if it is larger.
        int needBufSize = (mSampleRate * 2 * getChannelCount() * mBufferTimeMs / 1000);
        int audioBufSize = Math.max(needBufSize, minBufSize);
        Log.i(TAG, "min buffer size: " + minBufSize + ", audio buffer size: " + audioBufSize);
        return audioBufSize;
    }

    private int getChannelCount() {
        // Any configuration other than stereo counts as one channel; setAudioParam only ever
        // stores stereo or mono.
        return mChannelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    /**
     * start audio recording and encoding
     *
     * @throws IOException audio record start failed
     */
    public void start() throws IOException {
        // Calling start again while running only logs.
        if (mStarted) {
            Log.w(TAG, "audio recorder has started");
            return;
        }
        if (Platform.isEmulator()) {
            throw new IOException("emulator not support audio recorder");
        }

        Log.i(TAG, "start recording");
        // Set before the threads exist so the record thread does not treat its first buffer as a
        // stop request.
        mStarted = true;
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                mSampleRate, mChannelConfig, AUDIO_FORMAT, getAudioBufSize());
        // Set before the record thread starts, so that thread calls startRecording on its first
        // buffer and start() waits for the outcome.
        mWaitingStart = true;
        try {
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, mSampleRate);
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, getChannelCount());
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();
        } catch (IOException e) {
            Log.e(TAG, "create audio encoder failed: " + e);
            invokeOnError();
            return;
        } catch (IllegalStateException e) {
            Log.e(TAG, "configure or start audio encoder failed: " + e);
            invokeOnError();
            return;
        }

        // Pre-Lollipop codecs expose their buffers only as arrays, which must be fetched after the
        // encoder starts.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            mInputBuffers = mEncoder.getInputBuffers();
            mOutputBuffers = mEncoder.getOutputBuffers();
        }

        // audio encoding
        mCodecThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("AudioCodecThread");
                try {
                    codecEntry();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "AudioCodecThread exception: " + e);
                    invokeOnError();
                } finally {
                    // Runs even if codecEntry threw, so a record thread blocked in take() always
                    // wakes and exits.
                    mAvailableInputs.add(mInputEosMarker);
                    mCodecEnd = true;
                }
            }
        });
        mCodecThread.start();

        // audio recording
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("AudioStreamingRecorderThread");
                try {
                    recordingEntry();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "RecordThread exception: " + e);
                    invokeOnError();
                } finally {
                    // Lets the codec loop exit once recording has stopped.
                    mRecordingEnd = true;
                }
            }
        });
        mRecordThread.start();

        // wait start finish
        synchronized (this) {
            // The loop guards against spurious wakeups; interrupts are logged and the wait
            // resumes.
            while (mWaitingStart) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // A failed startRecording surfaces to the caller as IOException.
        if (mRecordStartFail) {
            throw new IOException("failed start recorder");
        }
    }

    /**
     * stop audio recording and free resources
     */
    public void stopAndRelease() {
        // Does nothing unless start() has set mStarted.
        if (!mStarted) {
            return;
        }

        Log.i(TAG, "stop recording");
        // The record thread notices this after taking its next input buffer, then stops the
        // recorder and queues end-of-stream.
        mStarted = false;

        if (mRecordThread != null) {
            try {
                // The record thread is joined first because it queues the end-of-stream input that
                // lets the codec thread drain and finish.
                mRecordThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mRecordThread = null;
        }
        if (mCodecThread != null) {
            try {
                mCodecThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCodecThread = null;
        }
        // Stopped only after both threads are joined, so no thread still touches the encoder.
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            mEncoder.release();
            mEncoder = null;
        }
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        // Clears the index queue and end flags so a later start() does not see stale indexes or
        // end markers.
        mAvailableInputs.clear();
        mRecordingEnd = false;
        mCodecOutputEnd = false;
        mCodecEnd = false;
        mInputBuffers = null;
        mOutputBuffers = null;
        mCsd0 = null;
        mReleased = true;
    }

    public AudioInfo getAudioInfo() {
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.sampleRate = mSampleRate;
        audioInfo.channelCount = getChannelCount();
        synchronized (mCsd0SyncObj) {
            // wait csd-0 got
            while (mCsd0 == null && !mCodecEnd) {
                try {
                    mCsd0SyncObj.wait(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mCodecEnd && mCsd0 == null) {
                Log.w(TAG, "csd-0 not got as audio encoder end");
            }
            // The caller gets a copy, so changes to it cannot reach the stored bytes.
            audioInfo.csd0 = mCsd0 != null ? mCsd0.clone() : null;
        }
        return audioInfo;
    }

    /**
     * Runs on the codec thread; the sink receives the freshly allocated array itself.
     */
    private void invokeOnDataUpdate(byte[] data, int dataOffset, int dataSize, long timestampNsSysClock) {
        AudioData audioData = new AudioData();
        audioData.data = data;
        audioData.dataOffset = dataOffset;
        audioData.dataSize = dataSize;
        audioData.timestampNsSysClock = timestampNsSysClock;
        mAudioDataSink.putAudioData(audioData);
    }

    private void invokeOnError() {
        if (mErrorListener != null) {
            if (mErrorHandler != null) {
                mErrorHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mErrorListener.onError(AudioStreamingRecorder.this);
                    }
                });
            }

            mErrorListener.onError(AudioStreamingRecorder.this);
        }
    }

    /**
     * Reallocates only when the current array is too small; e.g. a 4096-byte buffer is kept for a
     * 2048-byte read.
     */
    private void allocateAudioBufRead(int minSize) {
        if (mAudioBufRead == null || mAudioBufRead.length < minSize) {
            mAudioBufRead = new byte[minSize];
        }
    }

    /**
     * Collects input indexes until dequeueInputBuffer returns a negative value, which happens once
     * the deadline passes with none free.
     */
    private void dequeInputBuffers(long deadlineMs) throws IllegalStateException {
        while (true) {
            int retv = encoderDequeInputBuffer(deadlineMs);
            if (retv < 0) {
                break;
            }
            mAvailableInputs.add(retv);
        }
    }

    private int encoderDequeInputBuffer(long deadlineMs) {
        // Converts the time left to the deadline into the microsecond timeout MediaCodec expects,
        // clamped at zero; e.g. 7 ms left gives 7000 us.
        long timeoutMs = deadlineMs - System.currentTimeMillis();
        if (timeoutMs < 0) {
            timeoutMs = 0;
        }
        return mEncoder.dequeueInputBuffer(timeoutMs * 1000);
    }

    private void dequeOutputBuffers(long deadlineMs) {
        MediaCodec.BufferInfo bufferInfo;
        int outputBufferIndex;

        while (true) {
            // A new BufferInfo each pass, because the codec fills it per dequeued buffer.
            bufferInfo = new MediaCodec.BufferInfo();
            outputBufferIndex = encoderDequeOutputBuffer(deadlineMs, bufferInfo);
            if (outputBufferIndex < 0) {
                // Only pre-Lollipop code holds an output buffer array, so only there must it be
                // refetched.
                if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP && outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)) {
                    Log.i(TAG, "output buffers changed");
                    mOutputBuffers = mEncoder.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.i(TAG, "output format changed");
                    MediaFormat format = mEncoder.getOutputFormat();
                    // csd-0 is taken from the output format, and waiters in getAudioInfo are
                    // woken.
                    if (format.containsKey("csd-0")) {
                        Log.i(TAG, "have csd-0");
                        ByteBuffer csd0 = format.getByteBuffer("csd-0");
                        synchronized (mCsd0SyncObj) {
                            mCsd0 = new byte[csd0.remaining()];
                            csd0.get(mCsd0);
                            mCsd0SyncObj.notifyAll();
                        }
                    }
                } else {
                    Log.e(TAG, "unknown dequeue output value: " + outputBufferIndex);
                }
            } else {
                ByteBuffer outputBuffer = encoderGetOutputBuffer(outputBufferIndex);
                if (bufferInfo.size > 0) {
                    // Codec-config buffers are dropped because csd-0 is already captured from the
                    // output format.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        byte[] outData = new byte[bufferInfo.size];
                        // Limit first, then position, so get() copies exactly the valid bytes of
                        // this frame.
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.get(outData);

                        // Adds the encoder time back onto the recording start; e.g. a presentation
                        // time of 500000 us maps to mStartTimeNs plus 500 ms.
                        long timestampNsSysClock = mStartTimeNs + bufferInfo.presentationTimeUs * 1000;
                        invokeOnDataUpdate(outData, 0, outData.length, timestampNsSysClock);

                    } else {
                        Log.i(TAG, "drop codec specific data, size: " + bufferInfo.size);
                    }
                }

                // Every dequeued buffer is returned to the codec, whether or not data was
                // forwarded.
                mEncoder.releaseOutputBuffer(outputBufferIndex, false);
                // end of stream
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mCodecOutputEnd = true;
                }
            }
        }
    }

    private int encoderDequeOutputBuffer(long deadlineMs, MediaCodec.BufferInfo bufferInfo) {
        long timeoutMs = deadlineMs - System.currentTimeMillis();
        if (timeoutMs < 0) {
            timeoutMs = 0;
        }
        return mEncoder.dequeueOutputBuffer(bufferInfo, timeoutMs * 1000);
    }

    private void codecEntry() {
        // Ends on encoder end-of-stream or when the record thread has finished.
        while (!mCodecOutputEnd && !mRecordingEnd) {
            // interrupt for a period of bufferTimeMs
            long nextInterruptTimeMs = System.currentTimeMillis() + mBufferTimeMs;

            dequeInputBuffers(nextInterruptTimeMs);
            dequeOutputBuffers(nextInterruptTimeMs);
        }
    }

    private void recordingEntry() {
        int numReadBytes = 0;
        long audioSamplesDurationUs = 0;
        // Kept outside the loop so the last taken index can carry the end-of-stream input.
        int inputBufIdx = 0;

        while (true) {
            Integer inputBufIdxObj = null;
            try {
                inputBufIdxObj = mAvailableInputs.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (inputBufIdxObj == mInputEosMarker) {
                Log.i(TAG, "stop recording as encoder has exited");
                return;
            }

            inputBufIdx = inputBufIdxObj;
            ByteBuffer inputBuf = encoderGetInputBuffer(inputBufIdx);
            // Resets position to 0 and limit to capacity, so the read can fill the whole buffer.
            inputBuf.clear();

            // wait start finish
            synchronized (this) {
                if (mWaitingStart) {
                    try {
                        Log.i(TAG, "call start");
                        mRecorder.startRecording();
                        mStartTimeNs = System.nanoTime();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "failed start recording: " + e + ", permission not granted?");
                        mRecordStartFail = true;
                    }
                    mWaitingStart = false;
                    notifyAll();
                }
            }
            // Checked after taking a buffer, so that index is still free to carry the
            // end-of-stream input.
            if (!mStarted) {
                break;
            }

            if (inputBuf.isDirect()) {
                numReadBytes = mRecorder.read(inputBuf, inputBuf.limit());
                if (numReadBytes > 0) {
                    // read(ByteBuffer, int) leaves the position unchanged, so it is set to the
                    // byte count for the flip below.
                    inputBuf.position(numReadBytes);
                }
            } else {
                allocateAudioBufRead(inputBuf.limit());
                numReadBytes = mRecorder.read(mAudioBufRead, 0, inputBuf.limit());
                if (numReadBytes > 0) {
                    inputBuf.put(mAudioBufRead, 0, numReadBytes);
                }
            }

            // Negative read results are errors; the exception reaches run(), which reports it
            // through invokeOnError.
            if (numReadBytes < 0) {
                Log.e(TAG, "record read error: " + numReadBytes);
                throw new IllegalStateException("record error");
            } else if (numReadBytes > 0) {
                long curTimeNs = System.nanoTime();
                if (!mFirstSampleGot) {
                    mFirstSampleGot = true;
                    long firstSampleTimeCost = curTimeNs - mStartTimeNs;
                    Log.i(TAG, "got first audio sample, cost " + firstSampleTimeCost / 1000000.0 + "ms since recorder started");
                    // Assumes the first sample was captured halfway through the delay; e.g. a 20
                    // ms delay moves the start 10 ms later.
                    mStartTimeNs += firstSampleTimeCost / 2;
                }

                // Input timestamps are microseconds since the adjusted start time.
                long timestampUs = (System.nanoTime() - mStartTimeNs) / 1000;
                // Duration of the bytes read; e.g. 1764 bytes of 44100 Hz stereo gives
                // 1764*1000000/2/2/44100 = 10000 us.
                audioSamplesDurationUs += numReadBytes * 1000000L / getChannelCount() / 2 / mSampleRate;

                // Sets the limit to the bytes written and the position to 0, so remaining() is the
                // sample size queued.
                inputBuf.flip();
                mEncoder.queueInputBuffer(inputBufIdx, 0, inputBuf.remaining(), timestampUs, 0);
            }
        }

        // stop recorder
        Log.i(TAG, "stop recorder");
        mRecorder.stop();

        // notify end to encoder
        Log.i(TAG, "prepare to end the encoder");
        long timestampUs = (System.nanoTime() - mStartTimeNs) / 1000;
        // Queues an empty end-of-stream input on the last taken index; the encoder then emits an
        // end-of-stream output that ends the codec loop.
        mEncoder.queueInputBuffer(inputBufIdx, 0, 0, timestampUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the recorder and encoder if the owner never called stopAndRelease.
        if (!mReleased) {
            stopAndRelease();
        }

        super.finalize();
    }
}
