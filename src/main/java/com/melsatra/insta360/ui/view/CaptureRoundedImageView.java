/*
 * Draws its image center-cropped inside a circle whose diameter is the shorter side. The circle is
 * rebuilt on every draw, so size changes need no extra handling. After each setImageBitmap call it
 * notifies its listener.
 */
package com.melsatra.insta360.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The round thumbnail of the last capture. It tells its listener each time a bitmap is set, so
 * that the thumb can animate and load the next one.
 */
public class CaptureRoundedImageView extends ImageView {

    public interface IAfterSetImageBitmapListener {
        void afterSetImageBitmap();
    }

    private final Path mClip = new Path();
    private IAfterSetImageBitmapListener mListener;

    public CaptureRoundedImageView(Context context) {
        this(context, null);
    }

    public CaptureRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setAfterSetImageBitmapListener(IAfterSetImageBitmapListener listener) {
        mListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The listener runs after the bitmap is in place, so it sees the new image. Other setters,
        // such as setImageDrawable, don't notify it.
        super.setImageBitmap(bm);
        if (mListener != null) {
            mListener.afterSetImageBitmap();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        // A 120 by 80 view gets a circle of radius 40 centred at (60, 40), and the parts outside
        // the circle are not drawn.
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore limit the clip to the super.onDraw call, so later drawing on the canvas
        // is not clipped.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
