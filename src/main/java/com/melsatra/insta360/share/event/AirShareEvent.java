package com.melsatra.insta360.share.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirShareEvent extends BaseEvent {

    /**
     * Stays at -9999 unless setError is called, so a reader can tell "never set" from a real code.
     */
    private int mError = -9999;

    public AirShareEvent(int eventId) {
        super(eventId);
    }

    public void setError(int error) {
        mError = error;
    }

    public int getError() {
        return mError;
    }

}
