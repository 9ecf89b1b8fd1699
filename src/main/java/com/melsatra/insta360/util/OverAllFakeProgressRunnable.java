/*
 * Drives a smoothed progress display. The caller feeds real progress as a fraction through
 * setRealProgress. Each run nudges a fake value toward it, sends the value to the handler as a
 * percentage and reposts itself on that handler. The loop starts once the caller posts or runs it
 * and ends once the handler has been garbage collected; the value sent never exceeds 99.9.
 */
package com.melsatra.insta360.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class OverAllFakeProgressRunnable implements Runnable {

    /**
     * msg.obj carries the percentage as a boxed Float.
     */
    public static final int MSG_UPDATE_PROGRESS = 0xFF01;
    private static final float MAX_FAKE_PROGRESS = 99.9f;
    private WeakReference<Handler> mWRHander;
    private float mRealProgress = 0f;
    private float mFakeProgress = 0f;

    private float mLastTrueProgress = 0f;
    private long mLastFakeProgressUpdateTime = System.currentTimeMillis();

    public OverAllFakeProgressRunnable(Handler handler) {
        mWRHander = new WeakReference<>(handler);
    }

    /**
     * The delay is computed from the fake value before this step's update. When behind the real
     * value, the fake one closes a quarter of the gap, capped at 0.09: fake 0.2 with real 0.6
     * gives 0.29, and fake 0.5 with real 0.6 gives 0.525. When level or ahead, it creeps up by
     * 0.001.
     */
    @Override
    public void run() {
        float delayInSeconds = calculateWaitingTimeWithFakeProgress(mFakeProgress, mRealProgress);

        if (mFakeProgress >= mRealProgress) {
            mFakeProgress = (float) (mFakeProgress + 0.001);
        } else {
            float diff = (float) ((mRealProgress - mFakeProgress) / 4.0);
            if (diff > 0.09) {
                mFakeProgress = (float) (mFakeProgress + 0.09);
            } else {
                mFakeProgress += diff;
            }
        }

        // Converts to a percentage rounded to one decimal, so 0.29 becomes 29.0; the negated test
        // also clamps NaN to 99.9.
        float value = Math.round(mFakeProgress * 100f * 10f) / 10f;
        if (!(value <= MAX_FAKE_PROGRESS)) {
            value = MAX_FAKE_PROGRESS;
        }
        if (mWRHander != null && mWRHander.get() != null) {
            Message msg = mWRHander.get().obtainMessage();
            msg.obj = value;
            msg.what = MSG_UPDATE_PROGRESS;
            mWRHander.get().sendMessage(msg);
            mWRHander.get().postDelayed(this, (long) (delayInSeconds*1000));
        }
    }

    /**
     * 计算下一次虚拟更新进度的等待时间
     */
    private float calculateWaitingTimeWithFakeProgress(float fakeProgress, float trueProgress) {
        // Each delay scales the time since the previous call (for the first call, since
        // construction), so the effect compounds. When the real value is ahead, delays go 1 s, 0.6
        // s, 0.36 s and then stop at the 0.25 s floor. When the fake value is ahead and the real
        // one is stuck, delays grow 2% per call up to 100 s, slowing the fake value down.
        float result;

        long now = System.currentTimeMillis();
        float realTimeGap = ((float) (now - mLastFakeProgressUpdateTime)) / 1000f;

        if (trueProgress >= fakeProgress) {
            result = (float) (realTimeGap * 0.6);
            if (result <= 0.25)
                result = 0.25f;
        } else {
            // Real progress made since the last call, in percentage points: up to one point
            // stretches the delay by 1%, and more shrinks it to 0.6 times the gap.
            float gap = 100f * (trueProgress - mLastTrueProgress);
            if (gap <= 0f) {
                result = (float) (1.02 * realTimeGap);
            } else if (gap <= 1f) {
                result = (float) (1.01 * realTimeGap);
            } else {
                result = (float) (realTimeGap * 0.6);
            }
            if (result > 100) {
                result = 100f;
            }
        }

        mLastTrueProgress = trueProgress;
        mLastFakeProgressUpdateTime = now;

        return result;
    }

    public void setRealProgress(float v) {
        mRealProgress = v;
    }
}
