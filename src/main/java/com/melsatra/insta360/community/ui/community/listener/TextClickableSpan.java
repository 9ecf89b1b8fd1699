package com.melsatra.insta360.community.ui.community.listener;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable run of text in the given colour, without underline, that hands its click on.
 */
public class TextClickableSpan extends ClickableSpan {

    private View.OnClickListener mOnClickListener;
    private int mColor;

    public TextClickableSpan(View.OnClickListener onClickListener, int color) {
        mOnClickListener = onClickListener;
        mColor = color;
    }

    @Override
    public void onClick(View widget) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }
}
