/*
 * A subclass supplies processBitmap, and loadImage ties each ImageView to at most one
 * BitmapWorkerTask through the AsyncDrawable placed in the view. The task checks that link before
 * working and before showing its result. Tasks from all workers share two threads. Memory hits are
 * shown at once; other results fade in over 200 ms unless fade-in is turned off.
 */
package com.melsatra.insta360.imagecache.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Loads images into ImageViews off the main thread: the memory cache first, then the disk cache,
 * else a subclass makes the image (preProcessTask, then processBitmap on the worker thread). The
 * result is cached under getFileKey(source) and shown if the view still wants it.
 */
public abstract class ImageWorker {
    private static final int FADE_IN_TIME = 200;
    /**
     * Static, so the loads of every ImageWorker compete for these two threads.
     */
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(2);

    protected Context context;
    protected ImageCache imageCache;
    protected ExportManager exportManager;
    protected Bitmap loadingBitmap;
    protected boolean useFilter = true;
    protected boolean batchProcesses;
    private boolean fadeInBitmap = true;

    protected ImageWorker(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public void setImageFadeIn(boolean fadeIn) {
        fadeInBitmap = fadeIn;
    }

    /**
     * Cache key of a source: changes with the source's rendering settings in its extra data, so an
     * edited work gets a new thumbnail.
     */
    public String getFileKey(String source) {
        // Only an existing file is opened as an ARObject; any other source is keyed by its string
        // alone.
        ARObject arObject = new File(source).exists() ? ARObject.create(source) : null;
        String id = source + (arObject != null ? "_" + arObject.calculateExtraDataStringId() : "");
        try {
            StringBuilder key = new StringBuilder("cache_");
            // The key is "cache_" plus 32 hex characters, the MD5 of the UTF-8 id, so keys have a
            // fixed length and only hex characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"))) {
                key.append(String.format("%02x", b & 0xff));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The fallback uses String.hashCode, which can be negative, giving keys like
            // "cache_-123".
            return "cache_" + id.hashCode();
        }
    }

    public void loadImage(String source, ImageView imageView) {
        if (source == null || imageView == null) {
            return;
        }
        // Computed on the calling thread, which for an existing file includes ARObject.create.
        String key = getFileKey(source);
        Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
        // A memory hit skips the placeholder and the fade-in.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        BitmapWorkerTask current = getBitmapWorkerTask(imageView);
        if (current != null) {
            // a load of an older key (the file came, or its extra data changed, since) is stale
            if (key.equals(current.getFileKey())) {
                return;
            }
            // cancel(true) may interrupt the worker thread, and once the new AsyncDrawable
            // replaces the old one, the old task also finds itself detached.
            current.cancel(true);
        }
        BitmapWorkerTask task = new BitmapWorkerTask(source, key, imageView);
        // The placeholder is set before execute, so the task is already attached when
        // doInBackground checks.
        imageView.setImageDrawable(new AsyncDrawable(context, loadingBitmap, task));
        task.executeOnExecutor(EXECUTOR);
    }

    /**
     * Runs on the worker thread before processBitmap.
     */
    protected void preProcessTask(BitmapWorkerTask task) {
    }

    /**
     * Makes the bitmap of the task's source on the worker thread; null when it cannot.
     */
    protected abstract Bitmap processBitmap(BitmapWorkerTask task);

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Any other drawable, such as a finished image, means no task is loading for this view.
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).getTask() : null;
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (fadeInBitmap) {
            TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(context.getResources(), bitmap)});
            imageView.setImageDrawable(drawable);
            drawable.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * The placeholder a view shows while its task runs; it remembers the task.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so a placeholder left in a view does not keep a finished or cancelled task alive.
         */
        private final WeakReference<BitmapWorkerTask> taskReference;

        AsyncDrawable(Context context, Bitmap bitmap, BitmapWorkerTask task) {
            super(context.getResources(), bitmap);
            taskReference = new WeakReference<>(task);
        }

        BitmapWorkerTask getTask() {
            return taskReference.get();
        }
    }

    /**
     * One load of a source for an ImageView. A subclass keeps its export state here: the output
     * file, the request id, the listener, the result code and the semaphore it waits on.
     */
    public class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final Object source;
        private final String fileKey;
        /**
         * Weak, so a pending load does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        /**
         * Starts with no permits, so an acquire blocks until some release is made.
         */
        private final Semaphore semaphore = new Semaphore(0);
        private String outputFilePath;
        private String requestId;
        private OnExportListener exportListener;
        private int errorCode;

        BitmapWorkerTask(Object source, String fileKey, ImageView imageView) {
            this.source = source;
            this.fileKey = fileKey;
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The disk is read here on the worker thread, never on the caller's.
            Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromDiskCache(fileKey) : null;
            // Work is skipped when cancelled or when the view now belongs to another task, and the
            // bitmap stays null then.
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null) {
                preProcessTask(this);
                bitmap = processBitmap(this);
                // A result that is loadingBitmap itself is shown but never cached, so a later load
                // tries again.
                if (bitmap != null && bitmap != loadingBitmap && imageCache != null) {
                    imageCache.addBitmapToCache(fileKey, bitmap);
                }
            } else if (bitmap != null && imageCache != null) {
                imageCache.addBitmapToCache(fileKey, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = getAttachedImageView();
            // Shown only if still attached and not cancelled, so a view reused for another source
            // keeps that source's image.
            if (!isCancelled() && bitmap != null && imageView != null) {
                setImageBitmap(imageView, bitmap);
            }
        }

        private ImageView getAttachedImageView() {
            ImageView imageView = imageViewReference.get();
            // Attached means the view's current drawable points back to this task.
            return imageView != null && getBitmapWorkerTask(imageView) == this ? imageView : null;
        }

        public Object getSource() {
            return source;
        }

        /**
         * String.valueOf gives "null" for a null source.
         */
        public String getStrSource() {
            return String.valueOf(source);
        }

        public String getFileKey() {
            return fileKey;
        }

        public String getOutputFilePath() {
            return outputFilePath;
        }

        public void setOutputFilePath(String outputFilePath) {
            this.outputFilePath = outputFilePath;
        }

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public OnExportListener getExportListener() {
            return exportListener;
        }

        public void setExportListener(OnExportListener exportListener) {
            this.exportListener = exportListener;
        }

        /**
         * 0 until a subclass sets it.
         */
        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public Semaphore getSemaphore() {
            return semaphore;
        }
    }
}
