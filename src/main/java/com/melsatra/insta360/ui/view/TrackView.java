/*
 * Draws a rectangular box over the view with four corner marks and a resize handle at its
 * bottom-right, and lets the user move the box by dragging inside it or resize it by dragging the
 * handle. The box is held as a centre plus a width and height. Each change writes those fields and
 * then calls rebounds, which clamps the box into mLimitRect, places all drawables around it and
 * writes the clamped centre back. onTouchEvent picks a Mode on ACTION_DOWN, sends each ACTION_MOVE
 * to the matching update method and clears the mode on up or cancel. Callers read the box through
 * getCropRect and learn of delete taps through OnTrackViewCallback.
 */
package com.melsatra.insta360.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melsatra.insta360.R;

public class TrackView extends View {

    private static final String TAG = TrackView.class.getSimpleName();
    /**
     * Sizes in dp, turned into pixels by dp2px each time they are used; DRAWABLE_SIZE_DP is the
     * side of each corner mark and of both buttons, DRAWABLE_PADDING_DP is how far corner marks
     * sit outside the box.
     */
    public static final int DRAWABLE_SIZE_DP = 24;
    public static final int DRAWABLE_PADDING_DP = 2;
    /**
     * Default box side set by initPosition, and the smallest side updateZoom allows.
     */
    public static final int DEFALUT_RECT_SIZE_DP = 140;
    public static final int DEFALUT_RECT_MIN_SIZE_DP = 44;
    /**
     * Extra touch margin added on every side of each hit area.
     */
    public static final int DRAWABLE_PADDING_SIZE_DP = 12;
    private Drawable mLTDrawable;
    private Drawable mRTDrawable;
    private Drawable mLBDrawable;
    private Drawable mRBDrawable;
    private Drawable mZoomButtonDrawable;
    private Drawable mDeleteButtonDrawable;
    private Drawable mBackgroundDrawable;
    /**
     * Box geometry in view pixels; the drawn bounds come from these only through rebounds.
     */
    private int mCenterX;
    private int mCenterY;
    private int mRectWidth;
    private int mRectHeight;
    /**
     * Distance from the touch-down point to the top-left of the grabbed drawable (the box for a
     * drag, the handle for a zoom), so the grabbed corner follows the finger without jumping.
     */
    private int mOffsetX;
    private int mOffsetY;
    /**
     * Last non-zero view size; it stays 0 until onSizeChanged sees a real size, which keeps
     * initPosition from placing the box.
     */
    private int mWidth;
    private int mHeight;
    private Mode mMode = Mode.NONE;
    /**
     * Area the box is kept inside; if it is still null at first sizing, initPosition fills it with
     * the whole view.
     */
    private Rect mLimitRect;
    private OnTrackViewCallback mTrackCallback;
    /**
     * When false, touches are ignored and the zoom and delete buttons get empty bounds.
     */
    private boolean mIsEditState = true;

    public TrackView(Context context) {
        this(context, null);
    }


    public TrackView(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.DefaultTrackView);
    }


    public TrackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Each of the seven drawables must come from the attributes or the style, since each is used
     * below without a null check; setCallback lets a drawable's own invalidation redraw this view.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TrackView, R.attr.TrackViewStyle, defStyle);
        mLTDrawable = a.getDrawable(R.styleable.TrackView_lt_drawable);
        mRTDrawable = a.getDrawable(R.styleable.TrackView_rt_drawable);
        mLBDrawable = a.getDrawable(R.styleable.TrackView_lb_drawable);
        mRBDrawable = a.getDrawable(R.styleable.TrackView_rb_drawable);
        mBackgroundDrawable = a.getDrawable(R.styleable.TrackView_background_drawable);
        mZoomButtonDrawable = a.getDrawable(R.styleable.TrackView_zoom_drawable);
        mDeleteButtonDrawable = a.getDrawable(R.styleable.TrackView_delete_drawable);
        mLTDrawable.setCallback(this);
        mRTDrawable.setCallback(this);
        mLBDrawable.setCallback(this);
        mRBDrawable.setCallback(this);
        mBackgroundDrawable.setCallback(this);
        mZoomButtonDrawable.setCallback(this);
        mDeleteButtonDrawable.setCallback(this);
    }

    /**
     * Truncates toward zero: with density 2.625, 24 dp gives 63 px and 140 dp gives 367 px.
     */
    public int dp2px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (density * dp);
    }

    public void setOnTrackViewCallback(OnTrackViewCallback callback) {
        this.mTrackCallback = callback;
    }

    public void setLimitRect(Rect rect) {
        this.mLimitRect = rect;
    }

    /**
     * Rebounds first so the buttons' bounds are emptied or restored before the redraw.
     */
    public void setEditState(boolean isEdit) {
        mIsEditState = isEdit;
        rebounds();
        invalidate();
    }

    /**
     * Zeroing the centre is what lets initPosition run again, resetting the box to the default
     * size at the view's middle; the box is not reset until the view has a non-zero size.
     */
    public void reInitPosition() {
        mCenterX = 0;
        mCenterY = 0;
        initPosition();
        rebounds();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped, and the box is only placed while the view is at least as wide as
        // it is tall; a portrait size is stored in mWidth and mHeight, but rebounds does not run
        // for it.
        if (w != 0 && h != 0) {
            mWidth = w;
            mHeight = h;
            if (mWidth >= mHeight) {
                initPosition();
                rebounds();
            }
        }
    }

    private void initPosition() {
        // Runs only while a centre coordinate is zero, so a later size change keeps a box already
        // placed, and a limit given earlier through setLimitRect is kept. Example: a 1920x1080
        // view at density 3 gets centre (960, 540) and a 420x420 box.
        if ((mCenterX == 0 || mCenterY == 0) && mWidth != 0 && mHeight != 0) {
            mCenterX = mWidth / 2;
            mCenterY = mHeight / 2;
            mRectWidth = dp2px(DEFALUT_RECT_SIZE_DP);
            mRectHeight = mRectWidth;
            if (null == mLimitRect) {
                mLimitRect = new Rect(0, 0, mWidth, mHeight);
            }
        }
    }

    /**
     * Returns a copy of the clamped background bounds, so changing the result does not move the
     * box.
     */
    public Rect getCropRect() {
        return mBackgroundDrawable.copyBounds();
    }

    /**
     * The rect is taken as a centre and a size and then clamped by rebounds, so the stored box can
     * differ from the argument.
     */
    public void setCropRect(Rect rect) {
        mRectWidth = rect.width();
        mRectHeight = rect.height();
        mCenterX = rect.centerX();
        mCenterY = rect.centerY();
        rebounds();
        invalidate();
    }

    public Rect getLimitRect() {
        return mLimitRect;
    }

    /**
     * The whole view in its own coordinates, built from the last non-zero size.
     */
    public Rect getRect() {
        return new Rect(0, 0, mWidth, mHeight);
    }


    /**
     * This rebuilds every drawable's bounds from the centre and size. Clamping is skipped while
     * mLimitRect is null.
     */
    private void rebounds() {
        // Integer halves: an odd size such as 141 gives 70 on each side, so unclamped bounds are
        // 140 wide; the clamp branches instead rebuild the far edge from the full size.
        int halfWidth = mRectWidth / 2;
        int halfHeight = mRectHeight / 2;
        int l = mCenterX - halfWidth;
        int r = mCenterX + halfWidth;
        int t = mCenterY - halfHeight;
        int b = mCenterY + halfHeight;

        // Left and top take precedence: a box wider than the limit is pinned to the limit's left
        // edge and runs past its right. Example: limit 0..1080, centre x 100, width 420 gives l =
        // -110, so l becomes 0, r becomes 420 and the centre moves to 210.
        if (mLimitRect != null) {
            if (l < mLimitRect.left) {
                l = mLimitRect.left;
                r = l + mRectWidth;
            } else if (r > mLimitRect.right) {
                r = mLimitRect.right;
                l = r - mRectWidth;
            }

            if (t < mLimitRect.top) {
                t = mLimitRect.top;
                b = t + mRectHeight;
            } else if (b > mLimitRect.bottom) {
                b = mLimitRect.bottom;
                t = b - mRectHeight;
            }
        }

        mBackgroundDrawable.setBounds(l, t, r, b);
        Rect bounds = mBackgroundDrawable.getBounds();


        // Writes the clamped centre back so the next drag or zoom starts from where the box is
        // drawn, not from where it was asked to be.
        mCenterX = bounds.centerX();
        mCenterY = bounds.centerY();


        // Each corner mark is a DRAWABLE_SIZE_DP square aligned to its corner and pushed
        // DRAWABLE_PADDING_DP outward on both axes; at density 3 the top-left mark of a box at
        // (0,0) spans -6..66.
        int utilPadding = dp2px(DRAWABLE_PADDING_DP);
        mLTDrawable.setBounds(bounds.left - utilPadding, bounds.top - utilPadding, bounds.left + dp2px(DRAWABLE_SIZE_DP) - utilPadding, bounds.top + dp2px(DRAWABLE_SIZE_DP) - utilPadding);
        mRTDrawable.setBounds(bounds.right - dp2px(DRAWABLE_SIZE_DP) + utilPadding, bounds.top - utilPadding, bounds.right + utilPadding, bounds.top + dp2px(DRAWABLE_SIZE_DP) - utilPadding);
        mLBDrawable.setBounds(bounds.left - utilPadding, bounds.bottom - dp2px(DRAWABLE_SIZE_DP) + utilPadding, bounds.left + dp2px(DRAWABLE_SIZE_DP) - utilPadding, bounds.bottom + utilPadding);
        mRBDrawable.setBounds(bounds.right - dp2px(DRAWABLE_SIZE_DP) + utilPadding, bounds.bottom - dp2px(DRAWABLE_SIZE_DP) + utilPadding, bounds.right + utilPadding, bounds.bottom + utilPadding);
        // The zoom and delete buttons are centred on the box's bottom-right and top-left corners.
        int half = dp2px(DRAWABLE_SIZE_DP) / 2;
        mZoomButtonDrawable.setBounds(bounds.right - half, bounds.bottom - half, bounds.right + half, bounds.bottom + half);
        mDeleteButtonDrawable.setBounds(bounds.left - half, bounds.top - half, bounds.left + half, bounds.top + half);

        // Empty bounds make the hit tests in touchDownZoomButton and in the click methods match no
        // point.
        if (!mIsEditState) {
            mZoomButtonDrawable.setBounds(0, 0, 0, 0);
            mDeleteButtonDrawable.setBounds(0, 0, 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for the down event while disabled or not editing means this view takes
        // none of the gesture.
        if (!isEnabled()) {
            return false;
        }

        if (!mIsEditState) {
            return false;
        }

        final int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The zoom handle is tested first because its touch area overlaps the box's own
                // grown area at that corner; whichever test succeeds sets mMode for the moves that
                // follow.
                if (touchDownZoomButton(event) || touchDownClickButton(event) || startDragging(event)) {
                    return true;
                }
                break;
            // A move while mMode is NONE falls through and returns false.
            case MotionEvent.ACTION_MOVE: {
                if (mMode == Mode.Drag) {
                    updateDragging(event);
                    return true;
                } else if (mMode == Mode.Click) {
                    updateClickButton(event);
                    return true;
                } else if (mMode == Mode.Zoom) {
                    updateZoom(event);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up, except that touchUpClickButton fires the delete callback
            // only on ACTION_UP.
            case MotionEvent.ACTION_CANCEL: {
                if (mMode == Mode.Drag) {
                    setPressed(false);
                    mMode = Mode.NONE;
                    return true;
                } else if (mMode == Mode.Zoom) {
                    setPressed(false);
                    mMode = Mode.NONE;
                    return true;
                } else if (mMode == Mode.Click) {
                    touchUpClickButton(event);
                    setPressed(false);
                    mMode = Mode.NONE;
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * A tap counts only when the finger lifts inside the delete button's bounds grown by
     * DRAWABLE_PADDING_SIZE_DP while the button drawable still holds the pressed state; that state
     * is then cleared and the area redrawn.
     */
    private void touchUpClickButton(MotionEvent ev) {
        Rect rect = mDeleteButtonDrawable.copyBounds();
        int dp = dp2px(DRAWABLE_PADDING_SIZE_DP);
        rect.inset(-dp, -dp);
        boolean isClick = rect.contains((int) ev.getX(), (int) ev.getY());
        boolean isPressed = false;
        int[] stateSet = mDeleteButtonDrawable.getState();
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed) {
                isPressed = true;
            }
        }
        boolean isClickDeleteTrack = false;
        if (isEnabled() && isClick && isPressed) {
            // 取消状态
            mDeleteButtonDrawable.setState(new int[]{});
            invalidate(rect);
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                isClickDeleteTrack = true;
            }
        }
        if (isClickDeleteTrack) {
            invalidate(rect);
            onClickDeleteTrack();
        }
    }

    /**
     * Does nothing when no callback has been set.
     */
    private void onClickDeleteTrack() {
        if (mTrackCallback != null) {
            mTrackCallback.onClickDeleteTrack();
        }
    }

    /**
     * Leaving the grown button area while pressed clears the pressed state and sets mMode to NONE,
     * so the later up event no longer counts as a tap and onTouchEvent returns false for it.
     */
    private void updateClickButton(MotionEvent ev) {
        Rect rect = mDeleteButtonDrawable.copyBounds();
        int dp = dp2px(DRAWABLE_PADDING_SIZE_DP);
        rect.inset(-dp, -dp);
        boolean isClick = rect.contains((int) ev.getX(), (int) ev.getY());
        boolean isPressed = false;
        int[] stateSet = mDeleteButtonDrawable.getState();
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed) {
                isPressed = true;
            }
        }
        if (isEnabled() && !isClick && isPressed) {
            // 取消状态
            mDeleteButtonDrawable.setState(new int[]{});
            invalidate(rect);
            mMode = Mode.NONE;
        }
    }

    private boolean touchDownClickButton(MotionEvent ev) {
        return false;
    }

    /**
     * Keeps the box's top-left corner fixed and moves the bottom-right corner with the handle: tX
     * is the handle's new left edge, so adding half the handle width gives the box's new right
     * edge. Example at density 3: box left 100, handle 72 wide, handle left 500 gives width 500 +
     * 36 - 100 = 436.
     */
    private void updateZoom(MotionEvent ev) {
        // 手指当前位置
        int tX = (int) ev.getX() - this.mOffsetX;
        int tY = (int) ev.getY() - this.mOffsetY;

        Rect old = mBackgroundDrawable.getBounds();

        // 重新设置大小
        mRectWidth = tX + mZoomButtonDrawable.getBounds().width() / 2 - old.left;
        mRectHeight = tY + mZoomButtonDrawable.getBounds().height() / 2 - old.top;

        // Expects mLimitRect to be set, which initPosition does once the view is sized. The limit
        // cap runs before the minimum, so the 44 dp minimum wins when the limit is smaller.
        if (mRectWidth > mLimitRect.width()) {
            mRectWidth = mLimitRect.width();
        }
        if (mRectHeight > mLimitRect.height()) {
            mRectHeight = mLimitRect.height();
        }

        int min = dp2px(DEFALUT_RECT_MIN_SIZE_DP);
        if (mRectWidth < min) {
            mRectWidth = min;
        }
        if (mRectHeight < min) {
            mRectHeight = min;
        }

        // 计算最新中心点
        mCenterX = old.left + mRectWidth / 2;
        mCenterY = old.top + mRectHeight / 2;

        rebounds();
        invalidate();
    }

    /**
     * The box keeps its size while its left and top follow the finger minus the touch-down offset;
     * rebounds then pushes it back inside the limit.
     */
    private void updateDragging(MotionEvent ev) {
        // 手指当前位置
        int tX = (int) ev.getX() - this.mOffsetX;
        int tY = (int) ev.getY() - this.mOffsetY;
        // mOffset was taken from the box's top-left corner, so tX is the box's left edge and
        // adding half the width gives the new centre.
        mCenterX = tX + mRectWidth / 2;
        mCenterY = tY + mRectHeight / 2;
        rebounds();
        invalidate();
    }

    /**
     * The hit area is the box grown by DRAWABLE_PADDING_SIZE_DP on every side, 36 px at density 3,
     * so a touch just outside the drawn edge still grabs it.
     */
    private boolean startDragging(MotionEvent ev) {
        Rect rect = mBackgroundDrawable.copyBounds();
        int dp = dp2px(DRAWABLE_PADDING_SIZE_DP);
        rect.inset(-dp, -dp);
        boolean isDragging = rect.contains((int) ev.getX(), (int) ev.getY());

        Log.i(TAG, "startDragging:" + rect + " x:" + ev.getX() + " y:" + ev.getY());
        if (isDragging) {
            mMode = Mode.Drag;
            setPressed(true);
            // 记录一下点击点和区域左上角的差
            final float ptX = ev.getX();
            final float ptY = ev.getY();
            // Offset from the box's top-left, which updateDragging subtracts to get the new left
            // and top.
            mOffsetX = (int) (ptX - mBackgroundDrawable.getBounds().left);
            mOffsetY = (int) (ptY - mBackgroundDrawable.getBounds().top);
        }

        return isDragging;
    }

    /**
     * Works like startDragging but for the zoom handle; the offset is taken from the handle's
     * top-left, which updateZoom relies on when it adds half the handle size.
     */
    private boolean touchDownZoomButton(MotionEvent ev) {
        Rect rect = mZoomButtonDrawable.copyBounds();
        int dp = dp2px(DRAWABLE_PADDING_SIZE_DP);
        rect.inset(-dp, -dp);
        boolean isDragging = rect.contains((int) ev.getX(), (int) ev.getY());

        Log.i(TAG, "touchDownZoomButton:" + rect + " x:" + ev.getX() + " y:" + ev.getY());
        if (isDragging) {
            mMode = Mode.Zoom;
            setPressed(true);
            // 记录一下点击点和区域左上角的差
            final float ptX = ev.getX();
            final float ptY = ev.getY();
            mOffsetX = (int) (ptX - mZoomButtonDrawable.getBounds().left);
            mOffsetY = (int) (ptY - mZoomButtonDrawable.getBounds().top);
        }

        return isDragging;
    }

    /**
     * 触摸事件
     */
    private enum Mode {
        /**
         * 拖拽
         */
        Drag,
        /**
         * 缩放
         */
        Zoom,
        /**
         * 单击
         */
        Click,
        /**
         * none
         */
        NONE
    }

    /**
     * Drawn back to front: the box first, then the corner marks and the zoom handle on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        mBackgroundDrawable.draw(canvas);
        mLTDrawable.draw(canvas);
        mRTDrawable.draw(canvas);
        mLBDrawable.draw(canvas);
        mRBDrawable.draw(canvas);
        mZoomButtonDrawable.draw(canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Implemented by the owner to learn that the delete button was tapped; called from
     * touchUpClickButton during touch handling.
     */
    public interface OnTrackViewCallback {
        void onClickDeleteTrack();
    }
}
