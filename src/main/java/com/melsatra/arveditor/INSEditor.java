package com.melsatra.arveditor;

import android.util.Log;

import com.melsatra.arveditor.strategy.Strategy;
import com.melsatra.arveditor.strategy.StrategyCapture;
import com.melsatra.arveditor.strategy.StrategyExport;
import com.melsatra.arveditor.strategy.StrategyTranscode;
import com.melsatra.arveditor.strategy.StrategyTrim;
import com.melsatra.arveditor.strategy.StrategyTrimAndRender;

/**
 * This class encapsulates a strategy which is used to complete editing video in local.
 * You can set a strategy to the editor, and set the relative parameters of the strategy. After these, you add a listener to the editor and start it.
 */
public class INSEditor implements Strategy.Callback {

    static {
        // Libraries load in dependency order, so the shared C++ runtime and helpers come before
        // arveditor, which uses them.
        System.loadLibrary("c++_shared");
        System.loadLibrary("event");
        System.loadLibrary("yuv");
        System.loadLibrary("apeg");
        System.loadLibrary("opencv_java3");
        System.loadLibrary("arffmpeg");
        System.loadLibrary("arveditor");
    }

    public INSEditor() {

    }

    /**
     * An interface which is used to listen the callback from the editor.
     */
    public interface Callback {

        /**
         * This is called when the editing complete.
         */
        void onEditorEnd();

        /**
         * This is called when the editing is canceled.
         */
        void onEditorCanceled();

        /**
         * This is called when the editing takes place an error.
         *
         * @param errCode An error code indicates which error is taken place.
         */
        void onEditorError(int errCode);

        /**
         * This is called when the editing go steadily.
         *
         * @param progress Numeric value indicates how much work has been done.
         */
        void onEditorProgress(double progress);

    }

    private final String TAG = "INSEditor";

    /**
     * Only one strategy is held; creating a new one replaces the reference without releasing the
     * previous one.
     */
    private Strategy mStrategy = null;
    /**
     * Only one listener is kept; a later non-null callback replaces the earlier one.
     */
    private Callback mCallback = null;

    /**
     * This function is used to create a strategy with the specific type.
     *
     * @param type The specific strategy needed.
     * @return The strategy created. If it fails to create the strategy, it will return null.
     */
    public Strategy createStrategy(Strategy.Type type) {
        // Unknown types return null and leave any current strategy untouched.
        switch (type) {
            case Trim:
                mStrategy = new StrategyTrim();
                break;
            case TrimAndRender:
                mStrategy = new StrategyTrimAndRender();
                break;
            case Export:
                mStrategy = new StrategyExport();
                break;
            case Transcode:
                mStrategy = new StrategyTranscode();
                break;
            case Capture:
                mStrategy = new StrategyCapture();
                break;
            default:
                Log.e(TAG, "Strategy type not supported yet.");
                return null;
        }

        // When create fails the new strategy is still stored in mStrategy, so start and stop act
        // on it even though null was returned.
        if (mStrategy.create()) {
            // The editor listens to the strategy and forwards its events to the user callback.
            mStrategy.addCallback(this);
            return mStrategy;
        } else {
            Log.e(TAG, "Strategy init failed.");
            return null;
        }
    }

    /**
     * After the strategy created and used, you should call this function to release it.
     */
    public void releaseStrategy() {
        if (mStrategy == null) {
            Log.e(TAG, "Strategy is not set!");
        } else {
            mStrategy.release();
            // Cleared so later start or stop calls log and return instead of using a released
            // strategy.
            mStrategy = null;
        }
    }

    /**
     * After the strategy created and the parameters are set, just use this function to take actions with the strategy.
     *
     * @return True if the strategy begin to work. If it fails to work, it will return false.
     */
    public boolean start() {
        if (mStrategy == null) {
            Log.e(TAG, "Strategy is not set!");
            return false;
        }
        // Returns at once with the result of execute; completion, cancel and errors come later
        // through the callback.
        return mStrategy.execute();
    }

    /**
     * This is used to cancel the execution of the current strategy.
     */
    public void stop() {
        if (mStrategy == null) {
            Log.e(TAG, "Strategy is not set!");
            return;
        }
        // A successful cancel is reported through onEditorCanceled rather than by this method.
        mStrategy.terminate();
    }

    /**
     * Method for adding listener.
     *
     * @param callback An instance of {@link Callback}
     */
    public void addCallback(Callback callback) {
        // Null is ignored, so an existing listener cannot be cleared this way.
        if (callback != null) {
            mCallback = callback;
        }
    }

    @Override
    public void onStrategyError(int errCode) {
        // Events from the strategy are dropped when no listener has been added.
        if (mCallback != null) {
            mCallback.onEditorError(errCode);
        }
    }

    @Override
    public void onStrategyEnd() {
        if (mCallback != null) {
            mCallback.onEditorEnd();
        }
    }

    @Override
    public void onStrategyCanceled() {
        if (mCallback != null) {
            mCallback.onEditorCanceled();
        }
    }

    @Override
    public void onStrategyProgress(double progress) {
        if (mCallback != null) {
            mCallback.onEditorProgress(progress);
        }
    }
}
