/*
 * Draws a dial of dots as a circle centred on the view's top edge, with a fixed triangular pointer
 * below it, and turns drags outside the circle into a rotation offset. onDraw derives the radius
 * and centre from the width, and drawMarkLines turns every dot by mDisAngle. onTouchEvent records
 * the touch angle on down, sets mDisAngle from mLastDisAngle plus the angle change on move, saves
 * it on up and reports each move to the listener. setAngle sets the offset from code without a
 * callback.
 */
package com.melsatra.insta360.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.melsatra.insta360.frameworks.log.Logger;

public class AngleWheelView extends FrameLayout {
    private static final Logger sLogger = Logger.getLogger(AngleWheelView.class);
    // 将角度转化为 circle 角度的系数
    private static final float ANGLE_RATIO = 2;

    //三角形的高度
    private static final int TRIANGLE_LEN = 50;
    // 宽度半径参数
    private static final float TRIANGLE_RADIUS_RATIO = 1.1f;

    // 颜色配置信息
    private static final int CENTER_MARK_LINE_COLOR = Color.LTGRAY;
    private static final int MARK_LINE_COLOR = Color.LTGRAY;
    private static final int TRIANGLE_COLOR = Color.LTGRAY;

    /**
     * Geometry is recomputed in each onDraw from the width; touch handling reads the values from
     * the last draw.
     */
    private float mRadius;
    private float mCenterX;
    private float mCenterY;
    private float mWidth;

    private Paint mMarkLinePaint;
    private Paint mCenterMarkLinePaint;
    private Paint mTrianglePaint;
    // 当前触摸点的坐标
    private float mPointX;
    private float mPointY;
    private float mStartAngle;
    private float mCurrentAngle;
    /**
     * Offset at the end of the last drag: the base that the next drag adds to.
     */
    private float mLastDisAngle;
    private float mDisAngle;// 偏移角度
    private IOnAngleChangedListener mIOnAngleChangedListener;

    public AngleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);

        mMarkLinePaint = new Paint();
        mMarkLinePaint.setStyle(Paint.Style.FILL);
        mMarkLinePaint.setColor(MARK_LINE_COLOR);

        mCenterMarkLinePaint = new Paint();
        mCenterMarkLinePaint.setStyle(Paint.Style.FILL);
        mCenterMarkLinePaint.setColor(CENTER_MARK_LINE_COLOR);

        mTrianglePaint = new Paint();
        mTrianglePaint.setStyle(Paint.Style.FILL);
        mTrianglePaint.setColor(TRIANGLE_COLOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = Math.max(measuredMinHeight(widthSpecSize), heightSpecSize);
        setMeasuredDimension(widthSpecSize, height);
    }

    /**
     * Leaves room for the pointer below the circle. Example width 1000: the integer division 1000
     * / 2 gives 500, × 1.1 gives 550, and + 100 gives 650, while the triangle base sits at 1.1 ×
     * 500 + 50 = 600.
     */
    private int measuredMinHeight(int widthSpecSize) {
        float outRadius = widthSpecSize / 2 * TRIANGLE_RADIUS_RATIO;
        //得到最小高度
        return (int) Math.ceil(100 + outRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = getWidth();
        mRadius = mWidth / 2f;
        mCenterX = mRadius;
        // The circle's centre is on the top edge, so only its lower half falls inside the view.
        mCenterY = 0;

        drawMarkLines(canvas);
        drawTriangle(canvas);
    }

    private void drawMarkLines(Canvas canvas) {
        // 181 dots, one every 2 degrees with both 0 and 360 included, so the first and last dots
        // overlap.
        for (int i = 0; i <= 360; i = i + 2) {
            // 每隔两度画一个点
            Paint paint = (i == 90) ? mCenterMarkLinePaint : mMarkLinePaint;
            boolean drawRatio = i % 15 == 0;

            // Each dot sits at its own angle plus the offset; screen y grows downward, so with
            // offset 0 the i = 90 dot lands straight below the centre at (centerX, radius).
            float ar = i + mDisAngle;
            float sinV = (float) Math.sin(Math.PI / 180f * ar);
            float cosV = (float) Math.cos(Math.PI / 180f * ar);
            float ay = mRadius * sinV + mCenterY;
            float ax = mCenterX + mRadius * cosV;
            // Dots at multiples of 10 degrees get radius 6; the rest get 3.
            float dotRadius = i % 10 == 0 ? 6 : 3;
            RectF dotRect = new RectF(ax - dotRadius, ay - dotRadius, ax + dotRadius, ay + dotRadius);

            canvas.drawOval(dotRect, paint);
        }
    }

    private void drawTriangle(Canvas canvas) {
        float f = 90 + mDisAngle;
        // The pointer ignores the offset: an upward-pointing triangle whose tip sits 1.1 × radius
        // below the centre, just outside the circle.
        float outRadius = TRIANGLE_RADIUS_RATIO * mRadius;
        float cy = outRadius;
        float cx = mCenterX;
        float cradius = outRadius + TRIANGLE_LEN;
        // hl is half the base, tan(30°) × 50 ≈ 28.9 px; wwR is the hypotenuse, so the base corners
        // come out at (centerX ± hl, cradius), 50 px below the tip, giving sides of about 57.7 px
        // and an equilateral triangle.
        float hl = ((float) Math.tan(Math.PI / 6) * (cradius - outRadius));
        // 底边顶点相对圆心的角度
        float originAngle = (float) (Math.atan(hl / cradius) * 180 / Math.PI);
        float tAngle1 = originAngle;
        float tAngle2 = -originAngle;
        // 底边顶点到圆心的距离
        float wwR = hl / (float) Math.sin(Math.PI / 180f * originAngle);
        float cx2 = -(wwR * (float) Math.sin(Math.PI / 180f * tAngle1)) + mCenterX;
        float cy2 = wwR * (float) Math.cos(Math.PI / 180f * tAngle1);
        float cx3 = -(wwR * (float) Math.sin(Math.PI / 180f * tAngle2)) + mCenterX;
        float cy3 = wwR * (float) Math.cos(Math.PI / 180f * tAngle2);

        Path path = new Path();
        path.moveTo(cx, cy);               // 此点为多边形的起点
        path.lineTo(cx2, cy2);
        path.lineTo(cx3, cy3);
        path.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path, mTrianglePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        mPointX = event.getX();
        mPointY = event.getY();
        double dis = Math.sqrt((mCenterX - mPointX) * (mCenterX - mPointX)
                + (mCenterY - mPointY) * (mCenterY - mPointY));
        //不支持对圆盘内部点触摸
        if (dis < mRadius) {
            // Touches inside the radius are not consumed, but a lift there still saves the offset
            // so the next drag starts from it.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mLastDisAngle = mDisAngle;
            }
            result = false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The angle at touch down is the reference that each move event measures
                    // against.
                    mStartAngle = getAngle(mPointX, mPointY);
                    mCurrentAngle = mStartAngle;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mCurrentAngle = getAngle(mPointX, mPointY);

                    // Example: last offset 30 and a drag from 100 to 160 give 30 + 160 - 100 = 90.
                    mDisAngle = mLastDisAngle
                            + mCurrentAngle - mStartAngle;

                    // These two lines reduce the offset to its remainder by 360 and keep its sign:
                    // 400 becomes 40 through min, and -400 becomes -40 through max, because Java's
                    // % keeps the sign of the dividend.
                    mDisAngle = Math.min(mDisAngle, mDisAngle % 360);
                    mDisAngle = Math.max(mDisAngle, mDisAngle % 360);
                    invalidate();
                    if (mIOnAngleChangedListener != null) {
                        mIOnAngleChangedListener.onAngleChanged(mDisAngle);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Saves the offset so the next drag continues from here. setAngle also
                    // updates this base value.
                    mLastDisAngle = mDisAngle;
                    invalidate();
                    break;
                // Other actions, such as cancel, go to the default FrameLayout handling.
                default:
                    result = super.onTouchEvent(event);
            }
        }


        return result;
    }

    /**
     * atan of dy/dx gives -90 to 90 degrees; results that are not positive, from points left of
     * the centre, get 180 added, so points below the top edge span 0 to 180, and doubling
     * stretches that half turn to a full 360. Example: 100 px right and 100 px below gives 45,
     * then 90; 100 px left and 100 px below gives -45 + 180 = 135, then 270.
     */
    private float getAngle(float pointX, float pointY) {
        float dx = pointX - mCenterX;
        float dy = pointY - mCenterY;
        float degrees = (float) (Math.atan(dy / dx) * 180 / Math.PI);
        if (!(degrees > 0)) {
            degrees = 180 + degrees;
        }
        return (degrees) * ANGLE_RATIO;
    }

    /**
     * Sets both offsets so that a later drag continues from this angle; no listener call is made.
     */
    public void setAngle(float angle) {
        mDisAngle = angle;
        mLastDisAngle = angle;
        invalidate();
    }

    public float getAngle() {
        return mDisAngle;
    }

    public void setOnAngleChangedListener(IOnAngleChangedListener onAngleChangedListener) {
        mIOnAngleChangedListener = onAngleChangedListener;
    }

    public interface IOnAngleChangedListener {
        void onAngleChanged(float angle);
    }
}
