/*
 * Renders a single toast row. initView inflates the item layout into this LinearLayout and caches
 * the icon, background, info and operation views, and setToast fills them from an AirToast. Colors
 * and icon drawables are chosen by toast type, and the theme matters only for Info. Because the
 * adapter reuses these views for different toasts, setToast writes every color, icon, text and
 * click listener on each call, so nothing from an earlier binding is left behind. Icon taps go to
 * the caller's listener, while operation taps go straight to the toast's own callback.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class ToastView extends LinearLayout {

    public ImageView mIvIcon;
    public LinearLayout mBackground;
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
        // Inflates with the application instance as context and attaches the layout to this view.
        // The full-width, wrap-height params suit a list row.
        LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.view_air_toast, this, true);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        mIvIcon = (ImageView) findViewById(R.id.air_toast_item_icon);
        mBackground = (LinearLayout) findViewById(R.id.air_toast_item_background);
        mTvOperation = (TextView) findViewById(R.id.air_toast_item_operation);
        mTvInfo = (TextView) findViewById(R.id.air_toast_item_info);
    }

    public void setToast(final AirToast airToast, AirToast.AirToastTheme theme, final IOnClickToastIconListener listener) {
        // Each of the three types sets the background, both text colors and the icon. The nested
        // switches cover all three icon kinds, so every field is reset.
        switch (airToast.getType()) {
            case Info:
                // Only Info depends on the theme: dark uses the white icon set and light uses the
                // black set, with matching background and text colors.
                if (theme == AirToast.AirToastTheme.dark) {
                    mBackground.setBackgroundColor(Color.parseColor("#FF2D2D2D"));
                    mTvInfo.setTextColor(Color.parseColor("#FFFFFFFF"));
                    mTvOperation.setTextColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    mBackground.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
                    mTvInfo.setTextColor(Color.parseColor("#FF2D2D2D"));
                    mTvOperation.setTextColor(Color.parseColor("#FF2D2D2D"));
                }
                switch (airToast.getIconType()) {
                    case Tip:
                        if (theme == AirToast.AirToastTheme.dark) {
                            mIvIcon.setBackgroundResource(R.drawable.toast_tip_white);
                        } else {
                            mIvIcon.setBackgroundResource(R.drawable.toast_tip_black);
                        }
                        break;
                    case Close:
                        if (theme == AirToast.AirToastTheme.dark) {
                            mIvIcon.setBackgroundResource(R.drawable.toast_close_white);
                        } else {
                            mIvIcon.setBackgroundResource(R.drawable.toast_close_black);
                        }
                        break;
                    case Success:
                        if (theme == AirToast.AirToastTheme.dark) {
                            mIvIcon.setBackgroundResource(R.drawable.toast_success_white);
                        } else {
                            mIvIcon.setBackgroundResource(R.drawable.toast_success_black);
                        }
                        break;
                }
                break;
            case Warn:
                // Warn and Error ignore the theme: Warn always takes the black icons and Error the
                // white ones.
                mBackground.setBackgroundColor(Color.parseColor("#FFFFD200"));
                mTvInfo.setTextColor(Color.parseColor("#FF2D2D2D"));
                mTvOperation.setTextColor(Color.parseColor("#FF2D2D2D"));
                switch (airToast.getIconType()) {
                    case Tip:
                        mIvIcon.setBackgroundResource(R.drawable.toast_tip_black);
                        break;
                    case Close:
                        mIvIcon.setBackgroundResource(R.drawable.toast_close_black);
                        break;
                    case Success:
                        mIvIcon.setBackgroundResource(R.drawable.toast_success_black);
                        break;
                }
                break;
            case Error:
                mBackground.setBackgroundColor(Color.parseColor("#FFF13649"));
                mTvInfo.setTextColor(Color.parseColor("#FFFFFFFF"));
                mTvOperation.setTextColor(Color.parseColor("#FFFFFFFF"));
                switch (airToast.getIconType()) {
                    case Tip:
                        mIvIcon.setBackgroundResource(R.drawable.toast_tip_white);
                        break;
                    case Close:
                        mIvIcon.setBackgroundResource(R.drawable.toast_close_white);
                        break;
                    case Success:
                        mIvIcon.setBackgroundResource(R.drawable.toast_success_white);
                        break;
                }
                break;
        }

        // Only Close icons are clickable. Otherwise the listener is cleared, so a recycled view
        // does not keep a Close handler from an earlier toast.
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
            mTvInfo.setText("");
        } else {
            // For an Error toast with a non-zero code, the code is appended in parentheses. For
            // example, info "Failed" with code 3 shows "Failed(3)", while code 0 shows the text
            // alone.
            if (airToast.getType() == AirToast.Type.Error) {
                if (airToast.getErrorCode() == 0) {
                    mTvInfo.setText(airToast.getInfoText());
                } else {
                    mTvInfo.setText(airToast.getInfoText() + "(" + airToast.getErrorCode() + ")");
                }
            } else {
                mTvInfo.setText(airToast.getInfoText());
            }
        }

        // Empty or null texts are written as "" rather than skipped, which clears text left by a
        // recycled row.
        if (TextUtils.isEmpty(airToast.getOperationText())) {
            mTvOperation.setText("");
        } else {
            mTvOperation.setText(airToast.getOperationText());
        }
        // Installed on every bind. The toast's listener is read at click time, so one set after
        // binding is still used, and a null listener makes the tap do nothing.
        mTvOperation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (airToast.getOnOperationClickedListener() != null) {
                    airToast.getOnOperationClickedListener().onOperationClicked();
                }
            }
        });
    }

    /**
     * Called with the bound toast when its Close icon is tapped.
     */
    public interface IOnClickToastIconListener {
        void onClick(AirToast airToast);
    }
}
