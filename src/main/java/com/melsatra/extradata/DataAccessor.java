package com.melsatra.extradata;

import java.io.IOException;

/**
 * defined a args for accessor:file,url,uri..
 */

interface DataAccessor {
    long getSize() throws IOException;

    void writeByte(int oneByte) throws IOException;

    void seek(long pos) throws IOException;

    void open2(String mode) throws IOException;

    void writeBytes(byte[] b) throws IOException;

    int read2(byte[] buffer) throws IOException;

    void close() throws IOException;

    void truncate2(long newLength) throws IOException;

    void writeString(String src) throws IOException;
}
