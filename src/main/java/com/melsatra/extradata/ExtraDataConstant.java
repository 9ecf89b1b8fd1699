/*
 * Both arrays are the 4-byte little-endian forms of ARObject's format numbers, built once by
 * Utils.IntToByteArray.
 */
package com.melsatra.extradata;

/**
 * Layout version bytes written before the closing identifier of a trailer (Utils.toInteger order).
 */
interface ExtraDataConstant {
    byte[] VER = Utils.IntToByteArray(ARObject.FORMAT_AIR);
    byte[] VER3 = Utils.IntToByteArray(ARObject.FORMAT_ONE);
}
