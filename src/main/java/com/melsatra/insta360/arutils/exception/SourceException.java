/*
 * Reports a failed source load with one of the numeric codes declared here and the source
 * involved, and puts both into its message.
 */
package com.melsatra.insta360.arutils.exception;

import com.melsatra.insta360.arutils.source.ISource;

public class SourceException extends Exception {

    public static final int ERROR_NOT_FOUND_SOURCE = 101;
    public static final int ERROR_DECODE_FAILED = 102;
    public static final int ERROR_UNKNOW_TYPE = 103;
    public static final int ERROR_ILLEGAL_STATE = 104;

    private ISource source = null;
    private int error = -1;

    public SourceException(int error, ISource source) {
        this.source = source;
        this.error = error;
    }

    @Override
    public String getMessage() {
        // Without a source or its data, the superclass message is used, which is null because no
        // constructor passes one up.
        if (source != null && source.getData() != null) {
            return "errorCode:" + error + " source:" + source.getData().toString();
        }
        return super.getMessage();
    }

    public ISource getSource() {
        return source;
    }

    public int getError() {
        return error;
    }
}
