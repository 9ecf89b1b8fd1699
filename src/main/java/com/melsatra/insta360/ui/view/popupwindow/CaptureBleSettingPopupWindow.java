/*
 * Shows a popup about the connected Bluetooth device, with a close button and an entry for
 * changing the device. Callers chain setBleConnectedName and setICaptureBleSettingChangedListener,
 * then call showAtLocation, which writes the stored name into its text view just before the window
 * appears. A tap on the change entry is handed to the listener.
 */
package com.melsatra.insta360.ui.view.popupwindow;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class CaptureBleSettingPopupWindow extends PopupWindow implements View.OnClickListener {

    private final ImageView mIvClose;
    private final TextView mTvConnectName;
    private final LinearLayout mLlConnect;
    /**
     * Receives taps on the change-device entry; while this is null, every tap in onClick is
     * ignored.
     */
    private ICaptureBleSettingChanged mICaptureBleSettingChanged;
    /**
     * Read only in showAtLocation, so setting it while the popup is already showing does not
     * update the label.
     */
    private String mBleConnectedName;
    private final LinearLayout mLlBleChange;

    public interface ICaptureBleSettingChanged {
        void onChangeBleClick();

    }

    public CaptureBleSettingPopupWindow() {
        // Full width, height wrapping content, focusable; the three fixed labels are filled from
        // string resources.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_capture_ble_setting, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ((TextView) getContentView().findViewById(R.id.popup_capture_ble_setting_tv3)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_ble_change));
        ((TextView) getContentView().findViewById(R.id.popup_capture_ble_setting_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.more_set));

        ((TextView) getContentView().findViewById(R.id.popup_capture_ble_setting_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_ble_connected));
        mIvClose = getContentView().findViewById(R.id.popup_capture_ble_setting_close_button);
        mLlConnect = getContentView().findViewById(R.id.popup_capture_ble_setting_ble_connect);
        mTvConnectName = getContentView().findViewById(R.id.popup_capture_ble_setting_ble_connect_name);
        mLlBleChange = getContentView().findViewById(R.id.popup_ble_capture_setting_ble_change);
        mIvClose.setOnClickListener(this);
        mLlBleChange.setOnClickListener(this);
        // Outside touches dismiss the popup; the empty background drawable goes with it because
        // PopupWindow needs a background to react to outside touches on older Android versions.
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());

    }

    @Override
    public void onClick(View view) {
        // Because of this early return, the close button does not dismiss the popup until a
        // listener has been set.
        if (mICaptureBleSettingChanged == null) {
            return;
        }
        // Views are told apart by id, so the close and change views need distinct ids in the
        // layout.
        if (mIvClose.getId() == view.getId()) {
            dismiss();
        } else if (mLlBleChange.getId() == view.getId()) {
            if (mICaptureBleSettingChanged != null) {
                mICaptureBleSettingChanged.onChangeBleClick();
            }
        }
    }

    /**
     * Returns this so the setters can be chained before showing.
     */
    public CaptureBleSettingPopupWindow setBleConnectedName(String bleConnectedName) {
        this.mBleConnectedName = bleConnectedName;
        return this;
    }

    public CaptureBleSettingPopupWindow setICaptureBleSettingChangedListener(ICaptureBleSettingChanged bleSettingChangedListener) {
        this.mICaptureBleSettingChanged = bleSettingChangedListener;
        return this;
    }

    /**
     * Overridden so the connected name is written each time the popup is shown this way; other
     * show methods such as showAsDropDown do not update it.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (null != mBleConnectedName && !mBleConnectedName.equals("")) {
            mTvConnectName.setText(mBleConnectedName);
        }
        mTvConnectName.setText(mBleConnectedName);
        super.showAtLocation(parent, gravity, x, y);
    }
}
