package com.melsatra.insta360.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.ui.player.PlayerActivity;
import com.melsatra.insta360.ui.view.player.PlayerPlayerView;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.insta360one.Start;
import com.melsatra.insta360one.app.TestOneApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The gallery's folder browser and the player, on works the test writes to the phone's storage. */
@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {

    private final Thread.UncaughtExceptionHandler mHandler = Thread.getDefaultUncaughtExceptionHandler();

    /** The app's start has set up the file manager, thumbnails and groups: its requests are answered. */
    @Before
    public void start() throws Exception {
        Start.settle();
    }

    @After
    public void stop() {
        long[] quiet = {0};
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null && ++quiet[0] > 20);
        ImageFetcher.getInstance().destroy();
        Thread.setDefaultUncaughtExceptionHandler(mHandler);
    }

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

    static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // the thumbnails are made by the export service the program starts
            Intent export = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (export != null) {
                TestOneApplication.export(export);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static void click(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollToPosition(position);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A view inside one of the shown popup windows. */
    static View inPopup(int id) {
        List<View> windows = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        for (View window : windows) {
            View list = window.findViewById(id);
            if (list != null) {
                return list;
            }
        }
        throw new AssertionError("no popup shows the view");
    }

    @Test
    public void folderBrowserFindsPanoramasAndThePlayerShowsSwitchesAndDeletesOne() throws Exception {
        File folder = new File(SystemUtils.getCurrentStoragePath(), "trip");
        photo(folder, "pano1.insp", 400, 200);
        photo(folder, "pano2.insp", 400, 200);
        photo(folder, "flat.jpg", 400, 300);

        ActivityController<SearchDirsActivity> dirsScreen = Robolectric.buildActivity(SearchDirsActivity.class).setup();
        SearchDirsActivity dirs = dirsScreen.get();
        RecyclerView dirList = dirs.findViewById(R.id.search_dirs_recyclerview);
        idleUntil(() -> dirList.getAdapter().getItemCount() == 2);
        assertEquals("2 file(s)", ((TextView) row(dirList, 1).findViewById(R.id.recyclerview_search_dirs_item_count)).getText().toString());
        click(dirList, 1);

        Intent open = shadowOf(dirs).getNextStartedActivity();
        assertEquals(SearchDirsDisplayActivity.class.getName(), open.getComponent().getClassName());
        dirsScreen.pause().stop();
        ActivityController<SearchDirsDisplayActivity> displayScreen = Robolectric.buildActivity(SearchDirsDisplayActivity.class, open).setup();
        SearchDirsDisplayActivity display = displayScreen.get();
        RecyclerView works = display.findViewById(R.id.gallery_recycler_view);
        assertEquals("the camera's photos are listed, the plain one is not", 2, ((GalleryAdapter) works.getAdapter()).getWorks().size());
        // deleting both asks about 2; the user keeps them
        row(works, 0).performLongClick();
        click(works, 1);
        display.findViewById(R.id.gallery_select_bottom_delete_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) display.getSupportFragmentManager().findFragmentByTag("dialog_delete_files");
        assertEquals("Delete 2 file(s)?", ((TextView) ask.getDialog().findViewById(R.id.dialog_air_confirm_title)).getText().toString());
        ask.getDialog().findViewById(R.id.dialog_air_confirm_cancel).performClick();
        display.onBackPressed();
        click(works, 0);

        Intent play = shadowOf(display).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        displayScreen.pause().stop();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, play).setup();
        controller.windowFocusChanged(true);
        PlayerActivity player = controller.get();
        PlayerPlayerView view = (PlayerPlayerView) ((ViewGroup) player.findViewById(R.id.player_player_container)).getChildAt(0);
        idleUntil(() -> view.getUrl() != null && !view.isLoadingSource());
        File pano = new File(view.getUrl());
        assertEquals(folder, pano.getParentFile());

        Object mode = view.getRenderEffectStrategy();
        player.findViewById(R.id.player_perspective).performClick();
        assertNotSame(mode, view.getRenderEffectStrategy());

        player.findViewById(R.id.player_filter).performClick();
        row((RecyclerView) inPopup(R.id.popup_style_filter_recyclerview), 1).findViewById(R.id.recyclerview_style_filter_item_image).performClick();
        assertEquals(SystemUtils.getSupportedStyleFilterList().get(1).getClass(), view.getStyleFilter().getClass());

        player.findViewById(R.id.player_settings).performClick();
        inPopup(R.id.popup_player_setting_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("dialog_delete_tag");
        assertEquals("Delete 1 file(s)?", ((TextView) confirm.getDialog().findViewById(R.id.dialog_air_confirm_title)).getText().toString());
        confirm.getDialog().findViewById(R.id.dialog_air_confirm_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pano.exists());
        idleUntil(() -> new File(view.getUrl()).exists() && !view.isLoadingSource());
        assertTrue("the player goes on to the folder's other work", new File(view.getUrl()).exists());
        assertEquals(1, ((GalleryAdapter) works.getAdapter()).getWorks().size());
        controller.pause().stop().destroy();
    }
}
