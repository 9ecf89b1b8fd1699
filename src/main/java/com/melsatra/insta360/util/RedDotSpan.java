/*
 * Replaces the text it spans with the given drawable, drawn at the drawable's own size and aligned
 * to the top of the glyphs rather than the baseline.
 */
package com.melsatra.insta360.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Draws a small dot drawable in place of one character, raised to the top of the text line.
 */
public class RedDotSpan extends ImageSpan {

    public RedDotSpan(Drawable drawable) {
        super(drawable);
        // ImageSpan draws and measures with the drawable's bounds, so they are set once here to
        // its intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // The ascent is negative, so adding it to the baseline y moves the dot up to the top of
        // the font; the top and bottom parameters are not used.
        canvas.translate(x, y + paint.getFontMetricsInt().ascent);
        drawable.draw(canvas);
        canvas.restore();
    }
}
