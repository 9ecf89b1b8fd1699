/*
 * Trim job that also sends a left and right time, in milliseconds, to the native strategy.
 */
package com.melsatra.arveditor.strategy;

public class StrategyTrim extends Strategy {

    public StrategyTrim() {
        super(Type.Trim);
    }

    public void setTimeRange(long lLeftTimeInMs, long lRightTimeInMs) {
        mNativeBridge.setTimeRange(lLeftTimeInMs, lRightTimeInMs);
    }
}
