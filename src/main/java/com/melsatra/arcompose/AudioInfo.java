/*
 * Plain mutable holder with no checks; its fields default to 0 and null.
 */
package com.melsatra.arcompose;

/**
 * Audio track format: channels, sample rate and the codec config (csd-0).
 */
public class AudioInfo {
    public int channelCount;
    public int sampleRate;
    public byte[] csd0;
}
