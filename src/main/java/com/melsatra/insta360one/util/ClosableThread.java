/*
 * A thread with a running flag that close clears, for subclasses to poll.
 */
package com.melsatra.insta360one.util;

public class ClosableThread extends Thread {

    protected boolean running = true;

    public void close() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
