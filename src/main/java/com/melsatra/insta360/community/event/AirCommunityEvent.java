/*
 * Base event that the community and message events extend, holding an integer error code and a
 * CACHE or NETWORK result source as plain mutable fields that callers set and read.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

/**
 * 圈子、消息模块发送内容 基类
 *
 */
public class AirCommunityEvent extends BaseEvent {

    /**
     * Starts at FrameworksAppConstants.ErrorCode.ERROR until setError replaces it.
     */
    private int mError = FrameworksAppConstants.ErrorCode.ERROR;

    public AirCommunityEvent(int msgId) {
        super(msgId);
    }

    public void setError(int error) {
        mError = error;
    }

    public int getError() {
        return mError;
    }

    /**
     * Null until setResultType is called.
     */
    private ResultType mResultType;

    public enum ResultType {
        CACHE,
        NETWORK
    }

    public void setResultType(ResultType resultType) {
        mResultType = resultType;
    }

    public ResultType getResultType() {
        return mResultType;
    }

}
