/*
 * A one-shot latch with a count of one. done() releases every current and later await() call, and
 * extra done() calls change nothing.
 */
package com.melsatra.webrtc;

import java.util.concurrent.CountDownLatch;

/**
 * Lets one thread wait until a task posted to another thread has finished.
 */
public class TaskWaiter {
    private final CountDownLatch mLatch = new CountDownLatch(1);

    public void done() {
        mLatch.countDown();
    }

    /**
     * Blocks until done() has been called; an interrupt is kept on the thread and waiting goes on.
     */
    public void await() {
        boolean interrupted = false;
        while (true) {
            try {
                mLatch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        // Restoring the flag after the wait lets callers further up the stack still see the
        // interrupt.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
