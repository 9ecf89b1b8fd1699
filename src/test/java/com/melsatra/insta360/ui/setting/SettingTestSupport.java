/*
 * Helpers shared by the settings tests for bringing a camera up over USB or Bluetooth LE,
 * switching it off, polling for asynchronous state, hosting the settings fragment, and finding and
 * opening its rows. The camera helpers end by waiting on AirCamera's status, so callers get back a
 * camera that is ready or absent. Row lookups go through list, which runs the main looper and lays
 * the RecyclerView out tall enough to bind every row; open then taps a row and builds the activity
 * it started. waitFor sets the one timing rule: it polls a bounded number of times and fails the
 * test with the camera status.
 */
package com.melsatra.insta360.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.backend.LocalBackend;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.camera.AirCameraBle;
import com.melsatra.insta360.mvp.view.BleConnectActivity;
import com.melsatra.onecamera.device.CameraDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

/** Plugs the stand-in camera in and out, and finds and taps rows of the settings tab. */
final class SettingTestSupport {

    /**
     * Not instantiable; every member is static.
     */
    private SettingTestSupport() {
    }

    static CameraDevice plugInCamera() throws Exception {
        // The camera keeps its files in a "camera" folder under the app's files directory, the
        // same folder switchOnNearby uses.
        return plugIn(CameraDevice.switchOn(new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera")));
    }

    /** A camera switched on nearby, found over Bluetooth LE (with location on, as a scan needs). */
    static CameraDevice switchOnNearby() {
        CameraDevice device = CameraDevice.switchOn(new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Enables the default adapter and names the camera's remote device with the value of
        // AirCameraBle's name-filter field followed by " 0001". It also declares the BLE feature,
        // grants both location permissions and enables the GPS provider.
        shadowOf(adapter).setEnabled(true);
        String nameFilter = ReflectionHelpers.getStaticField(AirCameraBle.class, "INSTA360_ONE_BLE_NAME_FILTER");
        shadowOf(adapter.getRemoteDevice(device.getBleAddress())).setName(nameFilter + " 0001");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return device;
    }

    /** BleConnectActivity lists the camera nearby; a tap on it connects. */
    static BleConnectActivity tapNearbyCamera(Intent bleConnect) throws Exception {
        final BleConnectActivity ble = Robolectric.buildActivity(BleConnectActivity.class, bleConnect).setup().get();
        final RecyclerView list = (RecyclerView) ble.findViewById(R.id.ble_list);
        // The list fills as the scan finds devices, so it is polled until it has an item.
        // Measuring and laying it out then binds the row, so getChildAt(0) is not null.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000);
        list.getChildAt(0).performClick();
        return ble;
    }

    static CameraDevice plugIn(CameraDevice device) throws Exception {
        // The backend starts before the device plugs in. A USB device is then registered with the
        // UsbManager shadow as already permitted (the true argument), and AirCamera is initialised
        // and polled until ready.
        LocalBackend.start();
        device.plugIn();
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice usbDevice = Shadow.newInstanceOf(UsbDevice.class);
        // UsbDevice is made through Shadow.newInstanceOf, so its name field is set by reflection.
        ReflectionHelpers.setField(usbDevice, "mName", "/dev/bus/usb/001/002");
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice, true);
        AirCamera.getInstance().init();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AirCamera.getInstance().isReady();
            }
        });
        return device;
    }

    static void switchOff(CameraDevice device) throws Exception {
        // Null is accepted so tearDown can call this unconditionally.
        if (device == null) {
            return;
        }
        device.switchOff();
        // Returns only after AirCamera reports ABSENT, so the next test starts with no camera.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT;
            }
        });
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 tries with a 10 ms sleep each, about 10 seconds plus looper work. Each try
        // idles the main looper so posted callbacks run.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, and the failure message carries the
        // current camera status.
        assertTrue("timed out, camera " + AirCamera.getInstance().getCameraStatus(), condition.call());
    }

    /** The settings tab in a host activity, as MainActivity shows it. */
    static SettingFragment showSettings() {
        // A plain FrameworksActivity hosts the fragment in android.R.id.content. commitNow
        // attaches it synchronously, so its view exists when this returns.
        FrameworksActivity activity = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        SettingFragment fragment = new SettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    static RecyclerView list(SettingFragment fragment) {
        // Idles first so pending adapter updates are applied. The 20000-pixel height lets every
        // row be laid out and reached by getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.setting_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The row with the given title (which may carry a red dot), or null. */
    static View row(SettingFragment fragment, int titleRes) {
        String title = fragment.getString(titleRes);
        RecyclerView list = list(fragment);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows of different layouts keep their title under different ids, so each of the three
            // is tried. A title followed by a comma also matches, and only rows laid out by list
            // are searched.
            for (int id : new int[]{R.id.setting_default_primary_text, R.id.setting_switcher_primary_text, R.id.setting_display_primary_text}) {
                TextView text = (TextView) row.findViewById(id);
                if (text != null && (text.getText().toString().equals(title) || text.getText().toString().equals(title + ","))) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Taps the row and builds the screen that it started, as Android would. */
    static <T extends Activity> T open(SettingFragment fragment, int titleRes, Class<T> screen) {
        // The click goes to the row's default layout, so the row must use that layout. The started
        // intent is checked against the expected class before the activity is built from it.
        row(fragment, titleRes).findViewById(R.id.setting_default_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
