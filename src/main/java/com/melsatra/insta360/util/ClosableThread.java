/*
 * Thread with a running flag that is true from creation until close() clears it; subclasses read
 * it to know when to stop.
 */
package com.melsatra.insta360.util;

public class ClosableThread extends Thread {

    protected boolean running = true;

    public void close() {
        running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

}
