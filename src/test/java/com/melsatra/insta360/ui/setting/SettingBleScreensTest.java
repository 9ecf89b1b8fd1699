/*
 * Covers settings rows that need a Bluetooth link to a nearby camera. Each row opens
 * BleConnectActivity, a tap on the listed camera connects, and the following screen is built from
 * the intent the connect screen starts. Gyro calibration passes two confirmations before
 * connecting and ends when its success dialog appears. The mode screen opens by offering the other
 * mode. A nearby camera is switched on before each test, and the link and the camera are dropped
 * after.
 */
package com.melsatra.insta360.ui.setting;

import static com.melsatra.insta360.ui.setting.SettingCameraScreensTest.confirm;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.row;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.showSettings;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.tapNearbyCamera;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.model.camera.AirCameraBle;
import com.melsatra.insta360.mvp.view.BleConnectActivity;
import com.melsatra.onecamera.device.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The settings jobs that reach the camera over Bluetooth: gyro calibration and the Android/iOS mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingBleScreensTest {

    private CameraDevice mDevice;

    @Before
    public void switchOnNearby() {
        // Replaced before every test; teardown switches this same device off.
        mDevice = SettingTestSupport.switchOnNearby();
    }

    @After
    public void switchOff() {
        AirCameraBle.getInstance().disconnectDevice();
        mDevice.switchOff();
    }

    @Test
    public void gyroCalibrationRowConnectsAndTheCameraCalibrates() throws Exception {
        SettingFragment settings = showSettings();
        row(settings, R.string.setting_gyro_calibration_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Before anything is pressed, the first dialog's confirm button must read Start.
        assertEquals("Start", ((TextView) ((AirConfirmDialog) settings.getActivity().getSupportFragmentManager()
                .findFragmentByTag("tag_dialog_gyro_calibration_start")).getDialog()
                .findViewById(com.melsatra.insta360.frameworks.R.id.dialog_air_confirm_confirm)).getText().toString());
        // confirm looks the dialog up by tag each time. The second call therefore needs a dialog
        // under the same tag to be present after the first press.
        confirm((FrameworksActivity) settings.getActivity(), "tag_dialog_gyro_calibration_start");
        confirm((FrameworksActivity) settings.getActivity(), "tag_dialog_gyro_calibration_start");
        final SettingGyroCalibrationActivity gyro = connect(shadowOf(settings.getActivity()).getNextStartedActivity(), SettingGyroCalibrationActivity.class);
        // the rest of the calibration screen is the camera part's test (CameraBleScreensTest)
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gyro.getSupportFragmentManager().findFragmentByTag("tag_dialog_success_gyro_calibration") != null;
            }
        });
    }

    @Test
    public void modeRowConnectsAndOffersTheOtherMode() throws Exception {
        SettingFragment settings = showSettings();
        row(settings, R.string.setting_switch_androi_ios_mode).performClick();
        SettingSwitchModeActivity mode = connect(shadowOf(settings.getActivity()).getNextStartedActivity(), SettingSwitchModeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // the camera is in iOS mode (0): the screen offers Android (the switch itself is CameraBleScreensTest's)
        AirConfirmDialog offer = (AirConfirmDialog) mode.getSupportFragmentManager().findFragmentByTag("tag_dialog_switch_mode");
        assertEquals(mode.getString(R.string.setting_dialog_switch_mode_android_description),
                ((TextView) offer.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_air_confirm_description)).getText().toString());
    }

    /** BleConnectActivity lists the camera nearby; tapping it connects and opens the next screen. */
    private static <T extends FrameworksActivity> T connect(Intent bleConnect, Class<T> next) throws Exception {
        // Fails at once if the row started anything other than the Bluetooth connect screen.
        assertEquals(BleConnectActivity.class.getName(), bleConnect.getComponent().getClassName());
        final BleConnectActivity ble = tapNearbyCamera(bleConnect);
        // Connecting and the following start happen later. Polling with peek leaves the intent in
        // place for the get below.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(ble).peekNextStartedActivity() != null;
            }
        });
        Intent started = shadowOf(ble).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        // The next screen is built from the exact intent the connect screen started, so any extras
        // it carries reach the screen.
        return Robolectric.buildActivity(next, started).setup().get();
    }
}
