/*
 * Holds an int count with the code passed to AirCommunityEvent; the count reads 0 until setCount
 * stores a value.
 */
package com.melsatra.insta360.community.event;

public class AirCommunityUnReadActionEvent extends AirCommunityEvent {

    private int mCount;

    public AirCommunityUnReadActionEvent(int code) {
        super(code);
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }
}
