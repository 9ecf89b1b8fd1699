/*
 * Holds a String post id beside the int code handed to AirCommunityEvent, with the id null until
 * setPostId is called.
 */
package com.melsatra.insta360.community.event;

public class AirCommunityPostUpdateEvent extends AirCommunityEvent {

    private String mPostId;

    public AirCommunityPostUpdateEvent(int code) {
        super(code);
    }

    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String postId) {
        mPostId = postId;
    }
}
