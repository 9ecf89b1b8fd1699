/*
 * Draws a 270-degree arc and, while visible, moves it 8 degrees and asks for the next frame on
 * every draw, so onDraw alone keeps the spin going.
 */
package com.melsatra.insta360.frameworks.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate spinner: a white arc that turns while the view is shown.
 */
public class CircularProgress extends View {

    private static final int DEGREES_PER_FRAME = 8;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mStartAngle;

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Worked: a 48 px view gives a 4 px stroke, and below 24 px the 2 px floor applies. The
        // arc bounds sit one stroke width inside the padding.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        mPaint.setStrokeWidth(stroke);
        mBounds.set(getPaddingLeft() + stroke, getPaddingTop() + stroke,
                getWidth() - getPaddingRight() - stroke, getHeight() - getPaddingBottom() - stroke);
        canvas.drawArc(mBounds, mStartAngle, 270, false, mPaint);
        // Only this view's own visibility is checked. When hidden, no further frame is requested
        // until something invalidates the view again.
        if (getVisibility() == VISIBLE) {
            // The modulo keeps the angle in 0..359; at 60 frames a second one turn takes 45
            // frames.
            mStartAngle = (mStartAngle + DEGREES_PER_FRAME) % 360;
            postInvalidateOnAnimation();
        }
    }
}
