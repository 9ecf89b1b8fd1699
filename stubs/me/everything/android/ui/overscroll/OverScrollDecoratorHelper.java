package me.everything.android.ui.overscroll;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for overscroll-decor 1.0.4 (not served): a list dragged past its top or bottom follows
 * the finger at a third of the distance and springs back when let go.
 */
public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;
    private static final float DRAG_RATIO = 3f;
    private static final long BOUNCE_MS = 200;

    /**
     * Returns nothing, unlike the library, which returns the decorator so callers can attach
     * listeners or detach it.
     */
    public static void setUpOverScroll(final RecyclerView recyclerView, final int orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            private float mStart = Float.NaN;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean vertical = orientation == ORIENTATION_VERTICAL;
                float pos = vertical ? event.getY() : event.getX();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        if (Float.isNaN(mStart)) {
                            mStart = pos;
                            return false;
                        }
                        float delta = pos - mStart;
                        boolean atStart = vertical ? !v.canScrollVertically(-1) : !v.canScrollHorizontally(-1);
                        boolean atEnd = vertical ? !v.canScrollVertically(1) : !v.canScrollHorizontally(1);
                        if ((delta > 0 && atStart) || (delta < 0 && atEnd)) {
                            setOffset(v, vertical, delta / DRAG_RATIO);
                            return true;
                        }
                        setOffset(v, vertical, 0);
                        mStart = pos;
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mStart = Float.NaN;
                        if (currentOffset(v, vertical) != 0) {
                            ObjectAnimator.ofFloat(v, vertical ? "translationY" : "translationX", 0f)
                                    .setDuration(BOUNCE_MS).start();
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    private static float currentOffset(View v, boolean vertical) {
        return vertical ? v.getTranslationY() : v.getTranslationX();
    }

    private static void setOffset(View v, boolean vertical, float offset) {
        if (vertical) {
            v.setTranslationY(offset);
        } else {
            v.setTranslationX(offset);
        }
    }
}
