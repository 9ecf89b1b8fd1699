/*
 * Drives the phone's side of a camera connection under Robolectric. plugIn switches on a
 * CameraDevice kept under the app's files folder and registers a shadow UsbDevice with the shadow
 * UsbManager. attachIntent then finds the app activity whose USB device-filter XML names that
 * device's vendor and product ids, and connectBle takes AirCameraBle through a scan and a connect.
 * The static sUsbDevice is the shared state: attachIntent and matches need plugIn to have run
 * first, and switchOff clears it. waitFor is the common wait, polling a condition while the main
 * looper is idled.
 */
package com.melsatra.insta360.model.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.clj.fastble.data.ScanResult;
import com.melsatra.onecamera.device.CameraDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What the phone does when the camera stand-in comes near or is plugged in: the USB host lists the
 * device and hands the attach to the activity whose device filter matches it; Bluetooth finds it.
 */
public class CameraHost {

    /**
     * Set by plugIn and read by attachIntent and matches, so those two must run after plugIn;
     * switchOff sets it back to null.
     */
    private static UsbDevice sUsbDevice;

    /** Switches the camera on and plugs its cable into the phone. */
    public static CameraDevice plugIn() throws Exception {
        // The camera keeps its storage in a "camera" folder under the app's files dir, the same
        // folder whose DCIM contents the BLE tests list.
        CameraDevice device = CameraDevice.switchOn(new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera"));
        device.plugIn();
        // Shadow.newInstanceOf builds a UsbDevice without calling a constructor, so its name and
        // ids are then set by reflection on its private fields.
        sUsbDevice = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(sUsbDevice, "mName", "/dev/bus/usb/001/002");
        // These ids must equal the ones in the app's device filter, or matches returns false and
        // attachIntent returns null.
        ReflectionHelpers.setField(sUsbDevice, "mVendorId", CameraDevice.USB_VENDOR_ID);
        ReflectionHelpers.setField(sUsbDevice, "mProductId", CameraDevice.USB_PRODUCT_ID);
        // The true argument marks the device as having permission granted, so the app can open it
        // without a permission request.
        shadowOf(usbManager()).addOrUpdateUsbDevice(sUsbDevice, true);
        return device;
    }

    /** Pulls the cable and switches the camera off. */
    public static void switchOff(CameraDevice device) {
        // The null check lets switchOff also end a camera that was only connected over Bluetooth,
        // where plugIn never set sUsbDevice.
        if (sUsbDevice != null) {
            shadowOf(usbManager()).removeUsbDevice(sUsbDevice);
            sUsbDevice = null;
        }
        device.switchOff();
    }

    /**
     * The attach intent as the USB host sends it: to the app's activity that declares the attach
     * action with a device filter naming the plugged device's ids; null if none does.
     */
    public static Intent attachIntent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own activities.
        Intent intent = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(app.getPackageName());
        // GET_META_DATA is needed so that activityInfo.metaData is filled; without it metaData
        // stays null and no activity can match.
        for (ResolveInfo resolveInfo : app.getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA)) {
            ActivityInfo info = resolveInfo.activityInfo;
            // The meta-data stored under the attach action's key is read as the resource id of the
            // device-filter XML.
            if (info.metaData != null && matches(info.metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED))) {
                // The first matching activity wins, and the plugged device goes along as
                // EXTRA_DEVICE in the way the system's attach broadcast carries it.
                return intent.setClassName(app, info.name).putExtra(UsbManager.EXTRA_DEVICE, sUsbDevice);
            }
        }
        return null;
    }

    private static boolean matches(int filterXml) throws Exception {
        XmlResourceParser parser = RuntimeEnvironment.getApplication().getResources().getXml(filterXml);
        // Walks every parser event up to the end of the document. A usb-device tag matches only
        // when both its vendor-id and its product-id equal the plugged device's; a missing
        // attribute reads as -1.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())
                    && parser.getAttributeIntValue(null, "vendor-id", -1) == sUsbDevice.getVendorId()
                    && parser.getAttributeIntValue(null, "product-id", -1) == sUsbDevice.getProductId()) {
                return true;
            }
        }
        return false;
    }

    /** Bluetooth on, the camera's advertised name as the app looks for it, scanned and connected. */
    public static void connectBle(CameraDevice device) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The advertised-name prefix is a private constant of AirCameraBle, so it is read by
        // reflection; naming the device with it lets the device pass the scan's name filter.
        Field nameFilter = AirCameraBle.class.getDeclaredField("INSTA360_ONE_BLE_NAME_FILTER");
        nameFilter.setAccessible(true);
        // The shadow remote device at the camera's BLE address gets the prefix followed by "
        // 0001", which makes it the device the scan reports.
        shadowOf(adapter.getRemoteDevice(device.getBleAddress())).setName(nameFilter.get(null) + " 0001");
        // One-element arrays let the anonymous callback write results that this method reads,
        // because captured locals must be effectively final.
        final ScanResult[] found = new ScanResult[1];
        final boolean[] connected = new boolean[1];
        AirCameraBle.getInstance().setBleConnectCallback(new AirCameraBle.IBleConnectCallback() {
            // Any scan hit is kept, and the first one ends the first wait.
            public void onScanning(ScanResult scanResult) {
                found[0] = scanResult;
            }

            public void onScanFail(int errorCode) {
            }

            public void onScanComplete() {
            }

            public void onConnectComplete() {
                connected[0] = true;
            }

            public void onConnectFail(int errorCode) {
            }
        });
        // The scan starts only after the callback is set, so the first result cannot be missed.
        AirCameraBle.getInstance().startScan();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return found[0] != null;
            }
        });
        // If the scan never found the camera, waitFor has already failed the test before this line
        // runs.
        AirCameraBle.getInstance().connectDevice(found[0]);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return connected[0];
            }
        });
        // Clearing the singleton's callback stops later events from writing into this call's
        // arrays after the method returns.
        AirCameraBle.getInstance().setBleConnectCallback(null);
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** Lets the camera's threads and the main looper run until condition holds (3 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 300 passes of a 10 ms sleep, so about 3 s plus looper time. The sleep gives the
        // camera's threads real time to run, and idle then runs the main-looper messages they
        // posted.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a condition that became true on
        // the last pass still passes. The failure message carries the camera status to show where
        // the run stalled.
        assertTrue("timed out, camera " + AirCamera.getInstance().getCameraStatus(), condition.call());
    }
}
