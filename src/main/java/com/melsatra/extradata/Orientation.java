/*
 * Keeps the block as raw bytes with no parsing: create copies the input into a byte array and
 * toByteString wraps that array back up.
 */
package com.melsatra.extradata;

import java.io.Serializable;

import okio.ByteString;

/**
 * Camera orientation block of the metadata, kept as its bytes so that a rewrite gives it back
 * unchanged.
 */
public class Orientation implements Serializable {
    private byte[] data;

    public static Orientation create(ByteString bytes) {
        Orientation orientation = new Orientation();
        orientation.data = bytes.toByteArray();
        return orientation;
    }

    public ByteString toByteString() {
        return ByteString.of(data);
    }
}
