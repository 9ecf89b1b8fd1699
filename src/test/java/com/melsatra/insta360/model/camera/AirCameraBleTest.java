package com.melsatra.insta360.model.camera;

import static com.melsatra.insta360.model.camera.AirCameraTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.clj.fastble.data.ScanResult;
import com.melsatra.onecamera.device.CameraDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The Bluetooth jobs through AirCameraBle, with the stand-in camera switched on nearby. */
@RunWith(RobolectricTestRunner.class)
public class AirCameraBleTest {

    private final AirCameraBle mCameraBle = AirCameraBle.getInstance();
    private CameraDevice mDevice;
    private ScanResult mFound;
    private boolean mConnected;

    @After
    public void switchOff() {
        mCameraBle.disconnectDevice();
        mDevice.switchOff();
    }

    @Test
    public void scansConnectsAndTakesAPhotoRemotely() throws Exception {
        mDevice = CameraDevice.switchOn(new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Field nameFilter = AirCameraBle.class.getDeclaredField("INSTA360_ONE_BLE_NAME_FILTER");
        nameFilter.setAccessible(true);
        shadowOf(adapter.getRemoteDevice(mDevice.getBleAddress())).setName(nameFilter.get(null) + " 0001");

        mCameraBle.setBleConnectCallback(new AirCameraBle.IBleConnectCallback() {
            @Override
            public void onScanning(ScanResult scanResult) {
                mFound = scanResult;
            }

            @Override
            public void onScanFail(int errorCode) {
            }

            @Override
            public void onScanComplete() {
            }

            @Override
            public void onConnectComplete() {
                mConnected = true;
            }

            @Override
            public void onConnectFail(int errorCode) {
            }
        });
        mCameraBle.startScan();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mFound != null;
            }
        });
        mCameraBle.connectDevice(mFound);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mConnected;
            }
        });
        assertEquals(AirCameraBle.CameraBleStatus.CONNECTED, mCameraBle.getCameraBleStatus());
        assertEquals(mDevice.getOptions().getFWVersion(), mCameraBle.getFWVersion());

        mCameraBle.takeCapture(0, 10000, "{}".getBytes());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !mCameraBle.isCapturing();
            }
        });
        assertEquals(0, mCameraBle.getCaptureErrorCode());
        assertTrue(mCameraBle.getCapturePath().endsWith(".insp"));

        mCameraBle.startRecord();
        mCameraBle.stopRecord(new byte[0]);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mCameraBle.getRecordStatus() == AirCameraBle.RecordStatus.IDLE;
            }
        });
        assertTrue(mCameraBle.getRecordPath().endsWith(".insv"));
    }
}
