/*
 * Read-only DataAccessor over an app asset, plus static helpers that work on any accessor.
 * createAccessor picks the FILE, URI, URL or asset implementation for a source type. The
 * find*Offset helpers scan the last 4096 bytes for a fixed marker string and report how many bytes
 * follow it; resolveOffset* and read*Length turn that count and a file end into read positions.
 * For an asset, open only measures the size and each seek reopens the asset and skips forward, so
 * seek must come before read.
 */
package com.melsatra.extradata;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * assets 文件的只读访问
 */
class AssetAccessor implements DataAccessor{

    private String path;
    private InputStream mInputStream;
    /**
     * Held weakly; open and seek dereference it, so the Context must still be reachable when they
     * run.
     */
    private WeakReference<Context> mContextRef;
    private long size;

    private AssetAccessor(Context context, String path) {
        mContextRef = new WeakReference<>(context);
        this.path = path;
    }

    /**
     * Reads the final 4096 bytes and returns how many bytes follow the first marker match, or -1
     * when the file is shorter than 4096 bytes or the marker is absent.
     */
    public static int findUuid1Offset(DataAccessor accessor, long size) throws IOException {
        int offset = -1;
        // Sizes 0 to 4095 and negative sizes skip the search; a size of exactly 4096 reads the
        // whole file from offset 0.
        if (size < 0 || size - 4096 < 0) {
            Log.e("extra", "file to small or is empty!! ");
        } else {
            byte[] bytes = Utils.readByte(accessor, size - 4096, 4096);
            if (bytes != null && new String(bytes).contains("8db42d694ccc418790edff439fe026bf")) {
                int index = indexOfBytes(bytes, "8db42d694ccc418790edff439fe026bf".getBytes());
                // Example: size 10000 reads bytes 5904..9999; a 32-byte match at index 4000 gives
                // 4096 - (4000 + 32) = 64, and a match ending at the last byte gives 0.
                offset = 4096 - (index + "8db42d694ccc418790edff439fe026bf".getBytes().length);
                if (offset > 0) {
                    Log.e("extra", "length:" + 4096 + " index:" + index + " offset:" + offset);
                }
            } else {
                Log.w("extra", "file not found uuid1 !!:");
            }
        }
        return offset;
    }

    /**
     * 查找 small 在 src 中首次出现的位置
     *
     * @return 下标，未找到返回 -1
     */
    private static int indexOfBytes(byte[] src, byte[] small) {
        // Naive search that tries each start i in turn and stops once fewer than small.length
        // bytes remain. An empty small never returns from the inner loop, so the result is -1.
        for (int i = 0; i < src.length; i++) {
            if (src.length - i < small.length) {
                break;
            } else {
                for (int j = 0; j < small.length; j++) {

                    if (small[j] != src[i + j]) {
                        break;
                    } else if (j == small.length - 1) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public static long resolveOffsetUuid1(long fileSize, int offset) {
        // Example: fileSize 10000 and offset 64 give 10000 - 64 - 40 = 9896. An offset of -1 (not
        // found) or 0 returns fileSize unchanged.
        return offset > 0 ? fileSize - offset - 4 - 4 - 32 : fileSize;
    }

    /**
     * Returns a new, unopened accessor, so the caller must call open. A null sourceType throws
     * NullPointerException at the switch.
     */
    public static DataAccessor createAccessor(Context context, String path, SourceType sourceType) {
        DataAccessor accessor = null;
        UriAccessor uriAccessor;
        switch (sourceType) {
            case FILE:
                accessor = new FileAccessor(new File(path));
                break;
            case URI:
                uriAccessor = new UriAccessor(context, Uri.parse(path));
                accessor = uriAccessor;
                break;
            case URL:
                accessor = new HttpAccessor(path);
                break;
            case ASSERT:
                accessor = new AssetAccessor(context, path);
                break;
        }
        return accessor;
    }


    /**
     * Same scan and return rule as findUuid1Offset, with a different marker string.
     */
    public static int findUuid2Offset(DataAccessor accessor, long size) throws IOException {
        int offset = -1;
        if (size < 0 || size - 4096 < 0) {
            Log.e("extra", "file to small or is empty!! ");
        } else {
            byte[] bytes = Utils.readByte(accessor, size - 4096, 4096);
            if (bytes != null && new String(bytes).contains("9c792b1ac55c40418d36ffb0d1d16b58")) {
                int index = indexOfBytes(bytes, "9c792b1ac55c40418d36ffb0d1d16b58".getBytes());
                offset = 4096 - (index + "9c792b1ac55c40418d36ffb0d1d16b58".getBytes().length);
                if (offset > 0) {
                    Log.e("extra", "length:" + 4096 + " index:" + index + " offset:" + offset);
                }
            } else {
                Log.w("extra", "file not found uuid2 !!");
            }
        }
        return offset;
    }

    public static long resolveOffsetUuid2(long fileSize, int offset) {
        // Like resolveOffsetUuid1 but removes 44 bytes instead of 40: fileSize 10000 and offset 64
        // give 9892.
        return offset > 0 ? fileSize - offset - 4 - 8 - 32 : fileSize;
    }

    /**
     * 读取 uuid1 前 4 个字节中存储的 data1 长度
     */
    public static int readData1Length(DataAccessor accessor, long fileSize) throws IOException {

        // Reads the 4 bytes that start 40 bytes before fileSize (10000 reads 9960..9963) and
        // decodes them with Utils.toInteger.
        byte[] countByte = Utils.readByte(accessor, fileSize - 32 - 4 - 4, 4);
        if (countByte == null) {
            throw new IOException("string size is empty or null!!");
        }
        int count = Utils.toInteger(countByte);
        Log.i("extra", "data1 length:" + count);
        return count;
    }

    public static int readData2Length(DataAccessor accessor, long fileSize) throws IOException {
        // Same as readData1Length, but the 4 bytes start 44 bytes before fileSize, e.g. 9956..9959
        // for 10000.
        byte[] countByte = Utils.readByte(accessor, fileSize - 32 - 8 - 4, 4);
        if (countByte == null) {
            throw new IOException("string size is empty or null!!");
        }
        int count = Utils.toInteger(countByte);
        Log.i("extra", "data2 length:" + count);
        return count;
    }


    @Override
    public long getSize() {
        Log.i("AssertAccessor", "fileSize :" + size);
        return size;
    }

    @Override
    public void writeByte(int oneByte) {
        Log.e("AssertAccessor", "asset accessor can't writeByte!!");
    }

    @Override
    public void seek(long pos) throws IOException {
        Log.i("AssertAccessor", "seek :" + pos);
        // An asset stream cannot move back, so seek closes the current stream, reopens the asset
        // at its start and skips pos bytes.
        close();
        mInputStream = mContextRef.get().getAssets().open(path.replace("Assets://", ""));
        mInputStream.skip(pos);
    }

    @Override
    public void open(String mode) throws IOException {
        // The mode is ignored. The stream is closed right after measuring, so a read needs a seek
        // first to get a live stream.
        mInputStream = mContextRef.get().getAssets().open(path.replace("Assets://", ""));
        if (mInputStream != null) {
            size = mInputStream.available();
            mInputStream.close();
        }
    }

    @Override
    public void writeBytes(byte[] src) {
        Log.e("AssertAccessor", "asset accessor can't writeBytes!!");
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return mInputStream.read(buffer);
    }


    @Override
    public void close() throws IOException {
        if (mInputStream != null) {
            mInputStream.close();
        }
    }

    @Override
    public void truncate(long newLength) {
        Log.e("AssertAccessor", "asset accessor can't truncate!!");
    }

    @Override
    public void writeString(String src) {
        Log.e("AssertAccessor", "asset accessor can't truncate!!");
    }


    public enum SourceType {
        FILE(0),
        URI(1),
        URL(2),
        ASSERT(3);
        int code;

        SourceType(int code) {
            this.code = code;
        }

        /**
         * 根据code获取枚举
         */
        public static SourceType fromCode(int code) {
            // Unknown codes fall back to FILE rather than failing.
            switch (code) {
                case 0:
                    return FILE;
                case 1:
                    return URI;
                case 2:
                    return URL;
                case 3:
                    return ASSERT;
            }
            return FILE;
        }

        public static SourceType[] cloneValues() {
            return SourceType.values().clone();
        }
    }


}
