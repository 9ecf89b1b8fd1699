/*
 * Drives three editing flows under Robolectric: horizon fix, free capture and bullet time. Each
 * flow starts from a real activity that is built and given focus, then opens by hand every intent
 * a screen starts, so each next screen runs. Media is written under the current storage path: a
 * panorama through GalleryScreensTest.photo and clips of back-to-back JPEG frames through video.
 * Background work is awaited with GalleryScreensTest.idleUntil, and saved or exported files are
 * then checked. Start.settle runs before each test, and teardown hands off to the shared gallery
 * test's stop.
 */
package com.melsatra.insta360.ui.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.melsatra.insta360.R;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.mvp.view.BulletTimeActivity;
import com.melsatra.insta360.mvp.view.BulletTimePreviewActivity;
import com.melsatra.insta360.mvp.view.FreeCaptureActivity;
import com.melsatra.insta360.mvp.view.FreeCapturePreviewActivity;
import com.melsatra.insta360.ui.player.ManualFixActivity;
import com.melsatra.insta360.ui.view.FCSeekBar;
import com.melsatra.insta360.ui.view.popupwindow.MusicChoosePopupWindow;
import com.melsatra.insta360.ui.player.PlayerActivity;
import com.melsatra.insta360.ui.view.player.BulletTimePlayerView;
import com.melsatra.insta360.ui.view.player.FreeCapturePlayerView;
import com.melsatra.insta360.ui.view.player.ManualFixPlayerView;
import com.melsatra.insta360.ui.view.player.PlayerPlayerView;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.insta360one.Start;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The editing jobs the player and the gallery open: horizon fix, free capture, bullet time. */
@RunWith(RobolectricTestRunner.class)
public class CaptureEditingTest {

    /** Its end: the started services run out, the thumbnails are put back. */
    private final GalleryScreensTest mGallery = new GalleryScreensTest();

    /** The app's start has set up the file manager, thumbnails and groups: its requests are answered. */
    @Before
    public void start() throws Exception {
        Start.settle();
    }

    @After
    public void stop() {
        // The gallery test instance is used here only for this cleanup, never for its own tests.
        mGallery.stop();
    }

    /**
     * setup takes the activity through create, start and resume and makes it visible; the focus
     * change is delivered after that, so the screen ends up as one in front with focus.
     */
    private static <T extends android.app.Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        return controller;
    }

    /** Opens a phone work in the player, as the gallery does, once its source is shown. */
    static ActivityController<PlayerActivity> play(File file) {
        AirWork work = new AirWork();
        // The intent below carries no file path, only a category, so the work is put into the file
        // manager's cache before the player is built.
        work.setLocalWork(new LocalWork(file.getAbsolutePath()));
        AirFileManager.getInstance().setAirWorkCache(work);
        ActivityController<PlayerActivity> playerScreen = open(PlayerActivity.class,
                new Intent().putExtra("file_list_categories", new String[]{AirFileManager.Category.PHONE.name()}));
        // The player view is the container's first child; a layout with a different first child
        // would make this cast fail.
        PlayerPlayerView view = (PlayerPlayerView) ((ViewGroup) playerScreen.get().findViewById(R.id.player_player_container)).getChildAt(0);
        // Callers get the player only once it has a URL and is no longer loading, so clicks on its
        // buttons act on a shown source.
        GalleryScreensTest.idleUntil(() -> view.getUrl() != null && !view.isLoadingSource());
        return playerScreen;
    }

    /**
     * xy holds x,y pairs: the first pair is sent as DOWN, the last as UP and any between as MOVE.
     * Each event's time is the start time plus its array index, so six values give DOWN at +0,
     * MOVE at +2 and UP at +4. A single pair sends only a DOWN, and an odd count reads past the
     * array's end.
     */
    private static void drag(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void horizonFixIsSavedWithTheWork() throws Exception {
        // A 1600 by 800 panorama, twice as wide as it is high, is written into the storage's trip
        // folder.
        File pano = GalleryScreensTest.photo(new File(SystemUtils.getCurrentStoragePath(), "trip"), "level.insp", 1600, 800);
        ActivityController<PlayerActivity> playerScreen = play(pano);
        PlayerActivity player = playerScreen.get();

        player.findViewById(R.id.player_settings).performClick();
        GalleryScreensTest.inPopup(R.id.popup_player_setting_manual_fix_item).performClick();
        // Robolectric records started activities rather than launching them, so the fix screen's
        // intent is taken from the player's shadow and opened here.
        Intent fix = shadowOf(player).getNextStartedActivity();
        ActivityController<ManualFixActivity> fixScreen = open(ManualFixActivity.class, fix);
        ManualFixActivity screen = fixScreen.get();
        ManualFixPlayerView fixPlayer = (ManualFixPlayerView) ((ViewGroup) screen.findViewById(R.id.manual_fix_player_container)).getChildAt(0);
        // the source is shown once its extra data is read (this player keeps its loading flag)
        GalleryScreensTest.idleUntil(() -> fixPlayer.getUrl() != null);

        // the wheel, drawn over the player's lower half, is turned by a drag outside its circle
        View wheel = screen.findViewById(R.id.manual_fix_angle_wheel);
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        // y is 0.6 of the width, so a 1000 px wide wheel is touched at y 600, while x runs from 10
        // to 60 px right of its centre.
        float y = wheel.getWidth() * 0.6f;
        // Three pairs give DOWN at centre+10, MOVE to centre+60 and UP at the same point, so the
        // turn ends where the move left it.
        drag(wheel, wheel.getWidth() / 2f + 10, y, wheel.getWidth() / 2f + 60, y, wheel.getWidth() / 2f + 60, y);
        screen.findViewById(R.id.manual_fix_done).performClick();
        // The done button must finish with this result code, and the player is handed the same
        // code further down.
        assertEquals(1006, shadowOf(screen).getResultCode());
        // A fresh LocalWork reads the work from its file, so the check covers what was persisted,
        // not the editor's memory.
        double[] saved = new LocalWork(pano.getAbsolutePath()).getEuler().getValues();
        assertNotEquals(0, saved[2], 0);
        // The third Euler value must have moved from zero, and every saved value must match the
        // fix player's trace matrix within 1e-9.
        assertArrayEquals(fixPlayer.getTraceMatrixValues(), saved, 1e-9);
        // The player gets the fix screen's result as it would on return, before both screens are
        // torn down, newest first.
        shadowOf(player).receiveResult(fix, 1006, null);
        fixScreen.pause().stop().destroy();
        playerScreen.pause().stop().destroy();
    }

    /** A video the test writes as the camera's stream is recorded: JPEG frames, five a second. */
    static File video(File dir, String name, int millis) throws Exception {
        // Files.newOutputStream truncates an existing file, so rerunning a test rewrites the clip
        // from scratch.
        dir.mkdirs();
        File file = new File(dir, name);
        try (java.io.OutputStream out = Files.newOutputStream(file.toPath())) {
            // One frame per 200 ms, so 10000 ms gives 50 black 64 by 32 frames; any length under
            // 200 ms leaves the file empty.
            for (int i = 0; i < millis / 200; i++) {
                ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", out);
            }
        }
        return file;
    }

    /**
     * Sends DOWN, keeps the main looper idling for millis of wall-clock time, then sends UP whose
     * event time is millis after the DOWN, so the view sees a real hold.
     */
    private static void press(View view, float x, float y, long millis) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        GalleryScreensTest.idleUntil(new BooleanSupplier() {
            // The end is fixed once, when the supplier is built right after the DOWN, so the hold
            // is measured from the press.
            final long mEnd = System.currentTimeMillis() + millis;

            @Override
            public boolean getAsBoolean() {
                return System.currentTimeMillis() > mEnd;
            }
        });
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + millis, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void freeCaptureRecordsAPathAndPreviewsIt() throws Exception {
        File clip = video(new File(SystemUtils.getCurrentStoragePath(), "trip"), "clip.insv", 10000);
        ActivityController<PlayerActivity> playerScreen = play(clip);
        PlayerActivity player = playerScreen.get();
        // The free capture button must be visible for this clip before it is clicked.
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_free_capture).getVisibility());
        player.findViewById(R.id.player_free_capture).performClick();

        ActivityController<FreeCaptureActivity> captureScreen = open(FreeCaptureActivity.class, shadowOf(player).getNextStartedActivity());
        FreeCaptureActivity capture = captureScreen.get();
        FreeCapturePlayerView capturePlayer = (FreeCapturePlayerView) ((ViewGroup) capture.findViewById(R.id.freeCapture_fragment_container)).getChildAt(0);
        // the player knows the clip's length once prepared; holding the view bar's thumb records
        GalleryScreensTest.idleUntil(() -> capture.getTotalDuration() > 0);
        View bar = capture.findViewById(R.id.freeCapture_fc_controlbar);
        // The thumb's bounds come from the bar's private drawable, so the press lands on its
        // centre whatever the layout size.
        Rect thumb = ((Drawable) ReflectionHelpers.getField(bar, "mCBtnDrawable")).getBounds();
        press(bar, thumb.centerX(), thumb.centerY(), 600);
        // A 600 ms hold must yield exactly one section, and the first recorded item must have a
        // positive duration.
        assertEquals(1, capture.getSection().size());
        assertTrue(capturePlayer.getAVFramePlayer().getRecordItems().get(0).getDuration() > 0);

        capture.findViewById(R.id.freeCapture_btn_preview).performClick();
        ActivityController<FreeCapturePreviewActivity> previewScreen = open(FreeCapturePreviewActivity.class,
                shadowOf(capture).getNextStartedActivity());
        FreeCapturePreviewActivity preview = previewScreen.get();
        preview.findViewById(R.id.free_capture_preview_tv_save).performClick();
        // Saving finishes the preview, so waiting for that ensures the player intent has been
        // started.
        GalleryScreensTest.idleUntil(preview::isFinishing);
        Intent played = shadowOf(preview).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), played.getComponent().getClassName());
        File exported = new File(played.getStringExtra("pano_fragment_source_file_path"));
        // From clip.insv the export is expected to be named clip(1).mp4 and to exist on disk.
        assertEquals("clip(1).mp4", exported.getName());
        assertTrue(exported.exists());
        previewScreen.pause().stop().destroy();
        captureScreen.pause().stop().destroy();
        playerScreen.pause().stop().destroy();
    }

    @Test
    public void musicLeftWithBackKeepsTheConfirmedVolume() throws Exception {
        File clip = video(new File(SystemUtils.getCurrentStoragePath(), "trip"), "tune.insv", 10000);
        ActivityController<PlayerActivity> playerScreen = play(clip);
        PlayerActivity player = playerScreen.get();
        player.findViewById(R.id.player_free_capture).performClick();
        ActivityController<FreeCaptureActivity> captureScreen = open(FreeCaptureActivity.class, shadowOf(player).getNextStartedActivity());
        FreeCaptureActivity capture = captureScreen.get();
        GalleryScreensTest.idleUntil(() -> capture.getTotalDuration() > 0);
        capture.findViewById(R.id.freeCapture_btn_voice_none).performClick();
        // The voice button shows the music popup; its content is taken from the popup window the
        // application last shadowed.
        View music = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SeekBar volume = music.findViewById(R.id.video_edit_audio_seekbar);
        // A progress of 80 is expected to read back as a volume of 0.8 once saved.
        volume.setProgress(80);
        music.findViewById(R.id.video_edit_save).performClick();
        // opened again, the volume moved, then left with back: the confirmed volume stays
        capture.findViewById(R.id.freeCapture_btn_voice_none).performClick();
        volume.setProgress(20);
        music.findViewById(R.id.video_edit_back).performClick();
        // The 20 set before back must not replace the saved 0.8; the check allows 0.001 of
        // rounding.
        assertEquals(0.8f, MusicChoosePopupWindow.getVolume(), 0.001f);
        captureScreen.pause().stop().destroy();
        playerScreen.pause().stop().destroy();
    }

    @Test
    public void bulletTimeIsPreviewedAndExported() throws Exception {
        File folder = new File(SystemUtils.getCurrentStoragePath(), "trip");
        File clip = video(folder, "bullet.insv", 10000);
        // the camera writes a bullet time clip at 120 fps into the clip's extra data
        LocalWork shot = new LocalWork(clip.getAbsolutePath());
        ARObject.create(clip.getAbsolutePath()).setFrameRate(120);
        // The frame rate is set on the clip's extra data and the work is saved, so the gallery
        // reads the clip as 120 fps.
        shot.save();

        ActivityController<SearchDirsActivity> dirsScreen = open(SearchDirsActivity.class, new Intent());
        RecyclerView dirList = dirsScreen.get().findViewById(R.id.search_dirs_recyclerview);
        // The search must list two folders; the second row is the one clicked.
        GalleryScreensTest.idleUntil(() -> dirList.getAdapter().getItemCount() == 2);
        GalleryScreensTest.click(dirList, 1);
        ActivityController<SearchDirsDisplayActivity> displayScreen = open(SearchDirsDisplayActivity.class,
                shadowOf(dirsScreen.get()).getNextStartedActivity());
        SearchDirsDisplayActivity display = displayScreen.get();
        GalleryScreensTest.click(display.findViewById(R.id.gallery_recycler_view), 0);

        // The clip's first gallery item must start the bullet time editor, which is opened from
        // that intent.
        ActivityController<BulletTimeActivity> editScreen = open(BulletTimeActivity.class, shadowOf(display).getNextStartedActivity());
        BulletTimeActivity edit = editScreen.get();
        GalleryScreensTest.idleUntil(() -> edit.getVideoDuration() > 0);
        // in edit mode, holding a speed records a section at that speed
        edit.findViewById(R.id.bullet_time_edit).performClick();
        View slow = edit.findViewById(R.id.bullet_time_speed_slow);
        // Pressing inside the slow button for 600 ms in edit mode must add exactly one section to
        // the seek bar.
        press(slow, 1, 1, 600);
        assertEquals(1, ((FCSeekBar) edit.findViewById(R.id.bullet_time_seek_bar)).getSections().size());

        edit.findViewById(R.id.bullet_time_export).performClick();
        // The preview intent is kept and opened only after the editor has been paused and resumed.
        Intent previewIntent = shadowOf(edit).getNextStartedActivity();
        // the editor, shown again, plays its new player at the speed it keeps
        BulletTimePlayerView editPlayer = ReflectionHelpers.getField(edit, "mPlayerView");
        // The old player object is kept so the wait below can see the editor build a new one on
        // resume.
        Object oldPlayer = ReflectionHelpers.getField(editPlayer, "mAVFramePlayer");
        editScreen.pause().resume();
        GalleryScreensTest.idleUntil(() -> ReflectionHelpers.getField(editPlayer, "mAVFramePlayer") != oldPlayer && !editPlayer.isLoadingSource());
        // The new player's private speed must equal the view's play speed within 1e-6.
        assertEquals(editPlayer.getPlaySpeed(), (double) ReflectionHelpers.getField(ReflectionHelpers.getField(editPlayer, "mAVFramePlayer"), "mSpeed"), 1e-6);
        ActivityController<BulletTimePreviewActivity> previewScreen = open(BulletTimePreviewActivity.class, previewIntent);
        BulletTimePreviewActivity preview = previewScreen.get();
        preview.findViewById(R.id.bullet_time_save).performClick();
        GalleryScreensTest.idleUntil(preview::isFinishing);
        Intent played = shadowOf(preview).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), played.getComponent().getClassName());
        File exported = new File(played.getStringExtra("pano_fragment_source_file_path"));
        // The exported name must begin with bullet( and the file must exist; the name is the
        // failure message.
        assertTrue(exported.getName(), exported.exists() && exported.getName().startsWith("bullet("));
        // the editor closes on the preview's result
        shadowOf(edit).receiveResult(previewIntent, shadowOf(preview).getResultCode(), null);
        assertTrue(edit.isFinishing());
        // Screens are closed in the reverse of the order they were opened.
        previewScreen.pause().stop().destroy();
        editScreen.pause().stop().destroy();
        displayScreen.pause().stop().destroy();
        dirsScreen.pause().stop().destroy();
    }
}
