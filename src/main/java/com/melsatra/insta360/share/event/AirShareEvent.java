/*
 * Base class for share events: it adds a second, share-specific error value to BaseEvent's event
 * id, and that value holds the generic error constant until a caller sets it.
 */
package com.melsatra.insta360.share.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

public class AirShareEvent extends BaseEvent {

    private int mError = FrameworksAppConstants.ErrorCode.ERROR;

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
