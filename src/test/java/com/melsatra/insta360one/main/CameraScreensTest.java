/*
 * Robolectric tests of the simulated USB camera, each run end to end. Every test plugs the camera
 * in through plugIn, which passes through the splash and main screens to the capture screen and
 * waits for the camera and its preview. It then takes photos or videos, finds the files the camera
 * stored under the app's camera/DCIM/Camera01 folder, and checks them in the Gallery tab and the
 * player. mCamera is the app's shared camera object and is polled for status after each step;
 * mDevice, set by plugIn, is switched off after every test so the next one starts unplugged.
 */
package com.melsatra.insta360one.main;

import static com.melsatra.insta360.model.camera.CameraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.model.camera.CameraHost;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.ui.gallery.GalleryAdapter;
import com.melsatra.insta360.ui.gallery.GalleryScreensTest;
import com.melsatra.insta360.ui.player.PlayerActivity;
import com.melsatra.insta360.ui.view.player.PlayerPlayerView;
import com.melsatra.insta360.util.AirDBHelper;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.Start;
import com.melsatra.insta360one.splash.SplashActivity;
import com.melsatra.onecamera.device.CameraDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import java.io.File;
import java.util.concurrent.Callable;

/** The USB camera jobs through the program's start and its capture screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {

    /**
     * This is the same AirCamera object the screens drive, so its statuses show what the app did.
     */
    private final AirCamera mCamera = AirCamera.getInstance();
    /**
     * Stays null until plugIn runs.
     */
    private CameraDevice mDevice;

    @After
    public void unplug() throws Exception {
        CameraHost.switchOff(mDevice);
        // Waits until the camera reports ABSENT, so the next test's plugIn starts from an
        // unplugged camera.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mCamera.getCameraStatus() == AirCamera.CameraStatus.ABSENT;
            }
        });
        // the gallery redraws as the camera goes; then the thumbnails' exports run out
        new GalleryScreensTest().stop();
    }

    @Test
    public void pluggingTheCameraInOpensTheCaptureScreenWithTheCameraReady() throws Exception {
        CaptureActivity capture = plugIn();
        // plugIn already waited for both states; asserting them again pins the state in which the
        // capture screen is left.
        assertEquals(AirCamera.CameraStatus.READY, mCamera.getCameraStatus());
        assertEquals(AirCamera.PreviewStatus.OPENED, mCamera.getPreviewStatus());
        assertTrue(capture.findViewById(R.id.capture_shutter).isEnabled());
        // the thumbnail's progress disc shows only while a new thumbnail grows in
        assertFalse(capture.findViewById(R.id.capture_thumb_sector_progress).isShown());
    }

    @Test
    public void thePhotosTheShutterTakesShowInTheGalleryWithTheirOwnThumbnailsAndSizes() throws Exception {
        CaptureActivity capture = plugIn();
        // Each press waits until the camera is no longer capturing before the next one, so the two
        // shots do not overlap and give exactly two files.
        for (int i = 0; i < 2; i++) {
            capture.findViewById(R.id.capture_shutter).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !mCamera.isCapturing();
                }
            });
        }
        // The simulated camera stores what it takes under the app's files folder, so listing that
        // folder shows exactly what the shutter made.
        File[] photos = cameraFiles();
        assertEquals(2, photos.length);
        // Back leaves the capture screen; the gallery is then opened by intent on the Gallery tab.
        capture.onBackPressed();
        MainActivity main = gallery();
        for (File photo : photos) {
            assertTrue(photo.getName(), photo.getName().endsWith(".insp"));
            assertShownWithThumbnailAndSize(main, photo);
        }
    }

    @Test
    public void inVideoModeTheShutterRecordsAVideoOfThatLengthOnTheCamera() throws Exception {
        CaptureActivity capture = plugIn();
        ((RadioButton) capture.findViewById(R.id.capture_mode_record)).setChecked(true);
        capture.findViewById(R.id.capture_shutter).performClick();
        assertEquals(AirCamera.RecordStatus.RECORDING, mCamera.getRecordStatus());
        // The recording is held for 3000 ms of wall time, so the frames it writes read back as a
        // 3-second video below.
        final long start = System.currentTimeMillis();
        Start.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() - start >= 3000;
            }
        });
        // A second press on the shutter stops the recording; the camera returns to IDLE once it is
        // done.
        capture.findViewById(R.id.capture_shutter).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mCamera.getRecordStatus() == AirCamera.RecordStatus.IDLE;
            }
        });
        File[] files = cameraFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().endsWith(".insv"));
        // the length the app's metadata reader takes from the video's frames, in seconds
        assertEquals(3, ((VideoSource) SourceFactory.createSourceFromFile(files[0])).getDuration());
        capture.onBackPressed();
        MainActivity main = gallery();
        AirWork video = assertShownWithThumbnailAndSize(main, files[0]);
        assertEquals(3, video.getDuration());
        // tapped there, it opens in the player, which shows that length
        GalleryAdapter works = (GalleryAdapter) ((RecyclerView) main.findViewById(R.id.gallery_recycler_view)).getAdapter();
        PlayerActivity player = GalleryScreensTest.play(main, works.getWorks().indexOf(video));
        String time = ((TextView) player.findViewById(R.id.player_video_time)).getText().toString();
        // The player's time text shows the total length after the slash, as mm:ss: 3 seconds give
        // "/00:03".
        assertTrue(time, time.endsWith("/00:03"));
    }

    @Test
    public void waterproofCaseStitchingInThePlayerStitchesACameraPhotoAndVideoThenAppliesTheStoredOffset() throws Exception {
        CaptureActivity capture = plugIn();
        // Records one video first, so together with the photo below the camera holds two files.
        record(capture);
        ((RadioButton) capture.findViewById(R.id.capture_mode_capture)).setChecked(true);
        // Switching back to photo mode can reopen the preview, so the shutter is pressed only once
        // the preview is OPENED again.
        waitFor(() -> mCamera.getPreviewStatus() == AirCamera.PreviewStatus.OPENED);
        capture.findViewById(R.id.capture_shutter).performClick();
        waitFor(() -> !mCamera.isCapturing());
        capture.onBackPressed();
        MainActivity main = gallery();
        String stitched = null;
        assertEquals(2, cameraFiles().length);
        for (File file : cameraFiles()) {
            PlayerActivity player = play(main, file);
            PlayerPlayerView view = (PlayerPlayerView) ((ViewGroup) player.findViewById(R.id.player_player_container)).getChildAt(0);
            // The offset before stitching is kept, to check that closing the case stitch restores
            // it exactly.
            String original = view.getOffset();
            // no offset of the camera's case is stored: the dialog offers to stitch now
            GalleryScreensTest.waterproof(player, R.id.player_waterproof_stitch_immediately);
            Start.waitFor(() -> GalleryScreensTest.toasts().contains(player.getString(R.string.waterproof_stitch_finish)));
            // the stitcher's offset: the camera's, its lens type (low byte of the last field) the case's
            stitched = view.getOffset();
            // 0x400 is 1024, so "_1034" has a low byte of 10. The expected offset swaps that field
            // for 1024 plus the waterproof lens type and keeps every other field as the camera
            // gave it.
            assertEquals(original.replace("_1034", "_" + (0x400 | LENSTYPE.ONE_WATERPROOF.getType())), stitched);
            GalleryScreensTest.waterproof(player, R.id.player_waterproof_close_waterproof_case_stitch);
            // Closing the case stitch must restore the exact string read before stitching.
            assertEquals(original, view.getOffset());
        }
        // with the case's offset stored it is applied at once
        AirDBHelper.dbAddCameraWaterproofInfo(Realm.getDefaultInstance(), mCamera.getSerial(), stitched);
        PlayerActivity player = play(main, cameraFiles()[0]);
        GalleryScreensTest.settings(player);
        GalleryScreensTest.inPopup(R.id.popup_player_setting_waterproof_item).performClick();
        assertEquals(stitched, ((PlayerPlayerView) ((ViewGroup) player.findViewById(R.id.player_player_container)).getChildAt(0)).getOffset());
        assertTrue(GalleryScreensTest.toasts().contains(player.getString(R.string.waterproof_stitch_finish)));
    }

    @Test
    public void seamlessStitchingOfACameraVideoPlaysItOnTheOptimizedOffset() throws Exception {
        CaptureActivity capture = plugIn();
        record(capture);
        capture.onBackPressed();
        MainActivity main = gallery();
        PlayerActivity player = play(main, cameraFiles()[0]);
        PlayerPlayerView view = (PlayerPlayerView) ((ViewGroup) player.findViewById(R.id.player_player_container)).getChildAt(0);
        String original = view.getOffset();
        GalleryScreensTest.settings(player);
        GalleryScreensTest.inPopup(R.id.popup_player_setting_seamless_button).performClick();
        // Seamless stitching counts as done once the last field becomes 0x400 plus the ONE lens
        // type. Start.waitFor polls while that runs.
        Start.waitFor(() -> view.getOffset().equals(original.replace("_1034", "_" + (0x400 | LENSTYPE.ONE.getType()))));
        GalleryScreensTest.settings(player);
        // The settings popup is opened again to read the seamless toggle's state.
        CompoundButton seamless = (CompoundButton) GalleryScreensTest.inPopup(R.id.popup_player_setting_seamless_button);
        assertTrue(seamless.isChecked());
        // Unchecking the toggle restores the camera's original offset at once, with no wait.
        seamless.performClick();
        assertEquals(original, view.getOffset());
    }

    /** Records a second of video on the camera. */
    private void record(CaptureActivity capture) throws Exception {
        ((RadioButton) capture.findViewById(R.id.capture_mode_record)).setChecked(true);
        // the preview is open again (a mode of another stream size reopens it)
        waitFor(() -> mCamera.getPreviewStatus() == AirCamera.PreviewStatus.OPENED);
        capture.findViewById(R.id.capture_shutter).performClick();
        assertEquals(AirCamera.RecordStatus.RECORDING, mCamera.getRecordStatus());
        // One second of wall time is recorded before the stop press.
        long start = System.currentTimeMillis();
        Start.waitFor(() -> System.currentTimeMillis() - start >= 1000);
        capture.findViewById(R.id.capture_shutter).performClick();
        // Waits for IDLE, so callers list or play the file only after the recording has ended.
        Start.waitFor(() -> mCamera.getRecordStatus() == AirCamera.RecordStatus.IDLE);
    }

    /** Taps the camera's file in the Gallery tab, once it shows there with its metadata read. */
    private static PlayerActivity play(MainActivity main, File file) throws Exception {
        GalleryAdapter works = (GalleryAdapter) ((RecyclerView) main.findViewById(R.id.gallery_recycler_view)).getAdapter();
        // position is a one-element array because the lambda cannot assign a local variable.
        int[] position = {-1};
        // Polls the adapter until a row matches the file by the end of its camera URL and has its
        // offset read. If several rows match, the last one in list order wins.
        Start.waitFor(() -> {
            for (int i = 0; i < works.getWorks().size(); i++) {
                AirWork work = works.getWorks().get(i);
                if (work.getCameraWork() != null && work.getCameraWork().getUrlInCamera().endsWith(file.getName()) && work.hasOffset()) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        return GalleryScreensTest.play(main, position[0]);
    }

    private static File[] cameraFiles() {
        // Holds only what the simulated camera stored. File.listFiles gives null while the folder
        // does not exist yet.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera/DCIM/Camera01").listFiles();
    }

    private static MainActivity gallery() {
        // The tab-switch extra makes MainActivity open straight on the Gallery tab.
        return (MainActivity) Start.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("main_activity_switch_to_tab", MainActivity.SwitchToTab.Gallery));
    }

    /**
     * In the Gallery tab the camera's file shows with the size the camera gave and the thumbnail
     * made from the one the capture screen fetched from the camera (both from the file's extra data).
     */
    private static AirWork assertShownWithThumbnailAndSize(final MainActivity main, final File file) throws Exception {
        // A one-element array, so the anonymous Callable can hand the matching work out.
        final AirWork[] shown = new AirWork[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = (RecyclerView) main.findViewById(R.id.gallery_recycler_view);
                for (AirWork work : ((GalleryAdapter) list.getAdapter()).getWorks()) {
                    if (work.getCameraWork() != null && work.getCameraWork().getUrlInCamera().endsWith(file.getName())) {
                        shown[0] = work;
                    }
                }
                return shown[0] != null;
            }
        });
        // The work's thumbnail source must exist as a file, and its size must equal the camera
        // file's length in bytes.
        assertTrue(new File(shown[0].getThumbSourcePath()).isFile());
        assertEquals(file.length(), shown[0].getSize());
        // its row shows, in place of the placeholder, the thumbnail made for it and kept under its key
        // (decoded from that key's file: loads of one key that run at once each decode it)
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.gallery_recycler_view);
        final ImageFetcher thumbnails = ImageFetcher.getInstance();
        Start.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The row is found again by index on every poll, because the list can redraw and
                // reorder while the thumbnail loads.
                int position = ((GalleryAdapter) list.getAdapter()).getWorks().indexOf(shown[0]);
                Drawable thumb = ((ImageView) GalleryScreensTest.row(list, position).findViewById(R.id.gallery_work_pano_content)).getDrawable();
                Bitmap made = thumbnails.getImageCache().getBitmapFromMemCache(thumbnails.getFileKey(shown[0].getThumbSourcePath()));
                Bitmap bitmap = thumb instanceof BitmapDrawable ? ((BitmapDrawable) thumb).getBitmap() : null;
                // Robolectric bitmaps carry no pixels, so equal shadow descriptions are how the
                // test tells that the row shows the bitmap decoded from that key's file.
                return made != null && bitmap != null && shadowOf(bitmap).getDescription().equals(shadowOf(made).getDescription());
            }
        });
        return shown[0];
    }

    /**
     * Plugs the camera in: the USB host hands the attach to CameraInsertedActivity, which opens the
     * camera and starts the app, whose splash leads to the main screen and on to the capture screen.
     */
    private CaptureActivity plugIn() throws Exception {
        mDevice = CameraHost.plugIn();
        Intent attached = CameraHost.attachIntent();
        // The USB attach intent must name CameraInsertedActivity as its component.
        assertEquals(CameraInsertedActivity.class.getName(), attached.getComponent().getClassName());
        Start.open(attached);
        // Start.next returns the activities the app starts, in turn: the splash, then, after the
        // splash, the main screen, then the capture screen.
        assertTrue(Start.next() instanceof SplashActivity);
        assertTrue(Start.afterSplash() instanceof MainActivity);
        CaptureActivity capture = (CaptureActivity) Start.next();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mCamera.isReady();
            }
        });
        // The window-focus call is made by hand here, and the preview is awaited only after it.
        capture.onWindowFocusChanged(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mCamera.getPreviewStatus() == AirCamera.PreviewStatus.OPENED;
            }
        });
        return capture;
    }
}
