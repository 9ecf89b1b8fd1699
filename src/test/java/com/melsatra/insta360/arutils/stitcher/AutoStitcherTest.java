package com.melsatra.insta360.arutils.stitcher;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.melsatra.insta360.arutils.vo.LENSTYPE;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Calibration runs the stitcher program of the native folder and reports its error (the stand-in
 * matches nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class AutoStitcherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void calibrationReportsTheStitcherFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = folder.newFile("idr.jpg");
        final String[] error = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        new AutoStitcher.Builder().setOffset("2_offset").setVersion(5).setLensType(LENSTYPE.values()[0])
                .addImage(image.getAbsolutePath()).build()
                .start(context, new AutoStitcher.Callback() {
                    @Override
                    public void onError(String msg) {
                        error[0] = msg;
                        done.countDown();
                    }

                    @Override
                    public void onResult(String offset, double matcherTime, float score) {
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(error[0], error[0] != null && error[0].contains("no feature matcher"));
    }
}
