/*
 * Event reporting a comment deletion through one boolean flag, alongside the inherited error code
 * and result source.
 */
package com.melsatra.insta360.community.event;

/**
 *
 * 删除评论
 */
public class AirCommunityCommentDeleteEvent extends AirCommunityEvent {

    /**
     * Starts false and changes only through setFlag.
     */
    private boolean flag = false;

    public AirCommunityCommentDeleteEvent(int msgId) {
        super(msgId);
    }

    /**
     * Repeated calls keep only the last value.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
