/*
 * Tests how ARObject reads and rewrites the metadata trailer that follows the media bytes of
 * photos and videos. Each file is 5000 filler bytes followed by a trailer built by hand. Tests
 * parse the file with ARObject.create, check the decoded fields and the gyro and thumbnail blocks
 * parsed on demand, then change the offset, call commit and parse a fresh copy to see what was
 * written back. A last test reads through a local HTTP server that answers every range request
 * with at most 1000 bytes, and expects a read at the file's tail to fail.
 */
package com.melsatra.extradata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.extradata.protobuf.PBExtraData;
import com.melsatra.extradata.protobuf.PBGyroData;
import com.melsatra.extradata.protobuf.PBGyroDataType;
import com.melsatra.extradata.protobuf.PBUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import okio.ByteString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Trailers written here byte by byte as the camera lays them out, parsed through ARObject, then
 * rewritten by commit and parsed again from a copy (the per-path cache is left out).
 */
@RunWith(RobolectricTestRunner.class)
public class ARObjectTest {
    private static final String UUID1 = "8db42d694ccc418790edff439fe026bf";
    private static final String UUID2 = "9c792b1ac55c40418d36ffb0d1d16b58";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] le(int value) {
        return Utils.IntToByteArray(value);
    }

    /**
     * Block layout: payload, then one format byte, one type byte, then the payload length, so the
     * length comes after the data it measures.
     */
    private static void block(ByteArrayOutputStream out, byte[] data, int format, int type) throws Exception {
        out.write(data);
        out.write(format);
        out.write(type);
        out.write(le(data.length));
    }

    private File media(String name, ByteArrayOutputStream trailer) throws Exception {
        // Every body byte is 7, so a check on the last body byte shows whether commit wrote over
        // the media.
        byte[] body = new byte[5000];
        Arrays.fill(body, (byte) 7);
        File file = folder.newFile(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(body);
        trailer.writeTo(out);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private ARObject reparse(File file) throws Exception {
        // nanoTime gives each copy a new name, so every reparse builds a new ARObject from the
        // bytes on disk.
        File copy = new File(folder.getRoot(), "copy_" + System.nanoTime() + "_" + file.getName());
        Files.copy(file.toPath(), copy.toPath());
        return ARObject.create(copy.getAbsolutePath());
    }

    /**
     * Sample i has timestamp i*1000, gravity_z 9.8 and rotation_x 0.01*i; equality of the
     * serialized ByteString shows the track survives byte for byte.
     */
    private static ByteString gyroTrack(int samples) {
        java.util.List<GyroInfo> list = new java.util.ArrayList<>();
        for (int i = 0; i < samples; i++) {
            GyroInfo info = new GyroInfo();
            info.setTimestamp(i * 1000L);
            info.setGravity_z(9.8);
            info.setRotation_x(0.01 * i);
            list.add(info);
        }
        return PBUtils.toByteString(list);
    }

    @Test
    public void photoWithJsonTrailerIsParsedAndRewritten() throws Exception {
        ByteString track = gyroTrack(2);
        byte[] gyroBlock = PBExtraData.ADAPTER.encode(new PBExtraData(new PBGyroData.Builder()
                .timeoffset(5L).isApply(true).count(2).type(PBGyroDataType.PBGyroDataType_air).gyroData(track).build()));
        // the JSON names stand crosswise: the offset under info.filter, the camera under info.serialNumber
        String json = "{\"type\":2,\"name\":\"photo\",\"info\":{\"filter\":\"2_offset_a\",\"serialNumber\":\"AIR\","
                + "\"gps\":{\"latitude\":31.5,\"longitude\":121.25,\"altitude\":8.0},"
                + "\"gyro\":{\"ax\":0.5,\"ay\":-9.5,\"az\":0.25,\"gyroType\":\"AIR\"}},\"extraData\":{\"eulerEnabled\":true}}";
        ByteArrayOutputStream trailer = new ByteArrayOutputStream();
        // Photo trailer in order: gyro block and its length, 8 zero bytes, UUID2, the JSON and its
        // length, version 2, and UUID1 as the file's last bytes.
        trailer.write(gyroBlock);
        trailer.write(le(gyroBlock.length));
        trailer.write(new byte[8]);
        trailer.write(UUID2.getBytes(StandardCharsets.US_ASCII));
        trailer.write(json.getBytes(StandardCharsets.UTF_8));
        trailer.write(le(json.getBytes(StandardCharsets.UTF_8).length));
        trailer.write(le(2));
        trailer.write(UUID1.getBytes(StandardCharsets.US_ASCII));
        File file = media("photo.jpg", trailer);

        ARObject object = ARObject.create(file.getAbsolutePath());
        // The 2 comes from le(2), written just before UUID1.
        assertEquals(2, object.getExtraDataVersion());
        assertEquals("2_offset_a", object.getOffset());
        assertEquals("AIR", object.getCameraType());
        assertTrue(object.isRmPurple());
        assertEquals(31.5, object.getGps().getLatitude(), 0);
        assertEquals(-9.5, object.getGyro().getAy(), 0);
        // The gyro block is parsed only on this call; count 2 matches gyroTrack(2).
        assertTrue(object.syncParseVideoGyroData());
        assertEquals(2, object.getVideoGyroCount());
        assertEquals(track, object.getVideoGyroData());

        object.setOffset("2_offset_b");
        object.commit();

        ARObject rewritten = reparse(file);
        assertEquals("2_offset_b", rewritten.getOffset());
        assertEquals(121.25, rewritten.getGps().getLongitude(), 0);
        assertEquals(0.5, rewritten.getGyro().getAx(), 0);
        assertTrue(rewritten.syncParseVideoGyroData());
        assertEquals(track, rewritten.getVideoGyroData());
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Decoding as ISO_8859_1 maps each byte to one char, so binary data cannot hide a match;
        // split with -1 counts occurrences, and exactly one shows commit replaced the trailer
        // rather than appending a second.
        assertEquals(1, new String(bytes, StandardCharsets.ISO_8859_1).split(UUID1, -1).length - 1);
        // Offset 4999 is the last filler byte, which must still be 7.
        assertEquals(7, bytes[4999]);
    }

    @Test
    public void videoWithProtobufTrailerIsParsedAndRewritten() throws Exception {
        Gps gps = new Gps();
        gps.setLatitude(-33.75);
        gps.setLongitude(151.5);
        ByteString track = gyroTrack(3);
        byte[] thumbnail = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        byte[] metadata = ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder()
                .camera_type("Insta360 ONE").offset("2_offset_v").frame_rate(30).first_frame_timestamp(40L)
                .gps(gps.toByteString()).build());
        ByteArrayOutputStream trailer = new ByteArrayOutputStream();
        // Format 0 for the gyro and thumbnail blocks, format 1 for the metadata block.
        block(trailer, track.toByteArray(), 0, ARObject.TYPE_GYRO_DATA);
        block(trailer, thumbnail, 0, ARObject.TYPE_THUMBNAIL_DATA);
        block(trailer, metadata, 1, ARObject.TYPE_META_DATA);
        // The 72 covers what is still to be written: 32 zero bytes, two ints and the 32 characters
        // of UUID1. That makes total the length of the whole trailer, from its first block to its
        // last byte.
        int total = trailer.size() + 72;
        trailer.write(new byte[32]);
        trailer.write(le(total));
        trailer.write(le(3));
        trailer.write(UUID1.getBytes(StandardCharsets.US_ASCII));
        File file = media("video.insv", trailer);

        ARObject object = ARObject.create(file.getAbsolutePath());
        assertEquals(3, object.getExtraDataVersion());
        assertEquals("2_offset_v", object.getOffset());
        assertEquals(30, object.getFrameRate());
        assertEquals(-33.75, object.getGps().getLatitude(), 0);
        assertTrue(object.syncParseThumbnailData());
        assertArrayEquals(thumbnail, object.getThumbnailData().toByteArray());
        assertTrue(object.syncParseVideoGyroData());
        assertEquals(3, object.getVideoGyroCount());
        // The 40 comes from first_frame_timestamp in the metadata, not from the gyro block.
        assertEquals(40, object.getVideoGyroTimeOffset());

        object.setOffset("2_offset_w");
        // Dropping the thumbnail from memory before commit must not drop it from the file; the
        // reparse below still finds it.
        object.releaseThumbnailData();
        object.commit();

        ARObject rewritten = reparse(file);
        assertEquals(3, rewritten.getExtraDataVersion());
        assertEquals("2_offset_w", rewritten.getOffset());
        assertEquals(151.5, rewritten.getGps().getLongitude(), 0);
        assertTrue(rewritten.syncParseThumbnailData());
        assertArrayEquals(thumbnail, rewritten.getThumbnailData().toByteArray());
        assertTrue(rewritten.syncParseVideoGyroData());
        assertEquals(track, rewritten.getVideoGyroData());
        // Only the metadata block changes size: the expected length is the 5000 body bytes plus
        // the old trailer, minus the old metadata and plus the metadata re-encoded from the
        // object's current state.
        assertEquals(5000 + total - metadata.length + ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(object)).length,
                file.length());
    }

    @Test
    public void videoCommitCutsTheWholeOldTrailerWhenBytesFollowIt() throws Exception {
        byte[] metadata = ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder()
                .camera_type("Insta360 ONE").offset("2_offset_v").frame_rate(30).build());
        ByteArrayOutputStream trailer = new ByteArrayOutputStream();
        block(trailer, gyroTrack(3).toByteArray(), 0, ARObject.TYPE_GYRO_DATA);
        block(trailer, metadata, 1, ARObject.TYPE_META_DATA);
        int total = trailer.size() + 72;
        trailer.write(new byte[32]);
        trailer.write(le(total));
        trailer.write(le(3));
        trailer.write(UUID1.getBytes(StandardCharsets.US_ASCII));
        // These 16 bytes come after UUID1, so the trailer does not end the file; the parse below
        // must still find it.
        trailer.write(new byte[16]);
        File file = media("tail.insv", trailer);

        ARObject object = ARObject.create(file.getAbsolutePath());
        assertEquals("2_offset_v", object.getOffset());
        object.setOffset("2_offset_w");
        object.commit();

        ARObject rewritten = reparse(file);
        assertEquals("2_offset_w", rewritten.getOffset());
        // the new trailer follows the media bytes directly: nothing of the old one is left before it
        assertEquals(5000 + rewritten.getInt("total_size"), file.length());
    }

    @Test
    public void urlServedInShortRangesIsNotReadFromTheWrongPlace() throws Exception {
        byte[] bytes = new byte[6000];
        for (int i = 0; i < bytes.length; i++) {
            // Each byte holds its index modulo 256, so data read from the wrong position would
            // differ from the expected bytes.
            bytes[i] = (byte) i;
        }
        // a server that answers a range with its first 1000 bytes at most
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // The regex keeps only the digits after "bytes=", so the reply always starts at the
            // requested offset whatever end was asked for.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // Reading from 5984, for example, gives min(1000, 16) = 16 bytes; a request without
            // Range gets the whole 6000 bytes with status 200.
            int length = range == null ? bytes.length : Math.min(1000, bytes.length - from);
            exchange.sendResponseHeaders(range == null ? 200 : 206, length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(bytes, from, length);
            }
        });
        server.start();
        try {
            DataAccessor accessor = AssetAccessor.createAccessor(null,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.insv", AssetAccessor.SourceType.URL);
            accessor.open("r");
            // 5984 plus 16 reaches the file's last byte; the test passes only if this read ends in
            // an IOException.
            assertThrows(IOException.class, () -> Utils.readByte(accessor, 5984, 16));
        } finally {
            // Stopped in finally so the server is shut down even when the assertion fails.
            server.stop(0);
        }
    }
}
