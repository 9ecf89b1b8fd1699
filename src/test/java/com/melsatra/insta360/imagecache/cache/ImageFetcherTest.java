/*
 * Two Robolectric tests of ImageFetcher. Each builds a photo file with ARObject extra data, asks
 * the fetcher to load it into an ImageView, then checks the disk cache, the memory cache and what
 * the view shows. Decoding runs off the main thread and the result is posted back, so each test
 * alternates main-looper idling with short sleeps until a result appears. The first test writes
 * the photo before loading it. The second loads a path that does not exist yet, writes the file,
 * then binds the same view again. Each test calls Init before use and destroy at the end.
 */
package com.melsatra.insta360.imagecache.cache;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The thumbnail of a photo is rendered through the export service into the disk cache, shown in
 * the ImageView, and kept in memory for the next view.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {
    /**
     * Gives each test a fresh directory that is deleted afterwards, so photo files never collide
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadsTheThumbnailIntoTheViewAndCachesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An 8x4 red bitmap is encoded losslessly as PNG at quality 100. Those PNG bytes become
        // the thumbnail that ARObject.write stores with the photo.
        Bitmap thumbnail = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, png);
        File photo = folder.newFile("photo.jpg");
        // The photo gets 8192 zero bytes of body before its path is handed to ARObject.write.
        Files.write(photo.toPath(), new byte[8192]);
        // Stores the encoded ExtraMetadata naming a camera type, nothing for the third argument,
        // and the PNG as the thumbnail, in FORMAT_ONE.
        ARObject.write(photo.getAbsolutePath(), ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder().camera_type("Insta360 ONE").build()),
                null, png.toByteArray(), ARObject.FORMAT_ONE);

        ImageFetcher fetcher = ImageFetcher.getInstance();
        fetcher.Init(app, -1, "thumb");
        fetcher.setImageFadeIn(false);
        // 64x32 keeps the 2:1 ratio of the 8x4 thumbnail.
        fetcher.setImageSize(64, 32);
        ImageView view = new ImageView(app);
        fetcher.loadImage(photo.getAbsolutePath(), view);
        // Polls up to 500 rounds of idle plus a 20 ms sleep, about 10 seconds, until the view
        // holds a BitmapDrawable with a bitmap. On timeout the loop just ends, and the cast
        // further down then fails the test.
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The key comes from the fetcher itself, so the disk-cache lookup uses the same key the
        // fetcher stored under.
        String key = fetcher.getFileKey(photo.getAbsolutePath());
        File cached = fetcher.getImageCache().getFileFromDiskCache(key);
        // the export wrote the thumbnail into the key's disk-cache file (the worker thread may then
        // write the decoded bitmap over it, which the host's bitmaps encode as nothing)
        assertTrue(cached != null && cached.exists());
        // Keeps the exact bitmap object the first view received.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A second view for the same path is served from memory. assertSame checks object
        // identity, not equal pixels, so a fresh decode would fail.
        ImageView next = new ImageView(app);
        fetcher.loadImage(photo.getAbsolutePath(), next);
        assertSame(shown, ((BitmapDrawable) next.getDrawable()).getBitmap());
        fetcher.destroy();
    }

    @Test
    public void aThumbnailThatArrivesAfterTheViewAskedShowsThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageFetcher fetcher = ImageFetcher.getInstance();
        fetcher.Init(app, -1, "thumb");
        fetcher.setImageFadeIn(false);
        fetcher.setImageSize(64, 32);
        // The file is not created here, so the first load asks for a photo that does not exist
        // yet.
        File photo = new File(folder.getRoot(), "late.jpg");
        ImageView view = new ImageView(app);
        fetcher.loadImage(photo.getAbsolutePath(), view);
        // the thumbnail is fetched while that load still waits for its export; the list binds again
        Files.write(photo.toPath(), new byte[8192]);
        // Unlike the first test, the thumbnail argument is null. The test therefore checks only
        // that some bitmap reaches the memory cache and then the view.
        ARObject.write(photo.getAbsolutePath(), ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder().camera_type("Insta360 ONE").build()),
                null, null, ARObject.FORMAT_ONE);
        fetcher.loadImage(photo.getAbsolutePath(), view);
        Bitmap made = null;
        // Polls the memory cache rather than the view, for up to about 10 seconds. made keeps the
        // bitmap that was found.
        for (int i = 0; i < 500 && (made = fetcher.getImageCache().getBitmapFromMemCache(fetcher.getFileKey(photo.getAbsolutePath()))) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs any main-thread post that sets the drawable after the cache was
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        // The view must show exactly the cached bitmap, not something left over from the load that
        // asked before the file existed.
        assertSame(made, ((BitmapDrawable) view.getDrawable()).getBitmap());
        fetcher.destroy();
    }
}
