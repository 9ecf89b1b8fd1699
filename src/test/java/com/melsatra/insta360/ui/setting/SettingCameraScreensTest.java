/*
 * Exercises the camera settings screens end to end against a CameraDevice that is plugged in or
 * switched on nearby through SettingTestSupport. It covers microSD free space and format, timer
 * mode and timelapse interval, Bluetooth remote pairing, the four-frame stitch screen and the
 * waterproof case stitch. Most steps finish asynchronously. Each test clicks, then polls with
 * waitFor (or with passTimeUntil where main-looper time must advance) until the screen or the
 * device shows the expected state. The toasts, confirm and row helpers at the end are also used by
 * the other settings tests.
 */
package com.melsatra.insta360.ui.setting;

import static com.melsatra.insta360.ui.setting.SettingTestSupport.open;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.plugIn;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.plugInCamera;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.showSettings;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.switchOff;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.switchOnNearby;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.tapNearbyCamera;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.AirWorkUtils;
import com.melsatra.insta360.mvp.view.BleConnectActivity;
import com.melsatra.insta360.mvp.view.SettingWaterproofCaseStitchActivity;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.melsatra.insta360.util.AirDBHelper;
import com.melsatra.insta360one.Start;
import com.melsatra.onecamera.ByteBuf;
import com.melsatra.onecamera.OneLatestIDR;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.device.CameraDevice;

import io.realm.Realm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The camera's own settings screens, opened from the settings tab with the camera plugged in. */
@RunWith(RobolectricTestRunner.class)
public class SettingCameraScreensTest {

    /**
     * Assigned by each test so that tearDown can switch the same device off.
     */
    private CameraDevice mDevice;

    @After
    public void tearDown() throws Exception {
        switchOff(mDevice);
    }

    @Test
    public void microSdShowsTheFreeSpaceAndFormatsAfterConfirming() throws Exception {
        // A video on the camera's card sized with setLength, which writes no bytes. 2L << 30 is 2
        // × 2^30 bytes, so 2 GiB.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera/DCIM/Camera01/VID_1.insv");
        video.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            file.setLength(2L << 30);
        }
        mDevice = plugInCamera();
        final SettingMicroSDManagementActivity screen = open(showSettings(), R.string.setting_micro_sd_management_title, SettingMicroSDManagementActivity.class);
        // Window focus is signalled by hand, and the poll repeats the call, so a refresh that
        // depends on focus is retried until the free space text matches.
        screen.onWindowFocusChanged(true);
        final TextView free = (TextView) screen.findViewById(R.id.setting_micro_sd_management_tv_left_memory);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                screen.onWindowFocusChanged(true);
                // With the 2 GiB video present the free space must read 30.0.
                return free.getText().toString().equals(screen.getString(R.string.setting_micro_sd_management_free_space, "30.0"));
            }
        });

        screen.findViewById(R.id.setting_micro_sd_management_btn_format).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // confirm idles the looper first, so the format dialog the button showed is attached
        // before its confirm is pressed.
        confirm(screen, "tag_dialog_format_sd_card");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // After formatting the free space reads 32.0, which is 30.0 plus the 2.0 the
                // deleted video took.
                return free.getText().toString().equals(screen.getString(R.string.setting_micro_sd_management_free_space, "32.0"));
            }
        });
        // Formatting must remove the file itself, not just change the displayed number.
        assertFalse(video.exists());
    }

    @Test
    public void timerModeAndTimelapseIntervalAreSavedToTheCamera() throws Exception {
        mDevice = plugInCamera();
        final SettingTimerActivity timer = open(showSettings(), R.string.setting_timer_title, SettingTimerActivity.class);
        // The switch is checked on the device rather than on the screen. The poll waits until the
        // device's triple_click button press option reads 8.
        row(timer, R.id.timer_list, R.string.timer_time_lapse_title).findViewById(R.id.setting_switcher_switcher).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mDevice.getOptions().getButtonPressOption().triple_click == 8;
            }
        });

        row(timer, R.id.timer_list, R.string.timer_time_lapse_setting_title).performClick();
        // The interval settings screen is built from the intent the timer screen started on the
        // row tap.
        SettingTimerSettingActivity setting = Robolectric.buildActivity(SettingTimerSettingActivity.class,
                shadowOf(timer).getNextStartedActivity()).setup().get();
        row(setting, R.id.timer_setting_list, R.string.timer_setting_frame_interval_title).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The NumberPicker is found by walking the latest dialog's view tree by type.
        NumberPicker wheel = find(picker.getWindow().getDecorView(), NumberPicker.class);
        // the user turns the wheel to 5 seconds (the items run from 1 s)
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, 4), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The wheel value was set through setValueInternal by reflection with notify true, so
        // listeners see it as a user turn. Index 4 maps to 5 s (0→1 s … 4→5 s), and confirming
        // takes that value.
        picker.findViewById(R.id.picker_time_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row shows the number followed by the localized second unit.
        assertEquals("5" + setting.getString(R.string.picker_timer_second_unit), ((TextView) row(setting, R.id.timer_setting_list,
                R.string.timer_setting_frame_interval_title).findViewById(R.id.setting_default_value_text)).getText().toString());

        setting.findViewById(R.id.timer_setting_tv_save).performClick();
        // Saving closes the screen at once, but the write to the camera lands later, hence the
        // poll below.
        assertTrue(setting.isFinishing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The timelapse options are read by reflection from the device's mTimelapseOptions
                // array, at index 1. The 5 s interval must arrive there as 5000 ms.
                TimelapseOptionsInfo video = ((TimelapseOptionsInfo[]) ReflectionHelpers.getField(mDevice, "mTimelapseOptions"))[1];
                return video.lapseTimeMs == 5000;
            }
        });
    }

    @Test
    public void bluetoothRemoteIsFoundAndPaired() throws Exception {
        mDevice = plugInCamera();
        final SettingBleRemoteControlActivity screen = open(showSettings(), R.string.setting_bluetooth_remote_title, SettingBleRemoteControlActivity.class);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.ble_remote_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Scanning is asynchronous, and exactly one remote is expected to appear.
                return list.getAdapter().getItemCount() == 1;
            }
        });
        // Laid out by hand so the found remote's row exists as a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000);
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.ble_remote_device_name);
        assertTrue(name.getText().toString().startsWith("Remote "));

        list.getChildAt(0).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Tapping the remote leads to the pairing dialog only some time later, so the test
                // polls for it by tag.
                return screen.getSupportFragmentManager().findFragmentByTag("tag_dialog_ble_remote_control") != null;
            }
        });
        confirm(screen, "tag_dialog_ble_remote_control");
        // Confirming the pairing dialog must close the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stitchFixFromFourFramesIsComparedThenAppliedToTheCamera() throws Exception {
        mDevice = plugInCamera();
        // The offset before the stitch correction, kept to check the compare switch and, after
        // applying, the camera's origin offset.
        final String old = mDevice.getOptions().getMediaOffset();
        final SettingStitchActivity stitch = takeFourFrames(null);
        final String fixed = stitch.getString(R.string.stitch_success);
        // The outcome of the calculation arrives as a toast with the success text.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toasts(stitch).contains(fixed);
            }
        });
        // the result: the player on the new offset, held down the switch shows the old one
        assertTrue(stitch.findViewById(R.id.setting_stitch_apply_container).isShown());
        final BasePlayerView player = (BasePlayerView) ((ViewGroup) stitch.findViewById(R.id.setting_stitch_player_container)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The player must move to a non-empty offset that differs from the old one before
                // the compare switch is tried.
                return !TextUtils.isEmpty(player.getOffset()) && !old.equals(player.getOffset());
            }
        });
        final String offset = player.getOffset();
        View compare = stitch.findViewById(R.id.setting_stitch_switch_offset);
        // Holding the switch (ACTION_DOWN) must show the old offset, and releasing it (ACTION_UP)
        // must bring back the new one.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(old, player.getOffset());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(offset, player.getOffset());

        stitch.findViewById(R.id.setting_stitch_apply_sure).performClick();
        assertTrue(stitch.isFinishing());
        // Applying finishes the screen first; the device's media offset changes later. The
        // device's origin offset must then hold the offset from before.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return offset.equals(mDevice.getOptions().getMediaOffset());
            }
        });
        assertEquals(old, mDevice.getOptions().getOriginOffset());
    }

    @Test
    public void stitchFixFailsOnAFrameTheStitcherCannotReadAndDeletesTheFrames() throws Exception {
        mDevice = plugInCamera();
        // The folder that keeps the captured frames. One frame is spoiled there, and the folder
        // must end up empty or removed.
        final File folder = new File(AirFileManager.getInstance().getStitchFolder());
        // Before the last frame, the first file in the folder is overwritten with text so the
        // stitcher cannot read it. Runnable cannot throw checked exceptions, so an IOException is
        // rethrown as an AssertionError.
        final SettingStitchActivity stitch = takeFourFrames(new Runnable() {
            public void run() {
                try (java.io.FileWriter out = new java.io.FileWriter(folder.listFiles()[0])) {
                    out.write("not an image");
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }
        });
        final String failed = stitch.getString(R.string.stitch_fail);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Failure must show the fail toast and leave no frames behind, whether the folder
                // is deleted or only emptied.
                return toasts(stitch).contains(failed) && (!folder.exists() || folder.list().length == 0);
            }
        });
    }

    /** Opens the stitch fix and takes its four frames, running beforeLast before the last one. */
    private SettingStitchActivity takeFourFrames(Runnable beforeLast) throws Exception {
        // Opens the stitch screen from the settings tab and confirms its guide dialog. The result
        // controls must stay hidden at this point.
        final SettingStitchActivity stitch = open(showSettings(), R.string.redress, SettingStitchActivity.class);
        confirm(stitch, "dialog_tag_guide");
        // the result's compare switch, Cancel and OK wait for the result
        assertFalse(stitch.findViewById(R.id.setting_stitch_switch_offset).isShown() || stitch.findViewById(R.id.setting_stitch_apply_container).isShown());
        final TextView guide = (TextView) stitch.findViewById(R.id.setting_stitch_guide_text);
        final TextView capture = (TextView) stitch.findViewById(R.id.setting_stitch_capture);
        // No frame is taken before the capture button becomes enabled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return capture.isEnabled();
            }
        });
        // each new frame moves the guide on: second view, third view, then the calculation
        for (final String next : new String[]{stitch.getString(R.string.stitch_guide_text_2), stitch.getString(R.string.stitch_guide_text_3),
                stitch.getString(R.string.stitch_take_photo_calculate)}) {
            // The loop takes three frames. The second and third guide texts show on the guide
            // view, while the calculate text may show on the capture button, so both views are
            // checked.
            takeWhenANewFrameIsIn(capture);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return next.equals(guide.getText().toString()) || next.equals(capture.getText().toString());
                }
            });
        }
        // The hook runs after three frames and before the fourth, so it can alter frames already
        // saved.
        if (beforeLast != null) {
            beforeLast.run();
        }
        // The fourth frame starts the calculation, and the caller waits for its outcome.
        takeWhenANewFrameIsIn(capture);
        return stitch;
    }

    @Test
    public void waterproofCaseStitchFromThreeShotsStoresTheCameraWaterproofOffset() throws Exception {
        // The waterproof flow starts over Bluetooth, so the camera is only switched on nearby here
        // and plugged in later.
        mDevice = switchOnNearby();
        // storage, which the app asks for at its start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opened after the storage grant, so the screen finds the permissions already in place.
        final SettingWaterproofCaseStitchActivity screen = open(showSettings(), R.string.setting_waterproof, SettingWaterproofCaseStitchActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // the header first; the result's tip, OK and Cancel, player and original-view switch wait for their step
        assertEquals(java.util.Arrays.asList(screen.getString(R.string.setting_waterproof), screen.getString(R.string.setting_waterproof_step, 1, 5),
                screen.getString(R.string.setting_waterproof_guide_01), screen.getString(R.string.setting_waterproof_guide_desc_01),
                screen.getString(R.string.setting_waterproof_btn_text_01)), Start.texts(screen));
        assertFalse(screen.findViewById(R.id.setting_waterproof_player_container).isShown());

        // connect over Bluetooth: the list finds the camera, a tap connects and returns
        final View button = screen.findViewById(R.id.setting_waterproof_bottom_btn);
        // At the first step the bottom button starts BleConnectActivity instead of taking a shot.
        button.performClick();
        Intent bleConnect = shadowOf(screen).getNextStartedActivity();
        final BleConnectActivity ble = tapNearbyCamera(bleConnect);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ble.isFinishing();
            }
        });
        // The connect screen's result code is fed back into this screen by hand, with the same
        // intent that started it.
        shadowOf(screen).receiveResult(bleConnect, shadowOf(ble).getResultCode(), null);

        // three shots from the remote, each moving the guide one step on
        for (final int step : new int[]{3, 4, 5}) {
            // The three presses must bring the step text to 3, 4 and 5 of 5 in turn, and each
            // press waits for its step before the next.
            button.performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Start.texts(screen).contains(screen.getString(R.string.setting_waterproof_step, step, 5));
                }
            });
        }
        // plugged in, the shots are found on the camera; stitching downloads them and compares
        plugIn(mDevice);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return button.isShown() && button.isEnabled();
            }
        });
        button.performClick();
        // passTimeUntil is used instead of waitFor because the download and the player's
        // deliveries need main-looper time to pass.
        passTimeUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.setting_waterproof_apply_container).isShown();
            }
        });
        // the result: the shot on the new offset, held down the switch shows the camera's
        final BasePlayerView player = (BasePlayerView) ((ViewGroup) screen.findViewById(R.id.setting_waterproof_player_container)).getChildAt(0);
        // Read at this point as the camera's own offset, which the player must move away from and
        // which the compare switch must show.
        final String old = mDevice.getOptions().getMediaOffset();
        passTimeUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !TextUtils.isEmpty(player.getOffset()) && !old.equals(player.getOffset());
            }
        });
        final String offset = player.getOffset();
        View compare = screen.findViewById(R.id.setting_waterproof_switch_offset);
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(old, player.getOffset());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        screen.findViewById(R.id.setting_waterproof_apply_sure).performClick();
        assertTrue(screen.isFinishing());
        // Applying stores the new offset in the database under the camera's serial. AirWorkUtils
        // must then recognise it as a waterproof offset.
        assertEquals(offset, AirDBHelper.dbQueryCameraWaterproofOffset(Realm.getDefaultInstance(), AirCamera.getInstance().getSerial()));
        assertTrue(AirWorkUtils.getInstance().isWaterproofOffset(offset));
    }

    @Test
    public void waterproofCaseStitchTriedAgainWithTheShotsDownloadedRunsTheStitch() throws Exception {
        // Follows the same route as the first waterproof test up to plugging in; only the stitch
        // attempts differ.
        mDevice = switchOnNearby();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final SettingWaterproofCaseStitchActivity screen = open(showSettings(), R.string.setting_waterproof, SettingWaterproofCaseStitchActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        final View button = screen.findViewById(R.id.setting_waterproof_bottom_btn);
        button.performClick();
        Intent bleConnect = shadowOf(screen).getNextStartedActivity();
        final BleConnectActivity ble = tapNearbyCamera(bleConnect);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ble.isFinishing();
            }
        });
        shadowOf(screen).receiveResult(bleConnect, shadowOf(ble).getResultCode(), null);
        for (final int step : new int[]{3, 4, 5}) {
            button.performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Start.texts(screen).contains(screen.getString(R.string.setting_waterproof_step, step, 5));
                }
            });
        }
        plugIn(mDevice);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return button.isShown() && button.isEnabled();
            }
        });
        // a shot the stitcher cannot read: the first try downloads the shots and fails
        File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera/DCIM/Camera01").listFiles()[0];
        // Two zero bytes are written at offset 0, overwriting the start of the first shot listed
        // on the camera's storage.
        try (RandomAccessFile file = new RandomAccessFile(shot, "rw")) {
            file.write(new byte[]{0, 0});
        }
        final String failed = screen.getString(R.string.setting_waterproof_stitch_fail);
        // The first try must end with the fail toast and the button enabled again.
        button.performClick();
        passTimeUntil(new Callable<Boolean>() {
            public Boolean call() {
                return toasts(screen).contains(failed) && button.isEnabled();
            }
        });
        // tried again, the shots are already here: the stitch runs (and fails again) instead of waiting
        button.performClick();
        // Checked right after the click, before any time passes: the button is already disabled,
        // and the poll then waits for it to be enabled again.
        assertFalse(button.isEnabled());
        passTimeUntil(new Callable<Boolean>() {
            public Boolean call() {
                return button.isEnabled();
            }
        });
    }

    /** Waits as time goes by on the main thread, which the downloader's and the player's deliveries need. */
    private static void passTimeUntil(Callable<Boolean> condition) throws Exception {
        // Allows up to 1000 rounds, each of 10 ms real sleep plus 10 ms of looper time, so about
        // 10 s of each. The final assert fails if the condition never held.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.call());
    }

    /**
     * The last frame buffer taken, so that each capture waits for a frame it has not used.
     */
    private ByteBuf mLastFrame;

    /** The camera sends a frame now and then: a tap takes the latest one, once it is a new one. */
    private void takeWhenANewFrameIsIn(View capture) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                OneLatestIDR frame = AirCamera.getInstance().getLatestIDRFrame();
                // Compared by reference: a new frame means a different buffer object, not
                // necessarily different content.
                return frame != null && frame.mIDRFrame != mLastFrame;
            }
        });
        // Remembered before the click, so the next call waits for a later frame.
        mLastFrame = AirCamera.getInstance().getLatestIDRFrame().mIDRFrame;
        capture.performClick();
    }

    /** The texts of the toasts that a screen shows. */
    static java.util.List<String> toasts(FrameworksActivity screen) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // Only the latest popup window is read. With none shown, the list comes back empty.
        android.widget.PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        if (popup != null) {
            RecyclerView list = (RecyclerView) popup.getContentView().findViewById(com.melsatra.insta360.frameworks.R.id.air_toast_recycler_view);
            // Measured and laid out so each toast item has a view whose text can be read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                texts.add(((TextView) list.getChildAt(i).findViewById(com.melsatra.insta360.frameworks.R.id.air_toast_item_info)).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Idles before the lookup so a dialog shown by a posted call is attached, and after the click
     * so its effects run. The cast and getDialog fail if no AirConfirmDialog has the tag.
     */
    static void confirm(FrameworksActivity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        AirConfirmDialog dialog = (AirConfirmDialog) screen.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_air_confirm_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a screen's list whose title is the given string. */
    static View row(FrameworksActivity screen, int listId, int titleRes) {
        // Lays the list out at 1080×5000 so its rows exist as children before they are searched.
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows come in two layouts, plain and with a switch, each with its own title id. A row
            // lacks the other layout's id, hence the null check.
            for (int id : new int[]{R.id.setting_default_primary_text, R.id.setting_switcher_primary_text}) {
                TextView text = (TextView) list.getChildAt(i).findViewById(id);
                // Titles must match exactly, unlike the prefix match in SettingAboutTest.
                if (text != null && text.getText().toString().equals(screen.getString(titleRes))) {
                    return list.getChildAt(i);
                }
            }
        }
        // No match fails the test, naming the missing title, instead of returning null.
        throw new AssertionError("no row " + screen.getString(titleRes));
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
