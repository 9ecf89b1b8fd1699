/*
 * The latch starts with a count of one, so the first done releases every current and future await,
 * and any further done does nothing.
 */
package com.melsatra.onecamera;

import java.util.concurrent.CountDownLatch;

/**
 * A one-time latch: one thread blocks in await until another calls done.
 */
class TaskWaiter {
    private CountDownLatch mLatch;

    TaskWaiter() {
        mLatch = new CountDownLatch(1);
    }

    void await() {
        try {
            mLatch.await();
        } catch (InterruptedException e) {
            // After an interrupt it returns early, even though done has not been called.
            e.printStackTrace();
        }
    }

    void done() {
        mLatch.countDown();
    }
}
