/*
 * Three doubles with plain accessors; create and toByteString are inverses over a fixed 24-byte
 * little-endian layout, so values survive a round trip unchanged.
 */
package com.melsatra.extradata;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okio.ByteString;

/**
 * Location of a capture; its bytes are latitude, longitude and altitude as little-endian doubles.
 */
public class Gps implements Serializable {
    private double latitude;
    private double longitude;
    private double altitude;

    /**
     * Reads only the first 24 bytes; extra bytes are ignored, and fewer than 24 throw
     * BufferUnderflowException, so no partial Gps is returned.
     */
    public static Gps create(ByteString bytes) {
        ByteBuffer buffer = bytes.asByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
        Gps gps = new Gps();
        gps.latitude = buffer.getDouble();
        gps.longitude = buffer.getDouble();
        gps.altitude = buffer.getDouble();
        return gps;
    }

    public ByteString toByteString() {
        // Always 24 bytes: latitude at offset 0, longitude at 8, altitude at 16.
        ByteBuffer buffer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putDouble(latitude).putDouble(longitude).putDouble(altitude);
        return ByteString.of(buffer.array());
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
