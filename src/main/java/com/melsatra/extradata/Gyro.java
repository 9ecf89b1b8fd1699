/*
 * Six doubles and a timestamp for one sample, read from and written to bytes through GyroInfo; the
 * camera type travels beside the bytes, not in them, so create needs it passed in again.
 */
package com.melsatra.extradata;

import com.melsatra.extradata.protobuf.GyroInfo;

import java.io.Serializable;

import okio.ByteString;

/**
 * One gyro sample stored with a photo: accelerometer (gravity) and rotation rate per axis, in the
 * GyroInfo byte layout. GyroType names the camera whose axes the sample uses.
 */
public class Gyro implements Serializable {
    private double ax;
    private double ay;
    private double az;
    private double gx;
    private double gy;
    private double gz;
    private long timestamp;
    /**
     * Stays ONE for an instance made with new, since only create sets the type.
     */
    private GyroType gyroType = GyroType.ONE;

    public enum GyroType {
        ONE, AIR
    }

    /**
     * Gravity maps to ax, ay, az and rotation to gx, gy, gz; this pairing must mirror
     * toByteString.
     */
    public static Gyro create(ByteString bytes, GyroType gyroType) {
        GyroInfo info = GyroInfo.parse(bytes);
        Gyro gyro = new Gyro();
        gyro.timestamp = info.getTimestamp();
        gyro.ax = info.getGravity_x();
        gyro.ay = info.getGravity_y();
        gyro.az = info.getGravity_z();
        gyro.gx = info.getRotation_x();
        gyro.gy = info.getRotation_y();
        gyro.gz = info.getRotation_z();
        gyro.gyroType = gyroType;
        return gyro;
    }

    /**
     * Writes the timestamp and six values but not gyroType, so create(toByteString(), type)
     * rebuilds the sample only when the same type is supplied.
     */
    public ByteString toByteString() {
        GyroInfo info = new GyroInfo();
        info.setTimestamp(timestamp);
        info.setGravity_x(ax);
        info.setGravity_y(ay);
        info.setGravity_z(az);
        info.setRotation_x(gx);
        info.setRotation_y(gy);
        info.setRotation_z(gz);
        return ByteString.of(info.toBytes());
    }

    /**
     * {ax, ay, az, gx, gy, gz}.
     */
    public float[] getGyro() {
        // Narrows each double to float, so precision beyond float is lost in this copy; the fields
        // keep full precision.
        return new float[]{(float) ax, (float) ay, (float) az, (float) gx, (float) gy, (float) gz};
    }

    public GyroType getGyroType() {
        return gyroType;
    }

    /**
     * Built from the type and six values only: two samples differing just in timestamp give the
     * same id, e.g. ONE_0.0_0.0_9.8_0.0_0.0_0.0.
     */
    public String getStringId() {
        return gyroType + "_" + ax + "_" + ay + "_" + az + "_" + gx + "_" + gy + "_" + gz;
    }

    public double getAx() {
        return ax;
    }

    public void setAx(double ax) {
        this.ax = ax;
    }

    public double getAy() {
        return ay;
    }

    public void setAy(double ay) {
        this.ay = ay;
    }

    public double getAz() {
        return az;
    }

    public void setAz(double az) {
        this.az = az;
    }

    // The accelerometer under its second setter name: the same values getAx/Ay/Az read.
    public void setAax(double ax) {
        this.ax = ax;
    }

    public void setAay(double ay) {
        this.ay = ay;
    }

    public void setAaz(double az) {
        this.az = az;
    }

    public double getGx() {
        return gx;
    }

    public void setGx(double gx) {
        this.gx = gx;
    }

    public double getGy() {
        return gy;
    }

    public void setGy(double gy) {
        this.gy = gy;
    }

    public double getGz() {
        return gz;
    }

    public void setGz(double gz) {
        this.gz = gz;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
