/*
 * Names one post by its String id, next to the int code passed to AirCommunityEvent; the id is
 * null until setPostId runs.
 */
package com.melsatra.insta360.community.event;

public class AirCommunityPostDeleteEvent extends AirCommunityEvent {

    private String mPostId;

    public AirCommunityPostDeleteEvent(int code) {
        super(code);
    }

    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String postId) {
        mPostId = postId;
    }
}
