/*
 * Holds one motion sample, a timestamp and six doubles, and converts it to and from a fixed
 * 56-byte little-endian record. parse reads the record in 8-byte slots and fills the fields
 * through the setters. toBytes writes the same slots in the same order, so the two are inverses.
 * PBUtils packs lists of these records back to back and relies on SIZE to find where each record
 * starts.
 */
package com.melsatra.extradata.protobuf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okio.ByteString;

public class GyroInfo {

    /**
     * Seven 8-byte values, one long and six doubles, so 7 × 8 = 56.
     */
    public static final int SIZE = 56;

    long timestamp;
    double gravity_x;
    double gravity_y;
    double gravity_z;
    double rotation_x;
    double rotation_y;
    double rotation_z;

    public GyroInfo() {

    }

    /**
     * Expects at least 56 bytes: a shorter input makes substring fail, and any bytes past offset
     * 56 are ignored.
     */
    public static GyroInfo parse(ByteString bytes) {
        GyroInfo info = new GyroInfo();
        for (int i = 0; i <= 6; i++) {
            // Slot i covers bytes i*8 up to (i+1)*8; for example, i = 2 reads bytes 16 to 23 as
            // gravity_y. Each slot gets its own little-endian buffer, so every read starts at
            // zero.
            ByteBuffer buffer = bytes.substring(i << 3, (i + 1) << 3).asByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
            if (i == 0) {
                info.setTimestamp(buffer.getLong());
            }
            if (i == 1) {
                info.setGravity_x(buffer.getDouble());
            }
            if (i == 2) {
                info.setGravity_y(buffer.getDouble());
            }
            if (i == 3) {
                info.setGravity_z(buffer.getDouble());
            }
            if (i == 4) {
                info.setRotation_x(buffer.getDouble());
            }
            if (i == 5) {
                info.setRotation_y(buffer.getDouble());
            }
            if (i == 6) {
                info.setRotation_z(buffer.getDouble());
            }
        }

        return info;
    }

    public double getGravity_x() {
        return gravity_x;
    }

    public double getGravity_y() {
        return gravity_y;
    }

    public double getGravity_z() {
        return gravity_z;
    }

    public double getRotation_x() {
        return rotation_x;
    }

    public double getRotation_y() {
        return rotation_y;
    }

    public double getRotation_z() {
        return rotation_z;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setGravity_x(double gravity_x) {
        this.gravity_x = gravity_x;
    }

    public void setGravity_y(double gravity_y) {
        this.gravity_y = gravity_y;
    }

    public void setGravity_z(double gravity_z) {
        this.gravity_z = gravity_z;
    }

    public void setRotation_x(double rotation_x) {
        this.rotation_x = rotation_x;
    }

    public void setRotation_y(double rotation_y) {
        this.rotation_y = rotation_y;
    }

    public void setRotation_z(double rotation_z) {
        this.rotation_z = rotation_z;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Absolute puts leave the buffer position at zero and fill all 56 bytes, so the returned
     * backing array is exactly one record in the layout parse reads.
     */
    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(0, timestamp);
        buffer.putDouble(8, gravity_x);
        buffer.putDouble(16, gravity_y);
        buffer.putDouble(24, gravity_z);
        buffer.putDouble(32, rotation_x);
        buffer.putDouble(40, rotation_y);
        buffer.putDouble(48, rotation_z);

        return buffer.array();

    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("GyroInfo{")
                .append("timestamp=").append(timestamp)
                .append(", gravity_x=").append(gravity_x)
                .append(", gravity_y=").append(gravity_y)
                .append(", gravity_z=").append(gravity_z)
                .append(", rotation_x=").append(rotation_x)
                .append(", rotation_y=").append(rotation_y)
                .append(", rotation_z=").append(rotation_z)
                .append("}");
        return str.toString();
    }
}
