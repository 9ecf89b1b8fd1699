/*
 * Mutable packet holder whose bytes run from data[dataOffset] to data[dataOffset + dataSize - 1].
 */
package com.melsatra.arcompose;

/**
 * One encoded audio packet with its capture time on the system clock.
 */
public class AudioData {
    public byte[] data;
    public int dataOffset;
    public int dataSize;
    public long timestampNsSysClock;
}
