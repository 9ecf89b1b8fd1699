/*
 * Turns one export request into a batch render task and reports how it ended. The constructor
 * parses the input's extra metadata. The batch renderer then calls onInit, the model, strategy and
 * sticker factories, and the matrix and viewport getters to draw the frame. onTaskComplete writes
 * the returned bytes to the output path, adds panorama, EXIF and extra metadata, and sends one
 * finish, cancel or error broadcast. mTaskMap is a registry shared with the creator that loses
 * this request's entry on completion, and mSendFlag lets only one broadcast out per task.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.content.Intent;

import com.melsatra.algorithm.Offset;
import com.melsatra.arcompose.BatchImageFilter;
import com.melsatra.arcompose.BatchTask;
import com.melsatra.arcompose.ImageUtils;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gps;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExifTools;
import com.melsatra.insta360.arutils.utils.GyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.MetaUtil;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.CylinderRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.DoublePlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.PerPlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarParallaxModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.renderer.strategy.BaseRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.SlomoStrategy;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.rajawali3d.cameras.OrthographicCamera;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

class BatchTaskImp extends BatchTask implements ITask {
    /**
     * Set true in onInit and false at the start of onTaskComplete, whatever the result code.
     */
    private boolean mIsRunning;
    private Request mRequest;
    /**
     * Held weakly, so getContext returns null once the context has been collected.
     */
    private WeakReference<Context> mContextRef;
    /**
     * Raw map shared with the creator and keyed by request id; this task removes its own entry on
     * completion and then drops the reference.
     */
    private Map mTaskMap;

    public BatchTaskImp(Context context, Map taskMap, Request request) {
        // The base task is keyed by the input path; the metadata preload needs mRequest, so it
        // must be assigned before preLoadExtraData runs.
        super(request.getInput());
        mRequest = request;
        preLoadExtraData();
        mTaskMap = taskMap;
        mContextRef = new WeakReference<>(context);
        Log.i("xym", "BatchTaskImp init:" + mRequest.toString());
    }

    /**
     * Parses the input's extra metadata synchronously, only when ARObject reports none yet; a null
     * object from create is skipped.
     */
    private void preLoadExtraData(){
        ARObject arObject = ARObject.create(mRequest.getInput());
        if(arObject != null && !arObject.hasExtraMetaData()){
            arObject.syncParse();
        }
    }

    public Request getRequest() {
        return mRequest;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public boolean onIsCompatibleWithTask(BatchTask another) {
        // Assumes every batch partner is a BatchTaskImp; any other BatchTask raises
        // ClassCastException. Tasks count as compatible when type, offset presence and seamless
        // flag match.
        BatchTaskImp batchTaskImp = (BatchTaskImp) another;
        return isSameRenderModel(batchTaskImp);
    }

    @Override
    public void onTaskComplete(int code, byte[] imageBuf) {
        mIsRunning = false;
        // The map entry is removed before the outcome is examined, so failed and cancelled
        // requests leave the registry too.
        if (mTaskMap != null) {
            mTaskMap.remove(mRequest.getId());
        }
        // Success order matters: the file must be written before panorama info and metadata are
        // added to it, and the finish broadcast comes last so listeners see the complete file.
        if (code == 0) {
            android.util.Log.i("Insta360", "task complete, result: " + code + ", out size: " + imageBuf.length);
            saveOutputToFile(imageBuf);
            applyPanoInfo();
            applyExtraInfo();
            sendFinish(mRequest.getId());
        } else if (code == -231) {
            sendCancel(mRequest.getId());
            android.util.Log.e("Insta360", "task cancel: " + code);
        } else {
            sendError(mRequest.getId(), code);
            android.util.Log.e("Insta360", "task failed: " + code);
        }
        // Cleared so any later completion call cannot touch the shared registry.
        mTaskMap = null;
    }

    private void saveOutputToFile(byte[] imageBuf) {
        // A null buffer writes nothing. An IOException is rethrown unchecked and leaves
        // onTaskComplete before any broadcast is sent.
        if (imageBuf != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(mRequest.getOutput());
                out.write(imageBuf);
            } catch (IOException e) {
                android.util.Log.e("Insta360", "failed to save file, path: " + mRequest.getOutput() + ": " + e);
                throw new RuntimeException(e);
            }

            try {
                out.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Panorama info is written only for certain shapes. When the viewport equals the crop size, an
     * offset source of planar type qualifies at 1:1 or 2:1 (e.g. 4000x2000), and a non-offset,
     * non-NORMAL planar source only at 2:1. When the crop differs from the viewport, the request's
     * needPanoInfo flag decides.
     */
    private void applyPanoInfo() {
        ISource source = createSource();
        boolean hasOffset = source.hasOffset();
        if (getViewportWidth() == getFboWidth() && getViewportHeight() == getFboHeight()) {
            if (hasOffset && ARComposerConfig.isPlanarType(mRequest.getType())) {
                if (getViewportWidth() == getViewportHeight()) {
                    ImageUtils.writePanoInfo(mRequest.getOutput());
                } else if (getViewportWidth() == 2 * getViewportHeight()) {
                    ImageUtils.writePanoInfo(mRequest.getOutput());
                }
            } else if (!hasOffset && source.getModelType() != MODEL_TYPE.NORMAL && ARComposerConfig.isPlanarType(mRequest.getType())) {
                if (getViewportWidth() == 2 * getViewportHeight()) {
                    ImageUtils.writePanoInfo(mRequest.getOutput());
                }
            }
        } else {
            if (mRequest.needPanoInfo()) {
                ImageUtils.writePanoInfo(mRequest.getOutput());
            }
        }
    }

    private void applyExtraInfo() {
        try {
            // Both files must exist and the output must parse as an image. Any Throwable is logged
            // and swallowed, so a metadata failure never blocks the finish broadcast.
            if (new File(mRequest.getInput()).exists() && new File(mRequest.getOutput()).exists()) {
                ISource source = SourceFactory.create(mRequest.getInput());
                ISource output_source = SourceFactory.create(mRequest.getOutput());
                if (source != null && output_source != null) {
                    if (output_source.getType() == SOURCE_TYPE.IMAGE) {
                        // EXIF is copied from the input first, then extra data and request
                        // metadata are written over it, so request values take precedence.
                        ExifTools.copyExifFromOtherFile(mRequest.getInput(), mRequest.getOutput());
                        writeExtraData();
                        writeExifInfo();
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("error", "e:" + e);
        }
    }

    /**
     * Tags the output as "stitch", copies camera identity, capture time, GPS and firmware from the
     * input, and stamps the export time in epoch milliseconds; nothing is persisted until commit.
     */
    private void writeExtraData() {
        ARObject input_object = ARObject.create(mRequest.getInput());
        ARObject output_object = ARObject.create(mRequest.getOutput());
        output_object.setFileType("stitch");
        output_object.setVersion(input_object.getVersion());
        output_object.setSerialNumber(input_object.getSerialNumber());
        output_object.setCreationTime(input_object.getCreationTime());
        output_object.setGps(input_object.getGps());
        output_object.setIp(input_object.getIp());
        output_object.setExportTime(System.currentTimeMillis());
        output_object.setCameraType(input_object.getCameraType());
        output_object.setFWVersion(input_object.getFWVersion());
        output_object.commit();
    }

    private void writeExifInfo() {
        ImageUtils.ImageMeta meta = new ImageUtils.ImageMeta();
        // Only Make, Model, CreateTime and GPS are mapped; null values and other keys are skipped.
        // Make, Model and CreateTime must be Strings and GPS a Gps, otherwise a ClassCastException
        // ends up in applyExtraInfo's catch.
        for(String key : mRequest.getMetadata().keySet()){
            Object value = mRequest.getMetadata().get(key);
            if(value == null)
                continue;
            if(key.equals("Make")){
                meta.exif.put("Exif.Image.Make", (String)value);
            }else if(key.equals("Model")){
                meta.exif.put("Exif.Image.Model", (String)value);
            }else if(key.equals("CreateTime")){
                meta.xmp.put("Xmp.GPano.SourceImageCreateTime",(String)value);
            }else if(key.equals("GPS")){
                Gps gps = (Gps)value;
                ImageUtils.GpsData gpsData = new ImageUtils.GpsData(gps.getLatitude(), gps.getLongitude(), gps.getAltitude());
                ImageUtils.ExifDataTool.writeGps(meta.exif, gpsData);
            }else
                continue;
            // Runs once per recognised key with the accumulated meta. With Make and GPS set, the
            // file is written twice, and the second write carries both.
            ImageUtils.writeImageMeta(mRequest.getOutput(), meta);
        }
    }

    @Override
    public BatchImageFilter onCreateNewImageFilter() {
        return new BatchImageFilterProcessor();
    }

    @Override
    public void cancel() {
        android.util.Log.e("error","The batch task can't cancel for single");
    }

    @Override
    public int onInit() {
        mIsRunning = true;

        // Rounds the crop size down to a multiple of 4, e.g. 1922x961 becomes 1920x960.
        targetWidth = ((getFboWidth() / 4) * 4);
        targetHeight = ((getFboHeight() / 4) * 4);

        // if output suffix image is png format , need set targetFormat png
        if(mRequest.getOutput().toLowerCase().endsWith("png")){
            targetFormat = "png";
        }

        android.util.Log.i("BatchTaskImp", "targetWidth:" + targetWidth + " targetHeight:" + targetHeight);

        setPos(mRequest.getSeekPosition());
        android.util.Log.i("BatchTaskImp", "getSeekPosition:" + mRequest.getSeekPosition());
        setQuality(mRequest.getQuality());
        android.util.Log.i("BatchTaskImp", "getQuality:" + mRequest.getQuality());
        // Always reports success; the seek position and quality are passed straight from the
        // request.
        return 0;
    }

    public Matrix4 getPreMatrix() {
        return mRequest.getPreMatrix();
    }

    /**
     * For video sources a new gyro decoder is built on each call and queried at the frame
     * timestamp. A null matrix, or a non-video source, falls back to the request's fixed post
     * matrix.
     */
    public Matrix4 getPostMatrix(long framePtsUs) {
        ISource source = createSource();

        Matrix4 matrix4;
        if (source.getType() == SOURCE_TYPE.VIDEO) {
            GyroStabilizerDecoder decoder = new GyroStabilizerDecoder(mRequest.getInput());

            float[] matrix = decoder.getMatrix(framePtsUs, true);
            if (matrix != null) {
            matrix4 = getMatrix(matrix, decoder);

            android.util.Log.i("xym", "matrix4:" + matrix4 + " framePtsUs:" + framePtsUs);
            } else {
                matrix4 = mRequest.getPostMatrix();
            }
        } else {
            matrix4 = mRequest.getPostMatrix();
        }
        return matrix4;
    }

    private Matrix4 getMatrix(float[] matrix, GyroStabilizerDecoder decoder) {
        if (matrix == null) {
            new Matrix4();
        }
        // Single-camera 120 fps sources are first rebased to the camera base rotation, and then
        // the matrix is transposed.
        Matrix4 matrix4 = new Matrix4(matrix);
        if (decoder.is120FrameOneCameraSource()) {
            matrix4.setAll(decoder.focusedToCameraBaseRotation(matrix4.getFloatValues()));
        }
        matrix4.transpose();
        // Sources other than the single-camera kind get a ±1 mask through dotMultiply; in the
        // array as written, the -1 entries sit at indices 2, 6, 8 and 9.
        if (!decoder.isInsta360OneCameraSource()) {
            matrix4.dotMultiply(new Matrix4(new float[]{
                    1, 1, -1, 1,
                    1, 1, -1, 1,
                    -1, -1, 1, 1,
                    1, 1, 1, 1}));
        }
        return matrix4;
    }

    /**
     * The viewport is the request's output size, while the FBO is the crop rectangle's size.
     */
    public int getViewportWidth() {
        return mRequest.getWidth();
    }

    public int getViewportHeight() {
        return mRequest.getHeight();
    }

    public int getFboWidth() {
        return mRequest.getCropRect().getWidth();
    }

    public int getFboHeight() {
        return mRequest.getCropRect().getHeight();
    }

    /**
     * Shifts the viewport by the crop origin: with crop left 100, bottom 1200 and viewport height
     * 1000, the offset is (-100, 200).
     */
    public int getViewportOffsetX() {
        return -mRequest.getCropRect().left;
    }

    public int getViewportOffsetY() {
        return mRequest.getCropRect().bottom - getViewportHeight();
    }

    /**
     * Builds a new source on every call and applies the request's offset to it; 120 fps input that
     * has an offset gets it converted by Offset.normal2One120fps. Callers such as
     * isSameRenderModel and applyPanoInfo each pay for a fresh parse.
     */
    public ISource createSource() {
        ISource source = SourceFactory.create(mRequest.getInput());

        source.updateOffset(mRequest.getOffset());

        if(source.hasOffset() && MetaUtil.is120fpsVideo(mRequest.getInput())){
            source.updateOffset(Offset.normal2One120fps(source.getOffset()));
        }
        android.util.Log.i("fuckkkk", "update offset:"+source.getOffset());
        return source;
    }

    public ISticker createSticker(String id) {
        // No sticker in the request yields null. Planar types get a planar sticker and every other
        // type a spherical one.
        StickerInfo mStickerInfo = mRequest.getSticker();
        if (mStickerInfo == null) {
            return null;
        }
        if (ARComposerConfig.isPlanarType(mRequest.getType())) {
            // The file path is used only when the resource id is -1 and a file is present;
            // otherwise the resource id is passed even when it is -1.
            if (mStickerInfo.getResid() == -1 && mStickerInfo.getFile() != null) {
                return StickerFactory.createPlanarSticker(getContext(), id, mStickerInfo.getFile(), mStickerInfo.getAngle(), mStickerInfo.getCenter(), mStickerInfo.getRotation(), mStickerInfo.getAlpha(), mStickerInfo.isLogoMode());
            }
            return StickerFactory.createPlanarSticker(getContext(), id, mStickerInfo.getResid(), mStickerInfo.getAngle(), mStickerInfo.getCenter(), mStickerInfo.getRotation(), mStickerInfo.getAlpha(), mStickerInfo.isLogoMode());
        }
        if (mStickerInfo.getResid() == -1 && mStickerInfo.getFile() != null) {
            return StickerFactory.createSphericalSticker(getContext(), id, mStickerInfo.getFile(), mStickerInfo.getAngle(), mStickerInfo.getCenter(), mStickerInfo.getRotation(), mStickerInfo.getAlpha(), mStickerInfo.isLogoMode());
        }
        return StickerFactory.createSphericalSticker(getContext(), id, mStickerInfo.getResid(), mStickerInfo.getAngle(), mStickerInfo.getCenter(), mStickerInfo.getRotation(), mStickerInfo.getAlpha(), mStickerInfo.isLogoMode());
    }

    public Context getContext() {
        return mContextRef.get();
    }

    public boolean useSeamless() {
        return mRequest.useSeamless();
    }

    /**
     * Branch order sets the priority: a 120 fps thumbnail stitch gets SlomoStrategy before the
     * planar check can pick FishEyeStrategy.
     */
    public IRenderEffectStrategy createRenderEffectStrategy() {
        final int type = mRequest.getType();
        double fov = mRequest.getFov();
        double distance = mRequest.getDistance();

        android.util.Log.i("xxx", "in batch task imp");
        IRenderEffectStrategy strategy;
        // 120 帧视频且类型为 100 时走慢动作逻辑
        if (MetaUtil.is120fpsVideo(mRequest.getInput()) && type == ARComposerConfig.TYPE_THUMBNAIL_STITCH) {
            strategy = new SlomoStrategy();
        } else if (ARComposerConfig.isPlanarType(type)) {
            strategy = new FishEyeStrategy();
        } else if (type == ARComposerConfig.TYPE_IMAGE_CYLINDE_PERSPECTIVE || type == ARComposerConfig.TYPE_IMAGE_PLANAR_PERSPECTIVE || type == ARComposerConfig.TYPE_IMAGE_SPHERICAL_PERSPECTIVE) {
            // Perspective types use the request's fov and distance as the normal view. A non-null
            // initial orientation in the request replaces the default orientation.
            strategy = new BaseRenderEffectStrategy() {
                @Override
                protected void initParams() {
                    mNormalFov = fov;
                    mNormalDistance = distance;
                }

                @Override
                public Quaternion changeDefaultOrientation(Quaternion defaultOrientation) {
                    if (mRequest.getInitOrientation() != null ) {
                        return mRequest.getInitOrientation();
                    }
                    return super.changeDefaultOrientation(defaultOrientation);
                }
            };
        } else if (type == ARComposerConfig.TYPE_THUMBNAIL_LITTLESTAR || type == ARComposerConfig.TYPE_VIDEO_LITTLESTAR) {
            // Custom fov and distance are used only when both are positive; zero or negative falls
            // back to the strategy's defaults. The magic-ball and fisheye branches follow the same
            // rule.
            if (fov > 0 && distance > 0) {
                strategy = new LittleStarStrategy(fov, distance, -1, -1, 0);
            } else {
                strategy = new LittleStarStrategy();
            }
        } else if (type == ARComposerConfig.TYPE_THUMBNAIL_MAGICBALL || type == ARComposerConfig.TYPE_VIDEO_MAGICBALL) {
            if (fov > 0 && distance > 0) {
                strategy = new MagicBallStrategy(fov, distance);
            } else {
                strategy = new MagicBallStrategy();
            }
        } else {
            if (fov > 0 && distance > 0) {
                strategy = new FishEyeStrategy(fov, distance);
            } else {
                strategy = new FishEyeStrategy();
            }
        }
        android.util.Log.i("xxx", "fkstrategy:" + strategy.getClass().getName());
        return strategy;
    }

    /**
     * Builds a source for both tasks to compare offset presence, then also checks that type and
     * seamless flag match.
     */
    private boolean isSameRenderModel(BatchTaskImp batchTaskImp) {
        Request tempRequest = batchTaskImp.getRequest();
        ISource tempSource = batchTaskImp.createSource();
        return tempRequest.getType() == mRequest.getType() && tempSource.hasOffset() == createSource().hasOffset() && tempRequest.useSeamless() == mRequest.useSeamless();
    }

    public RenderModel createRenderModel(Insta360PanoRenderer renderer) {
        String id = renderer.getId();
        ISource source = createSource();
        int type = mRequest.getType();
        RenderModel renderModel;
        // A 120 fps thumbnail stitch always gets a spherical stitch model, ahead of the type
        // checks.
        if (MetaUtil.is120fpsVideo(mRequest.getInput()) && type == ARComposerConfig.TYPE_THUMBNAIL_STITCH) {
            renderModel = new SphericalStitchModel(renderer.getId());
        } else if (!ARComposerConfig.isPlanarType(type)) {
            // Perspective types take the angle as a fraction of a full turn, e.g. 180 degrees
            // becomes 0.5. Other non-planar types choose a stitch or plain spherical model
            // depending on the offset.
            if (type == ARComposerConfig.TYPE_IMAGE_PLANAR_PERSPECTIVE) {
                renderModel = new PerPlanarRenderModel(id, mRequest.getAngle() / 360.0f, mRequest.getRadius(), mRequest.getOffsetY());
            } else if (type == ARComposerConfig.TYPE_IMAGE_CYLINDE_PERSPECTIVE) {
                renderModel = new CylinderRenderModel(id, mRequest.getAngle() / 360.0f, mRequest.getRadius(), mRequest.getOffsetY());
            } else if (source.hasOffset()) {
                renderModel = new SphericalStitchModel(id);
            } else {
                renderModel = new SphericalModel(id);
            }
        } else {
            int w = source.getWidth();
            int h = source.getHeight();
            // When the source reports a zero dimension, the size is read from the input's ARObject
            // metadata instead.
            if(w==0 || h ==0){
                ARObject arObject = ARObject.create(mRequest.getInput());
                w = arObject.getDimension()[0];
                h = arObject.getDimension()[1];
                android.util.Log.i("BatchTaskImp", "use dimension");
            }
            // Aspect ratios, e.g. a 5760x2880 source gives 2.0.
            float sourceRate = w * 1.0f / h;
            float viewportRate = getViewportWidth() * 1.0f / getViewportHeight();
            android.util.Log.i("BatchTaskImp", "w=" + w + " h=" + h + " vw=" + getViewportWidth() + " vh=" + getViewportHeight());
            RenderModel planarModel;
            if (source.hasOffset()) {
                // A square viewport gets the parallax model. A "stereo" comment selects the double
                // stitch model. Otherwise video whose gyro correction is applied by default uses
                // the shader stitch model, and everything else uses the plain stitch model.
                if (getViewportWidth() == getViewportHeight()) {
                    planarModel = new PlanarParallaxModel(id);
                } else {
                    if(source.getComment()!=null && source.getComment().equals("stereo")){
                        planarModel = new DoublePlanarStitchModel(id);
                    }else {
                        GyroStabilizerDecoder decoder = null;
                        if (source.getType() == SOURCE_TYPE.VIDEO) {
                            decoder = new GyroStabilizerDecoder(mRequest.getInput());
                        }
                        boolean useGyroEis = false;
                        if (decoder != null) {
                            useGyroEis = decoder.isDefaultApplyed();
                        }
                        if (useGyroEis) {
                            planarModel = new ShaderPlanarStitchModel(renderer.getId());
                        } else {
                            planarModel = new PlanarStitchModel(renderer.getId());
                        }
                    }
                }
            } else {
                // Without an offset the plane is 4 units wide with its height set by the source
                // aspect, e.g. 4x2 for a ratio of 2.
                planarModel = new PlanarModel(renderer.getId(), 4.0f, 4.0f / sourceRate);
            }
            renderModel = planarModel;
            // Exact float comparison; the adjustments below run only when the two ratios differ.
            if (viewportRate != sourceRate) {
                android.util.Log.i("BatchTaskImp", "vr=" + viewportRate + " sr=" + sourceRate + " m=" + source.getModelType());
                if (source.getModelType() == MODEL_TYPE.SPHERICAL_TOP_BOTTOM) {
                    // Top-bottom sources move down by half the height they lose: viewport ratio 2
                    // gives vh2 = 2 and y = -1.
                    float vh2 = 4.0f / viewportRate;
                    float hvh2 = -(4.0f - vh2) / 2.0f;
                    renderModel.setY(hvh2);
                } else if (source.getModelType() == MODEL_TYPE.SPHERICAL_LEFT_RIGHT) {
                    // Left-right sources move left by the ratio gap: source ratio 2 and viewport
                    // ratio 1 give x = -1. Mono sources are left unadjusted.
                    float vw = 1.0f * viewportRate;
                    float hvw = -(sourceRate - vw);
                    renderModel.setX(hvw);
                } else if (source.getModelType() != MODEL_TYPE.SPHERICAL_MONO) {
                    if (source.getModelType() == MODEL_TYPE.NORMAL) {
                        // NORMAL sources fit the orthographic camera to the viewport aspect. A 4x2
                        // plane with viewport ratio 1 gives 2x2, and with ratio 3 gives 4x1.33.
                        // The casts assume the planar model carries an orthographic camera.
                        OrthographicCamera camera = (OrthographicCamera) renderModel.getCamera();
                        double w2 = ((PlanarRenderModel) renderModel).getWidth();
                        double h2 = ((PlanarRenderModel) renderModel).getHeight();
                        if (viewportRate > sourceRate) {
                            h2 = w2 / viewportRate;
                        } else {
                            w2 = h2 * viewportRate;
                        }
                        camera.setDstWidthAndHeight(w2, h2);
                        camera.setProjectionMatrix((int) w2, (int) h2);
                    }
                }
            }
        }
        return renderModel;
    }

    protected void sendFinish(String id) {
        // Synchronised on the task and guarded by mSendFlag, so only the first finish, cancel or
        // error broadcast is sent. Each is limited to the app's own package and carries the
        // request id.
        synchronized (this) {
            if (!mSendFlag) {
                Intent intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.FINISH");
                intent.putExtra("id", id);
                intent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intent);
                mSendFlag = true;
            }
        }
    }

    protected void sendCancel(String id) {
        synchronized (this) {
            if (!mSendFlag) {
                Intent intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.CANCEL");
                intent.putExtra("id", id);
                intent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intent);
                mSendFlag = true;
            }
        }
    }

    protected void sendError(String id, int error) {
        synchronized (this) {
            if (!mSendFlag) {
                Intent intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.ERROR");
                intent.putExtra("id", id);
                // Error broadcasts also carry the nonzero result code under "error".
                intent.putExtra("error", error);
                intent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intent);
                mSendFlag = true;
            }
        }
    }
    /**
     * Set by whichever broadcast goes first and never cleared, which holds every later send method
     * to a no-op.
     */
    protected boolean mSendFlag;
}
