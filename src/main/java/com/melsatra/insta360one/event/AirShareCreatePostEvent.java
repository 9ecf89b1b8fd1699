package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.api.airresult.CreatePostResultData;

/**
 * Exposes the CreatePostResultData as a public field that is read and written directly and is null
 * until assigned.
 */
public class AirShareCreatePostEvent extends BaseShareEvent {

    public AirShareCreatePostEvent(int code) {
        super(code);
    }

    public CreatePostResultData mCreatePostResultData;
}
