package com.melsatra.insta360.share.ui.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A span drawn in the given colour, without underline, that hands clicks to the listener (if any).
 */
public class TextClickableSpan extends ClickableSpan {

    private View.OnClickListener mListener;
    private int mColor;

    public TextClickableSpan(View.OnClickListener listener, int color) {
        mListener = listener;
        mColor = color;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }

}
