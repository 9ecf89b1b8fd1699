package com.melsatra.onecamera;

/**
 * The newest key frame of the stream with the gyro sample taken with it.
 */
public class OneLatestIDR {
    public ByteBuf mIDRFrame;
    public OneGyroField mOneGyroField;
}
