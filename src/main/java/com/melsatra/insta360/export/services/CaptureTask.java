/*
 * Runs one capture export job by turning a CaptureRequest into an INSEditor export strategy and
 * driving it. run() parses the input's extra metadata if needed, builds the strategy under the
 * object lock, starts the editor and then releases the strategy. The editor reports back through
 * the INSEditor.Callback methods, which remove the request id from the shared task map and forward
 * error, finish, cancel or progress through Task's send methods. As the CaptureTextureProcessor
 * callback it also supplies the panorama renderer and the framebuffer and viewport sizes taken
 * from the request's crop rect. cancel() shares the object lock with run(), so a cancel that
 * arrives before the editor exists stops the task from starting.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.arveditor.INSEditor;
import com.melsatra.arveditor.strategy.Strategy;
import com.melsatra.arveditor.strategy.StrategyExport;
import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

import java.io.File;
import java.util.Map;

import org.rajawali3d.postprocessing.passes.RmPurplePass;

public class CaptureTask extends Task implements INSEditor.Callback, CaptureTextureProcessor.Callback {
    private static final String TAG = "CaptureTask";

    private CaptureRequest mCaptureRequest;

    private CaptureTextureProcessor mTextureProcessor;
    private INSEditor mEditor;
    private Strategy mStrategy;
    /**
     * Shared map keyed by request id; each end, error and cancel callback removes this task's
     * entry.
     */
    private Map mTaskMap;
    /**
     * Guarded by this object's monitor, which both run() and cancel() take.
     */
    private boolean mCancel = false;

    public CaptureTask(Context context, Map map, CaptureRequest captureRequest) {
        mCaptureRequest = captureRequest;
        mContext = context;
        mTaskMap = map;
        Log.i("capture", "CaptureTask init:" + captureRequest.toString());
    }

    /**
     * Parses metadata synchronously, and only when the input yields an ARObject that does not
     * already have it, so that parsing happens before the strategy is built.
     */
    private void preLoadExtraData() {
        ARObject object = ARObject.create(mCaptureRequest.getInput());
        if (object != null && !object.hasExtraMetaData()) {
            object.syncParse();
        }
    }

    @Override
    public void run() {
        super.run();
        // Checking the flag and creating mEditor in one locked block means cancel() either sees no
        // editor and only sets the flag, making this return without any callback, or sees the
        // editor and can stop it.
        synchronized (this) {
            if (mCancel){
                Log.i(TAG, "tast start faild. task is canceled.");
                return;
            }
            preLoadExtraData();
            initStrategy();
        }
        // start is called outside the lock so cancel() can still acquire it and call
        // mEditor.stop() while the editor is running.
        mEditor.start();
        mEditor.releaseStrategy();

    }

    private void initStrategy() {
        mEditor = new INSEditor();
        mTextureProcessor = new CaptureTextureProcessor(mContext, mCaptureRequest, this);

        // One media item per capture item, same order; each is aligned to Video regardless of the
        // request.
        StrategyExport.MediaItem[] items = new StrategyExport.MediaItem[mCaptureRequest.getCaptureItems().size()];
        for (int i = 0; i < mCaptureRequest.getCaptureItems().size(); i++) {
            StrategyExport.MediaItem item = new StrategyExport.MediaItem();
            item.startTime = mCaptureRequest.getCaptureItems().get(i).startTime;
            item.endTime = mCaptureRequest.getCaptureItems().get(i).endTime;
            item.playbackSpeed = mCaptureRequest.getCaptureItems().get(i).playbackSpeed;
            item.align = StrategyExport.MediaItem.Align.Video;
            item.enableOST = mCaptureRequest.getCaptureItems().get(i).enableOST;
            items[i] = item;
        }

        StrategyExport.BGM bgm = new StrategyExport.BGM();
        bgm.fileUrl = mCaptureRequest.getBgmUrl();
        bgm.offset = mCaptureRequest.getBgmOffset();
        bgm.weight = mCaptureRequest.getBgmWeight();


        // Both sizes are rounded down to a multiple of 4, for example a crop width of 1922 gives
        // 1920.
        int fboWidth = getFboWidth();
        int fboHeight = getFboHeight();
        // The code below writes to index 3 (decoder switch) and index 5 (metadata), so reordering
        // these entries would send those writes to the wrong option.
        String[] options = {
                "ARVEditor:Width=" + fboWidth,
                "ARVEditor:Height=" + fboHeight,
                "ARVEditor:Fps="+ mCaptureRequest.getFrameRate(),
                "ARVEditor:DisableHWDecode=0",
                "ARVEditor:Bitrate=" + mCaptureRequest.getBitrate(),
                "ARVEditor:Metadata="
        };

        // On two device models matched by substring of Build.MODEL, hardware decoding is turned
        // off.
        if (Build.MODEL.contains("HUAWEI NXT-AL10") || Build.MODEL.contains("EVA-TL00")) {
            Log.i(TAG,"<HUAWEI> force to use software decoder");
            options[3] = "ARVEditor:DisableHWDecode=1";
        }

        // Only Make, Model and CreateTime are kept, renamed to make, model and comment; for
        // example Make=X appends "<key>make</key><value>X</value>" to the Metadata option, and
        // every other key is skipped.
        for (String key : mCaptureRequest.getMetadata().keySet()) {
            Object value = mCaptureRequest.getMetadata().get(key);
            String ffmpegKey = key;
            if (key.equals("Make")) {
                ffmpegKey = "make";
            } else if (key.equals("Model")) {
                ffmpegKey = "model";
            } else if (key.equals("CreateTime")) {
                ffmpegKey = "comment";
            } else {
                continue;
            }
            options[5] += "<key>" + ffmpegKey + "</key><value>" + value + "</value>";

        }

        Log.i(TAG, "input:" + mCaptureRequest.getInput() + " output:" + mCaptureRequest.getOutput() + " fboWidth:" + fboWidth + " fboHeight:" + fboHeight);

        // The Export type is what makes the StrategyExport casts below valid.
        mStrategy = mEditor.createStrategy(Strategy.Type.Export);
        mStrategy.setInput(mCaptureRequest.getInput());
        mStrategy.setOutput(mCaptureRequest.getOutput());
        mStrategy.setTextureFilter(mTextureProcessor);
        mStrategy.setOptions(options);

        ((StrategyExport) mStrategy).setMediaItems(items);
        ((StrategyExport) mStrategy).setBGM(bgm);
        mEditor.addCallback(this);
    }

    @Override
    public void onEditorError(int errorCode) {
        Log.i(TAG, "onEditorError");
        // The id is removed before the error is sent, so the map no longer holds this task when
        // listeners are notified.
        mTaskMap.remove(mCaptureRequest.getId());
        sendError(mCaptureRequest.getId(), errorCode);
    }

    @Override
    public void onEditorEnd() {
        Log.i(TAG, "onEditorEnd");
        mTaskMap.remove(mCaptureRequest.getId());
        sendFinish(mCaptureRequest.getId());

    }

    @Override
    public void onEditorCanceled() {
        Log.i(TAG, "onEditorCanceled");
        // A partly written output file is deleted if it exists before the cancel is reported.
        File file = new File(mCaptureRequest.getOutput());
        if (file.exists()){
            Log.i(TAG, "delete file:" + mCaptureRequest.getOutput());
            file.delete();
        }
        mTaskMap.remove(mCaptureRequest.getId());
        sendCancel(mCaptureRequest.getId());
    }

    @Override
    public void onEditorProgress(double progress) {
        Log.i(TAG, "onEditorProgress:" + progress);
        // Progress is scaled by 100, so 0.42 becomes 42.0.
        sendProgress(mCaptureRequest.getId(), (float) progress * 100);
    }

    @Override
    public void cancel() {
        synchronized (this) {
            // The flag is set even when mEditor is still null, so a run() that has not reached its
            // locked block will return early.
            mCancel = true;
            if (mEditor != null){
                Log.i(TAG, "mEditor.stop");
                mEditor.stop();
            }
        }
    }

    @Override
    public Insta360PanoRenderer getRenderer(ISource source, boolean useGyroVideo) {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(mContext);
        IRenderEffectStrategy strategy = new FishEyeStrategy();
        RenderModel model = null;
        // Sources reporting an offset get the stitching sphere model and others the plain sphere;
        // both receive the request's pre and post matrices.
        if (source.hasOffset()) {
            model = new SphericalStitchModel(renderer.getId());
            model.setPreMatrix(mCaptureRequest.getPreMatrix());
            model.setPostMatrix(mCaptureRequest.getPostMatrix());
        }else {
            model = new SphericalModel(renderer.getId());
            model.setPreMatrix(mCaptureRequest.getPreMatrix());
            model.setPostMatrix(mCaptureRequest.getPostMatrix());
        }

        StickerInfo stickerInfo = mCaptureRequest.getSticker();
        ISticker mSticker = null;
        if (stickerInfo != null) {
            // A resource id of -1 with a non-null file selects a file-based sticker; any other
            // combination uses the resource id.
            if (stickerInfo.getResid() == -1 && stickerInfo.getFile() != null) {//file
                mSticker = StickerFactory.createSphericalSticker(mContext,
                        renderer.getId(),
                        stickerInfo.getFile(),
                        stickerInfo.getAngle(),
                        stickerInfo.getCenter(),
                        stickerInfo.getRotation(),
                        stickerInfo.getAlpha(),
                        stickerInfo.isLogoMode());
            } else {//resource
                mSticker = StickerFactory.createSphericalSticker(mContext,
                        renderer.getId(),
                        stickerInfo.getResid(),
                        stickerInfo.getAngle(),
                        stickerInfo.getCenter(),
                        stickerInfo.getRotation(),
                        stickerInfo.getAlpha(),
                        stickerInfo.isLogoMode());
            }
        }
        if (mSticker != null) {
            model.getStickerManager().addSticker(mSticker.getName(), mSticker);
        }

        BaseScreen screen = new SingleScreen();

        // Post-processing passes are added after init: the purple-removal pass first when
        // requested, then one adapter per filter in list order, skipping filters for which
        // createFilter returns null.
        renderer.init(strategy, null, model, screen);
        if (mCaptureRequest.getRmPurple()) {
            renderer.getPostProcessingManager().addPass(new RmPurplePass(renderer.getId()));
        }

        for (FilterParam filterParam : mCaptureRequest.getFilterParams()) {
            GPUImageFilter filter = filterParam.createFilter(mContext);
            if (filter != null) {
                RajawaliFilterAdapter adapter = new RajawaliFilterAdapter(renderer, filter);
                renderer.getPostProcessingManager().addPass(adapter);
            }
        }

        renderer.getRenderModelScene().setBackgroundColor(mCaptureRequest.getColor());
        return renderer;
    }

    @Override
    public int getFboWidth() {
        return mCaptureRequest.getCropRect().getWidth() / 4 * 4;
    }

    @Override
    public int getFboHeight() {
        return mCaptureRequest.getCropRect().getHeight() / 4 * 4;
    }

    @Override
    public int getViewportWidth() {
        return mCaptureRequest.getWidth();
    }

    @Override
    public int getViewportHeight() {
        return mCaptureRequest.getHeight();
    }

    @Override
    public int getViewportOffsetX() {
        // X is the negated crop left edge, so a crop starting at left 100 shifts the viewport to
        // -100; Y uses the crop top without negation.
        return -mCaptureRequest.getCropRect().left;
    }

    @Override
    public int getViewportOffsetY() {
        return mCaptureRequest.getCropRect().top;
    }
}
