/*
 * Runs exports through ExportManager and AirExportManager under Robolectric and records what their
 * listeners hear as short strings, such as "progress 100" or "complete 1". Each test registers a
 * manager, enqueues a request built on files in a temporary folder, then idles the main looper
 * until the expected end string shows up. Asserts compare the whole event list, so an extra
 * callback fails them. The cases are a finished thumbnail export, a missing source, a template
 * request without a frame rate, and two exports started back to back.
 */
package com.melsatra.insta360.export.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.model.manager.AirExportManager;
import com.melsatra.insta360.model.manager.ExportParams;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.rajawali3d.math.Matrix4;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An export sent by ExportManager runs in ExportService; its progress, completion or error come
 * back to the manager's listeners by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by both listeners and read by runExport; each test gets a new instance, so it starts
     * empty.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * onFileSizeChanged records nothing, so size reports never enter the event list the asserts
     * compare.
     */
    private final OnExportListener listener = new OnExportListener() {
        @Override
        public void onProgress(String id, int progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onCancel(String id) {
            events.add("cancel");
        }

        @Override
        public void onComplete(String id) {
            events.add("complete");
        }

        @Override
        public void onError(String id, int error) {
            events.add("error");
        }

        @Override
        public void onFileSizeChanged(String id, String path, long size) {
        }
    };

    /** Lets the main thread deliver the broadcasts until the export ends. */
    private void runExport(String end) throws Exception {
        // Polls up to 500 rounds of 20 ms, about 10 s; on timeout it returns without failing, and
        // the assert that follows reports the missing end.
        for (int i = 0; i < 500 && !events.contains(end); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A 64×32 thumbnail-stitch request with absolute input and output paths.
     */
    private Request request(String input, File output) {
        Request request = new Request(ARComposerConfig.TYPE_THUMBNAIL_STITCH);
        request.setInput(input);
        request.setOutput(output.getAbsolutePath());
        request.setWidth(64);
        request.setHeight(32);
        return request;
    }

    @Test
    public void exportReportsProgressAndCompletion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File input = folder.newFile("photo.jpg");
        byte[] photo = new byte[5000];
        // The last byte is made non-zero, so an output that is cut short or zero-filled does not
        // match the input.
        photo[4999] = 9;
        Files.write(input.toPath(), photo);
        File output = new File(folder.getRoot(), "thumb.jpg");
        ExportManager manager = new ExportManager(app);
        manager.register();
        manager.addOnExportListener(listener);

        Request request = request(input.getAbsolutePath(), output);
        // Marked as foreground, which goes with the later check that the "default" notification
        // channel exists.
        request.setForegroundTask(true);
        manager.enqueue(request);
        runExport("complete");

        assertEquals("[progress 100, complete]", events.toString());
        // the rendered image, then the extra data the export writes after it
        assertArrayEquals(photo, Arrays.copyOf(Files.readAllBytes(output.toPath()), photo.length));
        assertEquals("stitch", ARObject.create(output.getAbsolutePath()).getFileType());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("default"));
    }

    @Test
    public void missingSourceReportsAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExportManager manager = new ExportManager(app);
        manager.register();
        manager.addOnExportListener(listener);

        // The source path names a file that was never created; the only event expected is the
        // error.
        manager.enqueue(request(new File(folder.getRoot(), "gone.jpg").getAbsolutePath(), new File(folder.getRoot(), "out.jpg")));
        runExport("error");

        assertEquals("[error]", events.toString());
    }

    @Test
    public void templateWithoutFpsReportsAnError() throws Exception {
        ExportManager manager = new ExportManager(RuntimeEnvironment.getApplication());
        manager.register();
        manager.addOnExportListener(listener);
        TemplateRequest request = new TemplateRequest(SphericalModel.class);
        // No frame rate is set on this template request before it is enqueued.
        request.setInput(panorama("still").mSourcePath);
        request.setOutput(new File(folder.getRoot(), "still.mp4").getAbsolutePath());
        request.setWidth(64);
        request.setHeight(64);

        manager.enqueue(request);
        runExport("error");

        assertEquals("[error]", events.toString());
    }

    @Test
    public void twoExportsStartedOneAfterTheOtherEachReportTheirOwnEnd() throws Exception {
        // the export manager reaches the application it was made with: each test has its own
        Field instance = AirExportManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AirExportManager.ExportListener ends = new AirExportManager.ExportListener() {
            @Override
            public void onComplete(int eventId, String file) {
                events.add("complete " + eventId);
            }

            @Override
            public void onCancel(int eventId) {
                events.add("cancel " + eventId);
            }

            @Override
            public void onError(int eventId, int errorCode) {
                events.add("error " + eventId);
            }

            @Override
            public void onProgress(int eventId, int progress) {
            }

            @Override
            public void onFileSizeChanged(int eventId, String path, long newFileSize) {
            }
        };

        AirExportManager.getInstance().startExport(1, panorama("first"), ends);
        AirExportManager.getInstance().startExport(2, panorama("second"), ends);
        // Waits until two end events of any kind arrive; the asserts then require both to be
        // completions, in either order.
        for (int i = 0; i < 500 && events.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(2, events.size());
        assertTrue(events.containsAll(Arrays.asList("complete 1", "complete 2")));
    }

    /** A panorama photo exported as a thumbnail, as the share screens ask for one. */
    private ExportParams panorama(String name) throws Exception {
        File input = folder.newFile(name + ".jpg");
        // An all-black 128×64 JPEG as source; the name keeps the files of several calls apart in
        // the folder.
        ImageIO.write(new BufferedImage(128, 64, BufferedImage.TYPE_INT_RGB), "jpg", input);
        ExportParams params = new ExportParams();
        params.mExportType = ExportParams.ExportType.PANO;
        params.mImageModeType = ARComposerConfig.TYPE_THUMBNAIL_STITCH;
        params.mSourcePath = input.getAbsolutePath();
        params.mTargetPath = new File(folder.getRoot(), name + "_thumb.jpg").getAbsolutePath();
        params.mWidth = 64;
        params.mHeight = 32;
        params.mQuality = 100;
        // Original style filter and new matrices, with a 64×32 target at quality 100.
        params.mStyleFilter = StyleFilterOriginal.getInstance();
        params.mPreMatrix = new Matrix4();
        params.mPostMatrix = new Matrix4();
        return params;
    }
}
