/*
 * Checked exception that carries only a message string.
 */
package com.melsatra.extradata;

final class ExtraDataException extends Exception {

    public ExtraDataException(String s) {
        super(s);
    }
}
