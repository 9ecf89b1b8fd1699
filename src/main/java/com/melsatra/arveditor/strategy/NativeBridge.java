/*
 * Java face of a native processing strategy in which every operation is a native method. Events
 * for progress, end, cancel and error come back through the Callback given to addCallback.
 */
package com.melsatra.arveditor.strategy;

import com.melsatra.arveditor.filter.TextureFilter;

public class NativeBridge {

    private long mNativeStrategy;

    public interface Callback {

        void onNativeProgress(double progress);

        void onNativeEnd();

        void onNativeCanceled();

        void onNativeError(int code);
    }

    /**
     * Takes the integer of a Strategy.Type. Strategy treats false as failure and registers no
     * callback in that case.
     */
    public native boolean create(int nStrategyType);

    public native void release();

    public native void setInput(String strInputPath);

    public native void setOutput(String strOutputPath);

    public native void setTextureFilter(TextureFilter filter);

    public native void setOptions(String[] paternAndValues);

    public native void addCallback(Callback callback);

    public native boolean execute();

    public native void terminate();

    public native void setTimeRange(long lLeftTimeInMs, long lRightTimeInMs);
    
    public native void setBGM(StrategyExport.BGM bgm);

    public native void setMediaItems(StrategyExport.MediaItem[] items);

    public native void setTimestamp(long timestamp);
}
