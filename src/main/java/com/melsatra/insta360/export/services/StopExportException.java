/*
 * Checked exception that stops an export run and carries a reason message.
 */
package com.melsatra.insta360.export.services;

/**
 * 停止导出错误类
 */

class StopExportException extends Exception {
    StopExportException(String message) {
        super(message);
    }
}
