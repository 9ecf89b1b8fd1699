/*
 * Draws a pie-style progress: a full background disc, then a foreground wedge covering 360 times
 * mPercent degrees. The oval is sized to the padded area in onSizeChanged and must exist before
 * onDraw runs. Canvas angles start at three o'clock and run clockwise, so the stored start angle
 * carries a 270 degree offset to begin at twelve o'clock.
 */
package com.melsatra.insta360.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melsatra.insta360.R;

public class SectorProgressView extends View {

	private Paint mBgPaint;
	private Paint mFgPaint;
	private int mBgColor;
	private	int mFgColor;
	private float mPercent;
	private float mStartAngle;

	private RectF mOval;


	public SectorProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.SectorProgress,
				0, 0
		);
		mBgColor = a.getColor(R.styleable.SectorProgress_bgColor, 0xFFe5e5e5);
		mFgColor = a.getColor(R.styleable.SectorProgress_fgColor, 0xFFff765c);
		mPercent = a.getFloat(R.styleable.SectorProgress_percent, 0.0f);
		// Offset example: an attribute of 0 stores 270 (twelve o'clock); an attribute of 90 stores
		// 360 (three o'clock).
		mStartAngle = a.getFloat(R.styleable.SectorProgress_startAngle, 0f) + 270f;
		a.recycle();

		mBgPaint = new Paint();
		mBgPaint.setColor(mBgColor);

		mFgPaint = new Paint();
		mFgPaint.setColor(mFgColor);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		float xpad = (float) (getPaddingLeft() + getPaddingRight());
		float ypad = (float) (getPaddingBottom() + getPaddingTop());
		// Example: width 100 with left and right padding of 10 gives an oval from x=10 to x=90.
		final float wwd = (float) w - xpad;
		final float hhd = (float) h - ypad;
		float left = (float) getPaddingLeft();
		float top = (float) getPaddingTop();
		float right = (float) getPaddingLeft() + wwd;
		float bottom = (float) getPaddingTop() + hhd;

		mOval = new RectF(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background is always a full disc, so the unfilled part shows in mBgColor.
		canvas.drawArc(mOval, 0, 360f, true, mBgPaint);
		// mPercent is a fraction: 0.25 sweeps 90 degrees clockwise from mStartAngle.
		canvas.drawArc(mOval, mStartAngle, 360f * mPercent, true, mFgPaint);
	}

	public int getBgColor() {
		return mBgColor;
	}

	public void setBgColor(int bgColor) {
		// The background paint is updated along with the stored color.
		mBgColor = bgColor;
		mBgPaint.setColor(mBgColor);
		refreshLayout();
	}

	public int getFgColor() {
		return mFgColor;
	}

	public void setFgColor(int fgColor) {
		mFgColor = fgColor;
		mFgPaint.setColor(mFgColor);
		refreshLayout();
	}

	/**
	 * Returns the stored angle including the 270 offset, so passing it back to setStartAngle adds
	 * 270 again.
	 */
	public float getStartAngle() {
		return mStartAngle;
	}

	public void setStartAngle(float startAngle) {
		mStartAngle = 270f + startAngle;
		refreshLayout();
	}

	public float getPercent() {
		return mPercent;
	}

	public void setPercent(float percent) {
		mPercent = percent;
		refreshLayout();
	}

	/**
	 * invalidate schedules a redraw with the new paint or angle; requestLayout also asks for a new
	 * layout pass.
	 */
	private void refreshLayout() {
		invalidate();
		requestLayout();
	}
}
