/*
 * Remuxes a 100000-byte input to mp4 with equirectangular mono tags, waits on both await and the
 * state callback, and expects the output to match the input byte for byte.
 */
package com.melsatra.arcompose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A video remuxed to mp4 with spherical tags for sharing, as the share export asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReMuxerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void remuxesForSharingAndReportsTheEnd() throws Exception {
        File input = folder.newFile("in.insv");
        byte[] video = new byte[100000];
        // Only the last byte is non-zero, so an output cut short anywhere would fail the final
        // comparison.
        video[99999] = 42;
        Files.write(input.toPath(), video);
        File output = new File(folder.getRoot(), "share.mp4");
        // -1 means no end state has reached the callback yet.
        final AtomicInteger endState = new AtomicInteger(-1);

        ReMuxer reMuxer = new ReMuxer();
        reMuxer.setInputFile(input.getAbsolutePath());
        reMuxer.setOutputFile(output.getAbsolutePath());
        reMuxer.setOutputFormat("mp4");
        reMuxer.setOutputStereoType(ReMuxer.STEREO_TYPE_EQUIRECTANGULAR);
        reMuxer.setOutputSphericalProjection(ReMuxer.SPHERICAL_PROJECTION_TYPE_MONO);
        reMuxer.setStateCallback(new ReMuxer.StateCallback() {
            @Override
            public void onState(int state, int errorCode, int progress) {
                if (state != ReMuxer.StateWorking) {
                    endState.set(state);
                }
            }
        });
        // 0 is taken to mean the remux started.
        assertEquals(0, reMuxer.remuxAsync());
        ReMuxer.WaitResult result = reMuxer.await(10000);
        reMuxer.release();

        assertEquals(ReMuxer.StateEos, result.state);
        // Polls for at most 200 × 10 = 2000 ms before checking the callback's end state.
        for (int i = 0; i < 200 && endState.get() == -1; i++) {
            Thread.sleep(10); // the end state reaches the callback on the remuxing thread, after the waiters wake
        }
        assertEquals(ReMuxer.StateEos, endState.get());
        assertArrayEquals(video, Files.readAllBytes(output.toPath()));
    }
}
