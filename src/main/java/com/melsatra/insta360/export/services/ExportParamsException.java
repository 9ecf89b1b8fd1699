/*
 * Checked exception that carries only a message for invalid export parameters.
 */
package com.melsatra.insta360.export.services;

/**
 * 转码、截图参数异常
 */
public class ExportParamsException extends Exception {
    public ExportParamsException(String message) {
        super(message);
    }
}
