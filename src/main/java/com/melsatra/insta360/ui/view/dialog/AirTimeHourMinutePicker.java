/*
 * Adapts a third-party time picker with a localized header and footer, a white background, and 200
 * ms fade-in and fade-out. dismiss becomes asynchronous: it fades the root view out and closes the
 * window only when that animation ends. The footer buttons start that fade, call the base onSubmit
 * or onCancel, then notify an optional listener with the selected hour and minute.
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

import cn.qqtheme.framework.picker.TimePicker;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class AirTimeHourMinutePicker extends TimePicker {
    public AirTimeHourMinutePicker(Activity activity, int mode) {
        super(activity, mode);
    }

    public interface OnAirTimeHourMinutePickerListener {

        /**
         * Receives the values from getSelectedHour and getSelectedMinute, as strings.
         */
        void onConfirm(String hour, String minute);

        void onCancel();
    }

    private OnAirTimeHourMinutePickerListener mOnAirTimeHourMinutePickerListener;

    public void setOnAirTimeHourMinutePickerListener(OnAirTimeHourMinutePickerListener onAirTimeHourMinutePickerListener) {
        mOnAirTimeHourMinutePickerListener = onAirTimeHourMinutePickerListener;
    }

    @Override
    protected void showAfter() {
        View rootView = getRootView();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(rootView, "alpha", 0, 1);
        animatorSet.play(alphaAnim1);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }

    @Override
    public void dismiss() {
        View rootView = getRootView();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(rootView, "alpha", 1, 0);
        animatorSet.play(alphaAnim1);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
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

    @Nullable
    @Override
    protected View makeHeaderView() {
        // Inflated with no parent, so layout params on the header layout's root are not applied at
        // inflation.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.picker_time_header, null);
        TextView title = (TextView) headerView.findViewById(R.id.picker_time_title);
        title.setText(FrameworksStringUtils.getInstance().getString(R.string.picker_time_title));
        return headerView;
    }

    @Nullable
    @Override
    protected View makeFooterView() {
        View footerView = LayoutInflater.from(activity).inflate(R.layout.picker_time_footer, null);

        TextView confirmView = (TextView) footerView.findViewById(R.id.picker_time_confirm);
        confirmView.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));

        TextView cancelView = (TextView) footerView.findViewById(R.id.picker_time_cancel);
        cancelView.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        // Same id as confirmView, so this text becomes the base class's submitText, replacing the
        // localized label set above. cancelButton below likewise reuses the cancel view and takes
        // cancelText.
        TextView submitView = (TextView) footerView.findViewById(R.id.picker_time_confirm);
        submitView.setText(this.submitText);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: the fade-out starts, onSubmit runs, and then the listener reads the
                // selection. All of this happens while the picker is still visible, before
                // dismissImmediately.
                AirTimeHourMinutePicker.this.dismiss();
                AirTimeHourMinutePicker.this.onSubmit();
                if (mOnAirTimeHourMinutePickerListener != null) {
                    mOnAirTimeHourMinutePickerListener.onConfirm(getSelectedHour(), getSelectedMinute());
                }
            }
        });
        TextView cancelButton = (TextView) footerView.findViewById(R.id.picker_time_cancel);
        cancelButton.setText(this.cancelText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirTimeHourMinutePicker.this.dismiss();
                // Like confirm, the fade starts first. The base onCancel runs before the
                // listener's onCancel.
                AirTimeHourMinutePicker.this.onCancel();
                if (mOnAirTimeHourMinutePickerListener != null) {
                    mOnAirTimeHourMinutePickerListener.onCancel();
                }
            }
        });
        return footerView;
    }

    @Override
    protected void setContentViewAfter(View view) {
        super.setContentViewAfter(view);
        // Runs after the base hook, so this white background is applied last to the content view.
        view.setBackground(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.rectangle_white_bg));
    }
}
