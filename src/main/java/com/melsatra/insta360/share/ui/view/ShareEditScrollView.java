/*
 * Scroll view that lets touches over a target view's height pass to its children instead of
 * starting a scroll. setTarget must be called before any touch arrives, since the target is read
 * on every intercept.
 */
package com.melsatra.insta360.share.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ShareEditScrollView extends ScrollView {

    private View mTarget;

    public ShareEditScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTarget(View target) {
        mTarget = target;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        int screenX[] = new int[2];
        mTarget.getLocationOnScreen(screenX);
        int vy = screenX[1];
        // screenX[1] minus vy is always 0, so calValue is just the target's height. With a 300px
        // target, a touch at y 120 returns false and reaches the child, while y 400 goes to normal
        // ScrollView interception.
        int calValue = mTarget.getHeight() - (screenX[1] - vy);
        if (y < calValue) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
