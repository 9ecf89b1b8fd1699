/*
 * Runs one offscreen ARCompose export that renders a 360 input, either a video or an image,
 * through an Insta360PanoRenderer and writes the result to mOutput. Callers set the fields through
 * the setters and then call startAsync, or start to block until the job ends. startAsync checks
 * the parameters and prepares the input. It registers this object as the ARComposeTextureProcessor
 * callback, sets the encoder and muxer options, and opens the compose. Through the overridden
 * methods, the processor reads viewport and FBO sizes and builds the renderer with getRenderer.
 * release shares mLock with startAsync and frees the compose, the processor and any temporary
 * thumbnail file.
 */
package com.melsatra.insta360.export.offscreen;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.arcompose.ARCompose;
import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.arutils.utils.MetaUtil;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.export.services.ExportParamsException;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.DoublePlanarStitchModel;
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
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.SlomoStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import okio.ByteString;

import org.rajawali3d.cameras.OrthographicCamera;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.postprocessing.passes.RmPurplePass;

public class ARTextureComposer implements ARComposeTextureProcessor.Callback {

    /**
     * Source path. getRenderer also uses it for the 120fps check and the dimension fallback, and
     * the texture processor always receives it, even when startAsync feeds the compose a different
     * file.
     */
    private String mInput;
    private String mOffset;
    private String mOutput;
    /**
     * Path of the thumbnail file written by transformToFile; release deletes it and clears this
     * field.
     */
    private String mTempFile;
    /**
     * Must be set before startAsync, because every getFbo* and getViewportOffset* method reads it
     * without a null check.
     */
    private CropRect mCropRect;
    private ARCompose mARCompose;
    private Context mContext;

    /**
     * Passed as the JPEG encoding quality, and only on the image branch of startAsync.
     */
    private int mQuality = 100;
    private double mFov;
    private double mDistance;
    private int mBitrate;
    private int mColor;
    private boolean mNeedPanoInfo;

    private boolean mRmPurple = false;
    private GPUImageFilter mExtraGPUImageFilter;
    private Matrix4 mPreMatrix = new Matrix4();
    private Matrix4 mPostMatrix = new Matrix4();

    private int mHeight;
    private int mWidth;
    private int mType;

    /**
     * Monitor shared by startAsync and release, so a release cannot interleave with a setup in
     * progress.
     */
    private int[] mLock = new int[1];
    /**
     * When this is null and mStickerInfo is set, getRenderer builds the sticker and stores it
     * here, so later renderers reuse the same instance.
     */
    private ISticker mSticker;
    private StickerInfo mStickerInfo;

    private boolean mUseHardwareEncoder = true;
    private boolean mUseHardwareDecoder = true;
    private boolean mIsFragmentFormat = false;
    private boolean mUseSeamless = false;

    /**
     * Sent as ARCompose:SeekPos for both video and image output.
     */
    private float mSeekPos = 0.5f;
    private ARComposeTextureProcessor mTextureProcessor;
    /**
     * Only the keys Make, Model and CreateTime are forwarded, and only for video types; startAsync
     * skips every other key.
     */
    private HashMap<String,Object> mOptions = new HashMap<>();

    /**
     * The compose is bound to the main looper. A type of 0 counts as unset and makes startAsync
     * throw.
     */
    public ARTextureComposer(Context context, int type) {
        mContext = context;
        mType = type;
        this.mARCompose = new ARCompose(Looper.getMainLooper());
    }

    /**
     * This and the other listener setters do nothing after release, because mARCompose is then
     * null.
     */
    public void setOnErrorListener(ARCompose.OnErrorListener listener) {
        if (mARCompose != null) {
            mARCompose.setOnErrorListener(listener);
        }
    }

    public void setOnOutputFileUpdateListener(ARCompose.OnOutputFileUpdateListener listener) {
        if (mARCompose != null) {
            mARCompose.setOutputFileUpdateListener(listener);
        }
    }

    public void setOnCompleteListener(ARCompose.OnCompleteListener listener) {
        if (mARCompose != null) {
            mARCompose.setOnCompleteListener(listener);
        }
    }

    public void setOnProgressListener(ARCompose.OnProgressListener listener) {
        if (mARCompose != null) {
            mARCompose.setOnProgressListener(listener);
        }
    }

    public void setRmPurple(boolean rmPurple) {
        this.mRmPurple = rmPurple;
    }

    public void setExtraGPUImageFilter(GPUImageFilter extraGPUImageFilter) {
        this.mExtraGPUImageFilter = extraGPUImageFilter;
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    public void setSeekPos(float seekPos) {
        mSeekPos = seekPos;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setCropRect(CropRect cropRect) {
        this.mCropRect = cropRect;
    }

    @Override
    public int getViewportWidth() {
        return mWidth;
    }

    @Override
    public int getViewportHeight() {
        return mHeight;
    }

    /**
     * The FBO takes the crop rectangle's size, while the viewport keeps the full mWidth by
     * mHeight.
     */
    @Override
    public int getFboWidth() {
        return mCropRect.getWidth();
    }

    @Override
    public int getFboHeight() {
        return mCropRect.getHeight();
    }

    /**
     * A negative crop origin shifts the full-size viewport so the crop rectangle lands at the FBO
     * origin; for example, left=100 and top=50 give offsets -100 and -50.
     */
    @Override
    public int getViewportOffsetX() {
        return -mCropRect.left;
    }

    @Override
    public int getViewportOffsetY() {
        return -mCropRect.top;
    }

    public void setInput(String input) {
        this.mInput = input;
    }


    public void setOffset(String offset) {
        this.mOffset = offset;
    }

    public void setOutput(String output) {
        this.mOutput = output;
    }

    public void setFov(double fov) {
        this.mFov = fov;
    }

    public void setSticker(ISticker sticker) {
        mSticker = sticker;
    }

    public void setStickerInfo(StickerInfo stickerInfo) {
        mStickerInfo = stickerInfo;
    }

    public void setUseSeamless(boolean useSeamless) {
        mUseSeamless = useSeamless;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public void setUseHardwareEncoder(boolean useHardwareEncoder) {
        mUseHardwareEncoder = useHardwareEncoder;
    }

    public void setUseHardwareDecoder(boolean useHardwareDecoder) {
        mUseHardwareDecoder = useHardwareDecoder;
    }

    public void setFragmentFormat(boolean fragmentFormat) {
        mIsFragmentFormat = fragmentFormat;
    }

    public void setNeedPanoInfo(boolean pano) {
        mNeedPanoInfo = pano;
    }

    public ARCompose getARCompose() {
        return mARCompose;
    }

    /**
     * getRenderer applies this matrix to whichever render model it builds.
     */
    public void setPreMatrix(Matrix4 preMatrix) {
        this.mPreMatrix = preMatrix;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        this.mPostMatrix = postMatrix;
    }

    public void setColor(int color){
        mColor = color;
    }

    public void setQuality(int quality){
        mQuality = quality;
    }

    /**
     * Stored only; startAsync reads the map when it configures a video export.
     */
    public void setOption(String key,Object value){
        mOptions.put(key,value);
    }

    @Override
    public Insta360PanoRenderer getRenderer(ISource source, boolean flipsGyro) {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(mContext);
        //获取seamless指针
        renderer.getSeamlessWorker().setEnabled(mUseSeamless);

        //调整offset
        if (!TextUtils.isEmpty(mOffset)) {
            // Applies mOffset to the source passed in here; startAsync applies it separately to
            // the source instance it creates itself.
            source.updateOffset(mOffset);
        }

        //选择renderStrategy
        IRenderEffectStrategy sstrategy;
        //选择model
        RenderModel renderModel;
        // This branch is tested first, so a 120fps thumbnail-stitch export always gets the
        // slow-motion strategy and a spherical stitch model, whatever the later branches would
        // choose.
        if (MetaUtil.is120fpsVideo(mInput) && mType == ARComposerConfig.TYPE_THUMBNAIL_STITCH) {
            sstrategy = new SlomoStrategy();
            renderModel = new SphericalStitchModel(renderer.getId());
        } else if (ARComposerConfig.isPlanarType(mType)) {
            int width= source.getWidth();
            int height= source.getHeight();
            // If the source reports a zero dimension, the width and height come from the file's
            // ARObject instead.
            if(width==0||height==0){
                ARObject arObject = ARObject.create(mInput);
                width = arObject.getDimension()[0];
                height = arObject.getDimension()[1];
                Log.i("ARTextureComposer","use dimension");
            }
            // Aspect ratios: a 1920x960 source gives videoRatio 2.0.
            float videoRatio = width*1.0f/height;
            float viewRatio = getViewportWidth()*1.0f/getViewportHeight();
            Log.i("ARTextureComposer","w="+width+" h="+height+" vw="+getViewportWidth()+" vh="+getViewportHeight());
            // platemodel
            if (source.hasOffset()) {
                if (getViewportWidth() == getViewportHeight()) {
                    renderModel = new PlanarParallaxModel(renderer.getId());
                } else {
                    if (source.getComment() != null && source.getComment().equals("stereo")) {
                        renderModel = new DoublePlanarStitchModel(renderer.getId());
                    } else {
                        if(flipsGyro){
                            renderModel = new ShaderPlanarStitchModel(renderer.getId());
                        } else {
                            renderModel = new PlanarStitchModel(renderer.getId());
                        }
                    }
                }
            } else {
                // Without an offset the plane is 4 units wide and keeps the source aspect; for
                // example, 1920x1080 gives a 4 x 2.25 plane.
                renderModel = new PlanarModel(renderer.getId(),4.0f, 4.0f * height / width);
            }
            // An exact float comparison: any difference at all between the ratios triggers the
            // framing adjustment.
            if(viewRatio!=videoRatio){
                Log.i("ARTextureComposer","vr="+viewRatio+" sr="+videoRatio+" m="+source.getModelType());
                if (source.getModelType() == MODEL_TYPE.SPHERICAL_TOP_BOTTOM){
                    // The model moves down by half the gap between 4 and 4/viewRatio; for example,
                    // viewRatio 2 gives w1=2 and y=-1.
                    float w1 = 4*1.0f/viewRatio;
                    float h1 = -(4-w1)/2;
                    renderModel.setY(h1);
                }else if (source.getModelType() == MODEL_TYPE.SPHERICAL_LEFT_RIGHT){
                    // The model shifts left by the gap between the two ratios; for example, video
                    // 2.0 and view 1.0 give x=-1.
                    float w1 = videoRatio*1.0f;
                    float w2 = 1.0f*viewRatio;
                    float h1 = -(w1-w2);

                    renderModel.setX(h1);
                }else if (source.getModelType()== MODEL_TYPE.SPHERICAL_MONO){

                }else if (source.getModelType()== MODEL_TYPE.NORMAL){

                    // These casts assume the model is a PlanarRenderModel with an orthographic
                    // camera. One camera dimension is shrunk to match viewRatio. For example, a 4
                    // x 2.25 plane in a 1:1 view has viewRatio 1 < 1.78, so w = 2.25 and the sides
                    // are cropped.
                    OrthographicCamera camera = (OrthographicCamera)renderModel.getCamera();
                    double w = ((PlanarRenderModel)renderModel).getWidth();
                    double h = ((PlanarRenderModel)renderModel).getHeight();

                    if(viewRatio>videoRatio){
                        h = w/viewRatio;
                    }else{
                        w = viewRatio*h;
                    }


                    camera.setDstWidthAndHeight(w,h);
                    camera.setProjectionMatrix((int)w,(int)h);
                }
            }

            // Planar types always use the default FishEyeStrategy, whichever model was chosen
            // above.
            sstrategy = new FishEyeStrategy();

        } else if (mType == ARComposerConfig.TYPE_THUMBNAIL_LITTLESTAR || mType == ARComposerConfig.TYPE_VIDEO_LITTLESTAR) {
            //littlestar
            if (mFov > 0 && mDistance > 0) {
                sstrategy = new LittleStarStrategy(mFov, mDistance, -1.0, -1.0, 0.0);
            } else {
                sstrategy = new LittleStarStrategy();
            }

            if (source.hasOffset()) {
                renderModel = new SphericalStitchModel(renderer.getId());
            } else {
                renderModel = new SphericalModel(renderer.getId());
            }
        } else if (mType == ARComposerConfig.TYPE_THUMBNAIL_MAGICBALL || mType == ARComposerConfig.TYPE_VIDEO_MAGICBALL) {
            //Magicball
            if (mFov > 0 && mDistance > 0) {
                sstrategy = new MagicBallStrategy(mFov, mDistance);
            } else {
                sstrategy = new MagicBallStrategy();
            }

            if (source.hasOffset()) {
                renderModel = new SphericalStitchModel(renderer.getId());
            } else {
                renderModel = new SphericalModel(renderer.getId());
            }
        } else {
            //fisheye
            if (mFov > 0 && mDistance > 0) {
                sstrategy = new FishEyeStrategy(mFov, mDistance);
            } else {
                sstrategy = new FishEyeStrategy();
            }

            if (source.hasOffset()) {
                renderModel = new SphericalStitchModel(renderer.getId());
            } else {
                renderModel = new SphericalModel(renderer.getId());
            }
        }
        // Every branch's model receives the same pre and post matrices.
        renderModel.setPreMatrix(mPreMatrix);
        renderModel.setPostMatrix(mPostMatrix);

        Log.i("xxx","sstrategy:"+sstrategy.getClass().getName());

        // A file-based sticker is built only when the resource id is -1 and a file is present;
        // otherwise the resource id is used. The factory method is planar or spherical, depending
        // on mType.
        if (mSticker == null && mStickerInfo != null) {
            if (ARComposerConfig.isPlanarType(mType)) {
                if (mStickerInfo.getResid() == -1 && mStickerInfo.getFile() != null) {
                    mSticker = StickerFactory.createPlanarSticker(mContext, renderer.getId(), mStickerInfo.getFile(), mStickerInfo.getAngle(), mStickerInfo.getCenter(),
                            mStickerInfo.getRotation(), mStickerInfo.getAlpha(), mStickerInfo.isLogoMode());
                } else {
                    mSticker = StickerFactory.createPlanarSticker(mContext, renderer.getId(), mStickerInfo.getResid(), mStickerInfo.getAngle(), mStickerInfo.getCenter(),
                            mStickerInfo.getRotation(), mStickerInfo.getAlpha(), mStickerInfo.isLogoMode());
                }
            } else {
                if (mStickerInfo.getResid() == -1 && mStickerInfo.getFile() != null) {
                    mSticker = StickerFactory.createSphericalSticker(mContext, renderer.getId(), mStickerInfo.getFile(), mStickerInfo.getAngle(), mStickerInfo.getCenter(),
                            mStickerInfo.getRotation(), mStickerInfo.getAlpha(), mStickerInfo.isLogoMode());
                } else {
                    mSticker = StickerFactory.createSphericalSticker(mContext, renderer.getId(), mStickerInfo.getResid(), mStickerInfo.getAngle(), mStickerInfo.getCenter(),
                            mStickerInfo.getRotation(), mStickerInfo.getAlpha(), mStickerInfo.isLogoMode());
                }
            }
        }
        if (mSticker != null) {
            // The sticker is registered under its own name, so a second sticker with the same name
            // would share that key.
            renderModel.getStickerManager().addSticker(mSticker.getName(), mSticker);
        }


        BaseScreen baseScreen = new SingleScreen();
        // Post-processing passes are added only after init. RmPurplePass is added before the extra
        // filter pass.
        renderer.init(sstrategy, null, renderModel, baseScreen);

        if (mRmPurple) {
            renderer.getPostProcessingManager().addPass(new RmPurplePass(renderer.getId()));
        }

        if (mExtraGPUImageFilter != null) {
            RajawaliFilterAdapter pass = new RajawaliFilterAdapter(renderer, mExtraGPUImageFilter);
            renderer.getPostProcessingManager().addPass(pass);
        }
        // mColor is never set by default, so it stays 0 unless setColor is called.
        renderer.getRenderModelScene().setBackgroundColor(mColor);

        return renderer;
    }

    /**
     * Holds mLock for the whole setup and throws ExportParamsException for missing parameters or a
     * zero video bitrate. All options are set before setOutput and open.
     */
    public void startAsync() throws ExportParamsException {
        synchronized (mLock) {
            if (mInput == null || mOutput == null || mType == 0) {
                throw new ExportParamsException("compose input or output has null value!!");
            }
            if (mARCompose == null || mContext == null) {
                Log.e("ARTextureComposer", "mARCompose or mContext is null!!");
                throw new ExportParamsException("arCompose is null or context is null !!");
            }

            // This source serves only the offset update and applyPanoInfo; the renderer gets its
            // source from the texture processor.
            ISource source = SourceFactory.create(mInput);

            // 调整offset
            if (!TextUtils.isEmpty(mOffset)) {
                source.updateOffset(mOffset);
            }

            // 区分是否导出图片或者视频
            String realInput = mInput;
            if (!ARComposerConfig.isVideoType(mType)) {
                Log.i("export", "output is image!!");
                // null for a missing file, which the compose then reports as an error
                ARObject arObject = ARObject.create(mInput);
                // For image types with embedded thumbnail data, the data is written next to the
                // output and becomes the compose input. The path is kept in mTempFile so release
                // deletes it. If parsing fails, the original file is used.
                if (arObject != null && arObject.syncParseThumbnailData()) {
                    Log.i("export", "has thumbnail data");
                    ByteString byteString = arObject.getThumbnailData();
                    realInput = transformToFile(byteString);
                    arObject.releaseThumbnailData();
                    mTempFile = realInput;
                }

            }
            mARCompose.setDataSource(realInput, null);
            mTextureProcessor = new ARComposeTextureProcessor(this.mInput, ARTextureComposer.this);
            mARCompose.setTextureFilter(mTextureProcessor, true);
            if (ARComposerConfig.isVideoType(mType)) {
                // This check runs after the data source and texture filter are already set, so a
                // zero bitrate still leaves those configured.
                if (mBitrate == 0) {
                    throw new ExportParamsException("compose bitrate is zero !!");
                }
                // The target width is the crop width; the crop height goes to the common video
                // setup below.
                mARCompose.setOption(String.format(Locale.US, "ARCompose:TargetWidth=%d", getFboWidth()));
                for(String key:mOptions.keySet()){
                    Object value = mOptions.get(key);
                    String option = "";
                    // For example, Make="X" becomes "FFMuxer:metadata:make=X". CreateTime is
                    // written into the comment field.
                    if(key.equals("Make")){
                        option = "FFMuxer:metadata:make="+value;
                    }else if(key.equals("Model")){
                        option = "FFMuxer:metadata:model="+value;
                    }else if(key.equals("CreateTime")){
                        option =  "FFMuxer:metadata:comment="+value;
                    }else{
                        continue;
                    }
                    mARCompose.setOption(option);
                }
                ARComposerConfig.setupProcessCommonVideoOptions(mARCompose, getFboHeight(), mBitrate, mUseHardwareEncoder, mUseHardwareDecoder, mIsFragmentFormat);
            } else {
                mARCompose.setOption(String.format(Locale.US, "ARCompose:TargetWidth=%d", getFboWidth()));
                ARComposerConfig.setupGenerateCommonThumbnailOptions(mARCompose, getFboHeight());
                mARCompose.setOption("FFEncoder:JpegTurboEncodingQuality=" + mQuality);
                Log.i("xym","export image quality:"+mQuality);
            }
            // Locale.US fixes the decimal point, so the default becomes
            // "ARCompose:SeekPos=0.500000".
            mARCompose.setOption(String.format(Locale.US, "ARCompose:SeekPos=%f", mSeekPos));
            // The spherical-type muxer option has to be chosen before setOutput and open.
            applyPanoInfo(source);

            // 最后设置输出
            mARCompose.setOutput(mOutput);
            mARCompose.open();
        }
    }

    private String transformToFile(ByteString byteString) {
        // The temporary file sits beside the output with a ".te" suffix; for example, "/x/out.jpg"
        // becomes "/x/out.jpg.te".
        String outputPath = mOutput + ".te";
        Log.i("export", "outputPath:" + outputPath);
        saveOutputToFile(byteString.toByteArray(), outputPath);
        return outputPath;
    }

    /**
     * Does nothing for a null buffer. Write and close failures are rethrown as RuntimeException,
     * so they pass out of startAsync without being caught by start.
     */
    private void saveOutputToFile(byte[] outImgBuf, String output) {
        if (outImgBuf != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(output);
                fos.write(outImgBuf);
            } catch (IOException e) {
                Log.e("Insta360", "failed to save file, path: " + output + ": " + e);
                throw new RuntimeException(e);
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Spherical metadata is tagged only for an uncropped frame, where the viewport equals the FBO.
     * A planar export with an offset is tagged top-bottom when the frame is square and mono when
     * it is 2:1. A planar export without an offset, from a non-NORMAL source, is tagged mono only
     * at 2:1. A cropped export is tagged mono only when mNeedPanoInfo is set.
     */
    private void applyPanoInfo(ISource source) {
        boolean hasOffset = source.hasOffset();
        if (getViewportWidth() == getFboWidth() && getViewportHeight() == getFboHeight()) {
            if(hasOffset && ARComposerConfig.isPlanarType(mType)){
                if(getViewportWidth()==getViewportHeight()){
                    //tb
                    mARCompose.setOption("FFMuxer:SphericalType=top-bottom");
                }else if(getViewportWidth()==getViewportHeight()*2){
                    mARCompose.setOption("FFMuxer:SphericalType=mono");
                }
            } else if (!hasOffset && source.getModelType() != MODEL_TYPE.NORMAL && ARComposerConfig.isPlanarType(mType) && getViewportWidth() == getViewportHeight() * 2) {
                mARCompose.setOption("FFMuxer:SphericalType=mono");
            }
        } else if (mNeedPanoInfo) {
            mARCompose.setOption("FFMuxer:SphericalType=mono");
        }
    }

    /**
     * Blocks until the compose ends. It returns -1 when startAsync rejects the parameters, and the
     * waitEnd result otherwise.
     */
    public int start() {
        try {
            startAsync();
        } catch (ExportParamsException e) {
            com.melsatra.nativeutils.Log.e("ARTextureComposer", "error:" + e.getMessage());
            return -1;
        }
        return mARCompose.waitEnd();
    }

    /**
     * Runs under the same lock as startAsync. Because mARCompose becomes null, any later
     * startAsync throws ExportParamsException and the listener setters do nothing.
     */
    public void release() {
        synchronized (mLock) {
            if (mARCompose != null) {
                com.melsatra.nativeutils.Log.i("ARTextureComposer", "realese arcompose");
                mARCompose.release();
                mARCompose = null;
            }
            if(mTextureProcessor!=null){
                mTextureProcessor.deInit();
                mTextureProcessor = null;
            }
            mContext = null;
            // Deletes only the thumbnail file that startAsync extracted; the output file is kept.
            if (mTempFile != null) {
                new File(mTempFile).delete();
                mTempFile = null;
            }
        }

    }
}
