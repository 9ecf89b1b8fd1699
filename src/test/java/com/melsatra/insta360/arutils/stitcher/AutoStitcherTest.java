/*
 * Tests AutoStitcher, which runs a calibration program and reports the resulting offset and score
 * through a callback on another thread. Each test starts a run, waits on a latch that both
 * callbacks release, and then checks what onResult stored. The first test calibrates a small JPEG
 * for the ONE_WATERPROOF lens. The second swaps in a shell script as the program to show that a
 * flood of stderr output does not stop the result from arriving.
 */
package com.melsatra.insta360.arutils.stitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360.model.manager.AirWorkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calibration runs the stitcher program of the native folder and reports the offset it found. */
@RunWith(RobolectricTestRunner.class)
public class AutoStitcherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void calibrationReportsTheOffsetOfTheLensTypeAskedFor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = folder.newFile("idr.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A plain 64×32 bitmap is compressed to JPEG so the stitcher has a real image file to
            // read.
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String offset = "2_736.744_764.261_760.257_0.000_0.000_90.000_738.790_2282.643_738.050_2.360_-1.200_90.080_3008_1504_1037";
        // The anonymous callback can only write to effectively final variables, so results pass
        // through this array.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        new AutoStitcher.Builder().setOffset(offset).setVersion(5).setLensType(LENSTYPE.ONE_WATERPROOF)
                .addImage(image.getAbsolutePath()).build()
                .start(context, new AutoStitcher.Callback() {
                    @Override
                    public void onError(String msg) {
                        // onError also releases the latch, so a failure ends the wait early and
                        // shows up as a null result in the assertion.
                        done.countDown();
                    }

                    @Override
                    public void onResult(String offset, double matcherTime, float score) {
                        result[0] = offset;
                        result[1] = score;
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Everything up to the last underscore is kept, and the last field is expected to become
        // 1041.
        assertEquals(offset.substring(0, offset.lastIndexOf('_')) + "_1041", result[0]);
        assertTrue(AirWorkUtils.getInstance().isWaterproofOffset((String) result[0]));
        assertTrue((Float) result[1] > 0);
    }

    @Test
    public void aStitcherThatLogsMoreThanAPipeHoldsStillReportsItsOffset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File bin = folder.newFile("libAS.so");
        // The script writes 30000 lines to stderr before printing the result tags on stdout. If
        // the stderr pipe were not drained, the script would block and the latch would time out.
        Files.write(bin.toPath(), ("#!/bin/sh\nseq 30000 >&2\n"
                + "echo '<resultOffset>2_1</resultOffset><resultScore>1</resultScore>'\n").getBytes());
        assertTrue(bin.setExecutable(true));
        // Pointing nativeLibraryDir at the temporary folder makes the stitcher run this script
        // instead of a real program.
        context.getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        final String[] offset = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        new AutoStitcher.Builder().setLensType(LENSTYPE.ONE_WATERPROOF).build().start(context, new AutoStitcher.Callback() {
            @Override
            public void onError(String msg) {
                done.countDown();
            }

            @Override
            public void onResult(String bestOffset, double matcherTime, float score) {
                offset[0] = bestOffset;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The value is read from between the resultOffset tags the script printed.
        assertEquals("2_1", offset[0]);
    }
}
