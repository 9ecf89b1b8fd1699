/*
 * Each addReaction call appends a text row to the column, which is bottom-aligned, then animates
 * the row upward by the column's full height while fading it out over DURATION ms. When the
 * animation ends, the row removes itself, so rows never pile up.
 */
package com.melsatra.insta360.ui.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;

/**
 * Column of the live overlay in which each Facebook reaction floats up with its type and the
 * name of who gave it, fades out and is removed.
 */
public class LiveReactionAnimator extends LinearLayout {

    private static final long DURATION = 2000;

    public LiveReactionAnimator(Context context) {
        this(context, null);
    }

    public LiveReactionAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
    }

    public void addReaction(String type, String name) {
        final TextView item = new TextView(getContext());
        item.setText(type + " " + name);
        item.setTextColor(getResources().getColor(R.color.white));
        // This is an ARGB colour: black with alpha 0x66, so the text sits on a translucent dark
        // strip.
        item.setBackgroundColor(0x66000000);
        addView(item);
        // getHeight is read when the row is added, so a column not yet laid out has height 0 and
        // the row fades in place without moving.
        item.animate().translationY(-getHeight()).alpha(0f).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(item);
                    }
                }).start();
    }
}
