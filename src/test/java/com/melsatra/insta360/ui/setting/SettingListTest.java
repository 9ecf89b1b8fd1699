/*
 * Checks the settings tab in three situations: a camera plugged in and then switched off, taps on
 * the in-list switches, and the cache-clearing row. Each test builds a fresh settings fragment
 * with showSettings. Camera state is driven with plugInCamera and switchOff, and waitFor polls for
 * the result, because rows and options change on the camera's side and on the main looper, not
 * during the call. The one field keeps the plugged-in device so that tearDown can switch it off
 * even when an assertion fails partway.
 */
package com.melsatra.insta360.ui.setting;

import static com.melsatra.insta360.ui.setting.SettingTestSupport.list;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.plugInCamera;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.row;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.showSettings;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.switchOff;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.R;
import com.melsatra.insta360.community.util.CommunityDiskLruCache;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.device.CameraDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

/** The settings tab: its rows follow the camera, the in-list switches and the cache row. */
@RunWith(RobolectricTestRunner.class)
public class SettingListTest {

    /**
     * The camera plugged in by the running test, or null. A test that switches the camera off
     * itself sets this back to null.
     */
    private CameraDevice mDevice;

    /**
     * Runs after every test; switchOff returns at once on null, so tests that never plug a camera
     * in pass through untouched.
     */
    @After
    public void tearDown() throws Exception {
        switchOff(mDevice);
    }

    @Test
    public void rowsChangeWhenTheCameraComesAndGoes() throws Exception {
        // Before any camera is connected, the list has the camera-display and language rows but no
        // camera-only rows such as raw photo.
        final SettingFragment fragment = showSettings();
        assertNotNull(row(fragment, R.string.setting_camera_display_more));
        assertNull(row(fragment, R.string.setting_raw_photo_title));
        assertNotNull(row(fragment, R.string.language));

        // The rows are rebuilt only after the camera becomes ready, so the test polls for the
        // raw-photo row instead of checking at once.
        mDevice = plugInCamera();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(fragment, R.string.setting_raw_photo_title) != null;
            }
        });
        assertNotNull(row(fragment, R.string.setting_micro_sd_management_title));
        assertNull(row(fragment, R.string.setting_camera_display_more));
        // The full row count with a camera connected; adding or removing any camera row changes
        // this number.
        assertEquals(23, list(fragment).getAdapter().getItemCount());

        // Clearing the field right after switching off keeps tearDown from switching the same
        // device off a second time.
        switchOff(mDevice);
        mDevice = null;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(fragment, R.string.setting_raw_photo_title) == null;
            }
        });
        assertNotNull(row(fragment, R.string.setting_camera_display_more));
    }

    @Test
    public void switchesSetTheCameraAndThePreferences() throws Exception {
        // The camera is plugged in before the fragment is shown, so the camera rows exist from the
        // first layout.
        mDevice = plugInCamera();
        SettingFragment fragment = showSettings();
        // One tap flips each switch from its starting state. Below, raw, log and 60 fps are
        // expected to end on, sound to end muted, and the watermark preference to end off.
        for (int title : new int[]{R.string.setting_raw_photo_title, R.string.setting_log_video_title,
                R.string.setting_60_fps_video_title, R.string.setting_camera_sound_title, R.string.settings_watermark}) {
            row(fragment, title).findViewById(R.id.setting_switcher_switcher).performClick();
        }
        // Mute is polled as the sign that the taps have reached the camera; the other options are
        // read only once it holds.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mDevice.getOptions().getMute();
            }
        });
        Options options = mDevice.getOptions();
        assertTrue(options.getTakeRawPicture());
        assertTrue(options.getLogMode());
        assertEquals(60, (int) options.getVideoFPS());
        // The watermark switch writes a preference, not a camera option; the default of true makes
        // the assertion fail if the key was never written.
        assertFalse(SharedPreferenceUtils.getBoolean("setting_export_watermark", true));
    }

    @Test
    public void clearCacheEmptiesTheCachesAndShowsTheNewSize() throws Exception {
        SettingFragment fragment = showSettings();
        // Empties the community cache first, so the size shown counts only the two files made
        // below.
        Groups.getInstance().communityClearCache(); // what earlier tests left in the process's community cache
        // Three megabytes go in the main cache folder and one in the community disk cache; the row
        // should show their sum, 3 + 1 = 4, as "4M".
        File cache = sized(new File(SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_CACHE, "a.bin"), 3);
        File resource = sized(new File(CommunityDiskLruCache.getFolder(), "post.jpg"), 1);
        CommunityDiskLruCache.getInstance().add(resource.getName(), resource);
        // Called as if the tab had been shown again, so the fragment reads the sizes afresh before
        // the value is checked.
        fragment.onHiddenChanged(false);
        assertEquals("4M", value(fragment));

        // The clear row does not delete at once; it opens a confirmation dialog tagged
        // "dialog_clear_cache", which is found only after the main looper runs.
        row(fragment, R.string.clear).findViewById(R.id.setting_default_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AirConfirmDialog dialog = (AirConfirmDialog)
                fragment.getActivity().getSupportFragmentManager().findFragmentByTag("dialog_clear_cache");
        ((Button) dialog.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_air_confirm_confirm)).performClick();
        // A second idle lets the clearing and the size update run before both files and the row
        // text are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cache.exists());
        assertFalse(resource.exists());
        // With both caches empty, the size is shown in kilobytes as "0K".
        assertEquals("0K", value(fragment));
    }

    /**
     * Makes a file of the given size by setting its length, with no data written, after creating
     * missing parent folders. megabytes << 20 multiplies by 1048576, so 3 gives 3145728 bytes. The
     * shift is done in int, so the size is right only up to 2047 megabytes.
     */
    private static File sized(File file, int megabytes) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(megabytes << 20);
        }
        return file;
    }

    /**
     * Reads the value text of the clear row, which is where the cache size appears.
     */
    private static String value(SettingFragment fragment) {
        return ((TextView) row(fragment, R.string.clear).findViewById(R.id.setting_default_value_text)).getText().toString();
    }
}
