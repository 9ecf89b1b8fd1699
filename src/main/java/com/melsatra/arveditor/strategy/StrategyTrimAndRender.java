/*
 * Trim-and-render job that, like the plain trim job, passes a left and right time in milliseconds
 * to the native strategy.
 */
package com.melsatra.arveditor.strategy;

public class StrategyTrimAndRender extends Strategy {

    public StrategyTrimAndRender() {
        super(Type.TrimAndRender);
    }

    public void setTimeRange(long lLeftTimeInMs, long lRightTimeInMs) {
        mNativeBridge.setTimeRange(lLeftTimeInMs, lRightTimeInMs);
    }
}
