/*
 * Robolectric tests for the capture screen's setting popups and the app and firmware upgrade
 * dialogs, with upgrade answers held in LocalBackend. plugIn attaches a device from CameraHost,
 * opens the app from its attach intent and walks through to CaptureActivity. It then waits until
 * the camera is ready and its preview is open. mDevice keeps that device so tests can read the
 * PhotoOptions the popups wrote and tearDown can switch it off. tap gives a popup's RecyclerView a
 * fixed size and layout before finding a row, because a RecyclerView creates row views only while
 * it is laid out.
 */
package com.melsatra.insta360.ui.view;

import static com.melsatra.insta360.model.camera.CameraHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.backend.LocalBackend;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.camera.CameraHost;
import com.melsatra.insta360.model.camera.settings.Exposure;
import com.melsatra.insta360.model.camera.settings.WB;
import com.melsatra.insta360.model.manager.AirCaptureManager;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.mvp.view.AppUpgradeDialog;
import com.melsatra.insta360.ui.setting.SettingAboutActivity;
import com.melsatra.insta360.ui.view.dialog.FirmwareUpgradeDialog;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.Start;
import com.melsatra.insta360one.app.OneApplication;
import com.melsatra.insta360one.main.CaptureActivity;
import com.melsatra.insta360one.main.MainActivity;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.device.CameraDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

/** The capture screen's setting popups and the upgrade dialogs, as the program opens them. */
@RunWith(RobolectricTestRunner.class)
public class CaptureDialogsTest {

    /**
     * Set only by plugIn; it stays null in tests that never attach a camera, and tearDown relies
     * on that to skip the switch-off.
     */
    private CameraDevice mDevice;

    /**
     * The downloader hands its results to the main thread through one station that lives as long
     * as the JVM; deliveries an earlier test left on the main thread went with that test's
     * messages, as they go with the process on Android, and must not hold back this test's.
     */
    @After
    public void tearDown() throws Exception {
        // Only a test that plugged a camera in switches it off, and it waits until AirCamera
        // reports ABSENT so the next test starts with no camera attached.
        if (mDevice != null) {
            CameraHost.switchOff(mDevice);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT;
                }
            });
        }
        // Both upgrade answers are held as null again, so a later test sees a version offer only
        // if it holds one itself.
        LocalBackend.hold("upgrade", "one_android", null);
        LocalBackend.hold("upgrade", "one_android_firmware", null);
        // the chosen settings live as long as the process
        ReflectionHelpers.setStaticField(AirCaptureManager.class, "instance", null);
    }

    /**
     * Each setting popup must write its choice into the device's PhotoOptions: EV, then white
     * balance, then ISO-first exposure at ISO 1600. Afterwards the live resolution row must update
     * the capture screen's resolution label.
     */
    @Test
    public void theSettingPopupsSetTheCamera() throws Exception {
        CaptureActivity capture = plugIn();
        ((CheckBox) capture.findViewById(R.id.capture_setting)).setChecked(true);
        // The settings popup is kept in a variable because every sub-popup it opens becomes the
        // latest popup in its place.
        PopupWindow settings = latestPopup();
        // photo mode, automatic exposure: latency, exposure, EV, white balance, RAW
        tap(settings, R.id.popup_capture_setting_recyclerview, 2, R.id.recyclerview_capture_setting_item_layout);
        // the EV range -2..2 in 8 steps: step 6 is +1
        ((SeekBar) latestPopup().getContentView().findViewById(R.id.popup_ev_range_seek_bar)).setProgress(6);
        // The device gets the choice asynchronously, so waitFor polls until the bias reads 10, the
        // value seek bar position 6 must produce.
        Start.waitFor(() -> Integer.valueOf(10).equals(mDevice.getPhotoOptions().getExposureBias()));
        // Row 3 opens the white-balance popup. In that list, row 2 is the one the check below
        // expects to give SUNNY, and targetId 0 clicks the row itself.
        tap(settings, R.id.popup_capture_setting_recyclerview, 3, R.id.recyclerview_capture_setting_item_layout);
        tap(latestPopup(), R.id.popup_wb_recyclerview, 2, 0);
        Start.waitFor(() -> Integer.valueOf(WB.SUNNY.mValue).equals(mDevice.getPhotoOptions().getWhiteBalance()));
        // ISO first: the row after exposure is the ISO
        tap(settings, R.id.popup_capture_setting_recyclerview, 1, R.id.recyclerview_capture_setting_item_layout);
        // Picking row 1 of the exposure list changes the mode. tap lays the settings list out
        // again, so position 2 below reflects the rows of the new mode.
        tap(latestPopup(), R.id.popup_exposure_recyclerview, 1, 0);
        tap(settings, R.id.popup_capture_setting_recyclerview, 2, R.id.recyclerview_capture_setting_item_layout);
        // Row 4 of the ISO list is the one the next check expects to give ISO 1600.
        tap(latestPopup(), R.id.popup_iso_recyclerview, 4, 0);
        // Mode and ISO are read from the same still-exposure option, which is null until the
        // device holds one, so both are checked in one condition.
        Start.waitFor(() -> {
            PhotoOptions.ExposureOption still = mDevice.getPhotoOptions().getStillExposureOption();
            return still != null && still.mode == Exposure.ISO_FIRST.mValue && still.iso == 1600;
        });

        // live: EV, bitrate, resolution; the resolution is the live stream's
        ((CheckBox) capture.findViewById(R.id.capture_setting)).setChecked(false);
        ((RadioButton) capture.findViewById(R.id.capture_mode_live)).setChecked(true);
        ((CheckBox) capture.findViewById(R.id.capture_live_setting)).setChecked(true);
        // The latest popup is now the live settings popup opened by the box above. Its row 2 leads
        // to the resolution list, and the click goes to the row's text view.
        tap(latestPopup(), R.id.popup_capture_setting_recyclerview, 2, R.id.recyclerview_capture_setting_item_layout);
        tap(latestPopup(), R.id.popup_record_resolution_recyclerview, 1, R.id.recyclerview_record_resolution_item_text);
        String live = ((TextView) capture.findViewById(R.id.capture_tv_resolution_bitrate)).getText().toString();
        // Only the part after the slash is checked, so the rest of the label may read anything.
        assertTrue(live, live.endsWith("/ 1280P"));
    }

    /**
     * Two quick taps on the white-balance list: the first choice, SUNNY, must reach the device
     * even though the second tap lands on a row the first choice made stale.
     */
    @Test
    public void aRowTappedBeforeTheListIsLaidOutAgainIsDropped() throws Exception {
        CaptureActivity capture = plugIn();
        ((CheckBox) capture.findViewById(R.id.capture_setting)).setChecked(true);
        tap(latestPopup(), R.id.popup_capture_setting_recyclerview, 3, R.id.recyclerview_capture_setting_item_layout);
        RecyclerView list = (RecyclerView) latestPopup().getContentView().findViewById(R.id.popup_wb_recyclerview);
        // The list is laid out by hand, not through tap, so both rows are looked up before either
        // is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 5000, 300);
        View sunny = list.getLayoutManager().findViewByPosition(2);
        View cloudy = list.getLayoutManager().findViewByPosition(3);
        sunny.performClick();
        // the choice redraws the whole list: until it is laid out again its rows have no position
        cloudy.performClick();
        // A zero duration runs only what is already due on the main looper.
        Start.idle(java.time.Duration.ZERO);
        Start.waitFor(() -> Integer.valueOf(WB.SUNNY.mValue).equals(mDevice.getPhotoOptions().getWhiteBalance()));
    }

    /**
     * A held version 2.0.0 makes the restarted app offer an upgrade. The first tap downloads the
     * package, and the second, once installs are allowed, starts a package-install intent for the
     * downloaded file through the file provider.
     */
    @Test
    public void theAppUpgradeDialogDownloadsThePackageAndInstallsIt() throws Exception {
        Start.settle();
        String apk = "app 2.0.0";
        JSONObject version = new JSONObject();
        version.put("version_code", 20);
        version.put("version", "2.0.0");
        version.put("important_tag", true);
        // Size and MD5 are taken from the same string holdFile serves, so they match the bytes the
        // app downloads.
        version.put("file_size", apk.length());
        version.put("file_md5", MD5Util.getMD5String(apk));
        version.put("download_url", LocalBackend.holdFile("app-20.apk", apk.getBytes("UTF-8")));
        LocalBackend.hold("upgrade", "one_android", version);
        // The answer is held before the restart so the app's start-up check finds it.
        // mUpgradeResultData turning non-null marks that the check has come back.
        final OneApplication app = Start.restart();
        Start.waitFor(() -> app.mUpgradeResultData != null);
        MainActivity main = (MainActivity) Start.launcher();
        final DialogFragment dialog = dialog(main, AppUpgradeDialog.class);
        assertEquals("New version available: v2.0.0",
                ((TextView) dialog.getView().findViewById(R.id.app_upgrade_titleTextView)).getText().toString());
        final Button sure = (Button) dialog.getView().findViewById(R.id.app_upgrade_sure_btn_update);
        // the download's progress shows once it starts
        assertFalse(dialog.getView().findViewById(R.id.app_upgrade_progressbar_update).isShown());
        sure.performClick();
        // The button's switch to the installation text is what the test waits for between the two
        // taps.
        Start.waitFor(() -> sure.getText().toString().equals(main.getString(R.string.installation)));

        // the user lets the app install packages
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // Drains every activity started so far, since each call removes one. The next
        // getNextStartedActivity then returns only what the second tap starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            continue;
        }
        sure.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.melsatra.insta360one.fileprovider", install.getData().getAuthority());
        File downloaded = new File(AirFileManager.getInstance().getDownloadAppFolder(), "app-20.apk");
        assertEquals(apk, new String(Files.readAllBytes(downloaded.toPath()), "UTF-8"));
        // The expected URI path swaps the external storage root at the front of the file's path
        // for /external. For example, root/x/app-20.apk becomes /external/x/app-20.apk.
        assertEquals("/external" + downloaded.getPath().substring(Environment.getExternalStorageDirectory().getPath().length()),
                install.getData().getPath());
    }

    /**
     * A 300 KiB firmware is held with its file MD5. The about screen's firmware row opens
     * FirmwareUpgradeDialog, where the first tap downloads the firmware and the second upgrades
     * the camera. The camera's camera/firmware.bin in the files folder must then hold exactly
     * those bytes.
     */
    @Test
    public void theFirmwareDialogDownloadsTheFirmwareAndUpgradesTheCamera() throws Exception {
        byte[] firmware = new byte[300 * 1024];
        // A fixed seed gives the same bytes on every run, and a seed different from the forced
        // test's so the two firmwares differ.
        new Random(1).nextBytes(firmware);
        // The bytes go to a temp file only so getFileMD5String can hash them.
        File held = File.createTempFile("firmware", ".bin");
        Files.write(held.toPath(), firmware);
        JSONObject version = new JSONObject();
        version.put("version", "1.16.0");
        version.put("file_size", firmware.length);
        version.put("file_md5", MD5Util.getFileMD5String(held));
        version.put("download_url", LocalBackend.holdFile("one-fw-1.16.0.bin", firmware));
        LocalBackend.hold("upgrade", "one_android_firmware", version);
        plugIn();
        // The firmware answer is read once a camera is attached, so the test waits for its result
        // before opening the about screen.
        Start.waitFor(() -> OneApplication.getInstance().mFirmwareUpgradeResultData != null);

        SettingAboutActivity about = (SettingAboutActivity) Start.link("panocam://open?module=setting&type=about");
        RecyclerView list = (RecyclerView) about.findViewById(R.id.setting_about_list);
        // A height of 5000 gives the about list room to create every row, so the loop below sees
        // the firmware row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // startsWith lets the row text carry more after the firmware-update label.
            if (((TextView) row.findViewById(R.id.setting_about_primaryTextView)).getText().toString().startsWith(about.getString(R.string.firmware_update))) {
                row.findViewById(R.id.setting_about_item_layout).performClick();
            }
        }
        Start.idle(java.time.Duration.ZERO);
        View dialog = dialog(about, FirmwareUpgradeDialog.class).getView();
        final TextView title = (TextView) dialog.findViewById(R.id.firmware_upgrade_titleTextView);
        dialog.findViewById(R.id.firmware_upgrade_sure_btn_update).performClick();
        // The second tap is made only after the title reports the download complete.
        Start.waitFor(() -> title.getText().toString().equals(about.getString(R.string.fw_download_completed)));
        dialog.findViewById(R.id.firmware_upgrade_sure_btn_update).performClick();
        Start.waitFor(() -> title.getText().toString().equals(about.getString(R.string.fw_update_success_title)));
        assertArrayEquals(firmware, Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera/firmware.bin").toPath()));
    }

    /**
     * With forced set, the cancel button offers to quit the app while the download runs, and it
     * must be hidden once the upgrade starts.
     */
    @Test
    public void aForcedFirmwareUpgradeOffersNoQuitWhileTheCameraIsFlashed() throws Exception {
        byte[] firmware = new byte[300 * 1024];
        new Random(2).nextBytes(firmware);
        File held = File.createTempFile("firmware", ".bin");
        Files.write(held.toPath(), firmware);
        JSONObject version = new JSONObject();
        version.put("version", "1.17.0");
        version.put("forced", true);
        version.put("file_size", firmware.length);
        version.put("file_md5", MD5Util.getFileMD5String(held));
        version.put("download_url", LocalBackend.holdFile("one-fw-1.17.0.bin", firmware));
        LocalBackend.hold("upgrade", "one_android_firmware", version);
        plugIn();
        Start.waitFor(() -> OneApplication.getInstance().mFirmwareUpgradeResultData != null);

        SettingAboutActivity about = (SettingAboutActivity) Start.link("panocam://open?module=setting&type=about");
        RecyclerView list = (RecyclerView) about.findViewById(R.id.setting_about_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.setting_about_primaryTextView)).getText().toString().startsWith(about.getString(R.string.firmware_update))) {
                row.findViewById(R.id.setting_about_item_layout).performClick();
            }
        }
        Start.idle(java.time.Duration.ZERO);
        View dialog = dialog(about, FirmwareUpgradeDialog.class).getView();
        final TextView title = (TextView) dialog.findViewById(R.id.firmware_upgrade_titleTextView);
        Button quit = (Button) dialog.findViewById(R.id.firmware_upgrade_cancel_btn_update);
        dialog.findViewById(R.id.firmware_upgrade_sure_btn_update).performClick();
        Start.waitFor(() -> title.getText().toString().equals(about.getString(R.string.fw_download_completed)));
        assertEquals(about.getString(R.string.quit_app), quit.getText().toString());
        // the quit button, which ends the app, goes as soon as the upload starts
        dialog.findViewById(R.id.firmware_upgrade_sure_btn_update).performClick();
        // Checked straight after the click with no looper idle, so the button must be hidden
        // within the click itself.
        assertFalse(quit.isShown());
        Start.waitFor(() -> title.getText().toString().equals(about.getString(R.string.fw_update_success_title)));
        assertArrayEquals(firmware, Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera/firmware.bin").toPath()));
    }

    /**
     * Returns the first fragment of the given type. Otherwise it throws an AssertionError naming
     * the type, so a missing dialog fails the test by name.
     */
    private static DialogFragment dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (DialogFragment) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Robolectric records the most recent popup shown in the app, so this must be read right after
     * the action that opens the popup wanted.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the row at position of a popup's list, on the view with targetId (0: the row). */
    private static void tap(PopupWindow popup, int listId, int position, int targetId) {
        RecyclerView list = (RecyclerView) popup.getContentView().findViewById(listId);
        // A 5000x300 exact size makes the list create its rows. findViewByPosition returns null
        // for a row not created, and the click would then fail with a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 5000, 300);
        View row = list.getLayoutManager().findViewByPosition(position);
        (targetId == 0 ? row : row.findViewById(targetId)).performClick();
        // Runs the work the click posted before the caller looks at the result.
        Start.idle(java.time.Duration.ZERO);
    }

    /** Plugs the camera in: its attach starts the app, which opens the capture screen. */
    private CaptureActivity plugIn() throws Exception {
        // The returned device is kept in mDevice for the checks and for tearDown.
        mDevice = CameraHost.plugIn();
        // The two next calls and afterSplash walk past the screens shown before the capture
        // screen, which the second next returns.
        Start.open(CameraHost.attachIntent());
        Start.next();
        Start.afterSplash();
        CaptureActivity capture = (CaptureActivity) Start.next();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AirCamera.getInstance().isReady();
            }
        });
        // Focus is given by hand, and the wait below expects the preview to open after it.
        capture.onWindowFocusChanged(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AirCamera.getInstance().getPreviewStatus() == AirCamera.PreviewStatus.OPENED;
            }
        });
        return capture;
    }
}
