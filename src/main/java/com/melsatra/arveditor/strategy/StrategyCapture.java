/*
 * Capture job that also passes a single timestamp through to the native strategy.
 */
package com.melsatra.arveditor.strategy;

public class StrategyCapture extends Strategy {

    public StrategyCapture() {
        super(Type.Capture);
    }

    public void setTimestamp(long timestamp) {
        mNativeBridge.setTimestamp(timestamp);
    }

}
