/*
 * Share event for a create-post request; AirShareManager fills in the result data only when the
 * request succeeds.
 */
package com.melsatra.insta360.share.event;

import com.melsatra.insta360.model.api.airresult.CreatePostResultData;

public class AirShareCreatePostEvent extends AirShareEvent {

    public CreatePostResultData mCreatePostResultData;

    public AirShareCreatePostEvent(int eventId) {
        super(eventId);
    }

}
