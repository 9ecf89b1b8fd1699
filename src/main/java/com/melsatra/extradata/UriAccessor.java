/*
 * DataAccessor over a content URI: open asks the ContentResolver for an AssetFileDescriptor in the
 * given mode, the remaining calls work on that descriptor, and close releases it.
 */
package com.melsatra.extradata;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Content resolver accessor. Each call creates a new stream on the descriptor; open must run
 * before the others.
 */
final class UriAccessor implements DataAccessor {
    private Uri uri;
    private AssetFileDescriptor descriptor;
    /**
     * Held weakly; open dereferences it, so the Context must still be reachable then.
     */
    private WeakReference<Context> contextRef;

    public UriAccessor(Context context, Uri uri) {
        super();
        contextRef = new WeakReference<>(context);
        this.uri = uri;
    }

    @Override
    public final long getSize() throws IOException {
        // Size of the channel of a new input stream on the descriptor.
        return descriptor.createInputStream().getChannel().size();
    }

    @Override
    public final void writeByte(int oneByte) throws IOException {
        descriptor.createOutputStream().write(oneByte);
    }

    @Override
    public final void seek(long pos) throws IOException {
        // Sets the position on a new stream's channel; that stream is not stored.
        descriptor.createInputStream().getChannel().position(pos);
    }

    @Override
    public final void open(String mode) throws FileNotFoundException {
        descriptor = contextRef.get().getContentResolver().openAssetFileDescriptor(uri, mode);
    }

    @Override
    public final void writeBytes(byte[] src) throws IOException {
        descriptor.createOutputStream().write(src);
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        return descriptor.createInputStream().read(buffer);
    }

    @Override
    public final void close() throws IOException {
        // Calling close without a prior open throws NullPointerException, since descriptor is
        // null.
        descriptor.close();
        descriptor = null;
    }

    @Override
    public final void truncate(long newLength) throws IOException {
        descriptor.createOutputStream().getChannel().truncate(newLength);
    }

    @Override
    public final void writeString(String src) throws IOException {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        descriptor.createOutputStream().write(src.getBytes());
    }
}
