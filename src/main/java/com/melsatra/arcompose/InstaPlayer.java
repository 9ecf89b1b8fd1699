/*
 * Decodes a stream of compressed video packets (h264 or mjpeg) with a MediaCodec-style decoder and
 * shows the frames on a Surface, or hands them to a GlTarget. Packets go from put into a pacing
 * queue, whose own thread releases them at a steady rate into a bounded decoding queue shared with
 * a player HandlerThread. That thread reschedules itself every few milliseconds to feed input,
 * hold at most one decoded frame and render it no sooner than a minimum interval. Per-frame gyro
 * data travels alongside, keyed on the input timestamp, and errors are reported once on the looper
 * given to the constructor.
 */
package com.melsatra.arcompose;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.LongSparseArray;
import android.view.Surface;

import com.melsatra.arplayer.Codec.CodecFactory;
import com.melsatra.arplayer.Codec.ICodec;
import com.melsatra.arplayer.GlTarget;
import com.melsatra.arplayer.SelfRenderableFrame;
import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Format, video size and preview surface must be set before the first packet reaches the player
 * thread, because the decoder is created lazily from them on the first loop that finds a queued
 * packet.
 */
public class InstaPlayer implements SurfaceClient {
    /**
     * After setPreviewSurface with a non-null argument, exactly one of mGlTarget and mSurface is
     * non-null; both null means there is no output.
     */
    public GlTarget mGlTarget;
    public Surface mSurface;
    private Handler mEventHandler;
    private HandlerThread mThread;
    private InstaPlayer.PlayerHandler mPlayerHandler;
    private ICodec mDecoder;
    /**
     * Set by onCoreStop on the player thread and cleared by start; while it is true, PlayerHandler
     * ignores every message.
     */
    private boolean mPlayerStopped;
    private boolean mStarted;
    private int mVideoWidth;
    private int mVideoHeight;
    private InstaPlayer.OnErrorListener mErrorListener;
    /**
     * Zero means no error; the first nonzero code stays, because notifyAndSetError records only
     * when this is zero, and loopCodec stops decoding once it is set.
     */
    private int mError;
    /**
     * Minimum gap in milliseconds between two rendered frames, chosen from the source FPS in
     * setSourceStreamFPS.
     */
    private int mLeastRenderIntervalMs = 10;
    private boolean mInputEos;
    private SmoothInputSource mInputSource;
    /**
     * Output buffer index of the single decoded frame waiting to be rendered, or -1 when there is
     * none; the player holds at most one such frame.
     */
    private int mPendingRenderBuffer = -1;
    /**
     * Presentation time of that frame in microseconds, used to look up its ImageInfo.
     */
    private long mPendingRenderPts;
    private long mFirstRenderFrameTimestamp = -1;
    /**
     * Info of the frame most recently taken for rendering; volatile because getImageInfo reads it
     * from other threads while the player thread writes it.
     */
    private volatile ImageInfo mFrameInfo;
    private InstaPlayer.SystemClock mSystemClock = new InstaPlayer.SystemClock();
    /**
     * Packets released by SmoothInputSource and waiting for the decoder; it is also the lock for
     * every access, since the pacing thread adds and the player thread removes.
     */
    private final LinkedList<ImageData> mVideoPackets = new LinkedList();
    /**
     * Maps the input timestamp in microseconds that fillInputSource gave each packet to its gyro
     * matrix and capture timestamp, so renderFrame can recover them from the decoder's output
     * timestamp.
     */
    private LongSparseArray<ImageInfo> mFrameInfoList = new LongSparseArray();
    /**
     * Nanosecond time at which a persistent backlog triggers dropping; zero means no deadline is
     * armed.
     */
    private long mDelayDeadline;
    private boolean mEmptyPacketAsEos;
    private long mFrameCount;
    /**
     * Set once the codec-specific data has been prepended to the first input buffer.
     */
    private boolean mCSDSent;
    private String mFormat;
    /**
     * Packet popped from the queue but not yet accepted by the decoder; it is kept across loops
     * while no input buffer is free.
     */
    private ImageData mPacket;
    private boolean mOutputEos;
    /**
     * Earliest time, in milliseconds derived from System.nanoTime, at which the next frame may be
     * rendered.
     */
    private long mNextRenderTimeMs;
    private static final String TAG = "InstaPlayer";
    private static final boolean VERBOSE = false;
    private static final int kMaxCachePackets = 5;
    private static final int MSG_LOOP_CODEC = 2;
    private static final int MSG_STOP = 3;

    /**
     * Event callbacks go to the given looper; decoding runs on a HandlerThread started here, and
     * SmoothInputSource starts its own pacing thread at 30 fps with a minimum cache of three,
     * forwarding each paced packet to putToDecodingQueue.
     */
    public InstaPlayer(Looper looper) {
        this.mEventHandler = new Handler(looper);
        this.mThread = new HandlerThread("InstaPlayer");
        this.mThread.start();
        this.mPlayerHandler = new InstaPlayer.PlayerHandler(this, this.mThread.getLooper());
        this.mInputSource = new SmoothInputSource(30.0D, 3, new SmoothInputSource.InputDataAvailableCallback() {
            public void onInputData(ImageData imageData) {
                InstaPlayer.this.putToDecodingQueue(imageData);
            }
        });
    }

    /**
     * Entry point for packets from any thread; SmoothInputSource paces them before they reach the
     * decoding queue.
     */
    public void put(ImageData imageData) {
        this.mInputSource.putData(imageData);
    }

    /**
     * Runs on the pacing thread. Example: the first time six packets are queued, the deadline is
     * set 200 ms ahead; if the queue still holds more than five when a packet arrives after that
     * deadline, the drop runs. Any arrival with five or fewer queued disarms the deadline.
     */
    private void putToDecodingQueue(ImageData packet) {
        synchronized (this.mVideoPackets) {
            this.mVideoPackets.add(packet);
            if (this.mVideoPackets.size() > kMaxCachePackets) {
                long curTime = System.nanoTime();
                if (this.mDelayDeadline == 0L) {
                    this.mDelayDeadline = curTime + 200000000L;
                } else if (this.mDelayDeadline <= curTime) {
                    // Backlog persisted too long: drop queued packets, keeping key frames unless the stream is mjpeg
                    Iterator itr = this.mVideoPackets.descendingIterator();

                    while(itr.hasNext()) {
                        ImageData pkt = (ImageData)itr.next();
                        // For h264 only packets with bit 0 of flags set survive, so decoding can
                        // resume from a key frame; mjpeg frames are all dropped.
                        if ("mjpeg".equals(this.mFormat) || (pkt.flags & 1) == 0) {
                            itr.remove();
                        }
                    }

                    Log.w("InstaPlayer", "player playback to slow, drop input, remain: " + this.mVideoPackets.size());
                    this.mDelayDeadline = 0L;
                }
            } else {
                this.mDelayDeadline = 0L;
            }

        }
    }

    public void setVideoSize(int width, int height) {
        this.mVideoWidth = width;
        this.mVideoHeight = height;
    }

    public void setFormat(String format) {
        this.mFormat = format;
    }

    /**
     * Maps common source rates to a render interval shorter than the frame period, e.g. 30 fps (a
     * 33 ms period) gives 25 ms; any other rate falls back to 10 ms. The pacing rate changes too,
     * taking effect from the next putData.
     */
    public void setSourceStreamFPS(int fps) {
        if (fps == 30) {
            this.mLeastRenderIntervalMs = 25;
        } else if (fps == 25) {
            this.mLeastRenderIntervalMs = 30;
        } else if (fps == 20) {
            this.mLeastRenderIntervalMs = 40;
        } else if (fps == 15) {
            this.mLeastRenderIntervalMs = 50;
        } else if (fps == 10) {
            this.mLeastRenderIntervalMs = 80;
        } else {
            this.mLeastRenderIntervalMs = 10;
        }

        this.mInputSource.setFps((double)fps);
        Log.i("InstaPlayer", "fps set to " + fps + " -> least render interval set to " + this.mLeastRenderIntervalMs);
    }

    /**
     * Picks the output used when the decoder is created; changing it afterwards changes where
     * renderFrame sends frames, but not the surface the decoder was configured with.
     */
    public void setPreviewSurface(SurfaceLike surface) {
        if (surface == null) {
            this.mGlTarget = null;
            this.mSurface = null;
        } else if (surface.isSurface()) {
            this.mGlTarget = null;
            this.mSurface = surface.asSurface();
        } else {
            this.mGlTarget = surface.asGlTarget();
            this.mSurface = null;
        }

    }

    /**
     * When true, a zero-size packet ends the stream instead of being dropped.
     */
    public void setEmptyPacketAsEos(boolean emptyPacketAsEos) {
        this.mEmptyPacketAsEos = emptyPacketAsEos;
    }

    public ImageInfo getImageInfo() {
        return this.mFrameInfo;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.mErrorListener = listener;
    }

    /**
     * Starts the clock that timestamps input and posts the first loop message; calling it again
     * while started does nothing.
     */
    public void start() {
        if (!this.mStarted) {
            this.mStarted = true;
            this.mPlayerStopped = false;
            this.mSystemClock.start();
            this.mPlayerHandler.sendMessage(this.mPlayerHandler.obtainMessage(MSG_LOOP_CODEC));
        }

    }

    /**
     * Blocks the caller until the player thread has run onCoreStop, so the decoder is released
     * when this returns. Must not be called on the player thread itself, since the latch would
     * then never be counted down.
     */
    public void stop() {
        if (this.mStarted) {
            this.mStarted = false;
            InstaPlayer.TaskWaiter tw = new InstaPlayer.TaskWaiter();
            this.mPlayerHandler.sendMessage(this.mPlayerHandler.obtainMessage(MSG_STOP, tw));
            tw.await();
        }

    }

    /**
     * Order matters: the pacing thread is stopped first so no more packets arrive, then the
     * decoder is stopped, then the player thread quits and is joined.
     */
    public void release() {
        this.mInputSource.release();
        this.stop();
        this.mThread.quit();

        try {
            this.mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Records only the first error and posts the listener call to the event looper, so the
     * listener runs off the player thread.
     */
    private void notifyAndSetError(final int err) {
        if (this.mError == 0) {
            this.mError = err;
            this.mEventHandler.post(new Runnable() {
                public void run() {
                    InstaPlayer.this.mErrorListener.onError(InstaPlayer.this, err);
                }
            });
        }

    }

    /**
     * Runs on the player thread. A waiting decoded frame is rendered or released first, so its
     * output buffer is returned before the decoder stops. The queue is cleared only when a decoder
     * existed, and the clock is reset before the next start.
     */
    private void onCoreStop() {
        Log.i("InstaPlayer", "InstaPlayer onCoreStop");

        while(this.isFrameAvailable()) {
            this.renderFrame();
        }

        if (this.mDecoder != null) {
            this.mDecoder.stop();
            this.mDecoder.release();
            this.mDecoder = null;
            synchronized (this.mVideoPackets) {
                this.mVideoPackets.clear();
            }
        }

        this.mSystemClock.reset();
        this.mPlayerStopped = true;
    }

    /**
     * Hands at most one packet to the decoder and returns true if it did, so loopCodec keeps
     * calling it until no packet or no free input buffer remains. The input timestamp is the
     * player clock's elapsed microseconds, not the packet's own time.
     */
    private boolean fillInputSource() {
        boolean progressed = false;
        if (this.mPacket == null) {
            synchronized (this.mVideoPackets) {
                if (!this.mVideoPackets.isEmpty()) {
                    this.mPacket = this.mVideoPackets.pop();
                }
            }
        }

        if (this.mPacket != null) {
            ImageData packet = this.mPacket;
            ICodec decoder = this.mDecoder;
            // Taken before dequeueing, this value becomes both the codec presentation time and the
            // key under which the frame's info is stored.
            long timeUs = this.mSystemClock.getCurrentTimeUs();
            // A zero timeout makes the call return at once; a negative index leaves mPacket in
            // place for the next loop.
            int inputBufIndex = decoder.dequeueInputBuffer(0L);
            if (inputBufIndex >= 0) {
                if (packet.data_size == 0) {
                    if (this.mEmptyPacketAsEos) {
                        this.mInputEos = true;
                        // Once the end-of-stream flag is sent, loopCodec stops feeding input.
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        Log.i("InstaPlayer", "codec input eos");
                    } else {
                        Log.i("InstaPlayer", "received empty packet, dropped");
                    }

                    this.mPacket = null;
                    progressed = true;
                } else {
                    ImageInfo frameInfo = new ImageInfo();
                    frameInfo.gyroMatrix = packet.gyroMatrix;
                    frameInfo.timestampNs = packet.timestampNs;
                    // append is cheapest when keys grow, as these clock readings do.
                    this.mFrameInfoList.append(timeUs, frameInfo);
                    ByteBuffer inputBuffer = decoder.getInputBuffer(inputBufIndex);
                    ((Buffer) inputBuffer).clear();
                    // Codec-specific data goes in front of the first packet's data only; the same
                    // bytes were also passed as csd-0 when the decoder was configured.
                    if (!this.mCSDSent) {
                        inputBuffer.put(packet.csd);
                        this.mCSDSent = true;
                    }

                    inputBuffer.put(packet.data, packet.data_offset, packet.data_size);
                    ((Buffer) inputBuffer).flip();
                    int flags = 0;
                    // Bit 0 of the packet flags marks a key frame and is mapped to the codec flag.
                    if ((packet.flags & 1) != 0) {
                        flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
                    }

                    decoder.queueInputBuffer(inputBufIndex, 0, inputBuffer.remaining(), timeUs, flags);
                    this.mPacket = null;
                    progressed = true;
                }
            }
        }

        return progressed;
    }

    /**
     * Returns true while draining should continue. It stops once output has reached end of stream
     * or a frame is already waiting, because only one pending frame can be held. A real frame
     * index is stored through putFrame, not rendered here.
     */
    private boolean drainDecoderOutput(long deadline) {
        boolean progressed = false;
        if (!this.mOutputEos && !this.isFramesFull()) {
            long timeoutUs = (System.nanoTime() - deadline) / 1000L;
            if (timeoutUs < 0L) {
                timeoutUs = 0L;
            }

            ICodec decoder = this.mDecoder;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outIndex = decoder.dequeueOutputBuffer(bufferInfo, timeoutUs);
            if (outIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Below API 21, INFO_OUTPUT_BUFFERS_CHANGED returns at once. From API 21 on, it
                // falls through to the general handling.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.i("InstaPlayer", "decoder output buffers changed (we don't care)");
                    progressed = true;
                    return progressed;
                }

                // An output format change and any other negative code still count as progress,
                // so the drain loop retries.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    progressed = true;
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.i("InstaPlayer", "output buffers changed");
                    progressed = true;
                } else if (outIndex < 0) {
                    Log.i("InstaPlayer", "drainDecoderOutput dequeueOutputBuffer, return " + outIndex);
                    progressed = true;
                } else {
                    this.putFrame(outIndex, bufferInfo.presentationTimeUs);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d("InstaPlayer", "decoder output end");
                        this.mOutputEos = true;
                    }

                    progressed = true;
                }

            }
        } else {
            progressed = false;
        }
        return progressed;
    }

    /**
     * Holds the single decoded frame; a second frame before renderFrame runs is a state error,
     * which isFramesFull prevents by stopping drainDecoderOutput.
     */
    private void putFrame(int bufferId, long timestamp) {
        if (this.mPendingRenderBuffer != -1) {
            throw new IndexOutOfBoundsException("one frame is in render list now: " + this.mPendingRenderBuffer);
        } else {
            this.mPendingRenderBuffer = bufferId;
            this.mPendingRenderPts = timestamp;
        }
    }

    /**
     * Capacity is one frame, so full and available are the same test.
     */
    private boolean isFramesFull() {
        return this.mPendingRenderBuffer != -1;
    }

    private boolean isFrameAvailable() {
        return this.mPendingRenderBuffer != -1;
    }

    /**
     * Takes the waiting frame's info by its output timestamp and removes the entry so the map does
     * not grow. Example: input queued at 1,250,000 us and output at that same time finds its
     * ImageInfo; a changed timestamp finds none, and the frame is released unrendered without
     * being counted. After a counted frame, the next render time is set to now plus the minimum
     * interval.
     */
    private void renderFrame() {
        if (this.mPendingRenderBuffer != -1) {
            this.mFrameInfo = this.mFrameInfoList.get(this.mPendingRenderPts);
            this.mFrameInfoList.remove(this.mPendingRenderPts);
            if (this.mFrameInfo == null) {
                Log.e("InstaPlayer", "frame info lost, is decoder changed the pts(" + this.mPendingRenderPts + ")?");
                this.mDecoder.releaseOutputBuffer(this.mPendingRenderBuffer, false);
                this.mPendingRenderBuffer = -1;
                this.mPendingRenderPts = 0L;
            } else {
                // The first 15 decoded frames are discarded without rendering
                if (this.mFrameCount < 15L) {
                    this.mDecoder.releaseOutputBuffer(this.mPendingRenderBuffer, false);
                } else {
                    if (this.mFirstRenderFrameTimestamp == -1L) {
                        this.mFirstRenderFrameTimestamp = this.mFrameInfo.timestampNs;
                    }

                    // A Surface output renders directly; with neither target the buffer is just
                    // released; a GlTarget receives a CodecFrame, which releases the buffer later,
                    // together with the gyro matrix.
                    if (this.mSurface != null) {
                        this.mDecoder.releaseOutputBuffer(this.mPendingRenderBuffer, true);
                    } else if (this.mGlTarget == null) {
                        this.mDecoder.releaseOutputBuffer(this.mPendingRenderBuffer, false);
                    } else {
                        Bundle userData = new Bundle();
                        userData.putFloatArray("gyroMatrix", this.mFrameInfo.gyroMatrix);
                        this.mGlTarget.putFrame(new InstaPlayer.CodecFrame(this.mPendingRenderBuffer, this.mDecoder, this.mVideoWidth, this.mVideoHeight), this.mFrameInfo.timestampNs, userData);
                    }
                }

                ++this.mFrameCount;
                this.mPendingRenderBuffer = -1;
                this.mPendingRenderPts = 0L;
                this.mNextRenderTimeMs = System.nanoTime() / 1000000L + (long)this.mLeastRenderIntervalMs;
            }
        } else {
            throw new IllegalStateException("renderFrame in frame list empty state");
        }
    }

    /**
     * Runs one pass and schedules the next. The delay is 10 ms, or less when a frame is due
     * sooner: if the next render is 4 ms away the delay is 4, and an overdue frame gives 0. Every
     * pass reschedules, so the loop ends only when PlayerHandler drops messages after stop.
     */
    private void onLoopCodec() {
        this.loopCodec();
        int delay = 10;
        if (this.isFrameAvailable()) {
            long nowNanos = System.nanoTime();
            int nextFrameIn = (int)(this.mNextRenderTimeMs - nowNanos / 1000000L);
            delay = Math.min(delay, nextFrameIn);
            if (delay < 0) {
                delay = 0;
            }
        }

        this.mPlayerHandler.sendMessageDelayed(this.mPlayerHandler.obtainMessage(MSG_LOOP_CODEC), (long)delay);
    }

    /**
     * Each pass creates the decoder if needed, feeds every queued packet it will accept, renders
     * the waiting frame if its time has come, then drains output until a frame is pending or
     * nothing is ready. Rendering before draining frees the single slot, so a new frame can be
     * taken in the same pass.
     */
    private void loopCodec() {
        if (this.mError == 0 && (!this.mOutputEos || this.isFrameAvailable())) {
            long timeoutNs = System.nanoTime() + 10000000000L;
            if (this.mDecoder == null) {
                this.startDecoder();
                // Either no packet is queued yet, or creation failed and the error was set; the
                // next pass tries again only in the first case.
                if (this.mDecoder == null) {
                    return;
                }
            }

            while(!this.mInputEos && this.fillInputSource()) {
                ;
            }

            if (this.isFrameAvailable() && System.nanoTime() / 1000000L >= this.mNextRenderTimeMs) {
                this.renderFrame();
            }

            while(this.drainDecoderOutput(timeoutNs)) {
                ;
            }
        } else {
            // After an error or output end-of-stream, incoming packets are discarded on every pass.
            synchronized (this.mVideoPackets) {
                if (this.mInputEos && this.mVideoPackets.size() > 0) {
                    Log.e("InstaPlayer", "input eos, new packets added");
                }

                this.mVideoPackets.clear();
            }
        }

    }

    /**
     * Reads the codec-specific data from the first queued packet without removing it, so that
     * packet is still decoded. A missing csd or a failed initDecoder reports -201 once, after
     * which loopCodec no longer decodes.
     */
    private void startDecoder() {
        if (this.mDecoder == null) {
            byte[] csd = null;
            synchronized (this.mVideoPackets) {
                if (this.mVideoPackets.isEmpty()) {
                    return;
                }

                ImageData firstPkt = this.mVideoPackets.peek();
                csd = firstPkt.csd;
            }

            if (csd == null) {
                Log.e("InstaPlayer", "no csd data, cannot init MediaCodec");
                this.notifyAndSetError(-201);
            } else {
                this.mDecoder = this.initDecoder(csd, this.mVideoWidth, this.mVideoHeight);
                if (this.mDecoder == null) {
                    this.notifyAndSetError(-201);
                }
            }

        }
    }

    /**
     * Builds a video format from the stream format and size, puts the csd bytes as csd-0 and
     * configures the decoder with the chosen surface; a GlTarget supplies its own input surface.
     * IOException and IllegalStateException during setup give null, and in the latter case any
     * decoder already created is released. A missing surface or format throws.
     */
    private ICodec initDecoder(byte[] csd, int width, int height) {
        ICodec decoder = null;
        if (this.mSurface == null && this.mGlTarget == null) {
            Log.e("InstaPlayer", "surface/gltarget not set when create decoder");
            throw new RuntimeException("initDecoder: surface/gltarget not set!");
        } else {
            Surface surface;
            if (this.mGlTarget != null) {
                surface = this.mGlTarget.ensureInputSurface();
            } else {
                surface = this.mSurface;
            }

            Log.i("InstaPlayer", "init decoder, csd size: " + csd.length);
            ByteBuffer buf = ByteBuffer.wrap(csd);
            String format;
            if ("h264".equals(this.mFormat)) {
                format = "video/avc";
            } else {
                if (!"mjpeg".equals(this.mFormat)) {
                    throw new RuntimeException("input format not set");
                }

                format = "video/mjpeg";
            }

            MediaFormat mediaFormat = MediaFormat.createVideoFormat(format, width, height);
            mediaFormat.setByteBuffer("csd-0", buf);

            try {
                decoder = CodecFactory.create(mediaFormat);
                decoder.configure(mediaFormat, surface, null, 0);
                decoder.start();
                return decoder;
            } catch (IOException e) {
                Log.e("InstaPlayer", "failed create decoder: " + format);
            } catch (IllegalStateException e) {
                Log.e("InstaPlayer", "codec IllegalStateException occurred when start: " + e);
                if (decoder != null) {
                    decoder.release();
                }
            }

            return null;
        }
    }

    /**
     * Paces packets so the decoder receives them evenly. A dedicated thread waits on the queue's
     * monitor and releases the oldest packet once mWaitTimeNs has passed since the last release,
     * calling the callback while still holding the lock. When more packets are cached than the
     * minimum, the wait shrinks so the backlog drains faster.
     */
    private static class SmoothInputSource {
        private boolean mReleased;
        private final LinkedList<ImageData> mInputQueue = new LinkedList();
        private SmoothInputSource.InputDataAvailableCallback mCallback;
        private double mFps;
        private long mLatestFrameOutTime;
        private int mMinCacheSize;
        private long mWaitTimeNs;
        private Thread mThread;

        SmoothInputSource(double fps, int minCacheSize, SmoothInputSource.InputDataAvailableCallback callback) {
            this.mFps = fps;
            this.mMinCacheSize = minCacheSize;
            this.mCallback = callback;
            this.mLatestFrameOutTime = System.nanoTime();
            this.mThread = new Thread(new Runnable() {
                public void run() {
                    // With an empty queue it waits until putData or release notifies; a notify or
                    // spurious wakeup just reruns the checks.
                    while(true) {
                        synchronized (SmoothInputSource.this.mInputQueue) {
                            long waitUntil = SmoothInputSource.this.mLatestFrameOutTime + SmoothInputSource.this.mWaitTimeNs;
                            if (SmoothInputSource.this.mInputQueue.isEmpty()) {
                                waitUntil = Long.MAX_VALUE;
                            }

                            if (!SmoothInputSource.this.mReleased) {
                                SmoothInputSource.waitUntil(SmoothInputSource.this.mInputQueue, waitUntil);
                            }
                            ImageData imageData;
                            if (SmoothInputSource.this.mReleased) {
                                break;
                            }

                            // The time is checked again because the wait may end early on a
                            // notify.
                            if (!SmoothInputSource.this.mInputQueue.isEmpty() && System.nanoTime() >= SmoothInputSource.this.mLatestFrameOutTime + SmoothInputSource.this.mWaitTimeNs) {
                                imageData = SmoothInputSource.this.mInputQueue.removeFirst();
                                SmoothInputSource.this.mLatestFrameOutTime = System.nanoTime();
                                SmoothInputSource.this.mCallback.onInputData(imageData);
                            }
                        }
                    }

                }
            });
            this.mThread.start();
        }

        void putData(ImageData imageData) {
            // Example at 30 fps with a minimum cache of 3: the interval is 33,333,333 ns; with six
            // packets queued the wait becomes 33,333,333 * 3 / 6 = 16,666,666 ns, halving the gap.
            // With fewer than three packets the full interval applies.
            long interval = (long)(1.0E9D / this.mFps);
            synchronized (this.mInputQueue) {
                this.mInputQueue.add(imageData);
                // Shorten the wait between frames when the cache grows beyond the minimum size
                if (this.mInputQueue.size() >= this.mMinCacheSize) {
                    this.mWaitTimeNs = interval * (long)this.mMinCacheSize / (long)this.mInputQueue.size();
                } else {
                    this.mWaitTimeNs = interval;
                }

                this.mInputQueue.notifyAll();
            }
        }

        public void setFps(double fps) {
            this.mFps = fps;
        }

        /**
         * Sets the flag under the lock and wakes the thread so it leaves its loop, then waits for
         * it to finish.
         */
        public void release() {
            synchronized (this.mInputQueue) {
                this.mReleased = true;
                this.mInputQueue.notifyAll();
            }

            try {
                this.mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        /**
         * Stops the thread if release was never called.
         */
        protected void finalize() throws Throwable {
            if (!this.mReleased) {
                this.release();
            }

            super.finalize();
        }

        /**
         * Splits the remaining nanoseconds for Object.wait: 12,345,678 ns becomes 12 ms plus
         * 345,678 ns. The caller must hold the mutex's lock; a deadline already passed returns at
         * once.
         */
        static void waitUntil(Object mutex, long ifWaitUntil) {
            long current = System.nanoTime();
            long waitNanos = ifWaitUntil - current;
            if (waitNanos > 0L) {
                long millis = waitNanos / 1000000L;
                long nanos = waitNanos - millis * 1000000L;

                try {
                    mutex.wait(millis, (int)nanos);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

        public interface InputDataAvailableCallback {
            void onInputData(ImageData imageData);
        }
    }

    /**
     * Supplies elapsed microseconds since start, used as input presentation timestamps.
     */
    private static class SystemClock {
        private long mStartTimeNs;

        private SystemClock() {
        }

        public void start() {
            this.mStartTimeNs = System.nanoTime();
        }

        public void reset() {
            this.mStartTimeNs = 0L;
        }

        public boolean isStarted() {
            return this.mStartTimeNs != 0L;
        }

        public long getCurrentTimeUs() {
            return (System.nanoTime() - this.mStartTimeNs) / 1000L;
        }
    }

    /**
     * Wraps a decoder output buffer handed to a GlTarget, so the target decides whether it is
     * rendered. The codec is held weakly: once it is gone, releasing does nothing and returns
     * -231; a second release returns -232; otherwise it returns 0.
     */
    private static class CodecFrame extends SelfRenderableFrame {
        private int mBufferId;
        private WeakReference<ICodec> mCodecWeakRef;
        private boolean mReleased;

        public CodecFrame(int bufferId, ICodec codec, int w, int h) {
            this.width = w;
            this.height = h;
            this.mBufferId = bufferId;
            this.mCodecWeakRef = new WeakReference(codec);
        }

        protected int onRelease(boolean render) {
            if (this.mReleased) {
                Log.e("InstaPlayer", String.format(Locale.getDefault(), "%s frame %d, but it has released", render ? "render" : "release", this.mBufferId));
                return -232;
            } else {
                this.mReleased = true;
                ICodec codec = this.mCodecWeakRef.get();
                if (codec == null) {
                    if (render) {
                        Log.w("InstaPlayer", "Codec released, can't render frame: " + this.mBufferId);
                    }

                    return -231;
                } else {
                    codec.releaseOutputBuffer(this.mBufferId, render);
                    return 0;
                }
            }
        }
    }

    /**
     * Dispatches player-thread messages; holding the player weakly lets it be collected while
     * messages are still queued. Once mPlayerStopped is set, every message is ignored, which ends
     * the self-rescheduling loop. An IllegalStateException during a pass becomes error -201.
     */
    private static class PlayerHandler extends Handler {
        WeakReference<InstaPlayer> mPlayerWeakRef;

        public PlayerHandler(InstaPlayer player, Looper looper) {
            super(looper);
            this.mPlayerWeakRef = new WeakReference(player);
        }

        public void handleMessage(Message msg) {
            int what = msg.what;
            InstaPlayer player = this.mPlayerWeakRef.get();
            if (player == null) {
                Log.w("InstaPlayer", "InstaPlayer.EventHandler got msg: " + msg.what + " ,but arplayer released");
            } else if (!player.mPlayerStopped) {
                switch(what) {
                case MSG_LOOP_CODEC:
                    try {
                        player.onLoopCodec();
                        break;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        Log.e("InstaPlayer", "player met error: " + e);
                        player.notifyAndSetError(-201);
                        break;
                    }
                case MSG_STOP:
                    Log.i("InstaPlayer", "stop");
                    player.onCoreStop();
                    Log.i("InstaPlayer", "stop complete");
                    // Releases the thread blocked in stop.
                    InstaPlayer.TaskWaiter tw = (InstaPlayer.TaskWaiter)msg.obj;
                    tw.done();
                    Log.i("InstaPlayer", "stop done");
                    break;
                default:
                    Log.w("InstaPlayer", "InstaPlayer.PlayerHandler Unsupported event: " + what);
                }

            }
        }
    }

    public interface OnErrorListener {
        void onError(InstaPlayer player, int error);
    }

    /**
     * One-shot latch that lets stop wait for the player thread; an interrupt ends the wait early.
     */
    private static class TaskWaiter {
        private CountDownLatch mLatch = new CountDownLatch(1);

        public void await() {
            try {
                this.mLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void done() {
            this.mLatch.countDown();
        }
    }
}
