/*
 * Paints a translucent dark layer over everything outside a rectangle and leaves the rectangle
 * clear. setLimitRect stores the rectangle and asks for a redraw, and onDraw then paints four
 * bands around it. Until a rectangle is set, nothing is drawn.
 */
package com.melsatra.insta360.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims what lies outside the limit rect, so the free-capture screen shows which part of the
 * picture the chosen screen resolution keeps.
 */
public class CoverView extends View {

    /**
     * Alpha 153 of 255 gives black at about 60% opacity, so the picture stays visible under the
     * dimmed bands.
     */
    private final Paint mPaint = new Paint();
    /**
     * The rectangle is in this view's own pixel coordinates; while it is null, onDraw paints
     * nothing.
     */
    private Rect mLimitRect;

    public CoverView(Context context) {
        this(context, null);
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.argb(153, 0, 0, 0));
    }

    public void setLimitRect(Rect rect) {
        mLimitRect = rect;
        // invalidate schedules onDraw, so a new rectangle shows on the next frame; changing the
        // fields of a Rect already passed in shows only after some later redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLimitRect == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Top and bottom bands span the full width, while the left and right bands only fill the
        // height between them, so no area is painted twice and no overlap comes out darker.
        canvas.drawRect(0, 0, w, mLimitRect.top, mPaint);
        canvas.drawRect(0, mLimitRect.bottom, w, h, mPaint);
        canvas.drawRect(0, mLimitRect.top, mLimitRect.left, mLimitRect.bottom, mPaint);
        canvas.drawRect(mLimitRect.right, mLimitRect.top, w, mLimitRect.bottom, mPaint);
    }
}
