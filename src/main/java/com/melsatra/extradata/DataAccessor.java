/*
 * Common byte-source contract for files, content URIs, HTTP and assets; the implementations here
 * need open before the other calls, and read returns the number of bytes it filled.
 */
package com.melsatra.extradata;

import java.io.IOException;

/**
 * defined a args for accessor:file,url,uri..
 */

interface DataAccessor {
    long getSize() throws IOException;

    void writeByte(int oneByte) throws IOException;

    void seek(long pos) throws IOException;

    void open(String mode) throws IOException;

    void writeBytes(byte[] b) throws IOException;

    int read(byte[] buffer) throws IOException;

    void close() throws IOException;

    void truncate(long newLength) throws IOException;

    void writeString(String src) throws IOException;
}
