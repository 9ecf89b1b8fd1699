/*
 * Draws a red dot drawable inline with text and paints a short string in white, centred on it. The
 * constructor sizes the drawable from the string's measured width at 10sp. draw() shifts the
 * canvas by the left padding plus the span's x position. It then paints the dot and lays the text
 * over it, using font metrics cached on the first draw.
 */
package com.melsatra.insta360.frameworks.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class AirRedCircleSpan extends ImageSpan {

    private String mStr;
    private Paint.FontMetricsInt mFontMetrics;
    private int mPaddingLeft;
    private Rect mRect;

    public AirRedCircleSpan(String str, int paddingLeft) {
        super(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.red_dot_shape));
        // Width is max(8dp + text width, 16dp) and height is 16dp; where 8dp is 16px, a 10px-wide
        // string gives max(26, 32) = 32, so short strings keep the minimum size.
        getDrawable().setBounds(0, 0, Math.max(FrameworksSystemUtils.dp2px(8) + getStrRect(FrameworksSystemUtils.sp2px(10), str).width(), FrameworksSystemUtils.dp2px(16)), FrameworksSystemUtils.dp2px(16));
        mStr = str;
        mRect = getDrawable().getBounds();
        mPaddingLeft = paddingLeft;
    }

    /**
     * Uses a fresh Paint so the measurement depends only on the given size, and returns the tight
     * glyph bounds of the text.
     */
    private Rect getStrRect(float size, String text) {
        Paint pFont = new Paint();
        pFont.setTextSize(size);
        Rect rect = new Rect();
        pFont.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Alters the caller's paint; the size must match the 10sp used in the constructor so the
        // text fits the measured width.
        paint.setTextSize(FrameworksSystemUtils.sp2px(10));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        Drawable b = getDrawable();
        canvas.save();
        // Only x is shifted, so the drawable is drawn from the canvas's y origin, not from the
        // line's top or baseline.
        canvas.translate(mPaddingLeft + x, 0);
        b.draw(canvas);
        // 要在文字前画出背景
        if (mFontMetrics == null) {
            // Metrics are read once; later draws reuse them even if the paint's typeface changes.
            mFontMetrics = paint.getFontMetricsInt();
        }
        int offsetX = mRect.centerX();
        // Baseline that centres the glyphs vertically; with rect 0..32 and metrics top -30, bottom
        // 8, (32 + 0 + 30 - 8) / 2 = 27.
        int offsetY = (mRect.bottom + mRect.top - mFontMetrics.bottom - mFontMetrics.top) / 2;
        canvas.drawText(mStr, offsetX, offsetY, paint);
        canvas.restore();
    }
}
