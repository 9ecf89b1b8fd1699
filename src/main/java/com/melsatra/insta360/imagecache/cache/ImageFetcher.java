/*
 * Turns each image-loading task into an export request that renders a thumbnail into the disk
 * cache, then blocks the worker until that export ends and decodes the result. preProcessTask
 * builds the request: the input, an output path inside the disk cache, the target size, and
 * rotation matrices taken from the source's AR metadata. It also attaches a listener that releases
 * the task's semaphore on complete, cancel or error, then enqueues the request. processBitmap
 * waits on that semaphore, detaches the listener and decodes the output file, falling back to the
 * loading bitmap on failure. An Init overload must run before any task, since it creates the
 * export manager and the callback map, and destroy tears them down.
 */
package com.melsatra.insta360.imagecache.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.utils.ImageGyroStabilizer;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.utils.MatrixUtil;
import com.melsatra.insta360.arutils.utils.MetaUtil;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import org.rajawali3d.math.Matrix4;

/**
 * A subclass of {@link ImageResizer} that renders images through an
 * {@link ExportManager} into the disk cache and decodes the resulting files.
 */
public class ImageFetcher extends ImageResizer {
    /**
     * Lazily created shared instance; destroy resets it to null, so the next getInstance builds a
     * fresh object that needs Init again.
     */
    private static ImageFetcher instance = null;

    /**
     * Callbacks keyed by a request's input string; the map is created only in Init, so it is null
     * until one Init overload has run.
     */
    private HashMap<String, OnEnqueueRequestCallback> enqueueCallbacks;

    /**
     * Calls the same superclass constructor as the context-and-size form, with a null context and
     * size 120; the real context arrives later through Init.
     */
    public ImageFetcher() {
        super(null, 120);
    }

    /**
     * Initialize providing a single target image size (used for both width and
     * height);
     *
     * @param context
     * @param imageSize
     */
    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    /**
     * Blocks until a listener callback releases a permit; an interrupt is only printed, so the
     * caller goes on and relies on the error code and file check to tell success from failure.
     */
    private void waitForSemaphore(Semaphore semaphore) {

        try {
            Log.i("ssss", "wait end begin:" + semaphore.hashCode());
            semaphore.acquire();
            Log.i("ssss", "wait end finish:" + semaphore.hashCode());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public static ImageFetcher getInstance() {
        if (instance == null) {
            instance = new ImageFetcher();
        }

        return instance;
    }

    /**
     * Creates and registers the export manager, attaches an image cache named by cacheUniqueName,
     * and probes for the filter class; if that class cannot be loaded, filtering is turned off.
     */
    public void Init(Context context, int imageWidth, String cacheUniqueName) {
        this.exportManager = new ExportManager(context);
        this.exportManager.register();
        setContext(context);
        setImageCache(new ImageCache(context, cacheUniqueName));
        setImageFadeIn(true);
        try {
            new GPUImageFilter();
        } catch (NoClassDefFoundError error) {
            useFilter = false;
        }
        enqueueCallbacks = new HashMap<>();
    }

    /**
     * Same setup as the other overload, but the given cache params have their uniqueName
     * overwritten with cacheUniqueName, so the caller's object is modified.
     */
    public void Init(Context context, int imageWidth, String cacheUniqueName, ImageCache.ImageCacheParams cacheParams) {
        this.exportManager = new ExportManager(context);
        this.exportManager.register();
        setContext(context);
        cacheParams.uniqueName = cacheUniqueName;
        setImageCache(new ImageCache(context, cacheParams));
        setImageFadeIn(true);
        try {
            new GPUImageFilter();
        } catch (NoClassDefFoundError error) {
            useFilter = false;
        }
        enqueueCallbacks = new HashMap<>();
    }

    @Override
    protected void preProcessTask(final ImageWorker.BitmapWorkerTask task) {
        Insta360Log.i("ImageFetcher", "preProcessing task:" + task);

        // Without a disk cache there is no output path, so nothing is enqueued and processBitmap
        // returns null for this task.
        if (imageCache == null || imageCache.diskCache == null) {
            return;
        }

        // The output path is the cache file for the task's key, so the rendered file is what the
        // disk cache's get and getFile later find.
        String filePath = imageCache.diskCache.createFilePath(task.getFileKey());
        task.setOutputFilePath(filePath);

        Request request = new Request(ARComposerConfig.TYPE_THUMBNAIL_STITCH);
        request.setInput(task.getStrSource());
        request.setOutput(filePath);
        request.setBatchProcesses(batchProcesses);
        // With no size set, the width is the screen width in pixels and the height half of it,
        // e.g. 360dp at density 3.0 gives 1080 by 540. The size is stored on the shared instance
        // from getInstance().
        if (imageWidth == 0 && imageHeight == 0) {
            int width = (int) (context.getResources().getConfiguration().screenWidthDp * context.getResources().getDisplayMetrics().density);
            int height = width / 2;
            getInstance().setImageSize(width, height);
        }
        Insta360Log.i("ImageFetcher", "mImageHeight:" + imageHeight + " mImageWidth:" + imageWidth);
        request.setHeight(imageHeight);
        request.setWidth(imageWidth);
        // Euler angles in the metadata become the pre-matrix and gyro data the post-matrix; for
        // 120fps video the stabilizer's matrix is set afterwards and so replaces the gyro one.
        ARObject arObject = ARObject.create(request.getInput());
        if (arObject != null) {
            if (arObject.isEulerEnabled()) {
                request.setPreMatrix(GestureController.getMatrixFromEuler(arObject.getEuler()));
            }
            if (arObject.isGyroEnabled()) {
                CImageGyroController controller = new CImageGyroController(arObject.getGyro());
                Matrix4 matrix4 = controller.getGyroQuaternion().toRotationMatrix();
                request.setPostMatrix(matrix4);
            }
            if (MetaUtil.is120fpsVideo(request.getInput())) {
                ImageGyroStabilizer stabilizer = new ImageGyroStabilizer(arObject.getVideoGyroDataType());
                stabilizer.feedGyro(arObject.getGyro());

                float[] matrix = stabilizer.getMatrix();
                Matrix4 matrix4f = new Matrix4();
                matrix4f.setAll(MatrixUtil.focusedToCameraBaseRotation(matrix));
                matrix4f.transpose();
                request.setPostMatrix(matrix4f);
            }
        }

        // One listener per task is added to the shared export manager, so each callback ignores
        // ids other than this task's request id. Cancel records error code -1.
        OnExportListener onExportListener = new OnExportListener() {
            @Override
            public void onProgress(String requestId, int progress) {

            }

            @Override
            public void onCancel(String requestId) {
                if (requestId.equals(task.getRequestId())) {
                    Log.i("ARTextureComposer", "onCancel arcompose");
                    task.getSemaphore().release();
                    task.setErrorCode(-1);
                    Log.i("ssss", "onCancel:" + task.getSemaphore().hashCode());
                }
            }

            @Override
            public void onComplete(String requestId) {
                if (requestId.equals(task.getRequestId())) {
                    Log.i("ARTextureComposer", "onComplete arcompose");
                    task.getSemaphore().release();
                    task.setErrorCode(0);
                    Log.i("ssss", "onComplete:" + task.getSemaphore().hashCode() + " id:" + requestId + " requestId:"
                            + task.getRequestId());
                }
            }

            @Override
            public void onError(String requestId, int errorCode) {
                if (requestId.equals(task.getRequestId())) {
                    Log.i("ARTextureComposer", "onError arcompose");
                    task.getSemaphore().release();
                    task.setErrorCode(errorCode);
                    Log.i("ssss", "onError:" + task.getSemaphore().hashCode());
                }
            }

            @Override
            public void onFileSizeChanged(String requestId, String filePath, long fileSize) {

            }
        };
        task.setExportListener(onExportListener);
        this.exportManager.addOnExportListener(onExportListener);
        // A callback registered for this input may adjust the request before it is enqueued.
        if (enqueueCallbacks.get(request.getInput()) != null) {
            enqueueCallbacks.get(request.getInput()).request(request);
        }
        // The id returned by enqueue is what the listener callbacks compare against.
        task.setRequestId(this.exportManager.enqueue(request));
    }

    @Override
    protected Bitmap processBitmap(ImageWorker.BitmapWorkerTask task) {
        // Wait for the export of this task to finish, then decode its output file
        Insta360Log.i("ImageFetcher", "processBitmap begin ");
        // Without a source or output path nothing was enqueued, so returning here avoids waiting
        // on a semaphore that would never be released.
        if (task.getSource() == null || TextUtils.isEmpty(task.getOutputFilePath())) {
            Insta360Log.i("ImageFetcher", "no source: " + task.getStrSource().toString());

            Insta360Log.e("ImageFetcher", "url:" + task.getStrSource().toString() + " 不是资源文件！！");

            return null;
        }

        waitForSemaphore(task.getSemaphore());

        // Detaching the listener once the export has ended stops the manager from calling it for
        // later requests.
        exportManager.removeExportListener(task.getExportListener());

        Bitmap bitmap;

        Insta360Log.i("ImageFetcher", "BitmapFactory decodeFile begin");
        // Only error code 0 with an existing file is decoded; a cancel (-1), an export error or a
        // missing file yields the loading bitmap instead.
        if (task.getErrorCode() == 0 && new File(task.getOutputFilePath()).exists()) {
            bitmap = BitmapFactory.decodeFile(task.getOutputFilePath());
            Insta360Log.i("ImageFetcher", "BitmapFactory decodeFile end");
        } else {
            bitmap = loadingBitmap;
        }

        return bitmap;

    }

    /**
     * After this the object has no export manager or context; the shared instance is cleared, so
     * later use goes through getInstance and Init.
     */
    public void destroy() {
        exportManager.unregister();
        exportManager = null;
        instance = null;
        context = null;
        enqueueCallbacks.clear();
    }

    /**
     * Passing a null callback removes the entry for that input instead of storing null.
     */
    public void setOnEnqueueRequestCallback(String input, OnEnqueueRequestCallback callback) {
        if (callback != null) {
            enqueueCallbacks.put(input, callback);
        } else {
            enqueueCallbacks.remove(input);
        }
    }

    // 设置是否使用全景模块滤镜
    public void setUseFilter(boolean use) {
        useFilter = use;
    }

    /**
     * Called with each request whose input equals the registered key, just before the request is
     * enqueued.
     */
    public interface OnEnqueueRequestCallback {
        void request(Request request);
    }

}
