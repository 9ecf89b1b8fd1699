/*
 * A text view counting down whole seconds through a Handler that posts itself one message per
 * second. startCount sends the first tick at once, and each tick either shows the decremented
 * value or, at zero, notifies the listener and stops. isCounting is true while a tick message is
 * pending.
 */
package com.melsatra.insta360.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CountDownView extends TextView {

    private Handler mHandler;
    private IOnCaptureCountDownListener mOnCaptureCountDownListener;
    private int mTime;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new CountDownHandler(this);
    }

    public void startCount(int startTime) {
        // The first tick runs immediately and decrements, hence the +1. startCount(3) shows 3, 2
        // and 1 a second apart, then fires after 3 s. startCount(0) fires on the first tick with
        // nothing shown.
        mTime = startTime + 1;
        setText("");
        setVisibility(VISIBLE);
        Message message = Message.obtain();
        message.what = CountDownHandler.MESSAGE_COUNT_DOWN;
        mHandler.sendMessage(message);
    }

    public void stopCount() {
        setVisibility(GONE);
        // Removing the pending tick breaks the self-posting chain.
        mHandler.removeMessages(CountDownHandler.MESSAGE_COUNT_DOWN);
    }

    public boolean isCounting() {
        return mHandler.hasMessages(CountDownHandler.MESSAGE_COUNT_DOWN);
    }

    public void setOnCaptureCountDownListener(IOnCaptureCountDownListener listener) {
        mOnCaptureCountDownListener = listener;
    }

    public interface IOnCaptureCountDownListener {
        void onCaptureCountDownOver();
    }

    /**
     * Holds the view weakly, so a pending tick does not keep it alive; ticks for a collected view
     * are dropped.
     */
    private static class CountDownHandler extends Handler {
        private static final int MESSAGE_COUNT_DOWN = 0;

        private WeakReference<CountDownView> mWeakCountDownView;

        public CountDownHandler(CountDownView countDownView) {
            mWeakCountDownView = new WeakReference<CountDownView>(countDownView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_COUNT_DOWN: {
                    CountDownView countDownView = mWeakCountDownView.get();
                    if (countDownView != null) {
                        countDownView.mTime--;
                        if (countDownView.mTime <= 0) {
                            if (countDownView.mOnCaptureCountDownListener != null) {
                                countDownView.mOnCaptureCountDownListener.onCaptureCountDownOver();
                            }
                            // Runs after the listener, so a startCount made inside the listener is
                            // hidden and its tick removed.
                            countDownView.stopCount();
                        } else {
                            countDownView.setText(String.valueOf(countDownView.mTime));
                            Message message = Message.obtain();
                            message.what = MESSAGE_COUNT_DOWN;
                            sendMessageDelayed(message, 1000);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

}
