/*
 * Reports when a horizontal scroll comes to rest after the finger lifts, and forwards every scroll
 * change to a listener. On ACTION_UP a message is posted every 50 ms that compares the current
 * scrollX with the one recorded last time; once two samples match, onScrollEnd receives that
 * position divided by the view width.
 */
package com.melsatra.insta360.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

@SuppressWarnings("unused")
public class FreeCaptureHScrollView extends HorizontalScrollView {

    public interface FreeCaptureHScrollChangeListener {
        /**
         * @param percent scroll position at rest, relative to the view width
         */
        void onScrollEnd(float percent);

        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private FreeCaptureHScrollChangeListener mFreeCaptureHScrollChangeListener;

    public FreeCaptureHScrollView(Context context) {
        super(context);
        setFreeCaptureOnTouchListener();
    }

    public FreeCaptureHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFreeCaptureOnTouchListener();
    }

    public FreeCaptureHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFreeCaptureOnTouchListener();
    }

    public FreeCaptureHScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setFreeCaptureOnTouchListener();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (null != mFreeCaptureHScrollChangeListener) {
            mFreeCaptureHScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Returns false from onTouch so HorizontalScrollView still handles the touch and any fling
     * itself.
     */
    private void setFreeCaptureOnTouchListener() {
        setOnTouchListener (new OnTouchListener() {
            private int lastX = 0;
            private int touchEventId = -9983761;
            // The no-argument Handler is bound to the Looper of the thread that builds the view.
            // lastX persists across gestures, so the first check compares against the position
            // left by the previous gesture.
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scroller = (View) msg.obj;
                    if (msg.what == touchEventId) {
                        // A match means scrollX did not change over one 50 ms interval; this is
                        // treated as the end of the scroll.
                        if (lastX == scroller.getScrollX()) {
                            if (null != mFreeCaptureHScrollChangeListener) {
                                mFreeCaptureHScrollChangeListener.onScrollEnd(1f * lastX / scroller.getWidth());
                            }
                        } else {
                            // Still moving: check again in 50 ms against the position just
                            // recorded.
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 50);
                            int scrollX = scroller.getScrollX();
                            lastX = scrollX;
                        }
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 50);
                }

                return false;
            }
        });
    }

    public void setFreeCaptureHScrollChangeListener(FreeCaptureHScrollChangeListener freeCaptureHScrollChangeListener) {
        mFreeCaptureHScrollChangeListener = freeCaptureHScrollChangeListener;
    }
}
