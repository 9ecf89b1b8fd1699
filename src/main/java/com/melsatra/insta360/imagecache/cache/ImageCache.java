/*
 * Pairs an in-memory LruCache of bitmaps with a DiskLruCache, both keyed by the strings
 * ImageWorker makes. Writes go to both levels, but reads are separate, so callers check memory
 * first and then the disk.
 */
package com.melsatra.insta360.imagecache.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * Two cache levels for rendered thumbnails: bitmaps in memory, and their files in a DiskLruCache
 * under the app's cache dir (diskCache is null when that dir cannot hold the cache).
 */
public class ImageCache {
    /**
     * 30 MiB of disk.
     */
    private static final long DEFAULT_DISK_CACHE_SIZE = 30 * 1024 * 1024;

    public static class ImageCacheParams {
        public String uniqueName;
        public long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        /**
         * A byte budget, since sizeOf below weighs bitmaps in bytes: a 256 MiB heap gives 32 MiB.
         * The min only guards the cast to int.
         */
        public int memCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);

        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }

    public DiskLruCache diskCache;
    private LruCache<String, Bitmap> memoryCache;

    public ImageCache(Context context, String uniqueName) {
        this(context, new ImageCacheParams(uniqueName));
    }

    public ImageCache(Context context, ImageCacheParams params) {
        File diskCacheDir = DiskLruCache.getDiskCacheDir(context, params.uniqueName);
        // May be null, so every disk reader below checks it before use.
        diskCache = DiskLruCache.openCache(context, diskCacheDir, params.diskCacheSize);
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Eviction starts once the summed bytes pass memCacheSize; a 1000x1000 ARGB_8888
                // bitmap weighs 4,000,000.
                return bitmap.getByteCount();
            }
        };
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        // Null keys or bitmaps are ignored, not stored.
        if (key == null || bitmap == null) {
            return;
        }
        memoryCache.put(key, bitmap);
        // A file the export already wrote under this key is indexed as it is, not re-encoded.
        if (diskCache != null && !diskCache.containsKey(key)) {
            diskCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        return diskCache != null ? diskCache.get(key) : null;
    }

    public File getFileFromDiskCache(String key) {
        return diskCache != null ? diskCache.getFile(key) : null;
    }

    public void clearMemoryCacheByKey(String key) {
        memoryCache.remove(key);
    }
}
