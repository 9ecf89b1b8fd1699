/*
 * Holds one decoded sample's timestamp, flags and size, which FFCodec's native output dequeue
 * fills in.
 */
package com.melsatra.arplayer.Codec;

public class BufferInfo {

    public long presentationTimeUs;
    public int flags;
    public int size;

}
