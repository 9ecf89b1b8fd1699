/*
 * Plain holder pairing a byte array with an offset and a size.
 */
package com.melsatra.minicamera;

public class ByteBuf {
    public byte[] data;
    public int offset;
    public int size;
}
