/*
 * A process-wide singleton that downloads URLs into files in the app's external cache directory
 * and reuses a file when it already exists. Each file name joins the name Md5FileNameGenerator
 * gives the URL with the time the singleton was created, so files left by an earlier instance are
 * never matched. Downloaded URLs are remembered so that destroy can delete their files.
 * downloadAndCallback runs a download on a static single-thread executor.
 */
package com.melsatra.insta360.arutils.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadFileCache {
    /**
     * A single static worker thread, so downloads queued through downloadAndCallback run one at a
     * time in the order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static DownloadFileCache instance = null;
    private File cacheDir = null;
    /**
     * Part of every file name, so a URL maps to the same file only for the life of this instance.
     */
    private final long startTime = System.currentTimeMillis();

    private final FileDownloader fileDownloader;
    private final Md5FileNameGenerator fileNameGenerator;
    private final List<String> downloadedUrls;

    private DownloadFileCache() {
        this.fileDownloader = new FileDownloader();
        this.fileNameGenerator = new Md5FileNameGenerator();
        this.downloadedUrls = new ArrayList<>();
    }

    public static DownloadFileCache getInstance() {
        if (instance == null) {
            synchronized (DownloadFileCache.class) {
                if (instance == null) {
                    instance = new DownloadFileCache();
                }
            }
        }
        return instance;
    }

    /**
     * If the target already exists it is returned with no network call. Otherwise the URL is
     * recorded once and the downloader's result is returned, which is null when writing fails. A
     * null context before the cache directory is known returns null.
     */
    public File download(Context context, String url) {
        File target = createTempFile(context, url);
        if (target != null && !target.exists()) {
            if (!downloadedUrls.contains(url)) {
                downloadedUrls.add(url);
            }
            return fileDownloader.download(context, url, target);
        }
        return target;
    }

    public File createTempFile(Context context, String url) {
        String urlMd5 = fileNameGenerator.generate(url);
        // The directory is taken from the first non-null context and kept, so later calls reuse
        // it, including destroy's calls with a null context.
        if (cacheDir == null) {
            if (context == null) {
                return null;
            }
            cacheDir = context.getExternalCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(cacheDir, urlMd5 + "_" + startTime);
    }

    public void downloadAndCallback(final Context context, final String url, final ACallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Insta360Log.i("download", "downloadFileOnThread...................." + Thread.currentThread().getName());
                DownloadFileCache.this.download(context, url);
                // The callback runs on the executor thread whether or not the download succeeded.
                if (callback != null) {
                    callback.callback();
                }
            }
        });
    }

    public void destroy() {
        // Rebuilds each file name from its URL with the same startTime and deletes the file; the
        // list is copied before the loop.
        if (cacheDir != null) {
            File target;
            List<String> copy = new ArrayList<>();
            copy.addAll(downloadedUrls);
            for (String downUrl : copy) {
                target = createTempFile(null, downUrl);
                if (target != null && target.exists()) {
                    target.delete();
                }
            }
            downloadedUrls.clear();
        }
    }
}
