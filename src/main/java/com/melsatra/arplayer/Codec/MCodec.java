/*
 * Adapter that forwards each ICodec call unchanged to one MediaCodec, adding no state or checks.
 * MediaCodec's own call order and exceptions therefore apply: configure, then start, then dequeue
 * and queue buffers, with stop and release last.
 */
package com.melsatra.arplayer.Codec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The platform MediaCodec behind ICodec.
 */
public class MCodec implements ICodec {
    private final MediaCodec mCodec;

    private MCodec(MediaCodec codec) {
        mCodec = codec;
    }

    /**
     * Throws IOException when no decoder can be created for mime; the constructor is private, so
     * this is the only way to get an instance.
     */
    public static MCodec createDecoderByType(String mime) throws IOException {
        return new MCodec(MediaCodec.createDecoderByType(mime));
    }

    @Override
    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        mCodec.configure(format, surface, crypto, flags);
    }

    @Override
    public void start() {
        mCodec.start();
    }

    @Override
    public void stop() {
        mCodec.stop();
    }

    @Override
    public void flush() {
        mCodec.flush();
    }

    @Override
    public void release() {
        mCodec.release();
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        return mCodec.getInputBuffer(index);
    }

    @Override
    public int dequeueInputBuffer(long timeoutUs) {
        // A negative timeout waits indefinitely, and 0 returns at once. The result is -1 when no
        // buffer is free.
        return mCodec.dequeueInputBuffer(timeoutUs);
    }

    @Override
    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        mCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    @Override
    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        return mCodec.dequeueOutputBuffer(info, timeoutUs);
    }

    /**
     * With a surface given to configure, true renders the buffer to that surface; false just
     * returns the buffer to the codec.
     */
    @Override
    public void releaseOutputBuffer(int index, boolean rendered) {
        mCodec.releaseOutputBuffer(index, rendered);
    }
}
