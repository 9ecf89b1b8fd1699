/*
 * Wraps a set of native decoder calls behind ICodec. Callers configure and start it, then loop:
 * dequeue an input index, fill its buffer, queue it, and dequeue and release output indices; stop
 * and release end its use. Input buffers are direct ByteBuffers held on the Java side, one per
 * index the native side hands out, kept in a map that flush empties. Configure, start, stop,
 * flush, input queueing and output release turn a nonzero native status into
 * IllegalStateException, while both dequeue calls pass the native result straight back.
 */
package com.melsatra.arplayer.Codec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.util.SparseArray;
import android.view.Surface;

import com.melsatra.arplayer.ARPlayer;
import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FFCodec implements ICodec {

    static {
        // Runs when the class is first initialized, so it comes before the constructor's
        // nativeCreate call.
        ARPlayer.NativeLibsLoader.load();
    }

    private static final String TAG = "FFCodec-java";
    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes per input buffer; a sample larger than that cannot be put
     * into one buffer without a BufferOverflowException.
     */
    static final int kInputBufferSize = 1024 * 1024 * 3;

    /**
     * Key is the index returned by nativeDequeueInputBuffer; 20 is only the initial capacity, and
     * the map grows as new indices appear.
     */
    private SparseArray<ByteBuffer> mInputBufs = new SparseArray<ByteBuffer>(20);

    /**
     * The type argument is ignored, so every type yields a new instance; the MIME type only
     * reaches native code through configure.
     */
    public static FFCodec createDecoderByType(String type) throws IOException {
        return new FFCodec();
    }

    private long mNativeInstance;
    /**
     * Ensures nativeDestroy runs at most once, even when finalize follows an explicit release.
     */
    private boolean mReleased;

    FFCodec() {
        nativeCreate();
    }

    @Override
    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        if (!format.containsKey(MediaFormat.KEY_MIME)) {
            throw new RuntimeException("mime not set in MediaFormat");
        }

        if (!format.containsKey(MediaFormat.KEY_WIDTH)) {
            throw new RuntimeException("width not set in MediaFormat");
        }

        if (!format.containsKey(MediaFormat.KEY_HEIGHT)) {
            throw new RuntimeException("height not set in MediaFormat");
        }

        final int MediaCodec_CONFIGURE_FLAG_ENCODE = 1;
        // Bit value 1 matches MediaCodec.CONFIGURE_FLAG_ENCODE, so flags such as 1 or 3 are
        // rejected and only decoding is accepted.
        if ((flags & MediaCodec_CONFIGURE_FLAG_ENCODE) != 0) {
            throw new RuntimeException("encoder not support");
        }

        String mime = format.getString(MediaFormat.KEY_MIME);
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);

        byte[] csd0 = null;
        // Codec-specific data is optional: the bytes from the buffer's position to its limit are
        // copied into an array, and null is passed when the key is absent.
        if (format.containsKey("csd-0")) {
            final ByteBuffer buf = format.getByteBuffer("csd-0");
            csd0 = new byte[buf.remaining()];
            buf.get(csd0);
        }
        int retv = nativeConfigure(mime, width, height, csd0, surface);
        if (retv != 0) {
            throw new IllegalStateException("configure error: " + retv);
        }
    }

    @Override
    public void start() {
        int retv = nativeStart();
        if (retv != 0) {
            throw new IllegalStateException("start error: " + retv);
        }
    }

    @Override
    public void stop() {
        int retv = nativeStop();
        if (retv != 0) {
            throw new IllegalStateException("stop error: " + retv);
        }
    }

    @Override
    public void flush() {
        int retv = nativeFlush();
        // Cleared before the status check, so the map is emptied even when the native flush fails;
        // every index then gets a fresh buffer on its next dequeue.
        mInputBufs.clear();
        if (retv != 0) {
            throw new IllegalStateException("flush error: " + retv);
        }
    }

    @Override
    public void release() {
        if (!mReleased) {
            nativeDestroy();
            mReleased = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        // Only indices already returned by dequeueInputBuffer have a buffer here; any other index
        // throws.
        final int i = mInputBufs.indexOfKey(index);
        if (i < 0) {
            throw new IllegalStateException("input buffer " + index + "not exists");
        } else {
            return mInputBufs.get(index);
        }
    }

    @Override
    public int dequeueInputBuffer(long timeoutUs) {
        int retv = nativeDequeueInputBuffer(timeoutUs);
        // Negative results such as a timeout are returned unchanged with no allocation; each
        // distinct index is allocated once and its buffer reused after that.
        if (retv >= 0) {
            final int i = mInputBufs.indexOfKey(retv);
            if (i < 0) {
                Log.i(TAG, "alloc input buffer for index: " + retv);
                final ByteBuffer buffer = ByteBuffer.allocateDirect(kInputBufferSize);
                mInputBufs.append(retv, buffer);
            }
        }
        return retv;
    }

    @Override
    public void queueInputBuffer(int index, int offset, int size, long presentTimeUs, int flags) {
        final int i = mInputBufs.indexOfKey(index);
        if (i < 0) {
            throw new IllegalStateException("input buffer " + index + "not exists");
        }
        final ByteBuffer buffer = mInputBufs.valueAt(i);
        // The native side gets the buffer itself plus the range, for example offset 0 and size
        // 4096 for a 4 KB sample written at the buffer's start.
        int retv = nativeQueueInputBuffer(index, buffer, offset, size, presentTimeUs, flags);
        if (retv != 0) {
            throw new IllegalStateException("queue input buffer failed: " + retv);
        }
    }

    @Override
    public int dequeueOutputBuffer(android.media.MediaCodec.BufferInfo info, long timeoutUs) {
        // Native code fills this private holder, and its fields are then copied into the caller's
        // MediaCodec.BufferInfo even when retv is negative; offset is always 0.
        final BufferInfo bufferInfo = new BufferInfo();
        int retv = nativeDequeueOutputBuffer(bufferInfo, timeoutUs);
        info.flags = bufferInfo.flags;
        info.presentationTimeUs = bufferInfo.presentationTimeUs;
        info.offset = 0;
        info.size = bufferInfo.size;
        return retv;
    }

    @Override
    public void releaseOutputBuffer(int index, boolean rendered) {
        // The exception message reports the index, not the native status.
        int retv = nativeReleaseOutputBuffer(index, rendered);
        if (retv != 0) {
            throw new IllegalStateException("release output buffer failed: " + index);
        }
    }

    private native void nativeCreate();
    private native int nativeConfigure(String mime, int width, int height, byte[] csd0, Surface surface);
    private native int nativeStart();
    private native int nativeStop();
    private native int nativeFlush();
    private native void nativeDestroy();

    private native int nativeDequeueInputBuffer(long timeoutUs);
    private native int nativeQueueInputBuffer(int index, ByteBuffer buffer, int offset, int size, long presentationTimeUs, int flags);
    private native int nativeDequeueOutputBuffer(BufferInfo info, long timeoutUs);
    private native int nativeReleaseOutputBuffer(int index, boolean rendered);
}
