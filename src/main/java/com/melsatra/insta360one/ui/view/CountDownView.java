/*
 * Shows a seconds countdown as the view's text and tells a listener when it reaches zero.
 * startCount posts a message at once; each CountDownHandler message decrements mTime and either
 * shows it and posts the next message one second later, or at zero notifies the listener and calls
 * stopCount. isCounting is true only while a countdown message is queued.
 */
package com.melsatra.insta360one.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CountDownView extends TextView {

    private Handler mHandler;
    private int mTime;
    private IOnCaptureCountDownListener mOnCaptureCountDownListener;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mHandler = new CountDownHandler(this);
    }

    /**
     * The extra second covers the immediate first tick, which decrements before showing:
     * startCount(3) shows 3 at once, then 2 and 1, and one second after 1 the listener fires;
     * startCount(0) fires it on the first tick.
     */
    public void startCount(int timeInSeconds) {
        mTime = timeInSeconds + 1;
        // Clears any number left from an earlier countdown before the first tick shows the new
        // one.
        setText("");
        setVisibility(VISIBLE);
        Message message = Message.obtain();
        message.what = CountDownHandler.MESSAGE_COUNT_DOWN;
        mHandler.sendMessage(message);
    }

    /**
     * Stops without notifying the listener; pending ticks are removed so no later message calls
     * it.
     */
    public void stopCount() {
        setVisibility(GONE);
        mHandler.removeMessages(CountDownHandler.MESSAGE_COUNT_DOWN);
    }

    public boolean isCounting() {
        return mHandler.hasMessages(CountDownHandler.MESSAGE_COUNT_DOWN);
    }

    public interface IOnCaptureCountDownListener {
        void onCaptureCountDownOver();
    }

    public void setOnCaptureCountDownListener(IOnCaptureCountDownListener listener) {
        mOnCaptureCountDownListener = listener;
    }

    /**
     * Holds the view weakly, so a tick arriving after the view is gone does nothing and posts no
     * further ticks.
     */
    private static class CountDownHandler extends Handler {

        private static final int MESSAGE_COUNT_DOWN = 0;

        private WeakReference<CountDownView> mWeakCountDownView;

        public CountDownHandler(CountDownView countDownView) {
            mWeakCountDownView = new WeakReference<>(countDownView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_COUNT_DOWN:
                    CountDownView countDownView = mWeakCountDownView.get();
                    if (countDownView != null) {
                        countDownView.mTime--;
                        if (countDownView.mTime <= 0) {
                            if (countDownView.mOnCaptureCountDownListener != null) {
                                countDownView.mOnCaptureCountDownListener.onCaptureCountDownOver();
                            }
                            // The listener runs before the view is hidden, and no further tick is
                            // posted on this path.
                            countDownView.stopCount();
                        } else {
                            countDownView.setText(String.valueOf(countDownView.mTime));

                            Message message = Message.obtain();
                            message.what = MESSAGE_COUNT_DOWN;
                            sendMessageDelayed(message, 1000);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

}
