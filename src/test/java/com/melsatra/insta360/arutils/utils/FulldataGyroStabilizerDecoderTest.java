/*
 * video writes an 8192-byte file with a three-sample gyro track and ONE metadata, in which the
 * calibrate mode decides whether stabilisation applies. The test reads 4×4 matrices at two times
 * and expects nothing from the unstabilised file.
 */
package com.melsatra.insta360.arutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.extradata.protobuf.PBUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A 120 fps video of the ONE turning about z at 1 rad/s, gyro sampled every 100 ms: the matrix
 * between two samples is the rotation interpolated between theirs.
 */
@RunWith(RobolectricTestRunner.class)
public class FulldataGyroStabilizerDecoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String video(boolean stabilised) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), new byte[8192]);
        List<GyroInfo> track = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            GyroInfo info = new GyroInfo();
            // Samples at 1000, 1100 and 1200 ms, each turning at 1 rad/s about z.
            info.setTimestamp(1000 + 100 * i);
            info.setGravity_z(9.8);
            info.setRotation_z(1);
            track.add(info);
        }
        ExtraMetadata metadata = new ExtraMetadata.Builder().camera_type("Insta360 ONE").frame_rate(120)
                .user_options(new ExtraMetadata.ExtraUserOptions.Builder().gyro_calibrate_mode(stabilised
                        ? ExtraMetadata.GyroCalibrateMode.DEFAULT_CALIBRATE : ExtraMetadata.GyroCalibrateMode.NO_CALIBRATE).build())
                .build();
        ARObject.write(file.getAbsolutePath(), ExtraMetadata.ADAPTER.encode(metadata),
                PBUtils.toByteString(track).toByteArray(), null, ARObject.FORMAT_ONE);
        return file.getAbsolutePath();
    }

    @Test
    public void matricesFollowTheGyroTrack() throws Exception {
        FulldataGyroStabilizerDecoder decoder = new FulldataGyroStabilizerDecoder(video(true));

        // 100000 is 0.1 s after the first sample, so the angle is 1 rad/s × 0.1 s = 0.1 rad.
        float[] atSample = decoder.getMatrix(100000, false);
        assertEquals(Math.cos(0.1), atSample[0], 1e-5);
        assertEquals(Math.sin(0.1), atSample[4], 1e-5);
        // 150000 falls halfway between the samples at 0.1 s and 0.2 s, so the interpolated angle
        // is 0.15 rad.
        float[] between = decoder.getMatrix(150000, false);
        assertEquals(Math.cos(0.15), between[0], 1e-5);
        assertEquals(-Math.sin(0.15), between[1], 1e-5);
        // A turn about z leaves the z axis alone, and the homogeneous corner is exactly 1.
        assertEquals(1, between[10], 1e-5);
        assertEquals(1, between[15], 0);

        // With NO_CALIBRATE, no matrix is given at all.
        assertNull(new FulldataGyroStabilizerDecoder(video(false)).getMatrix(150000, false));
    }
}
