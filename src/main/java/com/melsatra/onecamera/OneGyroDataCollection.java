package com.melsatra.onecamera;

import java.util.LinkedList;

/**
 * Gyro samples collected in order during a recording.
 */
public class OneGyroDataCollection {
    public LinkedList<OneGyroField> gyroFields = new LinkedList<OneGyroField>();
}
