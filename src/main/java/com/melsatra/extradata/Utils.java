/*
 * Static helpers for reading fixed-length byte ranges through a DataAccessor and converting 4-byte
 * little-endian integers both ways.
 */
package com.melsatra.extradata;

import java.io.IOException;

/**
 * Byte helpers of the trailer: integers are 4 bytes, little-endian; a byte string is written one
 * char per byte (DataAccessor.writeString keeps the low byte of each char).
 */
public class Utils {

    /**
     * Reads len bytes at pos; a short read throws.
     */
    public static byte[] readByte(DataAccessor accessor, long pos, int len) throws IOException {
        byte[] buffer = new byte[len];
        accessor.seek(pos);
        int read = 0;
        // A read may return fewer bytes than asked, so the loop keeps reading into a fresh buffer
        // until len bytes are gathered or a read returns 0 or less.
        while (read < len) {
            byte[] part = new byte[len - read];
            int n = accessor.read(part);
            if (n <= 0) {
                throw new IOException("read " + read + " of " + len + " bytes at " + pos);
            }
            System.arraycopy(part, 0, buffer, read, n);
            read += n;
        }
        return buffer;
    }

    public static String readString(DataAccessor accessor, long pos, int len) throws IOException {
        return new String(readByte(accessor, pos, len), "UTF-8");
    }

    public static int toInteger(byte[] bytes) {
        return toInteger(bytes, 0, bytes.length);
    }

    public static int toInteger(byte[] bytes, int offset, int len) {
        // Builds the value from the highest offset down, so the first byte is least significant:
        // {0x01, 0x02, 0, 0} gives 0x0201 = 513; with len above 4 the highest-offset bytes are
        // shifted out.
        int value = 0;
        for (int i = len - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    public static byte[] IntToByteArray(int value) {
        // Inverse of toInteger for 4 bytes: 513 becomes {1, 2, 0, 0}.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static String Bytes2HexString(byte[] bytes) {
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) (bytes[i] & 0xff);
        }
        return new String(chars);
    }
}
