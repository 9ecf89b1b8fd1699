/*
 * Drives the sticker editor end to end: a 2:1 JPEG written to storage is opened in the player,
 * whose sticker button starts the editor. In the editor a sticker from the grid's first row is
 * placed, dragged, scaled and turned, flipped, removed and placed again, then saved. The editor's
 * result is handed back to the player, which must then load the saved file. Setup and teardown are
 * borrowed from a GalleryScreensTest object, so both suites share the same app start and the same
 * wait for thumbnail services to settle.
 */
package com.melsatra.insta360.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melsatra.insta360.R;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.ui.player.PlayerActivity;
import com.melsatra.insta360.ui.player.sticker.StickerActivity;
import com.melsatra.insta360.ui.view.player.PlayerPlayerView;
import com.melsatra.insta360.ui.view.player.StickerPlayerView;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The editing screens the player opens, on works the test writes to the phone's storage. */
@RunWith(RobolectricTestRunner.class)
public class EditingScreensTest {

    /**
     * Used as a plain object, not run by JUnit here; its start() and stop() are called by hand so
     * this class shares that setup and teardown.
     */
    private final GalleryScreensTest mStart = new GalleryScreensTest();

    @Before
    public void start() throws Exception {
        // Must run before any screen is built.
        mStart.start();
    }

    @After
    public void stop() {
        // Waits until service starts stop changing, then destroys the image fetcher.
        mStart.stop();
    }

    @Test
    public void stickerIsPlacedMovedTurnedAndSavedIntoAFileThePlayerOpens() throws Exception {
        File pano = GalleryScreensTest.photo(new File(SystemUtils.getCurrentStoragePath(), "trip"), "pano.insp", 400, 200);
        ActivityController<PlayerActivity> playerScreen = CaptureEditingTest.play(pano);
        PlayerActivity playing = playerScreen.get();
        playing.findViewById(R.id.player_sticker).performClick();
        Intent edit = shadowOf(playing).getNextStartedActivity();
        // The intent captured from the player's click is replayed into a real controller, because
        // nothing starts the next activity on its own here.
        ActivityController<StickerActivity> controller = Robolectric.buildActivity(StickerActivity.class, edit).setup();
        controller.windowFocusChanged(true);
        StickerActivity screen = controller.get();
        // The player view is the container's first child, as with the player's own view below.
        StickerPlayerView player = (StickerPlayerView) ((ViewGroup) screen.findViewById(R.id.sticker_player_container)).getChildAt(0);
        // Waits up to 200 rounds of 50 ms main-looper time and fails the test if the source never
        // finishes loading.
        GalleryScreensTest.idleUntil(() -> player.getUrl() != null && !player.isLoadingSource());

        ViewPager pager = screen.findViewById(R.id.sticker_sticker_viewpager);
        // Views are not laid out by themselves here; measuring and laying out the pager at 480x400
        // creates its first page, so getChildAt(0) returns the grid.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 400);
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        // row() lays the grid out at 480x800 and scrolls position 0 into view before taking its
        // holder.
        GalleryScreensTest.row(grid, 0).findViewById(R.id.recyclerview_sticker_sticker_image).performClick();
        assertEquals(1, player.getStickerNumber());

        // the frame stands round the placed sticker from the next frame on; a touch elsewhere hides it, a tap on the
        // sticker selects it
        View frame = screen.findViewById(R.id.sticker_sticker_frame_view);
        GalleryScreensTest.idleUntil(() -> frame.getVisibility() == View.VISIBLE);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) frame.getLayoutParams();
        // The frame's centre comes from its live layout params: a leftMargin of 100 and a width of
        // 80 give x = 140.
        float x = at.leftMargin + at.width / 2f;
        float y = at.topMargin + at.height / 2f;
        // Start and end are the same point, so touch() sends only down and up, with no move.
        touch(player, 20, 20, 20, 20);
        assertEquals(View.GONE, frame.getVisibility());
        touch(player, x, y, x, y);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // dragged down, then sideways, the sticker follows the finger and the frame follows the sticker (its box
        // widens a little away from the view's centre)
        touch(player, x, y, x, y + 30);
        // at is the frame's own LayoutParams object, so after the drag its margins already hold
        // the new position; 1 px of slack.
        assertEquals(y + 30, at.topMargin + at.height / 2f, 1);
        touch(player, x, y + 30, x + 40, y + 30);
        // Wider tolerances (3 and 2 px) allow for the box widening as the sticker moves away from
        // the centre.
        assertEquals(x + 40, at.leftMargin + at.width / 2f, 3);
        assertEquals(y + 30, at.topMargin + at.height / 2f, 2);
        // the corner handle scales and turns it, the frame with it
        int width = at.width;
        View handle = screen.findViewById(R.id.sticker_sticker_zoom_rotation);
        // Drags from the frame's bottom-right corner 20 px right and 40 px down.
        touch(handle, at.leftMargin + at.width, at.topMargin + at.height, at.leftMargin + at.width + 20, at.topMargin + at.height + 40);
        assertTrue(player.getStickerAngle() > 20 && player.getStickerRotation() > 0);
        assertTrue(at.width > width);
        assertEquals(player.getStickerRotation(), frame.getRotation(), 0);
        screen.findViewById(R.id.sticker_sticker_flip).performClick();
        assertEquals(Collections.singletonList(true), player.getMirrorList());
        screen.findViewById(R.id.sticker_sticker_close).performClick();
        assertEquals(0, player.getStickerNumber());
        assertEquals(View.GONE, frame.getVisibility());
        // A sticker is placed again so the save has one to write.
        GalleryScreensTest.row(grid, 0).findViewById(R.id.recyclerview_sticker_sticker_image).performClick();
        GalleryScreensTest.idleUntil(() -> frame.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.sticker_save).performClick();
        // Saving finishes the screen asynchronously, so the test waits on isFinishing.
        GalleryScreensTest.idleUntil(screen::isFinishing);
        assertEquals(1004, shadowOf(screen).getResultCode());
        File out = new File(AirFileManager.getInstance().getAirWorkCache().getUrl());
        // The saved copy takes the source's base name with "(1)" and a .jpg extension.
        assertEquals("pano(1).jpg", out.getName());
        assertTrue(out.exists());

        // The editor's result does not reach the player here by itself; the result code and intent
        // are delivered by hand with the intent that started the editor.
        shadowOf(playing).receiveResult(edit, 1004, shadowOf(screen).getResultIntent());
        PlayerPlayerView view = (PlayerPlayerView) ((ViewGroup) playing.findViewById(R.id.player_player_container)).getChildAt(0);
        GalleryScreensTest.idleUntil(() -> out.getAbsolutePath().equals(view.getUrl()) && !view.isLoadingSource());
        // Both screens are torn down so stop() only waits for services, not live activities.
        controller.pause().stop().destroy();
        playerScreen.pause().stop().destroy();
    }

    /** A touch from (x0, y0) to (x1, y1); a moving one goes in two steps, the player drawing a frame after each. */
    private static void touch(View view, float x0, float y0, float x1, float y1) {
        // One time base for the whole gesture: down at time, moves at +20 and +40 ms, up at +60
        // ms.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // A zero-length touch skips the loop; a drag from (x, y) to (x, y + 30) moves through y +
        // 15 and then y + 30.
        for (int step = 1; step <= 2 && (x1 != x0 || y1 != y0); step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * step, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * step / 2, y0 + (y1 - y0) * step / 2, 0));
            // 50 ms of main-looper time lets the player draw a frame before the next event
            // arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
