/*
 * Plain holder pairing a block of audio bytes with its timestamp.
 */
package com.melsatra.minicamera;

public class AudioFrame {
    public byte[] data;
    public long timestamp;
}
