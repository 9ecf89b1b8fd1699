/*
 * Holds one serializable time span with a playback speed. Duration and midpoint are worked out
 * from the two bounds on each call rather than stored.
 */
package com.melsatra.insta360.ui.freecapture.mode;

import java.io.Serializable;

public class RecordItem implements Serializable {

    private static final long serialVersionUID = 8809549665969556318L;

    double mSpeed;
    long mBegin;
    long mEnd;

    public void setSpeed(double speed) {
        mSpeed = speed;
    }

    public void setBegin(long begin) {
        mBegin = begin;
    }

    public void setEnd(long end) {
        mEnd = end;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public long getBegin() {
        return mBegin;
    }

    public long getEnd() {
        return mEnd;
    }

    /**
     * Long division truncates, so begin 3 and end 6 give a middle of 4.
     */
    public long getMiddle() {
        return (mBegin + mEnd) / 2;
    }

    public long getDuration() {
        return mEnd - mBegin;
    }

    @Override
    public String toString() {
        return "RecordItem{" +
                "begin=" + mBegin +
                ", end=" + mEnd +
                ", speed=" + mSpeed +
                '}';
    }
}
