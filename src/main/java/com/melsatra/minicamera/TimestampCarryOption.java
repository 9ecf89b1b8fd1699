/*
 * Declares three constants, NOT_CONTROL, ON and OFF, with no behavior.
 */
package com.melsatra.minicamera;

public enum TimestampCarryOption {
    NOT_CONTROL, ON, OFF
}
