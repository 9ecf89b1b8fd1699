/*
 * Holds two double arrays and converts them to and from a byte form: create parses bytes into a
 * new Euler and toByteString writes the same layout back, so the two must change together.
 */
package com.melsatra.extradata;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import okio.ByteString;

/**
 * Manual levelling: the applied values and the source orientation values they came from. Bytes:
 * the count of values (int), the values, then the source values, all little-endian doubles.
 */
public class Euler implements Serializable {
    private double[] values = new double[3];
    private double[] srcValues = new double[3];

    /**
     * Only the first array carries a count; the source values take every remaining whole 8 bytes,
     * so a trailing partial double is ignored and a count past the end throws
     * BufferUnderflowException.
     */
    public static Euler create(ByteString bytes) {
        ByteBuffer buffer = bytes.asByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
        Euler euler = new Euler();
        euler.values = new double[buffer.getInt()];
        for (int i = 0; i < euler.values.length; i++) {
            euler.values[i] = buffer.getDouble();
        }
        euler.srcValues = new double[buffer.remaining() / 8];
        for (int i = 0; i < euler.srcValues.length; i++) {
            euler.srcValues[i] = buffer.getDouble();
        }
        return euler;
    }

    public ByteString toByteString() {
        // The size is 4 plus 8 per value: three values and three source values give 4 + 48 = 52
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(4 + (values.length + srcValues.length) * 8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(values.length);
        for (double value : values) {
            buffer.putDouble(value);
        }
        for (double value : srcValues) {
            buffer.putDouble(value);
        }
        return ByteString.of(buffer.array());
    }

    public double[] getValues() {
        return values;
    }

    public void setValues(double[] values) {
        this.values = values;
    }

    public void setSrcValues(double[] srcValues) {
        this.srcValues = srcValues;
    }

    public String getStringId() {
        return Arrays.toString(values);
    }
}
