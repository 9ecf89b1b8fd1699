/*
 * Shows a popup with the name of the connected BLE device, a close button and a row for changing
 * the device. The caller sets the name and a listener through chained setters before showing the
 * window. showAtLocation copies the name into its label at that moment. Clicks on the close button
 * and the change row go through one shared onClick.
 */
package com.melsatra.insta360one.ui.view.popupwindow;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;

public class CaptureBleSettingPopupWindow extends PopupWindow implements View.OnClickListener {

    private final ImageView mIvClose;
    private final LinearLayout mLlConnect;
    private final LinearLayout mLlBleChange;
    private final TextView mTvConnectName;
    private String mBleConnectedName;
    private ICaptureBleSettingChanged mICaptureBleSettingChanged;

    public CaptureBleSettingPopupWindow() {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_capture_ble_setting, null),
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        mIvClose = getContentView().findViewById(R.id.popup_capture_ble_setting_close_button);
        mLlConnect = getContentView().findViewById(R.id.popup_capture_ble_setting_ble_connect);
        mTvConnectName = getContentView().findViewById(R.id.popup_capture_ble_setting_ble_connect_name);
        mLlBleChange = getContentView().findViewById(R.id.popup_ble_capture_setting_ble_change);
        mIvClose.setOnClickListener(this);
        mLlBleChange.setOnClickListener(this);
        // With outside touch enabled, a non-null background lets a touch outside the window
        // dismiss it, including on older platform versions.
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void onClick(View view) {
        // Both buttons act only after a listener has been set. Close then dismisses the window,
        // and the change row is forwarded to the listener.
        if (mICaptureBleSettingChanged != null) {
            if (mIvClose.getId() == view.getId()) {
                dismiss();
            } else if (mLlBleChange.getId() == view.getId()) {
                if (mICaptureBleSettingChanged != null) {
                    mICaptureBleSettingChanged.onChangeBleClick();
                }
            }
        }
    }

    /**
     * 设置连接到的ble的名字 (show之前调用)
     *
     * @param bleConnectedName ble的名字
     * @return CaptureBleSettingPopupWindow
     */
    public CaptureBleSettingPopupWindow setBleConnectedName(String bleConnectedName) {
        mBleConnectedName = bleConnectedName;
        return this;
    }

    public CaptureBleSettingPopupWindow setICaptureBleSettingChangedListener(ICaptureBleSettingChanged captureBleSettingChangedListener) {
        mICaptureBleSettingChanged = captureBleSettingChangedListener;
        return this;
    }

    /**
     * The label is filled just before the window appears, so a name changed while the popup is
     * showing is displayed only on the next show.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mBleConnectedName != null && !mBleConnectedName.equals("")) {
            mTvConnectName.setText(mBleConnectedName);
        }
        mTvConnectName.setText(mBleConnectedName);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Called when the change row is tapped. The popup stays open unless the listener dismisses it.
     */
    public interface ICaptureBleSettingChanged {
        void onChangeBleClick();
    }
}
