/*
 * Builds a fixed confirm/cancel dialog in the constructor and fills it in only when showDialog
 * runs. The constructor inflates the layout, keeps the four text views and wires both buttons,
 * which dismiss the dialog and then notify the listener. The chained setters only store values in
 * fields. showDialog copies those fields onto the views and shows the dialog, so setters called
 * after showDialog have no visible effect until showDialog is called again.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class AirComponentConfirmDialog extends Dialog {

    private OnAirComponentConfirmDialogListener mOnAirComponentConfirmDialogListener;

    private String mTitle, mDesc, mConfirmText, mCancelText;
    /**
     * -1 means no color was set, and showDialog then keeps the layout's color; a caller passing -1
     * as a real color gets the same result.
     */
    private int mConfirmTextColor = -1, mConcelTextColor = -1;
    /**
     * Defaults to true, so the cancel button is shown unless setCancelVisible(false) is called
     * before showDialog.
     */
    private boolean mCancelVisible = true;

    /**
     * Final because they are bound once in the constructor; showDialog writes to these same views
     * on every call.
     */
    private final TextView mTvTitle, mTvDesc, mTvConfirm, mTvConcel;

    public AirComponentConfirmDialog(@NonNull Context context) {
        super(context, R.style.air_component_confirm_dialog);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_component, null);

        // 动态设置文字
        ( (TextView) view.findViewById(R.id.dialog_air_component_confirm_tv_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ( (TextView) view.findViewById(R.id.dialog_air_component_confirm_tv_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        mTvTitle = ( (TextView) view.findViewById(R.id.dialog_air_component_confirm_tv_title));
        mTvDesc = ( (TextView) view.findViewById(R.id.dialog_air_component_confirm_tv_desc));
        mTvConfirm = ( (TextView) view.findViewById(R.id.dialog_air_component_confirm_tv_confirm));
        mTvConcel = ( (TextView) view.findViewById(R.id.dialog_air_component_confirm_tv_cancel));
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                if (mOnAirComponentConfirmDialogListener != null) {
                    mOnAirComponentConfirmDialogListener.onConfirm();
                }
            }
        });
        mTvConcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                if (mOnAirComponentConfirmDialogListener != null) {
                    mOnAirComponentConfirmDialogListener.onCancel();
                }
            }
        });
        // The minimum width is the first value of getScreenSize() minus 80 dp converted to pixels
        // by dp2px, so the dialog leaves a fixed margin whatever the screen size.
        int width = FrameworksSystemUtils.getScreenSize()[0];
        width -= FrameworksSystemUtils.dp2px(80);
        view.setMinimumWidth(width);
        // Touches outside the dialog do not close it, so the listener only hears from the two
        // buttons.
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    public AirComponentConfirmDialog setOnAirComponentConfirmDialogListener(OnAirComponentConfirmDialogListener listener) {
        mOnAirComponentConfirmDialogListener = listener;
        return this;
    }

    /**
     * Each button click calls exactly one of these methods, after the dialog has already been
     * dismissed.
     */
    public interface OnAirComponentConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }


    public AirComponentConfirmDialog setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public AirComponentConfirmDialog setDescription(String desc) {
        this.mDesc = desc;
        return this;
    }

    public AirComponentConfirmDialog setConfirmTextColor(int confirmTextColor) {
        this.mConfirmTextColor = confirmTextColor;
        return this;
    }

    public AirComponentConfirmDialog setCancelTextColor(int cancelTextColor) {
        this.mConcelTextColor = cancelTextColor;
        return this;
    }

    public AirComponentConfirmDialog setConfirmText(String text) {
        this.mConfirmText = text;
        return this;
    }

    public AirComponentConfirmDialog setCancelText(String text) {
        this.mCancelText = text;
        return this;
    }

    public AirComponentConfirmDialog setCancelVisible(boolean visible){
        this.mCancelVisible = visible;
        return this;
    }

    /**
     * Each text field is applied only when it is non-null and non-empty, so an empty string keeps
     * whatever the view already shows; for example, setTitle("") leaves the layout's title in
     * place.
     */
    public AirComponentConfirmDialog showDialog() {

        // 更新UI
        if (mTitle != null && !mTitle.equals("")) {
            mTvTitle.setText(mTitle);
        }

        // The description is only ever made visible here, never hidden, so a later showDialog with
        // an empty description still shows the earlier text.
        if (mDesc != null && !mDesc.equals("")) {
            mTvDesc.setText(mDesc);
            mTvDesc.setVisibility(View.VISIBLE);
        }

        if (mConfirmTextColor != -1) {
            mTvConfirm.setTextColor(mConfirmTextColor);
        }

        if (mConcelTextColor != -1) {
            mTvConcel.setTextColor(mConcelTextColor);
        }

        if (mCancelText != null && !mCancelText.equals("")) {
            mTvConcel.setText(mCancelText);
        }

        // Unlike the other fields, visibility is applied on every call, so it always matches the
        // latest setCancelVisible value.
        mTvConcel.setVisibility(mCancelVisible ? View.VISIBLE : View.GONE);

        if (mConfirmText != null && !mConfirmText.equals("")) {
            mTvConfirm.setText(mConfirmText);
        }

        show();

        return this;
    }

    public void dismissDialog() {
        dismiss();
    }


}
