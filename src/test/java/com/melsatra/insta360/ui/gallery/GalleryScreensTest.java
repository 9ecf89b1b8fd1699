/*
 * Integration tests for the gallery tab, the folder browser and the player, run under Robolectric
 * on files the tests write into storage, plus static helpers that EditingScreensTest reuses. Each
 * test writes works with photo(), and cameraData() where camera metadata is needed. It then opens
 * a screen through gallery(), browse() or play() and steers it by clicks on laid-out rows and
 * popup views. Views are neither laid out nor is queued work run on their own here, so row() and
 * drawn() lay out by hand and idleUntil() advances the main looper in 50 ms steps until a
 * condition holds. stop() waits for service starts to settle before destroying the image fetcher.
 */
package com.melsatra.insta360.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.extradata.protobuf.PBUtils;
import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirSettingStorageChangedEvent;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.ui.player.PlayerActivity;
import com.melsatra.insta360.ui.view.player.PlayerPlayerView;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.insta360one.Start;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The gallery's folder browser and the player, on works the test writes to the phone's storage. */
@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {

    /** The app's start has set up the file manager, thumbnails and groups: its requests are answered. */
    @Before
    public void start() throws Exception {
        // Runs before every test; EditingScreensTest also reaches it through its own start().
        Start.settle();
    }

    @After
    public void stop() {
        // the thumbnails' exports run out: no service is started for a while
        int[] starts = {-1, 0};
        idleUntil(() -> {
            int now;
            try {
                now = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size();
            } catch (ConcurrentModificationException e) {
                // -1 is compared like any other count, so a throwing round breaks the streak only
                // when the round before it returned a real count.
                now = -1; // a worker thread is starting a service right now
            }
            // With counts 3, 3, 3…, the first round resets the streak (starts[0] begins at -1) and
            // 21 further equal rounds push it past 20, about 1 s of looper time with no change;
            // this must happen within idleUntil's 200 rounds or the test fails.
            starts[1] = now == starts[0] ? starts[1] + 1 : 0;
            starts[0] = now;
            return starts[1] > 20;
        });
        ImageFetcher.getInstance().destroy();
    }

    /**
     * Writes a solid-colour JPEG of the given size whatever the extension, so .insp names also
     * hold JPEG data; the folder is created if missing and an existing file is overwritten.
     */
    static File photo(File dir, String name, int width, int height) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * At most 200 rounds of 50 ms main-looper time each, about 10 s in all; the condition is
     * checked once more after the loop and the assert fails the test if it still does not hold.
     */
    static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // A short real sleep gives worker threads, which do not run on the looper's clock,
                // time to make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked because idleUntil declares no checked exceptions.
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static void click(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /**
     * Lays out at a fixed 480x800, scrolls, then lays out again: scrollToPosition only takes
     * effect on the next layout, and without it a row off screen has no holder and itemView throws
     * a NullPointerException.
     */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollToPosition(position);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A view inside one of the shown popup windows. */
    public static View inPopup(int id) {
        // Reads every window root through reflection, since popup windows are not children of the
        // activity's view tree.
        List<View> windows = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        // The first window holding the id wins, in the order WindowManagerGlobal keeps its views.
        for (View window : windows) {
            View list = window.findViewById(id);
            if (list != null) {
                return list;
            }
        }
        throw new AssertionError("no popup shows the view");
    }

    /** Opens the folder browser, as the gallery's add-folder button does, and in it the one folder found. */
    static ActivityController<SearchDirsDisplayActivity> browse() {
        // Full setup runs create, start and resume on the folder list.
        ActivityController<SearchDirsActivity> dirsScreen = Robolectric.buildActivity(SearchDirsActivity.class).setup();
        SearchDirsActivity dirs = dirsScreen.get();
        RecyclerView dirList = dirs.findViewById(R.id.search_dirs_recyclerview);
        // Exactly two rows are expected and the second is taken; its count reads 2 even when the
        // folder also holds a 4:3 JPEG, as both folder tests' files do.
        idleUntil(() -> dirList.getAdapter().getItemCount() == 2);
        assertEquals("2 file(s)", ((TextView) row(dirList, 1).findViewById(R.id.recyclerview_search_dirs_item_count)).getText().toString());
        click(dirList, 1);

        Intent open = shadowOf(dirs).getNextStartedActivity();
        assertEquals(SearchDirsDisplayActivity.class.getName(), open.getComponent().getClassName());
        // The list screen is paused and stopped, as starting the next screen would do, but is not
        // destroyed.
        dirsScreen.pause().stop();
        return Robolectric.buildActivity(SearchDirsDisplayActivity.class, open).setup();
    }

    /** Confirms the delete dialog a screen shows under the tag. */
    static void confirm(FragmentActivity screen, String tag, String question) {
        // Idling first lets the dialog fragment's commit run, so the tag lookup finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        // The title is checked word for word, for example "Delete 2 file(s)?" for two selected
        // works.
        assertEquals(question, ((TextView) dialog.getDialog().findViewById(R.id.dialog_air_confirm_title)).getText().toString());
        dialog.getDialog().findViewById(R.id.dialog_air_confirm_confirm).performClick();
        // Idling again runs the deletion the confirm click queued, so callers can check the files
        // at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's start, on to its Gallery tab. */
    static FragmentActivity gallery() {
        FragmentActivity main = (FragmentActivity) Start.launcher();
        main.findViewById(R.id.main_tab_gallery).performClick();
        Start.idle(Duration.ZERO);
        return main;
    }

    @Test
    public void galleryDeletesTwoSelectedPhoneWorks() throws Exception {
        // Two 2:1 works in the camera's original folder.
        File folder = new File(SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL);
        File[] works = {photo(folder, "IMG_1.insp", 400, 200), photo(folder, "IMG_2.insp", 400, 200)};
        FragmentActivity main = gallery();
        RecyclerView list = main.findViewById(R.id.gallery_recycler_view);
        GalleryAdapter adapter = (GalleryAdapter) list.getAdapter();
        idleUntil(() -> adapter.getWorks().size() == 2);

        // The select button enters select mode, so the next two row taps select rather than open.
        main.findViewById(R.id.gallery_select_btn).performClick();
        click(list, 0);
        click(list, 1);
        main.findViewById(R.id.gallery_select_bottom_delete_btn).performClick();
        confirm(main, "dialog_delete_files", "Delete 2 file(s)?");
        // Both files must be gone from storage, not just from the list.
        assertFalse(works[0].exists() || works[1].exists());
        assertEquals(0, adapter.getWorks().size());
        assertFalse(adapter.isSelectMode());
    }

    @Test
    public void galleryStopsItsSpinnerWhenTheRefreshAfterAStorageChangeEnds() throws Exception {
        FragmentActivity main = gallery();
        SwipeRefreshLayout refresh = main.findViewById(R.id.gallery_refresh_layout);
        // as the storage setting posts it when the user picks another location
        EventBus.getDefault().post(new AirSettingStorageChangedEvent(-105));
        // Checked with no idle in between, so the spinner must already be on when post returns.
        assertTrue(refresh.isRefreshing());
        idleUntil(() -> !refresh.isRefreshing());
    }

    @Test
    public void folderBrowserTakesA2To1JpegAndDeletesTwoSelectedWorks() throws Exception {
        File folder = new File(SystemUtils.getCurrentStoragePath(), "trip");
        // 400x200 is 2:1 and counts as a panorama whatever its extension; the 400x300 file does
        // not.
        File[] works = {photo(folder, "pano.insp", 400, 200), photo(folder, "wide.jpg", 400, 200)};
        File flat = photo(folder, "flat.jpg", 400, 300);
        SearchDirsDisplayActivity display = browse().get();
        RecyclerView list = display.findViewById(R.id.gallery_recycler_view);
        assertEquals("the 2:1 JPEG is a panorama, the plain one is not", 2, ((GalleryAdapter) list.getAdapter()).getWorks().size());

        // A long press enters select mode with row 0 selected, and the plain click on row 1 adds
        // it.
        row(list, 0).performLongClick();
        click(list, 1);
        display.findViewById(R.id.gallery_select_bottom_delete_btn).performClick();
        confirm(display, "dialog_delete_files", "Delete 2 file(s)?");
        assertFalse(works[0].exists() || works[1].exists());
        // The 4:3 file was never listed, so the deletion leaves it on disk.
        assertTrue(flat.exists());
        assertTrue("with nothing left the browser goes back", display.isFinishing());
    }

    @Test
    public void aCategoryTappedBeforeTheReopenedListIsLaidOutIsDropped() throws Exception {
        FragmentActivity main = gallery();
        main.findViewById(R.id.gallery_category).performClick();
        // drawn() lays out the category popup, so its rows have holders.
        RecyclerView categories = (RecyclerView) drawn(R.id.popup_gallery_category_recyclerview);
        // This holder is kept from the first showing and is stale once the popup is reopened.
        View phone = categories.findViewHolderForAdapterPosition(2).itemView;
        // Picks the fourth category; its label is the one asserted at the end.
        categories.findViewHolderForAdapterPosition(3).itemView.performClick();
        // reopening redraws the whole list: until it is laid out again its rows have no position
        main.findViewById(R.id.gallery_category).performClick();
        // The stale row's tap must change nothing, so the label stays on the category picked
        // before.
        phone.performClick();
        assertEquals("Animations and screenshots", ((TextView) main.findViewById(R.id.gallery_category_text)).getText().toString());
    }

    /** A view in one of the shown popup windows, once that popup is drawn as its first frame on the screen. */
    static View drawn(int id) {
        View view = inPopup(id);
        View popup = view.getRootView();
        // Width exactly 480, height up to 800; the popup is then laid out at its measured height.
        popup.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        popup.layout(0, 0, 480, popup.getMeasuredHeight());
        // One draw into an off-screen bitmap runs the views' drawing as a first shown frame would.
        popup.draw(new Canvas(Bitmap.createBitmap(480, popup.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        return view;
    }

    /** Opens the player's settings sheet, drawn. */
    public static void settings(PlayerActivity player) {
        player.findViewById(R.id.player_settings).performClick();
        // Drawing via the delete button's id lays out and draws the whole settings sheet it sits
        // in.
        drawn(R.id.popup_player_setting_delete_button);
    }

    /** Taps the player settings' waterproof case stitching, then the dialog's choice. */
    public static void waterproof(PlayerActivity player, int choice) {
        settings(player);
        inPopup(R.id.popup_player_setting_waterproof_item).performClick();
        // Idling shows the confirmation dialog, so its fragment can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("dialog_waterproof_confirm_tag")).getDialog().findViewById(choice).performClick();
    }

    /** The texts of the toasts in the popup shown last. */
    public static List<String> toasts() {
        // Only the popup shown last is searched; if it holds no toast list, list is null and the
        // result is empty.
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.melsatra.insta360.frameworks.R.id.air_toast_recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            // row() is used per item so rows beyond the first screen also get holders.
            texts.add(((TextView) row(list, i).findViewById(com.melsatra.insta360.frameworks.R.id.air_toast_item_info)).getText().toString());
        }
        return texts;
    }

    /** Taps a work in the Gallery tab and returns the player it opens, once the work shows. */
    public static PlayerActivity play(FragmentActivity main, int position) {
        click(main.findViewById(R.id.gallery_recycler_view), position);
        PlayerActivity player = (PlayerActivity) Start.next();
        // Window focus is signalled by hand before the view is waited on, as the other tests do
        // through their controllers.
        player.onWindowFocusChanged(true);
        PlayerPlayerView view = (PlayerPlayerView) ((ViewGroup) player.findViewById(R.id.player_player_container)).getChildAt(0);
        idleUntil(() -> view.getUrl() != null && !view.isLoadingSource());
        return player;
    }

    /** The camera's extra data: its lenses' offset and, in a video, a gyro sample a frame. */
    static void cameraData(File work, int gyroSamples) {
        // One sample per 200 time units with gravity along z: 10 samples give timestamps 0 to
        // 1800.
        List<GyroInfo> track = new ArrayList<>();
        for (int i = 0; i < gyroSamples; i++) {
            GyroInfo sample = new GyroInfo();
            sample.setTimestamp(200 * i);
            sample.setGravity_z(1);
            track.add(sample);
        }
        // The same offset string the waterproof tests store on a LocalWork.
        ExtraMetadata metadata = new ExtraMetadata.Builder()
                .offset("2_736.744_764.261_760.257_0.000_0.000_90.000_738.790_2282.643_738.050_2.360_-1.200_90.080_3008_1504_1034").build();
        // With no samples the gyro bytes are null, so a photo gets only the metadata.
        ARObject.write(work.getPath(), ExtraMetadata.ADAPTER.encode(metadata),
                gyroSamples > 0 ? PBUtils.toByteString(track).toByteArray() : null, null, ARObject.FORMAT_ONE);
    }

    /** The settings sheet's switches and button rows, each by the label its row shows beside it, if shown. */
    static List<String> rowLabels() {
        // Labels follow the array's fixed order, not their order on screen, and rows not shown are
        // left out.
        List<String> labels = new ArrayList<>();
        for (int id : new int[]{R.id.popup_player_setting_rotation_button, R.id.popup_player_setting_vr_mode_button,
                R.id.popup_player_setting_anti_shake_button, R.id.popup_player_setting_auto_fix_button,
                R.id.popup_player_setting_manual_fix_item, R.id.popup_player_setting_remove_purple_button,
                R.id.popup_player_setting_logo_button, R.id.popup_player_setting_seamless_button,
                R.id.popup_player_setting_download_from_camera_item, R.id.popup_player_setting_waterproof_item}) {
            View view = inPopup(id);
            if (view.isShown()) {
                // A row given by its own id is the ViewGroup itself; a switch's row is its parent;
                // either way the label is the row's first child.
                ViewGroup row = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
                // The entry name loses its prefix: popup_player_setting_rotation_button next to
                // "Rotation" gives "rotation_button: Rotation".
                labels.add(view.getResources().getResourceEntryName(id).replace("popup_player_setting_", "") + ": "
                        + ((TextView) row.getChildAt(0)).getText());
            }
        }
        return labels;
    }

    @Test
    public void playerSettingsTurnAVideosSwitchesShowAPhotosFileInfoAndDeleteBoth() throws Exception {
        File camera = new File(SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL);
        File clip = CaptureEditingTest.video(camera, "VID_1.insv", 2000);
        // Ten gyro samples mark the clip as a video with motion data.
        cameraData(clip, 10);
        // A 2:1 camera photo with metadata but no gyro track.
        File shot = photo(camera, "IMG_1.insp", 800, 400);
        cameraData(shot, 0);
        // A 4:3 photo in the processed folder: not listed in the camera album, played later from
        // the other category.
        File photo = photo(new File(SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_GALLERY_PROCESSED), "flat.jpg", 400, 300);
        FragmentActivity main = gallery();
        GalleryAdapter works = (GalleryAdapter) ((RecyclerView) main.findViewById(R.id.gallery_recycler_view)).getAdapter();
        // Only the clip and the camera photo count here; the processed photo is in another
        // category.
        idleUntil(() -> works.getWorks().size() == 2);
        // The order of the two works is not fixed, so the clip's row is looked up by name.
        int video = works.getWorks().get(0).getName().equals(clip.getName()) ? 0 : 1;
        PlayerActivity player = play(main, video);
        PlayerPlayerView view = (PlayerPlayerView) ((ViewGroup) player.findViewById(R.id.player_player_container)).getChildAt(0);
        settings(player);
        // For a video the sheet shows stabilization and the video wording of seamless stitching;
        // the leveling, fix, purple, download rows are hidden.
        assertEquals(Arrays.asList("rotation_button: Rotation", "vr_mode_button: VR glasses", "anti_shake_button: Stabilization",
                "logo_button: Show logo", "seamless_button: Seamless stitching (video)", "waterproof_item: Waterproof case stitching"), rowLabels());
        inPopup(R.id.popup_player_setting_rotation_button).performClick();
        inPopup(R.id.popup_player_setting_logo_button).performClick();
        inPopup(R.id.popup_player_setting_vr_mode_button).performClick();
        assertTrue(view.isHeadTrackerEnabled() && view.isVREnabled() && view.isLogoEnabled());
        // Once VR is on, the rotation switch must be disabled.
        assertFalse("rotation is locked in VR mode", inPopup(R.id.popup_player_setting_rotation_button).isEnabled());
        inPopup(R.id.popup_player_setting_delete_button).performClick();
        confirm(player, "dialog_delete_tag", "Delete 1 file(s)?");
        assertFalse(clip.exists());

        // the player goes on to the camera's photo
        idleUntil(() -> shot.getPath().equals(view.getUrl()) && !view.isLoadingSource());
        settings(player);
        // For a photo, auto leveling replaces stabilization and seamless stitching loses its video
        // wording.
        assertEquals(Arrays.asList("rotation_button: Rotation", "vr_mode_button: VR glasses", "auto_fix_button: Auto leveling",
                "logo_button: Show logo", "seamless_button: Seamless stitching", "waterproof_item: Waterproof case stitching"), rowLabels());
        inPopup(R.id.popup_player_setting_close_button).performClick();
        player.onBackPressed();

        // the other album: the photos the app made, not panoramas
        main.findViewById(R.id.gallery_category).performClick();
        ((RecyclerView) drawn(R.id.popup_gallery_category_recyclerview)).findViewHolderForAdapterPosition(3).itemView.performClick();
        player = play(main, 0);
        settings(player);
        inPopup(R.id.popup_player_setting_file_info_button).performClick();
        TextView info = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The file info text must list the 400x300 size; the whole text is the failure message.
        assertTrue(info.getText().toString(), info.getText().toString().contains(":400x300\n"));
        // Dismissed so the next getLatestDialog does not return it.
        ShadowDialog.getLatestDialog().dismiss();
        settings(player);
        inPopup(R.id.popup_player_setting_delete_button).performClick();
        confirm(player, "dialog_delete_tag", "Delete 1 file(s)?");
        assertFalse(photo.exists());
    }

    @Test
    public void waterproofCaseStitchQuestionStaysWhenThePlayerIsMadeAgain() throws Exception {
        File pano = new File(SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL, "IMG_1.insp");
        pano.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pano)) {
            // PNG data under an .insp name, unlike photo(), which writes JPEG.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The offset is saved on the app's record for this work instead of being embedded in the
        // file.
        LocalWork work = new LocalWork(pano.getAbsolutePath());
        work.setOffset("2_736.744_764.261_760.257_0.000_0.000_90.000_738.790_2282.643_738.050_2.360_-1.200_90.080_3008_1504_1034");
        work.save();
        FragmentActivity main = gallery();
        idleUntil(() -> ((GalleryAdapter) ((RecyclerView) main.findViewById(R.id.gallery_recycler_view)).getAdapter()).getWorks().size() == 1);
        click(main.findViewById(R.id.gallery_recycler_view), 0);
        // Built from the captured intent through a controller, so the screen can be recreated
        // later.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        controller.windowFocusChanged(true);
        PlayerPlayerView view = (PlayerPlayerView) ((ViewGroup) controller.get().findViewById(R.id.player_player_container)).getChildAt(0);
        idleUntil(() -> view.getUrl() != null && !view.isLoadingSource());
        settings(controller.get());
        inPopup(R.id.popup_player_setting_waterproof_item).performClick();
        // Idling shows the waterproof dialog before the screen is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // no waterproof offset yet: stitch now or go to the settings; the screen made again (turned) asks the same
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up in the new activity's fragment manager, by the same tag.
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialog_waterproof_confirm_tag");
        assertTrue(dialog.getDialog().findViewById(R.id.player_waterproof_stitch_immediately).isShown());
        assertTrue(dialog.getDialog().findViewById(R.id.player_waterproof_goto_setting_to_stitch).isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void waterproofCaseStitchingOfAPhotoTheStitcherCannotReadSaysItFailed() throws Exception {
        // a panorama kept as PNG, with the camera's offset
        File pano = new File(SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL, "IMG_1.insp");
        pano.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pano)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalWork work = new LocalWork(pano.getAbsolutePath());
        work.setOffset("2_736.744_764.261_760.257_0.000_0.000_90.000_738.790_2282.643_738.050_2.360_-1.200_90.080_3008_1504_1034");
        work.save();
        FragmentActivity main = gallery();
        idleUntil(() -> ((GalleryAdapter) ((RecyclerView) main.findViewById(R.id.gallery_recycler_view)).getAdapter()).getWorks().size() == 1);
        PlayerActivity player = play(main, 0);
        // Stitching is asked for at once on a PNG the stitcher cannot read.
        waterproof(player, R.id.player_waterproof_stitch_immediately);
        // The failure must show as a toast in the last popup, in the app's own failure text.
        idleUntil(() -> toasts().contains(player.getString(R.string.setting_waterproof_stitch_fail)));
    }

    @Test
    public void folderBrowserFindsPanoramasAndThePlayerShowsSwitchesAndDeletesOne() throws Exception {
        File folder = new File(SystemUtils.getCurrentStoragePath(), "trip");
        photo(folder, "pano1.insp", 400, 200);
        photo(folder, "pano2.insp", 400, 200);
        // Two 2:1 works and one 4:3 JPEG in the same folder.
        photo(folder, "flat.jpg", 400, 300);

        ActivityController<SearchDirsDisplayActivity> displayScreen = browse();
        SearchDirsDisplayActivity display = displayScreen.get();
        RecyclerView works = display.findViewById(R.id.gallery_recycler_view);
        assertEquals("the camera's photos are listed, the plain one is not", 2, ((GalleryAdapter) works.getAdapter()).getWorks().size());
        click(works, 0);

        Intent play = shadowOf(display).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The display screen is paused and stopped but kept alive, so its list can be checked
        // after the delete.
        displayScreen.pause().stop();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, play).setup();
        controller.windowFocusChanged(true);
        PlayerActivity player = controller.get();
        PlayerPlayerView view = (PlayerPlayerView) ((ViewGroup) player.findViewById(R.id.player_player_container)).getChildAt(0);
        idleUntil(() -> view.getUrl() != null && !view.isLoadingSource());
        File pano = new File(view.getUrl());
        // The player plays a file from the browsed folder, not from the camera folders.
        assertEquals(folder, pano.getParentFile());

        Object mode = view.getRenderEffectStrategy();
        player.findViewById(R.id.player_perspective).performClick();
        // Compared by identity: the perspective button must swap in a different render strategy
        // object.
        assertNotSame(mode, view.getRenderEffectStrategy());

        player.findViewById(R.id.player_filter).performClick();
        row((RecyclerView) inPopup(R.id.popup_style_filter_recyclerview), 1).findViewById(R.id.recyclerview_style_filter_item_image).performClick();
        // Compared by class, since the second filter in the popup must match the second supported
        // filter.
        assertEquals(SystemUtils.getSupportedStyleFilterList().get(1).getClass(), view.getStyleFilter().getClass());

        player.findViewById(R.id.player_settings).performClick();
        // The delete button is found without drawing the sheet first.
        inPopup(R.id.popup_player_setting_delete_button).performClick();
        confirm(player, "dialog_delete_tag", "Delete 1 file(s)?");
        assertFalse(pano.exists());
        // Waits until the player's path points to a file that still exists, that is, the folder's
        // other work.
        idleUntil(() -> new File(view.getUrl()).exists() && !view.isLoadingSource());
        assertTrue("the player goes on to the folder's other work", new File(view.getUrl()).exists());
        // The still-alive display screen's list also drops to the one work left.
        assertEquals(1, ((GalleryAdapter) works.getAdapter()).getWorks().size());
        controller.pause().stop().destroy();
    }
}
