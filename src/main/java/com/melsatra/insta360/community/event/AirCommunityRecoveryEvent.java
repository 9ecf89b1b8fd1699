/*
 * Holds an int count beside the code passed to AirCommunityEvent; getCount returns 0 if setCount
 * never ran.
 */
package com.melsatra.insta360.community.event;

public class AirCommunityRecoveryEvent extends AirCommunityEvent {

    private int mCount;

    public AirCommunityRecoveryEvent(int code) {
        super(code);
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}
