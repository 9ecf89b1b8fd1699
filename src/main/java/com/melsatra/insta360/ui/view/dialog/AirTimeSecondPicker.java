/*
 * Shows a single-column option picker built on the base OptionPicker, with a custom header and
 * footer. The root view fades in after it is shown and fades out before the dialog is removed.
 * makeHeaderView keeps the title view so that setContentViewAfter can put a title from
 * setHeadTitle in place of the localized default. The confirm and cancel buttons in the footer
 * each start the fade-out, run the base submit or cancel step, and then notify the optional
 * listener; confirm passes the selected index and item.
 */
package com.melsatra.insta360.ui.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class AirTimeSecondPicker extends OptionPicker {

    /**
     * Captured in makeHeaderView; setContentViewAfter writes the custom title into this view.
     */
    private TextView mTvHeadTitle;
    /**
     * Custom title from setHeadTitle; null or an empty string keeps the localized default title.
     */
    private String mHeaderTitle;

    public void setOnAirTimerSeconPickerListener(OnAirTimerSeconPickerListener onAirTimerSeconPickerListener) {
        mOnAirTimerSeconPickerListener = onAirTimerSeconPickerListener;
    }

    /**
     * Optional; when null, the footer buttons still dismiss and run the base submit or cancel
     * step.
     */
    private OnAirTimerSeconPickerListener mOnAirTimerSeconPickerListener;

    public interface OnAirTimerSeconPickerListener {
        /**
         * Receives the selected index and item as they are read at the moment confirm is tapped.
         */
        void onConfirm(int idx, String item);

        void onCancel();
    }

    /**
     * Fades the root view from fully transparent to opaque over 200 ms, speeding up toward the
     * end.
     */
    protected void showAfter() {
        View root = getRootView();
        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        ObjectAnimator flip = ObjectAnimator.ofFloat(root, "alpha", 0f, 1f);
        animatorSet.play(flip);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Replaces the immediate close with a 200 ms fade to transparent. The dialog is removed by
     * dismissImmediately only when the animation ends, so it is still on screen when this method
     * returns.
     */
    public void dismiss() {
        View root = getRootView();
        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        ObjectAnimator flip = ObjectAnimator.ofFloat(root, "alpha", 1f, 0f);
        animatorSet.play(flip);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal happens here, after the fade finishes, not when dismiss() returns.
                dismissImmediately();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public AirTimeSecondPicker(Activity activity, String[] items) {
        super(activity, items);
    }

    @Nullable
    @Override
    protected View makeHeaderView() {
        // Inflated without a parent; the returned view becomes the picker's header.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.picker_time_header, null);
        TextView tvHeadTitle = (TextView) rootView.findViewById(R.id.picker_time_title);
        tvHeadTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.picker_time_title));
        // Same view as tvHeadTitle, kept so that a title from setHeadTitle can overwrite the
        // default later.
        this.mTvHeadTitle = (TextView) rootView.findViewById(R.id.picker_time_title);
        return rootView;
    }

    @Nullable
    @Override
    protected View makeFooterView() {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.picker_time_footer, null);
        TextView tvConfirm = (TextView) rootView.findViewById(R.id.picker_time_confirm);
        tvConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        TextView tvCancel = (TextView) rootView.findViewById(R.id.picker_time_cancel);
        tvCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        // Looks up the confirm view again; setting the base picker's submitText here replaces the
        // localized text set on it a few lines above.
        TextView submitView = (TextView) rootView.findViewById(R.id.picker_time_confirm);
        submitView.setText(submitText);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss only starts the fade, so the selection read below is still the one on
                // screen.
                dismiss();
                onSubmit();
                if (mOnAirTimerSeconPickerListener != null) {
                    mOnAirTimerSeconPickerListener.onConfirm(getSelectedIndex(), getSelectedItem());
                }
            }
        });

        TextView cancelView = (TextView) rootView.findViewById(R.id.picker_time_cancel);
        cancelView.setText(cancelText);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                onCancel();
                if (mOnAirTimerSeconPickerListener != null) {
                    mOnAirTimerSeconPickerListener.onCancel();
                }
            }
        });
        return rootView;
    }


    /**
     * Returns this for chaining. The title is applied only in setContentViewAfter, so it must be
     * set before that runs.
     */
    public AirTimeSecondPicker setHeadTitle(String headTitle) {
        this.mHeaderTitle = headTitle;
        return this;
    }

    @Override
    public void onSubmit() {
        super.onSubmit();
    }

    @Override
    protected void onCancel() {
        super.onCancel();
    }

    protected void setContentViewAfter(View contentView) {
        super.setContentViewAfter(contentView);
        // Gives the whole content view a white rectangle background, read from the application's
        // resources.
        contentView.setBackground(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.rectangle_white_bg));

        if (mHeaderTitle != null && !mHeaderTitle.equals(""))
            mTvHeadTitle.setText(mHeaderTitle);
    }
}
