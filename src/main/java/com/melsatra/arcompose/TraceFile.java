/*
 * Writes a plain-text trace, one line per write, with timestamp lines when it opens and when it is
 * released. IO failures are rethrown as RuntimeException. Static helpers format bytes as spaced
 * hex.
 */
package com.melsatra.arcompose;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TraceFile {

    private FileOutputStream mFile;

    /**
     * FileOutputStream truncates an existing file, so each instance starts a new trace.
     */
    TraceFile(String file) {
        try {
            mFile = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        writeDate();
    }

    void release() {
        writeDate();
        try {
            mFile.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void write(String s) {
        try {
            // getBytes uses the platform default charset.
            mFile.write(s.getBytes());
            mFile.write('\n');
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String strDate = sdf.format(date);
        write(strDate);
    }

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Dumps only the remaining bytes. mark and reset restore the position, so the buffer can still
     * be read afterwards.
     */
    public static String byteBufferToHex(ByteBuffer buffer) {
        byte[] byteArray = new byte[buffer.remaining()];
        ((Buffer) buffer).mark();
        buffer.get(byteArray);
        ((Buffer) buffer).reset();
        return bytesToHex(byteArray);
    }

    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, 0, bytes.length);
    }

    public static String bytesToHex(byte[] bytes, int bytes_offset, int size) {
        // Each byte takes three characters, plus a newline after every 16th. For example, 17 bytes
        // use 17 * 3 + 1 = 52 of the 68 allocated characters, and only those are returned.
        char[] hexChars = new char[size * 4];
        int offset = 0;
        for (int j = bytes_offset; j < bytes_offset + size; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[offset ++] = hexArray[v >>> 4];
            hexChars[offset ++] = hexArray[v & 0x0F];
            hexChars[offset ++] = ' ';
            if (((j - bytes_offset) & 15) == 15) {
                hexChars[offset ++] = '\n';
            }
        }
        return new String(hexChars, 0, offset);
    }

}
