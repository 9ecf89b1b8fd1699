package com.melsatra.insta360.imagecache.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A simple disk LRU bitmap cache.
 */
public class DiskLruCache {
    /**
     * Caps how many files a single flushCache call deletes, so a cache far over its limits shrinks
     * over several puts rather than all at once.
     */
    private static final int MAX_REMOVE_ATTEMPTS = 4;
    /**
     * Flushing starts once the count exceeds this, so the 65th entry triggers the first removal.
     */
    private static final int MAX_ENTRIES = 64;
    // 30MB;
    private static final long DEFAULT_MAX_SIZE = 30 * 1024 * 1024;
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * Only files whose names start with "cache_" are deleted by clearCache. File names are the
     * keys used as-is, so entries whose keys lack that prefix are left on disk.
     */
    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith("cache_");
        }
    };

    private final File cacheDir;
    private long maxSize = DEFAULT_MAX_SIZE;
    private final int maxEntries = MAX_ENTRIES;
    private int entryCount = 0;
    /**
     * Sum of file lengths measured when each entry was indexed, minus the lengths measured when
     * entries were evicted.
     */
    private int currentSize = 0;
    private Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;

    /**
     * Passed to Bitmap.compress, which takes 0 to 100 and ignores it for lossless formats such as
     * PNG.
     */
    private int compressQuality = 90;
    // Access-ordered, so the first entry is the least recently used one
    private final Map<String, String> entries = Collections
            .synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

    /**
     * Creates a new disk LRU image cache.
     *
     * @param cacheDir
     * @param maxSize
     */
    private DiskLruCache(File cacheDir, long maxSize) {
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
    }

    /**
     * Removes the eldest cache files while there are too many entries or the
     * cache is too large, at most a few per call.
     */
    private void flushCache() {
        Map.Entry<String, String> eldestEntry;
        File eldestFile;
        long eldestFileSize;

        int count = 0;
        while (count < MAX_REMOVE_ATTEMPTS && (entryCount > maxEntries || currentSize > maxSize)) {
            // The first entry of the access-ordered map is the least recently read or written one.
            // get() on the map moves an entry to the end.
            eldestEntry = entries.entrySet().iterator().next();
            eldestFile = new File(eldestEntry.getValue());
            // The length has to be read before the delete, because a deleted file reports a length
            // of 0.
            eldestFileSize = eldestFile.length();
            entries.remove(eldestEntry.getKey());
            eldestFile.delete();
            entryCount = entries.size();
            currentSize -= eldestFileSize;

            Log.d("DiskLruCache", "flushCache - Removed cache file, " + eldestFile + ", " + eldestFileSize);
            count++;
        }
    }

    /**
     * Delete all files in the given directory that match the cache file
     * name filter.
     *
     * @param dir
     */
    private static void deleteCacheFiles(final File dir) {
        // listFiles returns null when the directory is missing or cannot be read. Nothing is
        // deleted in that case.
        File[] files = dir.listFiles(cacheFileFilter);
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * 写图片到文件中
     *
     * @param image
     * @param filePath
     * @return
     * @throws IOException
     */
    private boolean writeBitmapToFile(Bitmap image, String filePath) throws IOException {
        OutputStream out = null;
        try {
            Log.i("dbg","file:"+filePath);
            // FileOutputStream truncates any existing file at this path. The finally block closes
            // the stream even if compress throws.
            out = new BufferedOutputStream(new FileOutputStream(filePath), 8192);
            // False means compress failed. The caller then leaves the file unindexed.
            return image.compress(compressFormat, compressQuality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Deletes the cache files in the disk cache directory for the given
     * unique name.
     *
     * @param context
     * @param uniqueName
     */
    public static void clearCache(Context context, final String uniqueName) {
        deleteCacheFiles(getDiskCacheDir(context, uniqueName));
    }

    /**
     * Creates the cache directory if needed and returns the path of a file in it.
     *
     * @param cacheDir
     * @param filename
     * @return
     */
    public static String createFilePath(File cacheDir, String filename) {
        // mkdirs' result is ignored, so a path is returned even if the directory could not be
        // created.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath() + File.separator + filename;
    }

    /**
     * Get a usable cache directory (external if available, internal otherwise).
     *
     * @param context      The context to use
     * @param uniqueName A unique directory name to append to the cache dir
     * @return The cache dir
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Use the external cache dir if there is one, otherwise the internal
        // cache dir
        String cachePath;

        // getExternalCacheDir returns null when external storage is unavailable.
        if (context.getExternalCacheDir() != null){
            cachePath = context.getExternalCacheDir().getAbsolutePath();
        }else{
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        Log.i("DiskLruCache","cachePath :"+cachePath);
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Opens a cache in the given directory, or returns null if the directory
     * is not writable or has not enough space.
     *
     * @param cacheDir
     * @return
     */
    public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {


        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        Log.i("DiskLruCache",cacheDir.getAbsolutePath()+" "+cacheDir.isDirectory()+" "+cacheDir.canWrite()+"  "+(Utils.getUsableSpace(cacheDir) > maxByteSize));
        // Usable space must be strictly greater than maxByteSize. Otherwise null is returned, and
        // callers must handle a null cache.
        if (cacheDir.isDirectory() && cacheDir.canWrite()
                && Utils.getUsableSpace(cacheDir) > maxByteSize) {
            return new DiskLruCache(cacheDir, maxByteSize);
        }

        return null;
    }

    public void clearCache() {
        deleteCacheFiles(this.cacheDir);
    }

    /**
     * this can cause a large number of disk reads and should be used sparingly.
     *
     * @param key
     * @return
     */
    public boolean containsKey(String key) {
        boolean found = false;

        if (entries.containsKey(key)) {
            found = true;
        } else {
            // Every index miss costs a disk existence check.
            String existingFile = createFilePath(cacheDir, key);
            if (new File(existingFile).exists()) {
                // This indexes the file without evicting. Eviction runs only from put(String,
                // Bitmap).
                put(key, existingFile);
                found = true;
            }
        }

        return found;
    }

    /**
     * Creates a constant cache file path given a target cache directory and an
     * image key.
     *
     * @param key
     * @return
     */
    public String createFilePath(String key) {

        return createFilePath(cacheDir, key);

    }

    public Bitmap get(String key) {
        // Locks the map's own monitor, which synchronizedMap also uses, so the lookup and the
        // indexing below happen as one step for other threads.
        synchronized (entries) {
            // Check in-memory mCache first
            String existingFile;
            existingFile = entries.get(key);
            if (existingFile != null) {
                // An indexed path whose file is gone yields null, and the entry is dropped from the map.
                if (new File(existingFile).exists()) {
                    Log.d("DiskLruCache", "Disk cache hit");

                    return BitmapFactory.decodeFile(existingFile);
                } else {
                    entries.remove(key);
                    entryCount = entries.size();
                }
            } else {
                // Check if file exists even if key not found (this way the
                // cache
                // will recover gracefully if its directory is cleared)
                existingFile = createFilePath(cacheDir, key);
                if (new File(existingFile).exists()) {

                    // Found a file which wasn't indexed in the mCache, add it
                    // to the
                    // index
                    put(key, existingFile);
                    Log.i("dbg","file:"+existingFile);
                    Log.d("DiskLruCache", "Disk cache hit (existing file)");

                    return BitmapFactory.decodeFile(existingFile);
                }
            }

            return null;
        }
    }

    public File getFile(String key) {
        synchronized (entries) {
            // Check in-memory mCache first
            File cachedFile;
            String existingFile;
            existingFile = entries.get(key);
            if (existingFile != null) {
                Log.d("DiskLruCache", "Disk cache hit");
                // Indexed keys return a File without checking that it still exists.
                cachedFile = new File(existingFile);
            } else {
                // Check if file exists even if key not found (this way the
                // cache
                // will recover gracefully if its directory is cleared)
                existingFile = createFilePath(cacheDir, key);
                if (new File(existingFile).exists()) {
                    cachedFile = new File(existingFile);
                } else {
                    cachedFile = null;
                }
            }

            return cachedFile;
        }
    }

    public void put(String key, Bitmap data) {
        synchronized (entries) {
            // An existing key is never overwritten; the first bitmap stored under a key is kept.
            if (entries.get(key) == null) {
                try {
                    if (cacheDir != null) {
                        if (!cacheDir.exists()) {
                            cacheDir.mkdirs();
                        }
                    }
                    String file = createFilePath(cacheDir, key);
                    if (writeBitmapToFile(data, file)) {
                        put(key, file);
                        // Flushes after indexing so the new file counts toward the limits. Being
                        // most recent, it is evicted last.
                        flushCache();
                    }
                } catch (FileNotFoundException e) {
                    Log.e("DiskLruCache", "Error in put: " + e.getMessage());
                } catch (IOException e) {
                    Log.e("DiskLruCache", "Error in put: " + e.getMessage());
                }
            }
        }
    }

    public void put(String key, String file) {
        entries.put(key, file);
        entryCount = entries.size();
        currentSize += new File(file).length();
    }

    public void setCompressParams(Bitmap.CompressFormat format, int quality) {
        // Applies to later writes only; files already on disk keep their original encoding.
        compressFormat = format;
        compressQuality = quality;
    }
}
