/*
 * Carries out one export request on a worker thread. run() builds an ARTextureComposer, configures
 * it from the request, deletes any old output, starts the composer asynchronously and then blocks
 * on a semaphore. The composer reports back through this task's progress, file-update, complete
 * and error callbacks. Complete, error and cancel each release the composer and a semaphore
 * permit, which lets run() finish and drop the task's id from the service's shared map. cancel()
 * can arrive from another thread at any point, so run() checks a cancel flag between setup steps
 * and shares a lock with release().
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.text.TextUtils;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageFilterGroup;
import com.melsatra.arcompose.ARCompose;
import com.melsatra.arcompose.ImageUtils;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gps;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExifTools;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.export.offscreen.ARTextureComposer;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Semaphore;

class ExportTask extends Task implements ARCompose.OnCompleteListener,
        ARCompose.OnErrorListener, ARCompose.OnProgressListener, ARCompose.OnOutputFileUpdateListener {
    private static final String TAG = "ExportTask";
    private Request mRequest;
    private ARTextureComposer mARComposer;
    /**
     * Starts with no permits, so waitEnd blocks until one of the three ending paths releases it.
     */
    private Semaphore mSemaphore = new Semaphore(0);// released on complete, error or cancel
    /**
     * The service's shared task map; run() removes this request's id from it on every exit.
     */
    private Map mTaskMap;
    /**
     * Set by cancel(); checkCancel turns it into a StopExportException at the next step in run().
     */
    private boolean mCancel;

    public ExportTask(Context context, Map taskMaps, Request request) {
        super();
        mRequest = request;
        mContext = context;
        mTaskMap = taskMaps;
        Log.i("xym", "ExportTask init:" + mRequest.toString());
    }

    private void setConfigByType(ARTextureComposer arComposer, int type) throws ExportParamsException {
        // Zero width or height passes; only negative sizes or empty paths fail. For example, width
        // -1 throws ExportParamsException, which run() turns into cancel(), so listeners get a
        // cancel broadcast rather than an error.
        if (TextUtils.isEmpty(mRequest.getInput()) || TextUtils.isEmpty(mRequest.getOutput())
                || mRequest.getWidth() < 0 || mRequest.getHeight() < 0) {
            android.util.Log.e(TAG, "input output width height error!! width:" + mRequest.getWidth() + " height:" + mRequest.getHeight()
                    + " input:" + mRequest.getInput() + " output:" + mRequest.getOutput());
            throw new ExportParamsException("input output width height error!!");
        }
        // Video needs a positive bitrate; images use quality instead and skip the bitrate check.
        if (ARComposerConfig.isVideoType(type)) {
            if (mRequest.getBitrate() <= 0) {
                android.util.Log.e(TAG, "bitrate has not set!!!");
                throw new ExportParamsException("bitrate has not set!!!");
            }
            arComposer.setBitrate(mRequest.getBitrate());
        } else {
            arComposer.setQuality(mRequest.getQuality());
        }
        arComposer.setSeekPos(mRequest.getSeekPosition());
        arComposer.setOnErrorListener(this);
        arComposer.setOnProgressListener(this);
        arComposer.setOnCompleteListener(this);
        arComposer.setOnOutputFileUpdateListener(this);
        arComposer.setInput(mRequest.getInput());
        arComposer.setOutput(mRequest.getOutput());
        arComposer.setHeight(mRequest.getHeight());
        arComposer.setWidth(mRequest.getWidth());
        arComposer.setCropRect(mRequest.getCropRect());
        arComposer.setUseHardwareEncoder(mRequest.useHardwareEncoder());
        arComposer.setUseHardwareDecoder(mRequest.useHardwareDecoder());
        // A color of 0 counts as unset and leaves the composer default.
        if (mRequest.getColor() != 0) {
            arComposer.setColor(mRequest.getColor());
        }
        arComposer.setStickerInfo(mRequest.getSticker());
        arComposer.setRmPurple(mRequest.getRmPurple());
        // Filters are rebuilt here from their serialized descriptions; any that createFilter
        // returns as null are left out of the group.
        if (!mRequest.getFilterParams().isEmpty()) {
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
            for (FilterParam filterParam : mRequest.getFilterParams()) {
                GPUImageFilter filter = filterParam.createFilter(mContext);
                if (filter != null) {
                    filterGroup.addFilter(filter);
                }
            }
            arComposer.setExtraGPUImageFilter(filterGroup);
        }
        if (mRequest.getPreMatrix() != null) {
            arComposer.setPreMatrix(mRequest.getPreMatrix());
        }
        if (mRequest.getPostMatrix() != null) {
            arComposer.setPostMatrix(mRequest.getPostMatrix());
        }
        if (!TextUtils.isEmpty(mRequest.getOffset())) {
            arComposer.setOffset(mRequest.getOffset());
        }
        // Fov and distance only override the composer defaults when positive.
        if (mRequest.getFov() > 0) {
            arComposer.setFov(mRequest.getFov());
        }
        if (mRequest.getDistance() > 0) {
            arComposer.setDistance(mRequest.getDistance());
        }
        arComposer.setFragmentFormat(mRequest.isFragmentFormat());
        arComposer.setUseSeamless(mRequest.useSeamless());
        arComposer.setNeedPanoInfo(mRequest.needPanoInfo());
        // Every metadata entry is passed on as a composer option; writeExifInfo later reads the
        // same map to write image metadata.
        for (String key : mRequest.getMetadata().keySet()) {
            Object value = mRequest.getMetadata().get(key);
            arComposer.setOption(key, value);
        }
    }

    @Override
    public void onComplete() {
        Log.i("xym", "onComplete : " + mRequest.getId());
        // Frees the composer before the file work below, so the output is no longer held open by
        // it.
        release();
        try {
            if (new File(mRequest.getInput()).exists() && new File(mRequest.getOutput()).exists()) {
                ISource source = SourceFactory.create(mRequest.getInput());
                ISource destination = SourceFactory.create(mRequest.getOutput());
                if (source != null && destination != null &&
                        destination.getType() == SOURCE_TYPE.IMAGE) {
                    ExifTools.copyExifFromOtherFile(mRequest.getInput(), mRequest.getOutput());
                    writeExtraData();
                    writeExifInfo();
                }
            }
        } catch (Throwable e) {
            Log.e("error", "e:" + e);
        }
        // The finish broadcast is sent before the semaphore release, so it precedes removal of the
        // id from the task map.
        sendFinish(mRequest.getId());
        mSemaphore.release();
    }

    @Override
    public void onOutputFileUpdate() {
        File file = new File(mRequest.getOutput());
        if (file != null && file.exists()) {
            // Reports the output's current length each time the composer updates the file.
            sendFileSizeChanged(mRequest.getId(), mRequest.getOutput(), file.length());
        }
    }

    private void writeExtraData() {
        // Copies camera fields from the input's extra data onto the output, tags it as a stitch
        // result and stamps the export time in epoch milliseconds before commit.
        ARObject inputObject = ARObject.create(mRequest.getInput());
        ARObject outputObject = ARObject.create(mRequest.getOutput());
        outputObject.setFileType("stitch");
        outputObject.setVersion(inputObject.getVersion());
        outputObject.setSerialNumber(inputObject.getSerialNumber());
        outputObject.setCreationTime(inputObject.getCreationTime());
        outputObject.setGps(inputObject.getGps());
        outputObject.setIp(inputObject.getIp());
        outputObject.setExportTime(System.currentTimeMillis());
        outputObject.setCameraType(inputObject.getCameraType());
        outputObject.setFWVersion(inputObject.getFWVersion());
        outputObject.commit();
    }

    private void writeExifInfo() {
        // Only the Make, Model, CreateTime and GPS keys are written; other keys and null values
        // are skipped. A value of the wrong type throws ClassCastException, which onComplete
        // catches.
        ImageUtils.ImageMeta imageMeta = new ImageUtils.ImageMeta();
        for (String key : mRequest.getMetadata().keySet()) {
            Object value = mRequest.getMetadata().get(key);
            if (value == null) {
                continue;
            }
            switch (key) {
                case "Make":
                    imageMeta.exif.put("Exif.Image.Make", (String) value);
                    break;
                case "Model":
                    imageMeta.exif.put("Exif.Image.Model", (String) value);
                    break;
                case "CreateTime":
                    imageMeta.xmp.put("Xmp.GPano.SourceImageCreateTime", (String) value);
                    break;
                case "GPS":
                    Gps gps = (Gps) value;
                    ImageUtils.ExifDataTool.writeGps(imageMeta.exif,
                            new ImageUtils.GpsData(gps.getLatitude(), gps.getLongitude(), gps.getAltitude()));
                    break;
                default:
                    continue;
            }
            // imageMeta accumulates, so each write includes every key handled so far.
            ImageUtils.writeImageMeta(mRequest.getOutput(), imageMeta);
        }
    }

    @Override
    public void onError(int err) {
        Log.i("xym", "onError : " + mRequest.getId());
        release();
        // Passes the composer's error code through unchanged.
        sendError(mRequest.getId(), err);
        mSemaphore.release();
    }

    @Override
    public void onProgress(int val) {
        sendProgress(mRequest.getId(), val);
    }

    @Override
    public void cancel() {
        Log.i("xym", "cancel : " + mRequest.getId());
        // The flag is set first so run() stops at its next check; then the composer is freed, the
        // cancel broadcast sent and waitEnd unblocked.
        mCancel = true;
        release();
        sendCancel(mRequest.getId());
        mSemaphore.release();
    }

    /**
     * Synchronized with the startAsync block in run(), so a cancel cannot free the composer while
     * it is being started. Nulling the field makes later calls no-ops, for example a cancel that
     * arrives after onComplete.
     */
    private synchronized void release() {
        if (mARComposer != null) {
            Log.i(TAG, "realese arcompose:" + mRequest.getId());
            mARComposer.release();
            mARComposer = null;
        }
    }

    private void waitEnd() {
        try {// blocks until complete, error or cancel
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            // An interrupt only logs and returns, so run() still reaches its finally block.
            e.printStackTrace();
        }
    }

    private void tryToDeleteOutputFile() {
        File file = new File(mRequest.getOutput());
        if (file != null && file.exists()) {
            // Removes output left from an earlier run, so the exists check in onComplete only sees
            // the new file.
            file.delete();
        }
    }

    private void checkCancel() throws StopExportException {
        if (mCancel) {
            throw new StopExportException("cancel task!!!");
        }
    }

    private void preLoadExtraData() {
        ARObject object = ARObject.create(mRequest.getInput());
        // Parses the input's extra metadata synchronously on this worker thread when it is not yet
        // loaded.
        if (object != null && !object.hasExtraMetaData()) {
            object.syncParse();
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            Log.i(TAG, "run begin:" + mRequest.getId() + " threadId:" + Thread.currentThread().getId());
            checkCancel();
            preLoadExtraData();
            mARComposer = new ARTextureComposer(mContext, mRequest.getType());
            checkCancel();
            setConfigByType(mARComposer, mRequest.getType());
            checkCancel();
            tryToDeleteOutputFile();
            // The check inside the lock catches a cancel that landed after the previous check;
            // once inside, cancel's release waits until startAsync returns.
            synchronized (this) {
                checkCancel();
                mARComposer.startAsync();
            }
            checkCancel();
            waitEnd();
        } catch (StopExportException e) {
            // Only frees the composer; cancel() has already sent the cancel broadcast.
            Log.e(TAG, "error:" + e.getMessage());
            release();
        } catch (ExportParamsException e) {
            // Bad parameters are reported to listeners as a cancel.
            cancel();
        } finally {
            Log.i(TAG, "run end:" + mRequest.getId());
            // Runs on every exit path, so the service's checker eventually sees an empty map.
            mTaskMap.remove(mRequest.getId());
        }
    }
}
