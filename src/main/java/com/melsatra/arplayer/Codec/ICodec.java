/*
 * Declares the decoder lifecycle and buffer-index calls, named as in MediaCodec, so CodecFactory
 * can return either implementation behind one type. An index returned by a dequeue call is the key
 * for the get, queue and release calls.
 */
package com.melsatra.arplayer.Codec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

public interface ICodec {

    void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags);
    void start();
    void stop();
    void flush();
    void release();

    ByteBuffer getInputBuffer(int index);
    int dequeueInputBuffer(long timeoutUs);
    void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags);

    int dequeueOutputBuffer(android.media.MediaCodec.BufferInfo info, long timeoutUs);
    void releaseOutputBuffer(int index, boolean rendered);
}
