/*
 * Describes one speed segment on a seek bar timeline. onSizeChanged multiplies begin and end by
 * the bar width, so they act as fractions of it, and the speed selects a drawable state. draw does
 * nothing until onSizeChanged has built the drawing rectangle. Sections can be copied, sorted by
 * begin, and sent through a Parcel or Java serialization; the Parcel also carries the rectangle
 * and state set.
 */
package com.melsatra.insta360.ui.freecapture.mode;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.ui.view.FCSeekBar;

import java.io.Serializable;

public class Section implements Parcelable, Serializable, Comparable<Section> {

    private static final long serialVersionUID = 7674932567907796625L;

    private static final Logger sLogger = Logger.getLogger(Section.class);

    /**
     * Fractions of the progress bar width, not times or pixels.
     */
    float mBegin;
    float mEnd;
    /**
     * Only 2, 1, 0.5, 0.25 and 0.125 map to a drawable state in setStateSet. Any other value draws
     * with an empty state.
     */
    float mSpeed;

    // 时间轴上绘制section的矩形区域
    transient Rect mDrawableRect;
    // section绘制状态
    int[] mStateSet = new int[0];


    public Section() {
    }

    /**
     * The state set is derived from the speed right away, so the section draws correctly without a
     * separate call.
     */
    public Section(float begin, float end, float speed) {
        this.mBegin = begin;
        this.mEnd = end;
        this.mSpeed = speed;
        setStateSet();
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one order without
     * the other corrupts every unparcelled section.
     */
    protected Section(Parcel in) {
        mBegin = in.readFloat();
        mEnd = in.readFloat();
        mSpeed = in.readFloat();
        mDrawableRect = in.readParcelable(Rect.class.getClassLoader());
        mStateSet = in.createIntArray();
    }

    /**
     * Only begin, end and speed are copied, and the state set is rebuilt from the speed. The
     * drawing rectangle is not copied, so a clone needs onSizeChanged before it can draw.
     */
    public Section(Section section) {
        this.mBegin = section.mBegin;
        this.mEnd = section.mEnd;
        this.mSpeed = section.mSpeed;
        setStateSet();
    }

    @Override
    public Section clone() {
        return new Section(this);
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mBegin);
        dest.writeFloat(mEnd);
        dest.writeFloat(mSpeed);
        dest.writeParcelable(mDrawableRect, flags);
        dest.writeIntArray(mStateSet);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is drawn until onSizeChanged has built the rectangle. State and bounds are set on
     * every call, so the passed drawable carries nothing over from an earlier draw.
     */
    public void draw(Canvas canvas, Drawable drawable) {
        if (mDrawableRect != null) {
            drawable.setState(mStateSet);
            drawable.setBounds(mDrawableRect);
            drawable.draw(canvas);
        }
    }

    /**
     * The comparisons are exact float matches. They work for these values because each is a power
     * of two and so is stored exactly.
     */
    public void setStateSet() {
        if (mSpeed == 2) {
            setStateSet(new int[]{android.R.attr.state_accelerated});
        } else if (mSpeed == 1) {
            setStateSet(new int[]{android.R.attr.state_first});
        } else if (mSpeed == 0.5) {
            setStateSet(new int[]{android.R.attr.state_active});
        } else if (mSpeed == 0.25) {
            setStateSet(new int[]{android.R.attr.state_middle});
        } else if (mSpeed == 0.125) {
            setStateSet(new int[]{android.R.attr.state_last});
        } else {
            setStateSet(new int[]{});
        }
    }

    /**
     * Example: w 1000 and halfThumbSize 20 give a bar width of 960. Begin 0.25 gives left 260,
     * plus 1 and paddingleft 10, so 271. End 0.5 gives right 480+20+10 = 510. The rectangle is 8
     * dp tall and sits mMusicPointSizeDp above the view's bottom edge. All values are truncated to
     * int.
     */
    public void onSizeChanged(int index, int w, int h, int halfThumbSize, int paddingleft, int mMusicPointSizeDp) {
        int progressBarWidth = w - halfThumbSize * 2;

        float left = mBegin * progressBarWidth + halfThumbSize;
        left += 1;
        left += paddingleft;
        float right =  mEnd * progressBarWidth + halfThumbSize;
        right += paddingleft;

        final float top = (float) h - FCSeekBar.dp2px(mMusicPointSizeDp + 8);
        final float bottom = (float) h - FCSeekBar.dp2px(mMusicPointSizeDp);
        mDrawableRect = new Rect((int)left, (int)top, (int)right, (int)bottom);
    }

    public Rect getDrawableBounds() {
        return mDrawableRect;
    }

    public Rect copyDrawableBounds() {
        return new Rect(mDrawableRect);
    }

    public void setStateSet(int[] stateSet) {
        this.mStateSet = stateSet;
    }

    public int[] getStateSet() {
        return mStateSet;
    }

    public float getEnd() {
        return mEnd;
    }

    public float getBegin() {
        return mBegin;
    }

    /**
     * An end that is not greater than begin is rejected: the call only logs, and the old end
     * stays.
     */
    public void setEnd(float end) {
        if (end > mBegin) {
            this.mEnd = end;
        } else {
            sLogger.e("setEnd failed: param is illegal, mBegin = " + mBegin + ", end = " + end);
        }
    }

    public void setBegin(float begin) {
        this.mBegin = begin;
    }

    public float getMiddle() {
        return (mBegin + mEnd) / 2;
    }

    public float getDuration() {
        return mEnd - mBegin;
    }

    public float getSpeed() {
        return mSpeed;
    }

    @Override
    public String toString() {
        return "Section{" +
                "begin=" + mBegin +
                ", end=" + mEnd +
                ", speed=" + mSpeed +
                '}';
    }

    /**
     * Sections are ordered by begin only. Two sections with the same begin compare as equal,
     * whatever their end or speed.
     */
    @Override
    public int compareTo(@NonNull Section o) {
        if (o != null) {
            return this.getBegin() > o.getBegin() ? 1 : (this.getBegin() < o.getBegin() ? -1 : 0);
        }
        return 0;
    }
}
