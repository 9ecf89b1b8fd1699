/*
 * Robolectric tests of the settings and capture screens that control the camera over Bluetooth LE.
 * Before each test, connect() switches on a fresh CameraDevice and links it through
 * CameraHost.connectBle; after each test, switchOff disconnects it and powers it off. Each test
 * drives a screen through its confirm dialogs or its shutter. It then uses CameraHost.waitFor to
 * let the camera's threads and the main looper run until the AirCameraBle singleton or the device
 * reaches the expected state. Results are checked on both sides: in the singleton's statuses, and
 * in the device's options or its DCIM folder.
 */
package com.melsatra.insta360.mvp.view;

import static com.melsatra.insta360.model.camera.CameraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;

import com.melsatra.insta360.R;
import com.melsatra.insta360.ui.setting.SettingGyroCalibrationActivity;
import com.melsatra.insta360.ui.setting.SettingSwitchModeActivity;
import com.melsatra.insta360.model.camera.AirCameraBle;
import com.melsatra.insta360.model.camera.CameraHost;
import com.melsatra.onecamera.device.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/** The camera's Bluetooth LE jobs through the screens that drive AirCameraBle. */
@RunWith(RobolectricTestRunner.class)
public class CameraBleScreensTest {

    /**
     * This is the same singleton the screens use, so the statuses the tests read are the ones the
     * screens change.
     */
    private final AirCameraBle mCameraBle = AirCameraBle.getInstance();
    private CameraDevice mDevice;

    @Before
    public void connect() throws Exception {
        // Each test gets its own device under files/camera; the capture tests list that folder's
        // DCIM/Camera01.
        mDevice = CameraDevice.switchOn(new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera"));
        CameraHost.connectBle(mDevice);
    }

    @After
    public void switchOff() {
        // Runs after every test, including those that already ended the link through a reboot or a
        // calibration.
        mCameraBle.disconnectDevice();
        mDevice.switchOff();
    }

    @Test
    public void gyroCalibrationRunsAndTheConfirmedResultEndsTheConnection() throws Exception {
        // setup() takes the screen through create, start, resume and visible before the test waits
        // for its dialog.
        SettingGyroCalibrationActivity screen = Robolectric.buildActivity(SettingGyroCalibrationActivity.class).setup().get();
        // confirm waits for the success dialog, so a calibration that never reports success fails
        // here with the timeout message.
        confirm(screen, "tag_dialog_success_gyro_calibration");
        waitFor(disconnected());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void modeSwitchSetsTheCameraToAndroidAndRebootsIt() throws Exception {
        // The camera starts in mode 0, and the switch must change it to 1 on the device itself.
        assertEquals(0, mCameraBle.getAdoptionSystem());
        SettingSwitchModeActivity screen = Robolectric.buildActivity(SettingSwitchModeActivity.class).setup().get();
        confirm(screen, "tag_dialog_switch_mode");
        // The wait reads the device's own stored options, not the app's copy, so it shows that the
        // value reached the camera.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mDevice.getOptions().getAdoptionSystem() == 1;
            }
        });
        // A second dialog reports the switch; confirming it must lead to a disconnect and to the
        // screen finishing.
        confirm(screen, "tag_dialog_switch_mode_success");
        waitFor(disconnected());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anotherCameraConnectedAfterAModeSwitchShowsItsOwnMode() throws Exception {
        // Sets mode 1 through the singleton directly, without a screen.
        mCameraBle.setAdoptionSystem(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mDevice.getOptions().getAdoptionSystem() == 1;
            }
        });
        // and its answer is in
        waitFor(new Callable<Boolean>() {
            // Counts polls instead of reading state. call() first returns true on its 21st call,
            // so waitFor sleeps and idles the looper 20 times, about 200 ms, for the camera's
            // reply to arrive.
            int mTicks;
            public Boolean call() {
                return ++mTicks > 20;
            }
        });
        // the user changes the camera; the next one has kept the first mode
        mCameraBle.disconnectDevice();
        // A second device in its own camera2 folder. After it connects, the singleton must report
        // 0, not the 1 set on the first camera.
        mDevice = CameraDevice.switchOn(new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera2"));
        CameraHost.connectBle(mDevice);
        assertEquals(0, mCameraBle.getAdoptionSystem());
    }

    @Test
    public void timelapseStartsAndStopsFromTheShutterAndLeavesAVideoOnTheCamera() throws Exception {
        CaptureBleActivity screen = Robolectric.buildActivity(CaptureBleActivity.class).setup().get();
        ((RadioButton) screen.findViewById(R.id.capture_ble_mode_time_lapse)).setChecked(true);
        View shutter = screen.findViewById(R.id.capture_ble_shutter);
        shutter.performClick();
        // The timelapse status changes on the click itself, so no wait is needed here, unlike
        // after the second click.
        assertEquals(AirCameraBle.TimelapseStatus.TIMELAPSING, mCameraBle.getTimelapseStatus());
        shutter.performClick();
        // Stopping is asynchronous: IDLE comes only after the camera has answered.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mCameraBle.getTimelapseStatus() == AirCameraBle.TimelapseStatus.IDLE;
            }
        });
        // Exactly one .insv file in the camera's DCIM/Camera01 shows that the timelapse left one
        // video.
        String[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera/DCIM/Camera01").list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].endsWith(".insv"));
    }

    @Test
    public void photoAndVideoFromTheShutterLeaveTheirFilesOnTheCamera() throws Exception {
        CaptureBleActivity screen = Robolectric.buildActivity(CaptureBleActivity.class).setup().get();
        View shutter = screen.findViewById(R.id.capture_ble_shutter);
        ((RadioButton) screen.findViewById(R.id.capture_ble_mode_capture)).setChecked(true);
        // the time counter is the recording's
        assertFalse(screen.findViewById(R.id.capture_ble_time_counter).isShown());
        // In capture mode one click takes a photo. The wait ends when isCapturing clears, and an
        // error code of 0 shows the capture succeeded.
        shutter.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !mCameraBle.isCapturing();
            }
        });
        assertEquals(0, mCameraBle.getCaptureErrorCode());
        ((RadioButton) screen.findViewById(R.id.capture_ble_mode_record)).setChecked(true);
        // In record mode the first click starts recording and the second stops it, and each click
        // waits for the status the camera reports back.
        shutter.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mCameraBle.getRecordStatus() == AirCameraBle.RecordStatus.RECORDING;
            }
        });
        shutter.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mCameraBle.getRecordStatus() == AirCameraBle.RecordStatus.IDLE;
            }
        });
        String[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera/DCIM/Camera01").list();
        String names = java.util.Arrays.toString(files);
        assertEquals(names, 2, files.length);
        // Arrays.toString joins the names as "[a, b]", so a suffix is found either before a comma
        // or before the closing bracket; in "[x.insv, y.insp]", .insv matches by the comma and
        // .insp by the bracket.
        assertTrue(names, names.contains(".insp,") || names.endsWith(".insp]"));
        assertTrue(names, names.contains(".insv,") || names.endsWith(".insv]"));
    }

    /** Waits for the dialog tagged tag and taps its confirm button. */
    private static void confirm(final FragmentActivity screen, final String tag) throws Exception {
        // Dialogs are shown asynchronously, so the fragment manager is polled until a fragment
        // with this tag exists before it is looked up and cast.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        });
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getView().findViewById(R.id.dialog_air_confirm_confirm).performClick();
    }

    /**
     * Builds a new condition on each call, for the tests whose last action should end the BLE
     * link.
     */
    private Callable<Boolean> disconnected() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return mCameraBle.getCameraBleStatus() == AirCameraBle.CameraBleStatus.DISCONNECTED;
            }
        };
    }
}
