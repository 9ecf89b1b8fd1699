/*
 * Packs a list of GyroInfo records into one byte string of fixed 56-byte slots, and splits such a
 * string back into a list.
 */
package com.melsatra.extradata.protobuf;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class PBUtils {

    public static ByteString toByteString(List<GyroInfo> list) {
        if (list == null) {
            return ByteString.EMPTY;
        }
        // Record n occupies bytes n*56 to n*56+55; for example, three records give 168 bytes, with
        // the second starting at 56.
        byte[] bytes = new byte[list.size() * GyroInfo.SIZE];
        for (int index = 0; index < list.size(); index++) {
            byte[] tmp = list.get(index).toBytes();
            for (int pos = 0; pos < GyroInfo.SIZE; pos++) {
                bytes[index * GyroInfo.SIZE + pos] = tmp[pos];
            }
        }
        return ByteString.of(bytes);
    }

    public static List<GyroInfo> toList(ByteString bytes) {
        if (bytes == null) {
            return new ArrayList<>();
        }

        List<GyroInfo> list = new ArrayList<>();
        // Integer division drops a trailing partial record, so 120 bytes yield two records and the
        // last 8 bytes are ignored.
        int size = bytes.size() / GyroInfo.SIZE;
        GyroInfo info = null;
        for (int index = 0; index < size; index++) {
            info = GyroInfo.parse(bytes.substring(index * GyroInfo.SIZE, (index + 1) * GyroInfo.SIZE));
            list.add(info);
        }
        return list;
    }

}
