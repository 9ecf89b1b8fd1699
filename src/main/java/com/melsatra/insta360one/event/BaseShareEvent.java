/*
 * Adds a share error that the constructor sets to -9999, kept apart from BaseEvent's error code.
 */
package com.melsatra.insta360one.event;

public class BaseShareEvent extends BaseEvent {
    public BaseShareEvent(int id) {
        super(id);
        this.mError = -9999;
    }

    public void setError(int error) {
        this.mError = error;
    }

    public int getError() {
        return mError;
    }

    private int mError;
}
