/*
 * Reads image and video metadata through native libraries and caches each successful result in a
 * process-wide singleton, keyed by a hash of the url. getARMetadata is the entry point: it returns
 * the cached record unless the local file's modification time has changed, and otherwise calls
 * request up to three times, caching only a result whose error is zero. request picks the native
 * reader by source type and passes http and https image urls through ARURLConverter first. The
 * static block loads the native libraries when the class is initialized, before any native method
 * can run.
 */
package com.melsatra.insta360.arutils.metadata;

import android.util.Log;

import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.utils.ARURLConverter;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.utils.Md5FileNameGenerator;

import java.io.File;
import java.util.HashMap;

class ARMetadataRetriever {


    private static final String TAG = "ARMetadataRetriever";
    private Md5FileNameGenerator mMd5FileNameGenerator = new Md5FileNameGenerator();
    /**
     * Holds successful reads only; an entry is replaced when its local file changes, and no method
     * here removes entries.
     */
    private HashMap<String, ARMetadata> mMetadataHashMap = new HashMap<>();
    private static ARMetadataRetriever sInstance;
    private Object lockObject = new Object();

    private native ARMetadata nativeGetImageARMetadata(String url);

    private native ARMetadata nativeGetVideoARMetadata(String url);

    private native String nativeGetMetadataValue(String path, String key, boolean buffer);

    //load library
    static {
        // A library that cannot be loaded throws UnsatisfiedLinkError here, so class
        // initialization fails and getInstance cannot be reached.
        System.loadLibrary("c++_shared");
        Insta360Log.i("JNI", "load c++_shared");
        System.loadLibrary("arypto");
        System.loadLibrary("asl");
        System.loadLibrary("turbojpeg");
        System.loadLibrary("arffmpeg");
        System.loadLibrary("armetadataretriever");
        Insta360Log.i("JNI", "load armetadataretriever");
    }


    private ARMetadataRetriever() {

    }

    /**
     * The outer null test skips locking once the instance exists; the inner test stops two threads
     * that both saw null from each creating an instance.
     */
    public static ARMetadataRetriever getInstance() {
        if (sInstance == null) {
            synchronized (ARMetadataRetriever.class) {
                if (sInstance == null) {
                    sInstance = new ARMetadataRetriever();
                }
            }
        }
        return sInstance;
    }


    private ARMetadata request(String url, SOURCE_TYPE type) {
        // 执行代码，测试时间
        long start = System.nanoTime();
        ARMetadata arMetadata = null;
        android.util.Log.i(TAG, "request get ARMetadata :" + Thread.currentThread().getName() + " tid:" + Thread.currentThread().getId() + " PID:" + android.os.Process.myPid());
        switch (type) {
            case IMAGE:
                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                    arMetadata = nativeGetImageARMetadata(ARURLConverter.getURLEncoderString(url));
                } else {
                    arMetadata = nativeGetImageARMetadata(url);
                }
                break;
            case VIDEO:
            case LIVE_STREAM:
                //直播流一样能获取元数据
                arMetadata = nativeGetVideoARMetadata(url);
                break;
        }
        long current = System.nanoTime();
        android.util.Log.i(TAG, String.format("ARMetadata request cost url: %s cost %.3s", url, ((current - start) / 1000000000.0)));
        return arMetadata;
    }

    /**
     * 获取Metadata的单个值
     */
    private String request(String url, SOURCE_TYPE type, String key){
        String value = null;
        android.util.Log.i(TAG, "request get ARMetadata :" + Thread.currentThread().getName() + " tid:" + Thread.currentThread().getId() + " PID:" + android.os.Process.myPid());
        switch (type) {
            case IMAGE:
                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                    url = ARURLConverter.getURLEncoderString(url);
                    value = nativeGetMetadataValue(url, key, false);
                } else {
                    value = nativeGetMetadataValue(url, key, false);
                }
                break;
            case VIDEO:
            case LIVE_STREAM:
                //直播流一样能获取元数据
                value = nativeGetMetadataValue(url, key, true);
                break;
        }
        return value;
    }


    /**
     * Gives true only when the file exists, a cached entry exists and the stored time differs.
     * Remote urls, missing files and uncached urls give false, so none of them forces a reread on
     * its own.
     */
    private boolean isLocalFileModified(String url) {
        final File file = new File(url);
        String md5 = mMd5FileNameGenerator.generate(url);
        boolean fileModified = false;
        ARMetadata arMetadata = mMetadataHashMap.get(md5);
        if (file.exists() && arMetadata != null) {
            fileModified = file.lastModified() != arMetadata.mFileLastModified;
        }
        return fileModified;

    }

    private long getLocalFileLastModified(String url) {

        final File file = new File(url);
        if (file.exists()) {
            return file.lastModified();
        }
        return -1;
    }

    /**
     * Example: the first call for /sdcard/a.jpg misses the cache, reads until a result has error 0
     * (at most three tries) and stores it with the file time. Later calls return that same object
     * until the file's time changes. If every try fails, the last result, possibly null or
     * carrying a nonzero error, is returned uncached, so the next call reads again.
     */
    public synchronized ARMetadata getARMetadata(String url, SOURCE_TYPE type) {
        ARMetadata arMetadata = null;
        String md5 = mMd5FileNameGenerator.generate(url);
        if (!mMetadataHashMap.containsKey(md5) || isLocalFileModified(url)) {
            synchronized (lockObject) {
                if (!mMetadataHashMap.containsKey(md5) || isLocalFileModified(url)) {
                    int retryTime = 3;
                    for (int i = 0; i < retryTime; i++) {
                        arMetadata = request(url, type);
                        //判断错误并进行重试
                        if (arMetadata != null && arMetadata.getError() == 0) {
                            break;
                        }
                        android.util.Log.i(TAG, "retry time:" + i + " url:" + url);
                    }

                    if (arMetadata != null && arMetadata.getError() == 0) {
                        android.util.Log.i(TAG, "arMetadata:" + arMetadata);
                        arMetadata.mFileLastModified = getLocalFileLastModified(url);
                        mMetadataHashMap.put(md5, arMetadata);
                    }
                } else {
                    arMetadata = mMetadataHashMap.get(md5);
                }
            }
        } else {
            arMetadata = mMetadataHashMap.get(md5);
        }
        return arMetadata;
    }

    /**
     * Returns null when no record was produced; a record with a nonzero error still supplies its
     * comment.
     */
    public String getComment(String url, SOURCE_TYPE type) {
        ARMetadata meta = getARMetadata(url, type);
        if (meta != null) {
            return meta.getComment();
        }
        return null;
    }

    public String getOffset(String url, SOURCE_TYPE type) {
        ARMetadata meta = getARMetadata(url, type);
        if (meta != null) {
            return meta.getOffset();
        }
        return null;
    }
}
