/*
 * Names three recording kinds; no behavior is attached to the constants.
 */
package com.melsatra.minicamera;

public enum RecordType {
    Origin,
    ReEncoded,
    Camera,
}
