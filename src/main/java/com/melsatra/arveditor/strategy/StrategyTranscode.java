/*
 * Transcode job that adds nothing beyond the shared Strategy setters.
 */
package com.melsatra.arveditor.strategy;

public class StrategyTranscode extends Strategy {

    public StrategyTranscode() {
        super(Strategy.Type.Transcode);
    }

}
