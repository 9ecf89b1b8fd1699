package com.melsatra.onecamera;

/**
 * The same window as {@link com.melsatra.minicamera.ByteBuf}, under the name this driver's
 * callers use.
 */
public class ByteBuf extends com.melsatra.minicamera.ByteBuf {
}
