/*
 * A vertical slider view whose thumb position (mValue, 0 at the track top to 1 at the bottom) is
 * split into three equal ranges, each interpolating between two rows of the fov/distance table in
 * datas. Touches either start dragging the thumb or tap the top-right icon, which toggles between
 * the little star and magic ball variants. Dragging reports the raw value to
 * OnValueChangedListener and the interpolated fov and distance to OnDataProvider.
 * updateRangePercent runs the other way: it maps an external fov and distance back onto a thumb
 * position. Geometry is computed in onSizeChanged, so setValue and setRangePercent rely on mHeight
 * having been set.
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
import com.melsatra.insta360.frameworks.log.Logger;

public class FCControlBar extends View {

    /**
     * Sizes in dp, turned into pixels with dp2px at each use; the track runs from
     * PROGRESS_PADDING_TOP down to the view height minus PROGRESS_PADDING_TOP.
     */
    public static final int WIDTH_DP = 88;
    public static final int PROGRESS_WIDTH_DP = 12;
    public static final int PROGRESS_PADDING_TOP = 32;
    public static final int THUMB_PIC_WIDTH_DP = 40;
    public static final int THUMB_PIC_PADDING_LEFT = 8;
    public static final int THUMB_PIC_HEIGHT_DP = 32;

    public static final int BUTTON_WIDTH_DP = 40;


    private int mWidth;
    private int mHeight;
    private boolean mClickButtonEnabled = true;
    /**
     * Gesture claimed on ACTION_DOWN; MOVE and UP/CANCEL are routed by it, and it returns to NONE
     * when the gesture ends.
     */
    private enum Mode {
        Drag,
        Click,
        NONE
    }
    private Mode mMode = Mode.NONE;

    private static final Logger sLogger = Logger.getLogger(FCControlBar.class);
    private Drawable mProgressBackground;
    private Drawable mCBtnDrawable;
    private Drawable mZoomInDrawable;
    private Drawable mPerspectiveDrawable;
    private Drawable mFishEyeDrawable;
    private Drawable mMagicBallDrawable;
    private Drawable mLittleStarDrawable;
    /**
     * Touch y minus the thumb's top at ACTION_DOWN, so the thumb keeps its grip point while it is
     * dragged.
     */
    private int mDragOffset;
    /**
     * Selects which top icon is drawn and hit-tested, and which datas columns are read for range
     * 0.
     */
    private boolean mIsLittleStarMode = true;
    private OnValueChangedListener mValueChangedListener;
    private OnDataProvider mDataProvider;

    /**
     * Starts at 2/3, which equals 2 * RANGE_LENGTH as a float, so getCurrentRange reports range 1
     * with percent 1.
     */
    private float mValue = 0.66666667f;
    private static final float RANGE_LENGTH = 0.33333334f;

    // each row: {fov, distance, fov when not little star, distance when not little star}
    double[][] datas = new double[][]{
            {148,750,100,1588},
            {100,650,100,650},
            {80, 0,80,0},
            {60, 0,60,0},
    };

    public FCControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    public FCControlBar(Context context) {
        this(context, null);
    }

    public FCControlBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.DefaultFCControlBar);
    }


    /**
     * Returns false only when doubleFov equals datas[0][2] (100) and, in addition, singleFov is
     * above datas[1][1] (650) or the view is already in magic ball mode. Any other fov counts as
     * little star.
     */
    public boolean testIsLittleStarMode(double doubleFov, double singleFov) {
        if (datas[0][2] != doubleFov
                || (!(singleFov > datas[1][1]) && mIsLittleStarMode)) {
            return true;
        }
        return false;
    }

    /**
     * Walks rows 1..3 until one has a fov at or below doubleFov. If the distance is at least that
     * row's distance, the range ends at that row (i - 1); otherwise it is i. Example, little star:
     * fov 90 and distance 0 pass at row 2 (80, 0), giving range 1; fov 100 and distance 700 pass
     * at row 1 (100, 650), giving range 0.
     */
    public int getRange(double doubleFov, double singleFov) {
        boolean isLittleStar = testIsLittleStarMode(doubleFov, singleFov);
        int index = isLittleStar ? 0 : 2;
        int range = datas.length - 2;
        for(int i = 1;i < datas.length;i ++) {
            double[] data = datas[i];
            if (doubleFov >= data[index]) {
                if (singleFov >= data[index + 1]) {
                    range = i - 1;
                } else {
                    range = i;
                }
                break;
            }
        }
        // The result is always 0, 1 or 2, so range + 1 stays a valid row of datas.
        return Math.min(datas.length - 2, Math.max(0, range));
    }


    /**
     * Inverts the interpolation in updateDataListener: 0 is the upper row of the range and 1 the
     * lower. Example: range 1 with fov 90 lies between fov 100 and 80, giving 1 - (90 - 80) / 20 =
     * 0.5.
     */
    public double getRangePercent(double doubleFov, double singleFov) {
        int range = getRange(doubleFov, singleFov);
        boolean isLittleStar = testIsLittleStarMode(doubleFov, singleFov);
        double[] highData = datas[range];
        double[] lowData = datas[range + 1];

        double result = 0;
        int index = isLittleStar ? 0 : 2;
        double highFov = highData[index];
        double lowFov =  lowData[index];

        Log.i("yyy","fov:"+doubleFov+";distance:"+singleFov+";maxFov:"+highFov + ";minFov:"+lowFov +";range:"+range);
        if (lowFov != highFov) {
            result = 1.0 - (doubleFov - lowFov) / (highFov - lowFov);
            result = Math.min(1,Math.max(0,result));
        } else {
            double highDistance = highData[index + 1];
            double lowDistance = lowData[index + 1];

            result = 1.0 - (singleFov - lowDistance) / (highDistance - lowDistance);

            result = Math.min(1,Math.max(0,result));
        }

        return result;
    }

    /**
     * Resolves attributes from the FCControlBarStyle theme attribute, falling back to defStyleAttr
     * as a style resource. The two-argument constructor passes R.style.DefaultFCControlBar here.
     * All seven drawables must resolve, because setCallback is called on each one so that its own
     * invalidations redraw this view.
     */
    private void init(AttributeSet attrs, int defStyleAttr) {
        final TypedArray a =
                getContext().obtainStyledAttributes(attrs, R.styleable.FCControlBar, R.attr.FCControlBarStyle, defStyleAttr);

        mProgressBackground = a.getDrawable(R.styleable.FCControlBar_progress_background);
        mProgressBackground.setCallback(this);

        mCBtnDrawable = a.getDrawable(R.styleable.FCControlBar_button_bg);
        mCBtnDrawable.setCallback(this);

        mLittleStarDrawable = a.getDrawable(R.styleable.FCControlBar_little_star_bg);
        mLittleStarDrawable.setCallback(this);

        mMagicBallDrawable = a.getDrawable(R.styleable.FCControlBar_magicball_bg);
        mMagicBallDrawable.setCallback(this);

        mFishEyeDrawable = a.getDrawable(R.styleable.FCControlBar_fisheye_bg);
        mFishEyeDrawable.setCallback(this);

        mPerspectiveDrawable = a.getDrawable(R.styleable.FCControlBar_perspective_bg);
        mPerspectiveDrawable.setCallback(this);

        mZoomInDrawable = a.getDrawable(R.styleable.FCControlBar_zoomin_bg);
        mZoomInDrawable.setCallback(this);
    }

    /**
     * Truncates toward zero, so dp2px(a) + dp2px(b) may differ by a pixel from dp2px(a + b).
     */
    public int dp2px(int dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.mValueChangedListener = listener;
    }

    public void setOnDataProvider(OnDataProvider provider) {
        this.mDataProvider = provider;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        MeasureSpec.getSize(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width is fixed at 88dp whatever the parent offers. The height is taken from the spec's
        // size as is.
        setMeasuredDimension(dp2px(WIDTH_DP), heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;


        // init mProgressBackground
        int progressHeight = h - dp2px(PROGRESS_PADDING_TOP * 2);
        // The 12dp track is centred in the 40dp thumb column, starting 14dp from the left.
        int left = dp2px((BUTTON_WIDTH_DP - PROGRESS_WIDTH_DP) / 2);
        mProgressBackground.setBounds(left, dp2px(PROGRESS_PADDING_TOP), left + dp2px(PROGRESS_WIDTH_DP), dp2px(PROGRESS_PADDING_TOP) + progressHeight);

        // init the first button
        left = 0;
        // Places the 40dp thumb so its centre sits at mValue along the track. Example with density
        // 1 and h = 400: track 336, so the top is 224 - 20 + 32 = 236 and the centre is 256.
        int top = (int) (progressHeight * mValue - dp2px(BUTTON_WIDTH_DP / 2) + dp2px(PROGRESS_PADDING_TOP));
        mCBtnDrawable.setBounds(left, top, left + dp2px(THUMB_PIC_WIDTH_DP), top + dp2px(THUMB_PIC_WIDTH_DP));

        // init little star and magic ball
        left = dp2px(BUTTON_WIDTH_DP + THUMB_PIC_PADDING_LEFT);
        // Icons sit in a column 48dp from the left, each vertically centred on a quarter mark of
        // the track (top, 1/3, 2/3, bottom). Little star and magic ball share the top slot.
        top = dp2px(PROGRESS_PADDING_TOP) - dp2px(THUMB_PIC_HEIGHT_DP) / 2;
        mLittleStarDrawable.setBounds(left, top, left + dp2px(THUMB_PIC_WIDTH_DP), top + dp2px(THUMB_PIC_HEIGHT_DP));
        mMagicBallDrawable.setBounds(left, top, left + dp2px(THUMB_PIC_WIDTH_DP), top + dp2px(THUMB_PIC_HEIGHT_DP));

        // init fish eye
        mFishEyeDrawable.setBounds(left, top + progressHeight / 3, left + dp2px(THUMB_PIC_WIDTH_DP), top + dp2px(THUMB_PIC_HEIGHT_DP) + progressHeight / 3);

        // init perspective
        mPerspectiveDrawable.setBounds(left, top + (progressHeight / 3) * 2, left + dp2px(THUMB_PIC_WIDTH_DP), top + dp2px(THUMB_PIC_HEIGHT_DP) + (progressHeight / 3) * 2);

        // init zoom in
        mZoomInDrawable.setBounds(left, top + progressHeight, left + dp2px(THUMB_PIC_WIDTH_DP), top + dp2px(THUMB_PIC_HEIGHT_DP) + progressHeight);
    }

    /**
     * Moves the thumb without clamping and reports the value with triggerBySlide false. It does
     * not notify OnDataProvider.
     */
    public void setValue(float value) {
        mValue = value;
        final Rect r = mCBtnDrawable.getBounds();
        final int y = (int) ((mHeight - dp2px(PROGRESS_PADDING_TOP * 2)) * mValue + dp2px(PROGRESS_PADDING_TOP));
        mCBtnDrawable.setBounds(r.left, y - dp2px(BUTTON_WIDTH_DP / 2), r.right, y + dp2px(BUTTON_WIDTH_DP / 2));
        invalidate();
        if (mValueChangedListener != null) {
            mValueChangedListener.onValueChanged(this, mValue, false);
        }
    }

    public float getValue() {
        return mValue;
    }

    /**
     * Linear interpolation: raw 0 gives min and raw 1 gives max.
     */
    private double getValue(double min, double max, float raw) {
        return (max - min) * raw + min;
    }

    public boolean isLittleStarMode() {
        return mIsLittleStarMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        sLogger.d("onTouchEvent, event");
        if (!isEnabled()) {
            return false;
        }

        final int action = MotionEventCompat.getActionMasked(event);
        sLogger.d("actionMasked = " + action);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The mode icon takes precedence over the thumb when both contain the touch point.
                if (mClickButtonEnabled && clickButtonDown(event)) {
                    return true;
                }
                if (startDragging(event)) {
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mMode == FCControlBar.Mode.Drag) {
                    updateDragging(event);
                    return true;
                } else if (mMode == FCControlBar.Mode.Click) {
                    clickButtonMove(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // CANCEL ends a drag the same way UP does. For a click, clickButtonUp toggles the mode
            // only on a real UP.
            case MotionEvent.ACTION_UP:
                switch (mMode) {
                    case Drag:
                        final Rect r = mCBtnDrawable.getBounds();
                        setPressed(false);
                        invalidate(r);

                        if (mValueChangedListener != null) {
                            mValueChangedListener.onStopDraggingButton(this);
                        }
                        mMode = FCControlBar.Mode.NONE;
                        return true;

                    case Click:
                        clickButtonUp(event);
                        mMode = FCControlBar.Mode.NONE;
                        return true;
                }
        }

        return false;
    }

    /**
     * While click handling is off, the current top icon is shown in its pressed state; re-enabling
     * clears that state.
     */
    public void setClickButtonEnabled(boolean clickButtonEnabled) {
        this.mClickButtonEnabled = clickButtonEnabled;
        Drawable d;
        if (!mClickButtonEnabled) {
            d = mIsLittleStarMode ? mLittleStarDrawable : mMagicBallDrawable;
            d.setState(new int[]{android.R.attr.state_pressed});
            invalidate(d.getBounds());
        } else {
            d = mIsLittleStarMode ? mLittleStarDrawable : mMagicBallDrawable;
            d.setState(new int[]{});
            invalidate(d.getBounds());
        }
    }

    /**
     * Reports a hit even when no state changes, so the DOWN is consumed either way.
     */
    private boolean clickButtonDown(MotionEvent event) {
        Drawable d = mIsLittleStarMode ? mLittleStarDrawable : mMagicBallDrawable;
        final Rect r = d.getBounds();
        final boolean pressed = r.contains((int) event.getX(), (int) event.getY());
        if (isEnabled() && pressed) {
            mMode = FCControlBar.Mode.Click;
            d.setState(new int[]{android.R.attr.state_pressed});
            invalidate(r);
        }
        return pressed;
    }

    /**
     * Sliding off the pressed icon releases it and drops the gesture to NONE, so a later UP cannot
     * toggle the mode.
     */
    private void clickButtonMove(MotionEvent event) {
        Drawable d = mIsLittleStarMode ? mLittleStarDrawable : mMagicBallDrawable;
        final Rect r = d.getBounds();
        final boolean contains = r.contains((int) event.getX(), (int) event.getY());
        boolean isPress = false;
        for (int state : d.getState()) {
            if (state == android.R.attr.state_pressed) {
                isPress = true;
                break;
            }
        }
        if (isEnabled() && !contains && isPress) {
            d.setState(new int[]{});
            invalidate(r);
            mMode = FCControlBar.Mode.NONE;
        }
    }

    private void clickButtonUp(MotionEvent event) {
        Drawable d = mIsLittleStarMode ? mLittleStarDrawable : mMagicBallDrawable;
        final Rect r = d.getBounds();
        final boolean contains = r.contains((int) event.getX(), (int) event.getY());

        boolean isPress = false;
        for (int state : d.getState()) {
            if (state == android.R.attr.state_pressed) {
                isPress = true;
                break;
            }
        }
        boolean needChangeButton = false;
        if (isEnabled() && contains && isPress) {
            d.setState(new int[]{});
            invalidate(r);
            // Toggling needs the release inside the icon while it still shows pressed, and the
            // action must be UP rather than CANCEL.
            needChangeButton = event.getAction() == MotionEvent.ACTION_UP;
        }
        if (needChangeButton) {
            mIsLittleStarMode = !mIsLittleStarMode;
            invalidate(r);
            // After a toggle, the provider receives values from the other column pair in range 0.
            updateDataListener();
        }
    }

    private boolean startDragging(MotionEvent event) {
        final Rect r = mCBtnDrawable.getBounds();
        final boolean pressed = r.contains((int) event.getX(), (int) event.getY());
        sLogger.d("bound:" + r + " x:" + event.getX() + " y:" + event.getY());
        if (pressed) {
            mMode = FCControlBar.Mode.Drag;

            setPressed(true);

            // setPressed also updates mCBtnDrawable's state through drawableStateChanged.
            mDragOffset = (int) (event.getY() - r.top);

            invalidate(r);

            if (mValueChangedListener != null) {
                mValueChangedListener.onStartDraggingButton(this);
            }

        }
        return pressed;
    }

    private void updateDragging(MotionEvent event) {
        final int y = (int) event.getY();
        final Rect r = mCBtnDrawable.getBounds();
        final int radius = r.height() / 2;
        // Despite its name, top is the thumb's new centre: touch y minus the grip offset plus half
        // the thumb height. It is clamped to the track ends.
        int top = y - mDragOffset + radius;
        if (top < dp2px(PROGRESS_PADDING_TOP)) {
            top = dp2px(PROGRESS_PADDING_TOP);
        } else if (top > mHeight - dp2px(PROGRESS_PADDING_TOP)) {
            top = mHeight - dp2px(PROGRESS_PADDING_TOP);
        }

        // Converts the centre back into 0..1. Example: with a 336px track, a centre at 200 gives
        // (200 - 32) / 336 = 0.5.
        mValue = 1.0f * (top - dp2px(PROGRESS_PADDING_TOP)) / (mHeight - dp2px(PROGRESS_PADDING_TOP * 2));
        final int oldTop = r.top;
        // The dirty region spans the thumb's old and new extents, so no trail of the old thumb is
        // left behind.
        final int invalidateTop = Math.min(oldTop, top - radius);
        final int invalidateBottom = Math.max(r.bottom, top + radius);

        mCBtnDrawable.setBounds(r.left, top - dp2px(BUTTON_WIDTH_DP / 2), r.right, top + dp2px(BUTTON_WIDTH_DP / 2));
        invalidate(r.left, invalidateTop, r.right, invalidateBottom);
        if (mValueChangedListener != null) {
            mValueChangedListener.onValueChanged(this, mValue, true);
        }
        updateDataListener();
    }

    /**
     * Interpolates fov and distance between the range's two rows. Example: range 1 at percent 0.5
     * gives fov 100 + (80 - 100) * 0.5 = 90 and distance 650 - 650 * 0.5 = 325.
     */
    private void updateDataListener() {
        if (mDataProvider != null) {
            int range = getCurrentRange();
            float rangePercent = getCurrentRangePercent();
            double[] left = datas[range];
            double[] right = datas[range + 1];
            // Only the upper row of range 0 has distinct magic ball values; every lower row reads
            // columns 0 and 1.
            int add = range == 0 && !isLittleStarMode() ? 2 : 0;
            double fov = getValue(left[0 + add], right[0], rangePercent);
            double distance = getValue(left[1 + add], right[1], rangePercent);
            Log.i("xxx","fov:"+fov+";distance:"+distance+";range:"+range+";percent:"+rangePercent+":value:"+mValue);
            mDataProvider.onDataChanged(this,fov,distance,range,rangePercent);
        }
    }

    /**
     * Returns the live table, so writes by callers change every later lookup.
     */
    public double[][] getDatas() {
        return datas;
    }

    /**
     * Upper bounds are inclusive: exactly 1/3 is range 0 and exactly 2/3 is range 1.
     */
    public int getCurrentRange() {
        if (mValue <= RANGE_LENGTH) {                    // first range
            return 0;
        } else if (mValue <= 2 * RANGE_LENGTH) {    // second range
            return 1;
        } else {                                                        // third range
            return 2;
        }
    }

    /**
     * Position inside the current third, as 0..1. Example: mValue 0.5 is range 1 with percent (0.5
     * - 0.3333) / 0.3333 = 0.5.
     */
    public float getCurrentRangePercent() {
        float percent;
        if (mValue <= RANGE_LENGTH) {                    // first range
            percent =  mValue / (RANGE_LENGTH);
        } else if (mValue <= 2 * RANGE_LENGTH) {    // second range
            percent = ((mValue - RANGE_LENGTH) / (RANGE_LENGTH));
        } else {                                                        // third range
            percent = ((mValue - (RANGE_LENGTH * 2)) / (RANGE_LENGTH));
        }
        return percent;
    }

    /**
     * The mode is updated only for range 0 and only after the thumb has moved, so the test still
     * sees the previous mode.
     */
    public void updateRangePercent(double fov,double distance){
        int range = getRange(fov,distance);
        double percent = getRangePercent(fov,distance);
        setRangePercent(range, percent);
        if (range == 0) {
            mIsLittleStarMode = testIsLittleStarMode(fov, distance);
        }
    }

    public void setRangePercent(int range, double value) {

        //进度条滚动

        final Rect r = mCBtnDrawable.getBounds();
        final int radius = r.height() / 2;
        final int progressHeight = mHeight - dp2px(PROGRESS_PADDING_TOP * 2);

        // Each range covers one third. Example: range 1 with value 0.5 gives 0.5; the result is
        // clamped to 0..1.
        mValue = (float) (1/3f*(value+range));

        if(mValue>1){
            mValue = 1;
        }

        if(mValue<0){
            mValue = 0;
        }
        final int y = (int) (progressHeight * mValue + dp2px(PROGRESS_PADDING_TOP));
        final int oldTop = r.top;
        final int invalidateTop = Math.min(oldTop, y - radius);
        final int invalidateBottom = Math.max(r.bottom, y + radius);

        mCBtnDrawable.setBounds(r.left, y - dp2px(BUTTON_WIDTH_DP / 2), r.right, y + dp2px(BUTTON_WIDTH_DP / 2));
        invalidate(r.left, invalidateTop, r.right, invalidateBottom);
        if (mValueChangedListener != null) {
            mValueChangedListener.onValueChanged(this, mValue, false);
        }
    }


    /**
     * The thumb is drawn last so it stays above the track and icons.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        mProgressBackground.draw(canvas);
        if (mIsLittleStarMode) {
            mLittleStarDrawable.draw(canvas);
        } else {
            mMagicBallDrawable.draw(canvas);
        }
        mFishEyeDrawable.draw(canvas);
        mPerspectiveDrawable.draw(canvas);
        mZoomInDrawable.draw(canvas);
        mCBtnDrawable.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateFromDrawableState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateFromDrawableState();
    }

    /**
     * Copies the view's drawable state, such as pressed or focused, onto the thumb drawable.
     */
    private void updateFromDrawableState() {
        final int[] drawableState = getDrawableState();
        boolean hasFocus = false;
        boolean pressed = false;
        for (int state : drawableState) {
            if (state == android.R.attr.state_focused) {
                hasFocus = true;
            } else if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }

        if (isEnabled() && !hasFocus && pressed) {

        }
        mCBtnDrawable.setState(drawableState);
    }


    /**
     * triggerBySlide is true only for values from a drag; setValue and setRangePercent pass false.
     */
    public interface OnValueChangedListener {
        public void onValueChanged(FCControlBar v, float newValue, boolean triggerBySlide);

        public void onStartDraggingButton(FCControlBar v);

        public void onStopDraggingButton(FCControlBar v);
    }

    /**
     * bigAngle and smallAngle carry the interpolated fov and distance; raw is the percent within
     * the range.
     */
    public interface OnDataProvider {
        public void onDataChanged(FCControlBar v,
                                  double bigAngle, double smallAngle,
                                  int range, float raw);
    }


}
