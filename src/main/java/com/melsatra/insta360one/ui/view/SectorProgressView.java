/*
 * Pie-style progress indicator: a full background disc overlaid by a foreground sector whose sweep
 * is percent times 360 degrees. Colors, percent and start angle come from styled attributes, and
 * each setter updates its state, then requests a redraw and relayout. onSizeChanged sizes the
 * drawing oval to the padded area, and onDraw paints both shapes into it.
 */
package com.melsatra.insta360one.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melsatra.insta360one.R;

public class SectorProgressView extends View {

    private int mFgColor; // Color of the foreground sector
    private int mBgColor; // Color of the background circle
    private float mStartAngle; // Sector start angle
    private float mPercent; // Sector percentage: 0-1

    private RectF mOval;
    private Paint mBgPaint;
    private Paint mFgPaint;

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SectorProgress, 0, 0);
        mBgColor = a.getColor(0, 0xffe5e5e5);
        mFgColor = a.getColor(1, 0xffff765c);
        mPercent = a.getFloat(2, 0f);
        // Canvas angles start at 3 o'clock and run clockwise, so the 270 offset makes an attribute
        // value of 0 start the sector at 12 o'clock.
        mStartAngle = 270f + a.getFloat(3, 0f);
        a.recycle();


        mBgPaint = new Paint();
        mBgPaint.setColor(mBgColor);

        mFgPaint = new Paint();
        mFgPaint.setColor(mFgColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The oval fills the padded area and is not forced square; w=200, h=100 with 10px padding
        // on every side gives an ellipse from (10,10) to (190,90).
        float xpad = (float) (getPaddingLeft() + getPaddingRight());
        float ypad = (float) (getPaddingBottom() + getPaddingTop());

        float wwd = w - xpad;
        float hhd = h - ypad;

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getPaddingLeft() + wwd;
        float bottom = getPaddingTop() + hhd;

        mOval = new RectF(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(mOval, 0, 360f, true, mBgPaint);
        // With mPercent 0.25 the sweep is 90 degrees clockwise from the start angle; the value is
        // used as given, without clamping.
        canvas.drawArc(mOval, mStartAngle, 360f * mPercent, true, mFgPaint);
    }

    public int getBgColor() {
        return mBgColor;
    }

    /**
     * The background paint is updated along with the field.
     */
    public void setBgColor(int bgColor) {
        this.mBgColor = bgColor;
        mBgPaint.setColor(mBgColor);
        refreshLayout();
    }

    public int getFgColor() {
        return mFgColor;
    }

    public void setFgColor(int fgColor) {
        this.mFgColor = fgColor;
        mFgPaint.setColor(mFgColor);
        refreshLayout();
    }

    /**
     * Returns the stored canvas angle with the offset, so after setStartAngle(30) it returns 300.
     */
    public float getStartAngle() {
        return mStartAngle;
    }

    public void setStartAngle(float startAngle) {
        this.mStartAngle = 270f + startAngle;
        refreshLayout();
    }

    public float getPercent() {
        return mPercent;
    }

    public void setPercent(float percent) {
        this.mPercent = percent;
        refreshLayout();
    }

    private void refreshLayout() {
        invalidate();
        requestLayout();
    }
}
