/*
 * Holds an int count with the code passed to AirCommunityEvent; the count reads 0 until setCount
 * is called.
 */
package com.melsatra.insta360.community.event;

public class AirCommunityRecoverCountEvent extends AirCommunityEvent {

    private int mCount;

    public AirCommunityRecoverCountEvent(int code) {
        super(code);
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
