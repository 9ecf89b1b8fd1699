/*
 * A single toast row that inflates its own layout and fills the background, icon, message and
 * action label from an AirToast. The colors come from the toast's type, and for informational
 * toasts from the theme as well. The icon drawable is picked to contrast with that background.
 * Click handlers are set on every bind, so a recycled row never keeps the behavior of an earlier
 * toast.
 */
package com.melsatra.insta360one.ui.view.toast;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;

public class ToastView extends LinearLayout {
    public LinearLayout mBackground;
    public ImageView mIvIcon;
    public TextView mTvOperation;
    public TextView mTvInfo;

    public ToastView(Context context) {
        super(context);
        initView();
    }

    public ToastView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ToastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // LinearLayout and findViewById below can locate them.
        LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.air_toast_item, this, true);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mIvIcon = (ImageView) findViewById(R.id.air_toast_item_icon);
        mBackground = (LinearLayout) findViewById(R.id.air_toast_item_background);
        mTvOperation = (TextView) findViewById(R.id.air_toast_item_operation);
        mTvInfo = (TextView) findViewById(R.id.air_toast_item_info);
    }

    public void setToast(final AirToast airToast, AirToast.AirToastTheme theme, final IOnClickToastIconListener listener) {
        // Info toasts follow the dark or light theme. Warn and Error always use their own fixed
        // colors, whatever the theme.
        switch (airToast.getType()) {
            case Info:
                if (theme == AirToast.AirToastTheme.dark) {
                    mBackground.setBackgroundColor(Color.parseColor("#FF2D2D2D"));
                    mTvInfo.setTextColor(Color.parseColor("#FFFFFFFF"));
                    mTvOperation.setTextColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    mBackground.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
                    mTvInfo.setTextColor(Color.parseColor("#FF2D2D2D"));
                    mTvOperation.setTextColor(Color.parseColor("#FF2D2D2D"));
                }
                // Dark theme uses the white icon variants and light theme the dark ones, matching
                // the text color chosen above.
                switch (airToast.getIconType()) {
                    case Success:
                        if (theme == AirToast.AirToastTheme.dark) {
                            mIvIcon.setBackgroundResource(R.drawable.toast_success_white);
                        } else {
                            mIvIcon.setBackgroundResource(R.drawable.toast_success);
                        }
                        break;
                    case Tip:
                        if (theme == AirToast.AirToastTheme.dark) {
                            mIvIcon.setBackgroundResource(R.drawable.toast_tip_white);
                        } else {
                            mIvIcon.setBackgroundResource(R.drawable.toast_tip_black);
                        }
                        break;
                    case Close:
                        if (theme == AirToast.AirToastTheme.dark) {
                            mIvIcon.setBackgroundResource(R.drawable.snackbar_close_white);
                        } else {
                            mIvIcon.setBackgroundResource(R.drawable.snackbar_close_black);
                        }
                        break;
                }
                break;
            case Warn:
                mBackground.setBackgroundColor(Color.parseColor("#FFFFD200"));
                mTvInfo.setTextColor(Color.parseColor("#FF2D2D2D"));
                mTvOperation.setTextColor(Color.parseColor("#FF2D2D2D"));
                // The Warn background takes dark text, so the black or plain icon variants are
                // used.
                switch (airToast.getIconType()) {
                    case Success:
                        mIvIcon.setBackgroundResource(R.drawable.toast_success);
                        break;
                    case Tip:
                        mIvIcon.setBackgroundResource(R.drawable.toast_tip_black);
                        break;
                    case Close:
                        mIvIcon.setBackgroundResource(R.drawable.snackbar_close_black);
                        break;
                }
                break;
            case Error:
                mBackground.setBackgroundColor(Color.parseColor("#FFF13649"));
                mTvInfo.setTextColor(Color.parseColor("#FFFFFFFF"));
                mTvOperation.setTextColor(Color.parseColor("#FFFFFFFF"));
                // The Error background takes white text, so the white icon variants are used.
                switch (airToast.getIconType()) {
                    case Success:
                        mIvIcon.setBackgroundResource(R.drawable.toast_success_white);
                        break;
                    case Tip:
                        mIvIcon.setBackgroundResource(R.drawable.toast_tip_white);
                        break;
                    case Close:
                        mIvIcon.setBackgroundResource(R.drawable.snackbar_close_white);
                        break;
                }
                break;
        }

        // Only Close toasts react to an icon tap. For any other toast the listener is cleared, so
        // a recycled row cannot dismiss the wrong toast.
        if (airToast.getIconType() == AirToast.IconType.Close) {
            mIvIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(airToast);
                }
            });
        } else {
            mIvIcon.setOnClickListener(null);
        }

        if (TextUtils.isEmpty(airToast.getInfoText())) {
            // Setting an empty string wipes any text left by the toast this row showed before.
            mTvInfo.setText("");
        } else {
            if (airToast.getType() == AirToast.Type.Error) {
                // An Error toast with text "Failed" and code 12 shows "Failed(12)". A code of 0,
                // for example when the type was set to Error through setType alone, shows just the
                // text.
                if (airToast.getErrorCode() == 0) {
                    mTvInfo.setText(airToast.getInfoText());
                } else {
                    mTvInfo.setText(airToast.getInfoText() + "(" + airToast.getErrorCode() + ")");
                }
            } else {
                mTvInfo.setText(airToast.getInfoText());
            }
        }
        if (TextUtils.isEmpty(airToast.getOperationText())) {
            mTvOperation.setText("");
        } else {
            mTvOperation.setText(airToast.getOperationText());
        }
        // The operation listener is looked up at click time, so a listener set on the toast after
        // binding still gets called. With none set, the tap does nothing.
        mTvOperation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (airToast.getOnOperationClickedListener() != null) {
                    airToast.getOnOperationClickedListener().onOperationClicked();
                }
            }
        });
    }

    public interface IOnClickToastIconListener {
        /**
         * Called with the bound toast when the icon of a Close toast is tapped.
         */
        void onClick(AirToast airToast);
    }

}
