/*
 * Runs AirCamera's USB flows against a CameraDevice whose storage lives in the app's files
 * directory. Setup starts LocalBackend and switches the device on. open() then plugs it in,
 * registers a UsbDevice with the UsbManager shadow, calls init and waits until the camera is
 * ready. Camera work completes on other threads and through callbacks, so every step polls with
 * waitFor. Callback results pass through mResult, and teardown waits for ABSENT so the shared
 * AirCamera starts the next test unplugged.
 */
package com.melsatra.insta360.model.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.melsatra.backend.LocalBackend;
import com.melsatra.insta360.model.camera.settings.CameraStreamResolution;
import com.melsatra.insta360.model.camera.settings.CaptureResolution;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.device.CameraDevice;
import com.melsatra.onecamera.render.RenderMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** The USB camera jobs through AirCamera, with the stand-in camera plugged in. */
@RunWith(RobolectricTestRunner.class)
public class AirCameraTest {

    /**
     * A singleton shared by every test, which is why teardown waits for it to report ABSENT.
     */
    private final AirCamera mCamera = AirCamera.getInstance();
    private CameraDevice mDevice;
    /**
     * Slot 0 carries one-off error codes from callbacks and slot 1 the latest file list; null
     * means no answer yet.
     */
    private final Object[] mResult = new Object[2];

    @Before
    public void plugIn() throws Exception {
        LocalBackend.start();
        mDevice = CameraDevice.switchOn(new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera"));
        open();
    }

    @After
    public void switchOff() throws Exception {
        mDevice.switchOff();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mCamera.getCameraStatus() == AirCamera.CameraStatus.ABSENT;
            }
        });
    }

    @Test
    public void opensWhenPluggedInAndReadsTheCameraOptions() {
        assertEquals(AirCamera.CameraStatus.READY, mCamera.getCameraStatus());
        assertEquals(mDevice.getOptions().getSN(), mCamera.getSerial());
        assertEquals(mDevice.getTunnelPort(), mCamera.getPort());
        assertTrue(mCamera.getActiveTime() > 0);
        assertTrue(mCamera.getStorageTotalSpace() > 0);
    }

    @Test
    public void photoIsInTheFileListAndServedOverTheTunnel() throws Exception {
        String photo = takePhoto();
        assertTrue(photo, photo.endsWith(".insp"));
        assertTrue(fileList().contains(photo));
        // The photo path is appended straight after the port, so the tunnel serves a file under
        // the same path the file list reports.
        HttpURLConnection connection = (HttpURLConnection) new URL(AirCamera.CAMERA_HOST + mCamera.getPort() + photo).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    @Test
    public void unpluggingWhileRecordingEndsTheRecordingAndFailsFileRequests() throws Exception {
        openPreview();
        mCamera.startRecord(AirCamera.Storage.CAMERA, null, null);
        // Unplugging mid-recording must end the recording by the time the camera reports ABSENT.
        mDevice.unplug();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mCamera.getCameraStatus() == AirCamera.CameraStatus.ABSENT;
            }
        });
        assertEquals(AirCamera.RecordStatus.IDLE, mCamera.getRecordStatus());
        // The assertion follows with no wait, so the callback has already run when getFileList
        // returns on an absent camera.
        mCamera.getFileList(2, new FileCallback() {
            @Override
            public void onAirCameraGetFiles(int errorCode, List<String> fileList) {
                mResult[0] = errorCode;
            }
        });
        assertEquals(-14009, mResult[0]);
    }

    @Test
    public void recordingOnThePhoneWritesTheStreamToTheFile() throws Exception {
        openPreview();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record.mp4");
        mCamera.startRecord(AirCamera.Storage.PHONE, CaptureResolution.CAPTURE_1920P, file.getPath());
        // Gives the stream 300 ms to write frames before the stop, so the file ends up non-empty.
        Thread.sleep(300);
        mCamera.stopRecord(new byte[0]);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mCamera.getRecordStatus() == AirCamera.RecordStatus.IDLE;
            }
        });
        assertEquals(file.getPath(), mCamera.getRecordPath());
        assertTrue(file.length() > 0);
    }

    @Test
    public void captureSettingsReachTheCameraAndReadBackAfterReopening() throws Exception {
        // The settings start off and are then turned on. The sleep and idle let them reach the
        // device before it is unplugged, and the values are read back after reopening.
        assertFalse(mCamera.is60Fps1280P());
        mCamera.set60Fps1280P(true);
        mCamera.setMute(true);
        mCamera.setSelfTimerInterval(5);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        mDevice.unplug();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mCamera.getCameraStatus() == AirCamera.CameraStatus.ABSENT;
            }
        });
        open();
        assertTrue(mCamera.is60Fps1280P());
        assertTrue(mCamera.isMute());
        assertEquals(5, mCamera.getSelfTimerInterval());
    }

    @Test
    public void theCameraClockGetsThePhonesZoneWithItsDaylightSaving() throws Exception {
        // one of the two keeps daylight saving at any time of the year
        TimeZone zone = TimeZone.getTimeZone("Europe/Berlin");
        if (!zone.inDaylightTime(new Date())) {
            zone = TimeZone.getTimeZone("Australia/Sydney");
        }
        // The offset is in seconds: Berlin in summer is two hours ahead of GMT, so it gives 7200.
        final int offset = zone.getOffset(System.currentTimeMillis()) / 1000;
        TimeZone phoneZone = TimeZone.getDefault();
        // The default zone is swapped only inside the try, and finally restores it so later tests
        // see the phone's own zone.
        TimeZone.setDefault(zone);
        try {
            mDevice.unplug();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return mCamera.getCameraStatus() == AirCamera.CameraStatus.ABSENT;
                }
            });
            open();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return mDevice.getOptions().getTimezoneSecodeFromGMT() == offset;
                }
            });
            // the stream's start sets the clock again; the file list follows it on the camera
            openPreview();
            fileList();
            assertEquals(offset, (int) mDevice.getOptions().getTimezoneSecodeFromGMT());
        } finally {
            TimeZone.setDefault(phoneZone);
        }
    }

    @Test
    public void deletedFileLeavesTheFileList() throws Exception {
        String photo = takePhoto();
        mCamera.deleteFileList(new FileCallback() {
            @Override
            public void onAirCameraDeleteFiles(int errorCode) {
                mResult[0] = errorCode;
            }
        }, Collections.singletonList(photo));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mResult[0] != null;
            }
        });
        assertEquals(0, mResult[0]);
        assertFalse(fileList().contains(photo));
    }

    private void open() throws Exception {
        // The device is plugged in before the UsbManager entry is added, and detection must see it
        // before init runs.
        mDevice.plugIn();
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice usbDevice = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(usbDevice, "mName", "/dev/bus/usb/001/002");
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice, true);
        assertTrue(AirCameraDetector.isCameraInserted());
        mCamera.init();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mCamera.isReady();
            }
        });
    }

    private void openPreview() throws Exception {
        // Blocks until the preview reports OPENED; the photo, recording and time-zone tests all
        // start it first.
        mCamera.openPreviewStream(CameraStreamResolution.CAMERA_STREAM_1920P, 0, RenderMode.directDecoding());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mCamera.getPreviewStatus() == AirCamera.PreviewStatus.OPENED;
            }
        });
    }

    private String takePhoto() throws Exception {
        openPreview();
        // A capture needs an open preview, so every photo starts one first. The capture must end
        // with error code 0, and its path is then returned.
        mCamera.takeCapture(AirCamera.Storage.CAMERA, null, 0, "{}".getBytes());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !mCamera.isCapturing();
            }
        });
        assertEquals(0, mCamera.getCaptureErrorCode());
        return mCamera.getCapturePath();
    }

    private List<String> fileList() throws Exception {
        // Cleared first so the wait below cannot pass on a list left by an earlier call.
        mResult[1] = null;
        mCamera.getFileList(2, new FileCallback() {
            @Override
            public void onAirCameraGetFiles(int errorCode, List<String> fileList) {
                mResult[1] = fileList;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mResult[1] != null;
            }
        });
        @SuppressWarnings("unchecked")
        List<String> files = (List<String>) mResult[1];
        return files;
    }

    /**
     * Every callback is a no-op, so each test overrides only the one it listens to.
     */
    private static class FileCallback implements AirCamera.IAirCameraFileOperationResultCallback {
        @Override
        public void onAirCameraGetFiles(int errorCode, List<String> fileList) {
        }

        @Override
        public void onAirCameraDeleteFiles(int errorCode) {
        }

        @Override
        public void onAirCameraGetFileExtra(int errorCode, byte[] extraData) {
        }

        @Override
        public void onAirCameraSetFileExtra(int errorCode) {
        }
    }

    /**
     * Sleeps 10 ms and idles the main looper between checks, for at most 20000 ms. The condition
     * is then checked once more, and on failure the message carries the camera status and its
     * check error and sub-error codes.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !condition.call()) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out, camera " + AirCamera.getInstance().getCameraStatus() + " " + AirCamera.getInstance().getCameraCheckErrorCode() + "/" + AirCamera.getInstance().getCameraCheckSubErrorCode(), condition.call());
    }
}
