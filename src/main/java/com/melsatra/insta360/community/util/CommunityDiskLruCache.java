/*
 * A process-wide singleton. On first use it lists the download folder, sorts the files
 * oldest-modified first and replays them through add, which rebuilds both the use order and the
 * total size. add records a file under its key, counts its length, and deletes the least recently
 * used files until the total fits. clear deletes every tracked file and resets the total.
 */
package com.melsatra.insta360.community.util;

import com.melsatra.insta360.model.manager.AirFileManager;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the downloaded community resources (the folder of AirFileManager.getCommunityResourceDownloadFolder)
 * under a size limit: files are kept in the order they were added or used, the oldest go first.
 */
public class CommunityDiskLruCache {

    /**
     * 200 MiB, computed in int: 200 * 1048576 = 209,715,200, which fits before being widened to
     * long.
     */
    private static final long MAX_SIZE = 200 * 1024 * 1024;

    private static CommunityDiskLruCache sInstance;

    /**
     * The true flag selects access order: each put, including a re-put of an existing key, moves
     * that entry to the end. Iteration therefore starts at the least recently used entry.
     */
    private final LinkedHashMap<String, File> mEntries = new LinkedHashMap<>(16, 0.75f, true);
    private long mSize;

    public static synchronized CommunityDiskLruCache getInstance() {
        if (sInstance == null) {
            sInstance = new CommunityDiskLruCache();
        }
        return sInstance;
    }

    private CommunityDiskLruCache() {
        // listFiles returns null when the folder can't be listed, which leaves the cache empty.
        File[] files = getFolder().listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File file : files) {
                // Replayed oldest first, so newer files end up last and are evicted last. If the
                // folder is already over the limit, the oldest files are deleted during this
                // replay.
                add(file.getName(), file);
            }
        }
    }

    public static File getFolder() {
        File folder = new File(AirFileManager.getInstance().getCommunityResourceDownloadFolder());
        folder.mkdirs();
        return folder;
    }

    public synchronized void add(String key, File file) {
        // Re-adding a key replaces its file and subtracts the old length first, so the size is not
        // counted twice.
        File old = mEntries.put(key, file);
        if (old != null) {
            mSize -= old.length();
        }
        mSize += file.length();
        Iterator<Map.Entry<String, File>> iterator = mEntries.entrySet().iterator();
        while (mSize > MAX_SIZE && iterator.hasNext()) {
            File oldest = iterator.next().getValue();
            // The new file is last in order, so this break is only reached after every other file
            // has gone. A single file over 200 MiB therefore stays, and the total remains above
            // the limit.
            if (oldest.equals(file)) {
                break;
            }
            mSize -= oldest.length();
            // The file is deleted from disk before its entry and length are dropped.
            oldest.delete();
            iterator.remove();
        }
    }

    public synchronized long size() {
        return mSize;
    }

    public synchronized void clear() {
        for (File file : mEntries.values()) {
            file.delete();
        }
        mEntries.clear();
        mSize = 0;
    }
}
