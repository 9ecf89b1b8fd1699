/*
 * An overlay drawn with the capture_flash background that stays GONE until doFlash shows it for
 * one short fade in and out. The animator's listener ties visibility to the animation, so the view
 * takes part in layout only while a flash runs.
 */
package com.melsatra.insta360.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melsatra.insta360.R;

public class CaptureFlash extends FrameLayout {
    public CaptureFlash(Context context) {
        super(context);
        initView();
    }

    public CaptureFlash(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CaptureFlash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Starts hidden and out of layout so it covers nothing before the first flash.
     */
    private void initView() {
        setVisibility(GONE);
        setBackgroundResource(R.drawable.capture_flash);
    }

    public void doFlash() {
        // Alpha goes 0 → 0.8 → 0 over 120 ms, peaking midway, so the flash never becomes fully
        // opaque.
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0, 0.8f, 0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, pvhAlpha)
                .setDuration(120);
        // Each call builds a new animator; visibility follows it, shown at start and GONE again at
        // the end.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
