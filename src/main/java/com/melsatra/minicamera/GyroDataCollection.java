/*
 * Pairs an ordered list of GyroField samples with a single time offset.
 */
package com.melsatra.minicamera;

import java.util.LinkedList;

/* package */
class GyroDataCollection {
    public LinkedList<GyroField> gyroFields = new LinkedList<GyroField>();;
    public long timeOffset;
}
