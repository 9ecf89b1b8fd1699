package com.melsatra.insta360.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.R;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.ui.player.PlayerActivity;
import com.melsatra.insta360.ui.player.sticker.StickerActivity;
import com.melsatra.insta360.ui.view.player.PlayerPlayerView;
import com.melsatra.insta360.ui.view.player.StickerPlayerView;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;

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

    private final GalleryScreensTest mStart = new GalleryScreensTest();

    @Before
    public void start() throws Exception {
        mStart.start();
    }

    @After
    public void stop() {
        mStart.stop();
    }

    @Test
    public void stickerIsAddedToAWorkAndSavedIntoAFileThePlayerOpens() throws Exception {
        File pano = GalleryScreensTest.photo(new File(SystemUtils.getCurrentStoragePath(), "trip"), "pano.insp", 400, 200);
        ActivityController<PlayerActivity> playerScreen = CaptureEditingTest.play(pano);
        PlayerActivity playing = playerScreen.get();
        playing.findViewById(R.id.player_sticker).performClick();
        Intent edit = shadowOf(playing).getNextStartedActivity();
        ActivityController<StickerActivity> controller = Robolectric.buildActivity(StickerActivity.class, edit).setup();
        controller.windowFocusChanged(true);
        StickerActivity screen = controller.get();
        StickerPlayerView player = (StickerPlayerView) ((ViewGroup) screen.findViewById(R.id.sticker_player_container)).getChildAt(0);
        GalleryScreensTest.idleUntil(() -> player.getUrl() != null && !player.isLoadingSource());

        ViewPager pager = screen.findViewById(R.id.sticker_sticker_viewpager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 400);
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        GalleryScreensTest.row(grid, 0).findViewById(R.id.recyclerview_sticker_sticker_image).performClick();
        assertEquals(1, player.getStickerNumber());

        screen.findViewById(R.id.sticker_save).performClick();
        GalleryScreensTest.idleUntil(screen::isFinishing);
        assertEquals(1004, shadowOf(screen).getResultCode());
        File out = new File(AirFileManager.getInstance().getAirWorkCache().getUrl());
        assertEquals("pano(1).jpg", out.getName());
        assertTrue(out.exists());

        shadowOf(playing).receiveResult(edit, 1004, shadowOf(screen).getResultIntent());
        PlayerPlayerView view = (PlayerPlayerView) ((ViewGroup) playing.findViewById(R.id.player_player_container)).getChildAt(0);
        GalleryScreensTest.idleUntil(() -> out.getAbsolutePath().equals(view.getUrl()) && !view.isLoadingSource());
        controller.pause().stop().destroy();
        playerScreen.pause().stop().destroy();
    }
}
