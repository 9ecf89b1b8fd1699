/*
 * Wraps a NativeBridge for one kind of media job, chosen by its Type, and relays the bridge's
 * native events to a single Strategy.Callback listener. It registers itself as the bridge's
 * callback only after create succeeds. The setters, execute, terminate and release simply forward
 * to the bridge. Subclasses add the settings that only their Type uses.
 */
package com.melsatra.arveditor.strategy;

import com.melsatra.arveditor.filter.TextureFilter;

public class Strategy implements NativeBridge.Callback {

    protected NativeBridge mNativeBridge = new NativeBridge();
    protected Callback mCallback = null;
    protected Type mType;

    public Strategy(Type type) {
        mType = type;
    }

    /**
     * Each constant carries the integer handed to NativeBridge.create; for example, Export passes
     * 2.
     */
    public enum Type {
        Trim(0),
        TrimAndRender(1),
        Export(2),
        Transcode(3),
        Capture(4);

        Type(int value) {
            this.value = value;
        }

        private int value;

        public int getValue() {
            return this.value;
        }
    }

    public Type getType() {
        return mType;
    }

    /**
     * Returns true only when native creation succeeds, and only then hooks this object in as the
     * bridge callback; on false nothing is registered.
     */
    public boolean create() {
        boolean result = false;
        if (mNativeBridge.create(mType.getValue())) {
            mNativeBridge.addCallback(this);
            result = true;
        }
        return result;
    }

    public void release() {
        mNativeBridge.release();
    }

    public boolean execute() {
        return mNativeBridge.execute();
    }

    public void terminate() {
        mNativeBridge.terminate();
    }

    public void setInput(String intputPath) {
        mNativeBridge.setInput(intputPath);
    }

    public void setOutput(String outputPath) {
        mNativeBridge.setOutput(outputPath);
    }

    public void setTextureFilter(TextureFilter filter) {
        mNativeBridge.setTextureFilter(filter);
    }

    public void setOptions(String[] paternAndValues) {
        mNativeBridge.setOptions(paternAndValues);
    }

    /**
     * Keeps one listener: a later call replaces the earlier one, and null stops relaying.
     */
    public void addCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Each native event is forwarded only when a listener is set; otherwise it is dropped.
     */
    @Override
    public void onNativeError(int code) {
        if (mCallback != null) {
            mCallback.onStrategyError(code);
        }
    }

    @Override
    public void onNativeEnd() {
        if (mCallback != null) {
            mCallback.onStrategyEnd();
        }
    }

    @Override
    public void onNativeCanceled() {
        if (mCallback != null) {
            mCallback.onStrategyCanceled();
        }
    }

    @Override
    public void onNativeProgress(double progress) {
        if (mCallback != null) {
            mCallback.onStrategyProgress(progress);
        }
    }

    public interface Callback {
        void onStrategyProgress(double progress);

        void onStrategyEnd();

        void onStrategyCanceled();

        void onStrategyError(int code);
    }

}
