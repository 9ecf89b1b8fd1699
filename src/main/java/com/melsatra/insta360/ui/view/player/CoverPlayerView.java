/*
 * Shows a video in a thumbnail-layout screen and renders one frame of it to an image file as a
 * cover. getRenderModel builds mPlanarRenderModel from the source at mUrl, and
 * applySecondaryRenderModel then installs it as the screen's thumbnail holder. After a source
 * loads, every completed seek pauses playback and tells the listener. export later renders
 * mPlanarRenderModel at the source's own size and reports the result through the same listener.
 * mPlanarRenderModel is null until getRenderModel runs, and applySecondaryRenderModel,
 * setLogoEnabled and export all dereference it.
 */
package com.melsatra.insta360.ui.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.arcompose.PanoInfo;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.CoordinateUtil;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class CoverPlayerView extends BasePlayerView {

    private static Logger sLogger = Logger.getLogger(CoverPlayerView.class);
    /**
     * Replaced on every getRenderModel call: a stitching model or a flat PlanarModel, depending on
     * the source.
     */
    private PlanarRenderModel mPlanarRenderModel;
    /**
     * Stays null until setRenderInitEffectStrategy is called, and getRenderInitEffectStrategy
     * returns it unchanged.
     */
    private IRenderEffectStrategy mStrategy;
    private ICoverPlayerViewListener mCoverPlayerViewListener;

    /**
     * onCoverSourceExported receives the export path with code 0 on success or
     * FrameworksAppConstants.ErrorCode.ERROR on failure. onCoverSeekComplete fires after each
     * completed seek, once playback has been paused.
     */
    public interface ICoverPlayerViewListener {
        void onCoverSourceExported(String path, int code);
        void onCoverSeekComplete();
    }

    public CoverPlayerView(Context context) {
        super(context);
    }

    public CoverPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDestroy() {
        // Removes the seek-complete listener set in loadSourceFinish before the base class tears
        // down.
        mRenderer.getTextureHolder().getPlayerDelegate().setOnSeekCompleteListener(null);
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CoverPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void applySecondaryRenderModel() {
        ((ThumbnailScreen)mRenderer.getRenderScreen()).setThumbHolder(mPlanarRenderModel);
        mPlanarRenderModel.setDrawElement(false);
    }

    @Override
    protected OnLoadSourceListener createOnLoadSourceListener() {
        // The base listener is wrapped, so its load handling runs first and this class only adds
        // the seek behaviour.
        final OnLoadSourceListener onLoadSourceListener = super.createOnLoadSourceListener();
        return new OnLoadSourceListener() {

            @Override
            public void loadSourceFinish(ISource source) {
                onLoadSourceListener.loadSourceFinish(source);
                // Installed anew on each successful load. Every seek that completes leaves the
                // player paused on the frame it reached.
                mRenderer.getTextureHolder().getPlayerDelegate().setOnSeekCompleteListener(new ISurfacePlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(ISurfacePlayer surfacePlayer) {
                        // The flag is set before the pause so the pause counts as user-initiated.
                        mIsUserPaused = true;
                        surfacePlayer.pause();
                        if (null != mCoverPlayerViewListener) {
                            mCoverPlayerViewListener.onCoverSeekComplete();
                        }
                    }
                });
                // With no saved state to restore, seeking to 0 shows the first frame and the
                // listener above pauses there.
                if (mRestoreStateParams == null) {
                    seekTo(0);
                }
            }

            @Override
            public void loadSourceError(SourceException e) {
                onLoadSourceListener.loadSourceError(e);
            }
        };
    }

    /**
     * mUrl must already be set. A source with an offset, or one that cannot be opened, gets the
     * stitching model; any other source gets a flat plane sized to its aspect ratio.
     */
    @Override
    protected RenderModel getRenderModel(String id) {
        // 获得视频源
        ISource videoSource = SourceFactory.create(mUrl);
        // 是否存在偏移量
        if (videoSource == null || videoSource.hasOffset()) {
            mPlanarRenderModel = new ShaderPlanarStitchModel(id);
        } else {
            // A height of 0 makes the ratio infinite and the plane height 0.
            int videoWidth = videoSource.getWidth();
            int videoHeight = videoSource.getHeight();
            // For example, 1920x1080 gives 1.777..., so the plane is 4.0 wide and 4.0 / 1.777... =
            // 2.25 high.
            float currentProportional = 1.0f * videoWidth / videoHeight;
            mPlanarRenderModel = new PlanarModel(id, 4.0f, 4.0f / currentProportional);
            mPlanarRenderModel.setCameraAutoAdaptive(true);
            ((PlanarModel) mPlanarRenderModel).setAdaptiveSizeToSurface(true);
            // The source's pixel size is passed as the surface size, so adaptive sizing starts
            // from the video's own dimensions.
            mPlanarRenderModel.onSurfaceSizeChanged(videoSource.getWidth(), videoSource.getHeight());
        }
        // The base class returns its own model; mPlanarRenderModel is only kept here for the
        // thumbnail, the logo and export.
        return super.getRenderModel(id);
    }

    @Override
    protected BaseScreen getRenderScreen(String id) {
        ThumbnailScreen screen = new ThumbnailScreen();
        screen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int viewPortWidth, int viewPortHeight) {
                // The thumbnail sits at the origin, half the viewport width wide and a quarter of
                // the width high. On a 1080-wide viewport that is 540x270; integer division drops
                // any remainder.
                return new BaseScreen.RenderLayer(0, 0, viewPortWidth/2, viewPortWidth/4);
            }
        });
        return screen;
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return mStrategy;
    }

    public void setRenderInitEffectStrategy(IRenderEffectStrategy strategy) {
        mStrategy = strategy;
    }

    @Override
    public void setLogoEnabled(boolean isEnable) {
        super.setLogoEnabled(isEnable);
        if (isEnable) {
            // Enabling applies the default logo to mPlanarRenderModel for this renderer and url.
            // Disabling removes a logo only when one is present.
            ApplyAttributeUtils.setLogo(
                    getLogoDefault(),
                    FrameworksApplication.getInstance(),
                    false,
                    mRenderer.getId(),
                    mPlanarRenderModel,
                    mUrl);
        } else if (ApplyAttributeUtils.hasLogo(mPlanarRenderModel)) {
            ApplyAttributeUtils.removeLogo(mPlanarRenderModel);
        }
    }

    // 导出封面至设置的路径
    public void export(String path) {
        // The parent directory is created first so the capture can write to path.
        File saveFile = new File(path);
        File dir = saveFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // With anti-shake on, the orientation of layer 1 of the main model becomes a UV matrix, so
        // the cover uses the same correction. Otherwise a fresh Matrix4 replaces any post matrix
        // left by an earlier export.
        if (isAntiShakeEnabled()) {
            Quaternion quaternion = mRenderer.getRenderModel().getLayerAt(1).getOrientation();
            Matrix4 matrix4 = CoordinateUtil.toUVMatrix(quaternion);
            mPlanarRenderModel.setPostMatrix(matrix4);
        } else {
            Matrix4 matrix4 = new Matrix4();
            mPlanarRenderModel.setPostMatrix(matrix4);
        }

        // 输出宽高设为原始视频宽高
        ISource source = SourceFactory.create(mUrl);
        // The capture renders mPlanarRenderModel alone, sized to the source's width and height,
        // and targets path.
        mRenderer.renderAndCapture(source.getWidth(), source.getHeight(), mPlanarRenderModel, path, new CaptureCallback() {
            @Override
            public void onBeforeRender() {

            }

            @Override
            public void onSuccess(ByteBuffer byteBuffer) {
                // The panorama info is written into the file at path. If that write throws, the
                // error is only printed and the listener still receives 0.
                try {
                    // 写入PanoInfo
                    PanoInfo.writeImagePanoramaInfo(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (null != mCoverPlayerViewListener) {
                    mCoverPlayerViewListener.onCoverSourceExported(path, 0);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // On failure the stack trace is printed and the listener receives the ERROR code
                // with the same path.
                throwable.printStackTrace();
                if (null != mCoverPlayerViewListener) {
                    mCoverPlayerViewListener.onCoverSourceExported(path, FrameworksAppConstants.ErrorCode.ERROR);
                }
            }
        });
    }

    public void setCoverPlayerViewListener(ICoverPlayerViewListener coverPlayerViewListener) {
        mCoverPlayerViewListener = coverPlayerViewListener;
    }
}
