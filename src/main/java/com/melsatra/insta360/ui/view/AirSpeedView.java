/*
 * Builds a vertical speed stepper: a speed-up arrow, a text label and a slow-down arrow stacked in
 * one column. The current step lives in mSpeedValue, which setSpeed and both arrow click handlers
 * read and rewrite. Each change updates the label, hides any arrow that would step past a limit
 * and passes the new multiplier to the listener. mSlowestValue decides whether the bottom step is
 * 0.5X or 0.25X; it is read only on later changes, so call setSlowestValue before setSpeed for the
 * arrows to match.
 */
package com.melsatra.insta360.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsatra.insta360.R;

public class AirSpeedView extends LinearLayout {
    private ImageView mSpeedUp;
    private ImageView mSpeedCut;
    private AppCompatTextView mSpeedText;
    /**
     * Current step; set to SINGLE in init and changed only by setSpeed and the two click handlers.
     */
    private SpeedValue mSpeedValue;

    /**
     * Lowest step the down arrow may reach; with the default HALF, 0.25X is never reached by
     * clicking.
     */
    private SpeedValue mSlowestValue = SpeedValue.HALF;
    /**
     * Receives the multiplier after each step change, including direct setSpeed calls; may be
     * null.
     */
    private OnChangeSpeedListener mChangeSpeedListener;

    public AirSpeedView(Context context) {
        this(context, null);
    }

    public AirSpeedView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirSpeedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public void setOnChangeSpeedListener(OnChangeSpeedListener changeSpeedListener) {
        mChangeSpeedListener = changeSpeedListener;
    }

    /**
     * Only stores the floor; arrow visibility catches up on the next setSpeed call or arrow click.
     */
    public void setSlowestValue(SpeedValue slowestValue) {
        this.mSlowestValue = slowestValue;
    }

    /**
     * Display metrics turn dp into pixels: a 30dp by 99dp column split into three 33dp rows, since
     * 3 × 33 = 99.
     */
    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        float linearWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                30, dm);
        float linearHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                99, dm);

        float textHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                33, dm);

        mSpeedUp = new ImageView(context);
        mSpeedCut = new ImageView(context);
        mSpeedText = new AppCompatTextView(context);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                (int) linearWidth, (int) linearHeight);
        this.setLayoutParams(linearLayoutParams);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundResource(R.drawable.air_speed_bg);

        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                (int) linearWidth, (int) textHeight);
        imageLayoutParams.gravity = Gravity.CENTER;
        mSpeedUp.setLayoutParams(imageLayoutParams);
        mSpeedCut.setLayoutParams(imageLayoutParams);
        mSpeedUp.setImageResource(R.drawable.icon_speed_up);
        mSpeedCut.setImageResource(R.drawable.icon_speed_cut);

        // The label spans the full column width, while the two arrow images are fixed at 30dp
        // wide.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) textHeight);
        mSpeedText.setLayoutParams(textLayoutParams);
        mSpeedText.setGravity(Gravity.CENTER);
        mSpeedText.setText("1X");
        mSpeedText.setTextColor(Color.WHITE);
        mSpeedText.setSingleLine(true);
        mSpeedText.setTextSize(12);

        // Adding order is the on-screen order: up arrow on top, label in the middle, down arrow at
        // the bottom.
        this.addView(mSpeedUp);
        this.addView(mSpeedText);
        this.addView(mSpeedCut);

        // setSpeed runs before any listener can be attached, so this first SINGLE step makes no
        // callback and shows both arrows.
        mSpeedValue = SpeedValue.SINGLE;
        setSpeed(mSpeedValue);
        mSpeedUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click on the up arrow leaves room to step down again, so the down arrow is
                // shown before the step changes.
                mSpeedCut.setVisibility(VISIBLE);
                switch (mSpeedValue) {
                    case SLOW:
                        mSpeedValue = SpeedValue.HALF;
                        mSpeedText.setText("0.5X");
                        break;
                    case HALF:
                        mSpeedValue = SpeedValue.SINGLE;
                        mSpeedText.setText("1X");
                        break;
                    // Reaching 2X hides the up arrow because DOUBLE is the top step; a click while
                    // already at DOUBLE only hides it again.
                    case SINGLE:
                        mSpeedValue = SpeedValue.DOUBLE;
                        mSpeedText.setText("2X");
                        mSpeedUp.setVisibility(INVISIBLE);
                        break;
                    case DOUBLE:
                        mSpeedUp.setVisibility(INVISIBLE);
                        break;
                }

                // The listener is called on every click, even when the step did not change, as at
                // DOUBLE; stepping up from 1X reports 2.0.
                if (mChangeSpeedListener != null) {
                    mChangeSpeedListener.onChangeSpeed(mSpeedValue.getValue());
                }
            }
        });

        mSpeedCut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click on the down arrow leaves room to step up again, so the up arrow is
                // shown first.
                mSpeedUp.setVisibility(VISIBLE);
                switch (mSpeedValue) {
                    // SLOW has no break and runs into the HALF branch, so both cases end with the
                    // down arrow hidden.
                    case SLOW:
                        mSpeedCut.setVisibility(INVISIBLE);
                    case HALF:
                        // From HALF the step drops to 0.25X only when the floor is not HALF;
                        // otherwise the value stays at 0.5X and only the down arrow is hidden.
                        if (mSlowestValue != SpeedValue.HALF) {//允许二倍慢
                            mSpeedValue = SpeedValue.SLOW;
                            mSpeedText.setText("0.25X");
                        }
                        mSpeedCut.setVisibility(INVISIBLE);
                        break;
                    case SINGLE:
                        mSpeedValue = SpeedValue.HALF;
                        mSpeedText.setText("0.5X");
                        // On reaching 0.5X the down arrow disappears only when 0.5X is the floor;
                        // with a SLOW floor it stays for the next step.
                        if (mSlowestValue == SpeedValue.HALF) {//不允许二倍慢
                            mSpeedCut.setVisibility(INVISIBLE);
                        }
                        break;
                    case DOUBLE:
                        mSpeedValue = SpeedValue.SINGLE;
                        mSpeedText.setText("1X");
                        break;
                }

                if (mChangeSpeedListener != null) {
                    mChangeSpeedListener.onChangeSpeed(mSpeedValue.getValue());
                }
            }
        });
    }

    /**
     * Passes the flag to the arrows and the label so taps on the arrows stop stepping the speed
     * while disabled.
     */
    public void setEnable(boolean enable) {
        mSpeedUp.setEnabled(enable);
        mSpeedCut.setEnabled(enable);
        mSpeedText.setEnabled(enable);
    }

    /**
     * Jumps straight to any step, sets the label and both arrows for that step, and then notifies
     * the listener, unlike the click handlers, which move one step at a time.
     */
    public void setSpeed(SpeedValue speedValue) {
        mSpeedValue = speedValue;
        switch (mSpeedValue) {
            case SLOW:
                mSpeedText.setText("0.25X");
                mSpeedUp.setVisibility(VISIBLE);
                mSpeedCut.setVisibility(INVISIBLE);
                break;
            case HALF:
                mSpeedText.setText("0.5X");
                // For HALF the down arrow is hidden when 0.5X is the floor, and shown when slowing
                // further is allowed.
                if (mSlowestValue == SpeedValue.HALF) {//不允许二倍慢
                    mSpeedCut.setVisibility(INVISIBLE);
                } else {
                    mSpeedCut.setVisibility(VISIBLE);
                }
                mSpeedUp.setVisibility(VISIBLE);
                break;
            case SINGLE:
                mSpeedText.setText("1X");
                mSpeedCut.setVisibility(VISIBLE);
                mSpeedUp.setVisibility(VISIBLE);
                break;
            case DOUBLE:
                mSpeedText.setText("2X");
                mSpeedUp.setVisibility(INVISIBLE);
                mSpeedCut.setVisibility(VISIBLE);
                break;
        }
        if (mChangeSpeedListener != null) {
            mChangeSpeedListener.onChangeSpeed(mSpeedValue.getValue());
        }
    }

    public SpeedValue getSpeed() {
        return mSpeedValue;
    }

    /**
     * Each step carries the multiplier reported to the listener: 0.25, 0.5, 1 and 2.
     */
    public enum SpeedValue {
        SLOW(0.25f),
        HALF(0.5f),
        SINGLE(1.0f),
        DOUBLE(2.0f);

        private float mValue;

        SpeedValue(float value) {
            mValue = value;
        }

        public float getValue() {
            return mValue;
        }
    }

    /**
     * Called with the new multiplier as a float, such as 0.5 for HALF.
     */
    public interface OnChangeSpeedListener {
        void onChangeSpeed(float newSpeed);
    }
}
