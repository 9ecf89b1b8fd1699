/*
 * DataAccessor over a local file through one RandomAccessFile, so reads and writes share a single
 * file pointer that each call advances.
 */
package com.melsatra.extradata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random access file accessor. open must run before any other call; close sets the handle to null
 * so it can be opened again.
 */
final class FileAccessor implements DataAccessor {

    private File mFile;
    private RandomAccessFile mRandomAccessFile;

    public FileAccessor(File file) {
        mFile = file;
    }

    @Override
    public final long getSize() throws IOException {
        // Reports the file length, independent of the current pointer.
        return mRandomAccessFile.length();
    }

    @Override
    public final void writeByte(int oneByte) throws IOException {
        mRandomAccessFile.writeByte(oneByte);
    }

    @Override
    public final void seek(long pos) throws IOException {
        mRandomAccessFile.seek(pos);
    }

    @Override
    public final void open(String mode) throws FileNotFoundException {
        // mode goes straight to RandomAccessFile, which accepts "r", "rw", "rws" or "rwd" and
        // throws IllegalArgumentException otherwise.
        mRandomAccessFile = new RandomAccessFile(mFile.getAbsolutePath(), mode);
    }

    @Override
    public final void writeBytes(byte[] src) throws IOException {
        mRandomAccessFile.write(src);
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        return mRandomAccessFile.read(buffer);
    }

    @Override
    public final void close() throws IOException {
        if (mRandomAccessFile != null) {
            mRandomAccessFile.close();
            mRandomAccessFile = null;
        }
    }

    @Override
    public final void truncate(long newLength) throws IOException {
        // Through the channel, a shorter newLength cuts the file and a longer one leaves it
        // unchanged.
        mRandomAccessFile.getChannel().truncate(newLength);
    }

    @Override
    public final void writeString(String src) throws IOException {
        // RandomAccessFile.writeBytes writes only the low byte of each char, so characters outside
        // Latin-1 lose their high byte.
        mRandomAccessFile.writeBytes(src);
    }
}
