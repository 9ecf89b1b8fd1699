/*
 * Shows a panoramic or flat image or video inside a FrameLayout and exposes play, pause, seek and
 * effect controls. A play request goes through `playSourceInner`, which starts a
 * `LoadExtraDataThread`. That thread parses the file's extra data off the main thread and then
 * posts `play()` to the main looper. `play()` creates the renderer, gesture and head-tracker
 * controllers and player delegate on first use. It then either reuses the current render model or
 * swaps in a new one, and reapplies every effect through `resetSettings`. The host must forward
 * `onResume`, `onPause` and `onDestroy`, and `mUrl`, `mAirWork` and `mPlayAsPanorama` carry the
 * last request so `onResume` can replay it after resources are destroyed.
 */
package com.melsatra.insta360.ui.view.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.model.manager.AirLogoManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.Logo;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.melsatra.insta360.util.SystemUtils;

import java.lang.ref.WeakReference;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class BasePlayerView extends FrameLayout {

    private static final Logger sLogger = Logger.getLogger(BasePlayerView.class);

    /**
     * The work passed to `playAirWork`, or null for plain URL playback; the `*Default` getters
     * read their values from it, so it decides what `resetSettings` applies on each play.
     */
    protected AirWork mAirWork;

    /**
     * Set only by `play()`, so it stays null until the first source has been loaded; `onResume`
     * does nothing while it is null.
     */
    protected String mUrl;
    /**
     * Offset given through `setOffset`; `play()` clears it, and `getOffset` prefers it over the
     * work's or the source's own offset.
     */
    protected String mOffset;

    /**
     * Chooses the render model family in `getRenderModel` and gates gestures, head tracking and
     * VR; when false the source is shown as a flat plane.
     */
    protected boolean mPlayAsPanorama;
    /**
     * Set by `onDestroy`; `play()` returns at once when it is true, so a load thread that finishes
     * after destruction changes nothing.
     */
    protected boolean mIsDestoryed;
    protected boolean mIsLoadingExtraData;
    protected boolean mIsLoadingSource;
    /**
     * True from the end of `createResources` until `destroyResources`; `onResume` uses it to
     * choose between replaying the source and resuming the player.
     */
    protected boolean mIsResourcesAvailable;
    /**
     * Becomes true only through `pause(true)` while playing, and keeps `onResume` from restarting
     * playback the user stopped.
     */
    protected boolean mIsUserPaused;

    /**
     * Current effect states written by the setters below; `resetSettings` reapplies watermark,
     * head tracker and VR from these fields, while the other effects go back to their defaults on
     * each play.
     */
    protected boolean mIsGyroAutoEnabled;
    protected boolean mIsLogoEnabled;
    protected boolean mIsAntishakeEnabled;
    protected boolean mIsRemovePurpleEnabled;
    protected boolean mIsWatermarkEnabled;
    protected boolean mIsHeadTrackerEnabled;
    protected boolean mIsVREnabled;
    protected StyleFilter mStyleFilter = StyleFilterOriginal.getInstance();
    protected int mBeautyFilterLevel;
    protected Matrix4 mGyroManualMatrix;
    /**
     * Stays null until a non-null strategy is set; while it is null, the `resetSettings` call that
     * passes it back does nothing.
     */
    protected IRenderEffectStrategy mRenderEffectStrategy;

    protected Insta360PanoRenderer mRenderer;
    protected PanoramaView mPanoramaView;

    protected PlayerDelegate mPlayerDelegate;
    protected Activity mActivity;

    protected RenderModel mRenderModel;
    protected GestureController mGestureController;
    protected HeadTrackerController mHeadTrackerController;
    /**
     * Position and view to restore once the source finishes loading; it is replaced on every
     * `play()`.
     */
    protected RestoreStateParams mRestoreStateParams;

    /**
     * Requested orientation captured in `createHeadTrackerController`; `onDestroy` puts it back on
     * the Activity.
     */
    protected int mActivityOrientation;
    private IBasePlayerViewListener mBasePlayerViewListener;

    /**
     * Every constructor ends in `initView`, so the field defaults are the same however the view is
     * inflated or built.
     */
    public BasePlayerView(Context context) {
        super(context);
        initView(context);
    }

    public BasePlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BasePlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BasePlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * The context must be an Activity, because the cast throws ClassCastException for any other
     * Context.
     */
    protected void initView(Context context) {
        mActivity = (Activity) context;

        mUrl = null;
        mPlayAsPanorama = true;
        mIsDestoryed = false;
        mIsLoadingExtraData = false;
        mIsLoadingSource = false;
        mIsResourcesAvailable = false;
        mIsUserPaused = false;

        mIsVREnabled = false;
        mIsHeadTrackerEnabled = false;
        mIsWatermarkEnabled = false;

        // -2 表示尚未记录 Activity 的横竖屏
        mActivityOrientation = -2;
    }

    // LifeCycle
    public void onResume() {
        // A null URL means nothing has been played yet, so there is nothing to resume.
        if (mUrl == null) {
            return;
        }
        // Replaying goes through the load thread again with no RestoreStateParams, so playback
        // restarts from the beginning with the default view.
        if (!mIsResourcesAvailable) {
            // 如果GLSurfaceView被销毁了，要重新请求数据
            if (mAirWork != null) {
                // The AirWork path is preferred so the work's panorama flag and effect defaults
                // come back along with its URL.
                playAirWork(mAirWork);
            } else {
                playSource(mUrl, mPlayAsPanorama);
            }
        } else {
            // 用户主动pause的话，不继续播放
            if (!mIsUserPaused) {
                resume();
            }
        }
    }

    public void onPause() {
        // A lifecycle pause is not a user pause. If the user had already paused, the player is not
        // playing, so this call changes nothing and `mIsUserPaused` keeps its true value for
        // `onResume`.
        pause(false);
    }

    public void onDestroy() {
        // `releaseFileExtras` reads `mUrl`, so it must run before any state is cleared; resources
        // go first so the renderer stops before the gyro data is released.
        destroyResources();
        releaseFileExtras();

        // 恢复横竖屏
        if (mActivityOrientation != -2) {
            mActivity.setRequestedOrientation(mActivityOrientation);
        }

        mActivity = null;
        mIsDestoryed = true;
    }

    // Render APIs
    protected void createResources() {
        // The order matters: the renderer must exist before the gesture and head-tracker
        // controllers, which read its render model. The player delegate comes from the renderer's
        // texture holder.
        mPanoramaView = new PanoramaView(mActivity);
        mPanoramaView.setBackgroundColor(getPanoramaViewBackgroundColor());
        mPanoramaView.setFrameRate(getRenderFrameRate());
        mPanoramaView.setRenderMode(PanoramaView.RENDERMODE_WHEN_DIRTY);
        mPanoramaView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mRenderer = createRenderer();
        applyRenderer();
        mGestureController = createGestureController();
        applyGestureController();

        // HeadTrackerController
        mHeadTrackerController = createHeadTrackerController();
        applyHeadTrackerController();

        // PlayerDelegate
        applyPlayerDelegate();

        applyLoadSourceListener();
        applyOnRenderListener();
        // The view is attached and the flag set only after every controller and listener is wired.
        addView(mPanoramaView);
        mIsResourcesAvailable = true;
    }

    protected Insta360PanoRenderer createRenderer() {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(FrameworksApplication.getInstance());
        // Seamless processing follows the `setting_use_seamless` preference and is on when the
        // preference was never written.
        renderer.getSeamlessWorker().setEnabled(SharedPreferenceUtils.getBoolean("setting_use_seamless", true));
        // The initial model comes from `getRenderModel`, so it reflects `mUrl` and
        // `mPlayAsPanorama` as they stand when resources are created.
        renderer.init(
                getRenderInitEffectStrategy(),
                new IPlayerFactory.DefaultPlayerFactory(),
                getRenderModel(renderer.getId()),
                getRenderScreen(renderer.getId())
        );
        renderer.getRenderModelScene().setBackgroundColor(getRenderBackgroundColor()); // set renderModel 之后再设置背景色
        return renderer;
    }

    protected void applyRenderer() {
        mPanoramaView.setRenderer(mRenderer);
    }

    protected GestureController createGestureController() {
        // The controller drives layer 0 of the model, and the camera too when the subclass asks
        // for it. It starts enabled only for panoramic playback with the hook allowing it.
        GestureController gestureController = new GestureController(FrameworksApplication.getInstance(), null);
        gestureController.setHolders(mRenderer.getRenderModel().getLayerAt(0));
        gestureController.setCamera(isGestureControllerNeedCamera() ? mRenderer.getRenderModel().getCamera() : null);
        gestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
        gestureController.setVerticalEnabled(true);
        gestureController.setHorizontalEnabled(true);
        return gestureController;
    }

    /**
     * Subclass hook: returning false keeps gestures from moving the camera, both here and when
     * `play()` rebinds a new model.
     */
    protected boolean isGestureControllerNeedCamera() {
        return true;
    }

    protected boolean isGestureControllerEnabled() {
        return true;
    }

    /**
     * Registered under the class's simple name, so only one gesture controller is kept by the
     * renderer's controller manager.
     */
    protected void applyGestureController() {
        if (mGestureController != null) {
            mRenderer.getControllerManager().addController(GestureController.class.getSimpleName(), mGestureController);
        }
    }

    /**
     * The controller is bound only to spherical models and always starts disabled;
     * `setHeadTrackerEnabled` and `setVREnabled` switch it on later.
     */
    protected HeadTrackerController createHeadTrackerController() {
        HeadTrackerController headTrackerController = new HeadTrackerController(mActivity);
        if (mRenderer.getRenderModel() instanceof SphericalRenderModel) {
            headTrackerController.setHolders(mRenderer.getRenderModel());
        }
        headTrackerController.setEnabled(false);
        // This side effect records the orientation that `onDestroy` restores.
        mActivityOrientation = getSupportScreenOrientation();
        headTrackerController.setScreenOrientation(mActivityOrientation);
        return headTrackerController;
    }

    /**
     * Subclasses can override this to report a different orientation; the value also goes to VR
     * mode setup.
     */
    protected int getSupportScreenOrientation() {
        return mActivity.getRequestedOrientation();
    }

    protected void applyHeadTrackerController() {
        if (mHeadTrackerController != null) {
            mRenderer.getControllerManager().addController(HeadTrackerController.class.getSimpleName(), mHeadTrackerController);
        }
    }

    /**
     * Hook run by `play()` when the model is replaced, after the controllers are rebound and
     * before `resetSettings`.
     */
    @SuppressWarnings("unused")
    protected void applySecondaryRenderModel() {
    }

    protected void applyPlayerDelegate() {
        mPlayerDelegate = mRenderer.getTextureHolder().getPlayerDelegate();
        // When the player is prepared, the texture is forced to update, playback starts and
        // looping is taken from `isLooping()`.
        mPlayerDelegate.setOnPreparedListener(new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer player) {
                mRenderer.getTextureHolder().setForceUpdateTexture(true);
                player.start();
                player.setLooping(isLooping());
            }
        });
        // Each player state change is forwarded to the listener, if one is set.
        mPlayerDelegate.setOnStateChangedListener(new ISurfacePlayer.OnStateChangedListener() {
            @Override
            public void onPlaying() {
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onVideoPlaying();
                }
            }

            @Override
            public void onPaused() {
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onVideoPaused();
                }
            }

            @Override
            public void onStopped() {
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onVideoStopped();
                }
            }

            @Override
            public void onPositionChanged(long position, long duration) {
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onVideoProgressChanged(position, duration);
                }
            }
        });
    }

    /**
     * Subclasses override this to stop looping; it is read each time a player is prepared.
     */
    public boolean isLooping() {
        return true;
    }

    protected void applyLoadSourceListener() {
        mRenderer.getSourceManager().setOnLoadSourceListener(createOnLoadSourceListener());
    }

    protected OnLoadSourceListener createOnLoadSourceListener() {
        return new OnLoadSourceListener() {

            @Override
            public void loadSourceFinish(ISource source) {
                sLogger.d("loadSourceFinish");

                // 恢复状态
                if (mRestoreStateParams != null) {
                    // 如果是全景的，恢复视角状态
                    if (mPlayAsPanorama) {
                        // 转换参数
                        CoverParametersConverter.LocalParameters localParameters = convertParams(mRestoreStateParams);
                        // The holder orientation is reset to a fresh quaternion before the
                        // restored rotation matrix is applied.
                        mGestureController.getHolder(0).setOrientation(new Quaternion());
                        mGestureController.getHolder(0).setRotation(localParameters.matrix);
                        // Field of view and camera distance are clamped to the current strategy's
                        // normal-screen maxima. For example, a restored fov of 120 with a maximum
                        // of 100 becomes 100.
                        mRenderModel.getCamera().setFieldOfView(Math.min(localParameters.fov, mRenderer.getRenderEffectStrategy().getMaxFov(BaseScreen.TYPE_NORMAL)));
                        mRenderModel.getCamera().setZ(Math.min(localParameters.distance, mRenderer.getRenderEffectStrategy().getMaxCameraDistance(BaseScreen.TYPE_NORMAL)));
                    }

                    // 恢复进度条状态
                    seekTo(mRestoreStateParams.mSeekPosition);
                }

                // The loading flag is cleared only after restoring, so listeners see the view
                // already restored when loading ends.
                setLoadingSource(false);
            }

            // On failure the loading flag is cleared before the listener is told, so the listener
            // reads `isLoadingSource()` as false.
            @Override
            public void loadSourceError(SourceException exception) {
                sLogger.e("loadSourceError");
                setLoadingSource(false);

                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onSourceLoadError();
                }
            }
        };
    }

    /**
     * Round-trips the saved distance, fov and matrix from local to online form and back through
     * `CoverParametersConverter`, so the result is rebuilt from the online euler angles. It
     * returns null for null input.
     */
    private CoverParametersConverter.LocalParameters convertParams(RestoreStateParams restoreStateParams) {
        if (restoreStateParams == null) {
            return null;
        }

        CoverParametersConverter.LocalParameters from = new CoverParametersConverter.LocalParameters();
        from.distance = restoreStateParams.mDistance;
        from.fov = restoreStateParams.mFov;
        from.matrix = restoreStateParams.mExtraMatrix;

        CoverParametersConverter.OnlineParameters toOnline = new CoverParametersConverter.OnlineParameters();
        CoverParametersConverter.convertTo(from, toOnline);

        CoverParametersConverter.OnlineParameters fromOnline = new CoverParametersConverter.OnlineParameters();
        fromOnline.distance = toOnline.distance;
        fromOnline.fov = toOnline.fov;
        // The three euler angles are copied into a new array, so the result does not share
        // `toOnline`'s array.
        fromOnline.euler = new double[]{toOnline.euler[0], toOnline.euler[1], toOnline.euler[2]};
        CoverParametersConverter.OnlineParameters to = fromOnline;

        CoverParametersConverter.LocalParameters result = new CoverParametersConverter.LocalParameters();
        CoverParametersConverter.convertFrom(to, result);

        return result;
    }

    /**
     * Of the three render callbacks, only surface size changes are forwarded.
     */
    protected void applyOnRenderListener() {
        mRenderer.setOnRenderListener(new Insta360PanoRenderer.OnRenderListener() {
            @Override
            public void onRenderBefore() {
            }

            @Override
            public void onRenderAfter() {
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onRenderSurfaceSizeChanged(width, height);
                }
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // The default strategy is fisheye; subclasses return another one for the initial render.
        return new FishEyeStrategy();
    }

    /**
     * Panoramic and spherical playback uses `SphericalStitchModel` when the source has an offset
     * and `SphericalModel` otherwise. Panoramic planar playback uses `PlanarStitchModel` for an
     * image with an offset, `ShaderPlanarStitchModel` for other sources with an offset, and an
     * adaptive `PlanarModel` otherwise.
     */
    @SuppressWarnings("WeakerAccess")
    protected RenderModel getRenderModel(String tag) {
        // A new source is built from `mUrl` on each call, so `mUrl` must already hold the URL
        // being played; `play()` sets it first.
        ISource source = SourceFactory.create(mUrl);
        if (mPlayAsPanorama) {
            if (needSpherical()) {
                if (source != null && source.hasOffset()) {
                    return new SphericalStitchModel(tag);
                } else {
                    return new SphericalModel(tag);
                }
            } else {
                if (source != null && source.hasOffset()) {
                    if (source.getType() == SOURCE_TYPE.IMAGE) {
                        return new PlanarStitchModel(tag);
                    } else {
                        return new ShaderPlanarStitchModel(tag);
                    }
                } else {
                    PlanarModel planarModel = new PlanarModel(tag);
                    planarModel.setAdaptiveSizeToSurface(true);
                    return planarModel;
                }
            }
        } else {
            // Non-panoramic playback uses a plane 4 units wide with a height that keeps the
            // source's aspect ratio. For example, 1920x1080 gives a ratio of about 1.778 and a
            // height of 2.25.
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();
            // Multiplying by 1.0f forces float division; integer division of 1920 by 1080 would
            // give 1.
            float ratio = sourceWidth * 1.0f / sourceHeight;
            PlanarModel planarModel = new PlanarModel(tag, 4f, 4f / ratio);
            planarModel.setAdaptiveSizeToSurface(true);
            planarModel.setCameraAutoAdaptive(true);
            return planarModel;
        }
    }

    @SuppressWarnings("WeakerAccessF")
    protected BaseScreen getRenderScreen(String tag) {
        return new SingleScreen();
    }

    /**
     * Subclasses return false to get the planar panoramic models from `getRenderModel` instead of
     * spherical ones.
     */
    protected boolean needSpherical() {
        return true;
    }

    protected float getRenderFrameRate() {
        return 60;
    }

    protected int getPanoramaViewBackgroundColor() {
        // The view itself is opaque black, while the render scene background in
        // `getRenderBackgroundColor` has zero alpha.
        return Color.parseColor("#000000");
    }

    protected int getRenderBackgroundColor() {
        return 0x00000000;
    }

    // Play APIs
    public void playSource(String url) {
        // Plain URLs play as a panorama by default.
        playSource(url, true);
    }

    public void playSource(String url, boolean isPanoramaPlay) {
        playSource(url, isPanoramaPlay, null);
    }

    public void playSource(String url, boolean isPanoramaPlay, RestoreStateParams restoreStateParams) {
        playSourceInner(null, url, isPanoramaPlay, restoreStateParams);
    }

    public void playAirWork(AirWork airWork) {
        playAirWork(airWork, null);
    }

    public void playAirWork(AirWork airWork, RestoreStateParams restoreStateParams) {
        // The panorama flag is the inverse of the work's `isUnPanorama()`.
        playSourceInner(airWork, airWork.getUrl(), !airWork.isUnPanorama(), restoreStateParams);
    }

    /**
     * The request is dropped silently when `SourceFactory` returns null for the URL. Otherwise
     * each call starts its own load thread, so several calls can overlap, and each posts its own
     * `play()`.
     */
    private void playSourceInner(AirWork airWork, String url, boolean isPanoramaPlay, RestoreStateParams restoreStateParams) {
        ISource source = SourceFactory.create(url);
        if (source != null) {
            // `mUrl` still holds the previous URL here, so the old file's gyro data is released.
            // URLs are compared after trimming, so " a.mp4" and "a.mp4" count as the same and keep
            // their data.
            if (mUrl != null && !mUrl.trim().equals("") && !mUrl.trim().equals(url.trim())) {
                // 切换 url 立即释放之前的 Extra 数据
                releaseFileExtras();
            }
            new LoadExtraDataThread(source, airWork, url, isPanoramaPlay, restoreStateParams, this).start();
        }
    }

    // 资源未创建时先创建资源，再根据新的 RenderModel 开始播放
    protected void play(ISource source, AirWork airWork, String url, boolean isPanoramaPlay, RestoreStateParams restoreStateParams) {
        // Runs on the main thread, posted by the load thread; a destroyed view ignores late
        // requests.
        if (mIsDestoryed) {
            return;
        }

        mAirWork = airWork;
        mUrl = url;
        // Any manual offset belongs to the previous source, so it is cleared.
        mOffset = null;
        mPlayAsPanorama = isPanoramaPlay;
        mRestoreStateParams = restoreStateParams;
        mIsUserPaused = false;

        if (!mIsResourcesAvailable) {
            createResources();
        }

        setLoadingSource(true);

        // The new model is chosen from the just-updated `mUrl` and panorama flag. If it is the
        // same type as the current one, the current model is reused and the source starts at once.
        // Otherwise the model is swapped asynchronously and `afterRenderModelReplaced` runs from
        // the renderer's callback.
        RenderModel model = getRenderModel(mRenderer.getId());
        if (mRenderer.getRenderModel().typeEquals(model)) {
            mRenderModel = mRenderer.getRenderModel();

            mRenderer.getSourceManager().start(source);

            // 更新完 mRenderModel 后要立刻重设属性
            resetSettings();

            afterRenderModelReplaced();
        } else {
            mRenderModel = model;
            // The controllers are rebound to the new model before the renderer switches, so
            // gestures and head tracking drive the new layer and camera.
            mGestureController.setHolders(model.getLayerAt(0));
            mGestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
            if (isGestureControllerNeedCamera()) {
                mGestureController.setCamera(model.getCamera());
            } else {
                mGestureController.setCamera(null);
            }

            // For non-spherical models the head tracker keeps its previous holders.
            if (model instanceof SphericalRenderModel) {
                mHeadTrackerController.setHolders(model);
            }

            applySecondaryRenderModel();

            // `mRenderModel` already points to the new model, so the settings are applied to it
            // before the renderer starts the source.
            resetSettings();

            mRenderer.setRenderModelAndStartSource(model, source, new ACallback() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void callback() {
                    afterRenderModelReplaced();
                }
            });
        }
    }

    /**
     * Gyro, logo, filters, purple removal and anti-shake go back to the work's defaults, or to off
     * and original when there is no work. Watermark, head tracker, VR and effect strategy keep
     * their current field values, and the strategy is applied without animation.
     */
    protected void resetSettings() {
        setGyroAutoEnabled(isGyroAutoEnabledDefault());
        setGyroManualMatrix(getGyroManualMatrixDefault());
        setLogoEnabled(isLogoEnabledDefault());
        setStyleFilter(getStyleFilterDefault());
        setBeautyFilterLevel(getBeautyFilterLevelDefault());
        setRemovePurpleEnabled(isRemovePurpleEnabledDefault());
        setAntishakeEnabled(isAntishakeEnabledDefault());
        setWatermarkEnabled(mIsWatermarkEnabled);// 此处不受子类重写影响
        setHeadTrackerEnabled(mIsHeadTrackerEnabled);// 此处不受子类重写影响
        setVREnabled(mIsVREnabled);
        setRenderEffectStrategy(mRenderEffectStrategy, false);
    }

    /**
     * Subclass hook run after the model has been reused or swapped and the source started.
     */
    protected void afterRenderModelReplaced() {

    }

    /**
     * The load thread calls this on its own thread, so `onLoadExtraDataStatusChanged` reaches the
     * listener off the main thread.
     */
    protected void setLoadingExtraData(boolean loadingExtraData) {
        mIsLoadingExtraData = loadingExtraData;

        if (mBasePlayerViewListener != null) {
            mBasePlayerViewListener.onLoadExtraDataStatusChanged();
        }
    }

    public boolean isLoadingExtraData() {
        return mIsLoadingExtraData;
    }

    protected void setLoadingSource(boolean loadingSource) {
        sLogger.d("setLoadingSource " + loadingSource);
        mIsLoadingSource = loadingSource;

        if (mBasePlayerViewListener != null) {
            mBasePlayerViewListener.onSourceLoadStatusChanged();
        }
    }

    public boolean isLoadingSource() {
        return mIsLoadingSource;
    }

    public void seekTo(int position) {
        if (mPlayerDelegate != null) {
            mPlayerDelegate.seekTo(position);
        }
    }

    /**
     * Nothing happens unless something is playing, so the user-pause flag changes only when a
     * pause actually takes effect.
     */
    public void pause(boolean isUserPaused) {
        if (mPlayerDelegate != null && mPlayerDelegate.isPlaying()) {
            mIsUserPaused = isUserPaused;
            mPlayerDelegate.pause();
        }
    }

    /**
     * Resuming always clears the user-pause flag, so the next `onResume` continues playback again.
     */
    public void resume() {
        if (mPlayerDelegate != null && !mPlayerDelegate.isPlaying()) {
            mIsUserPaused = false;
            mPlayerDelegate.resume();
        }
    }

    public void stop() {
        if (mPlayerDelegate != null) {
            mPlayerDelegate.stop();
        }
    }

    public boolean isPlaying() {
        return mPlayerDelegate != null && mPlayerDelegate.isPlaying();
    }

    /**
     * The same player object is destroyed and then initialised again in place.
     */
    public void resetPlayer() {
        if (mPlayerDelegate != null && mPlayerDelegate.getPlayer() != null) {
            mPlayerDelegate.getPlayer().destroy();
            mPlayerDelegate.getPlayer().initPlayer();
        }
    }

    public long getVideoCurrentPosition() {
        // Returns 0 before resources exist and after they are destroyed.
        return mPlayerDelegate != null ? mPlayerDelegate.getCurrentPosition() : 0;
    }

    public long getVideoTotalDuration() {
        return mPlayerDelegate != null ? mPlayerDelegate.getDuration() : 0;
    }

    public AirWork getAirWork() {
        return mAirWork;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * True when there is no renderer or the renderer has no current source yet.
     */
    public boolean isSourceNull() {
        return mRenderer == null || mRenderer.getSourceManager().getCurrentSource() == null;
    }

    // 播放音量控制
    public void setVolume(float volume) {
        if (mPlayerDelegate != null) {
            mPlayerDelegate.setVolume(volume);
        }
    }

    public float getVolume() {
        return mPlayerDelegate != null ? mPlayerDelegate.getVolume() : 0.0f;
    }

    /**
     * The offset is stored and applied only while a source is loaded; otherwise the call is
     * ignored. Marking the model dirty makes the renderer rebuild with the new offset.
     */
    public void setOffset(String offset) {
        if (mRenderer != null) {
            ISource source = mRenderer.getSourceManager().getCurrentSource();
            if (source != null) {
                mOffset = offset; // 记录调整后的 offset
                source.updateOffset(offset);
                mRenderer.getSourceManager().setModelDirty();
            }
        }
    }

    /**
     * The order is a manual offset, then the work's offset, then the loaded source's offset, then
     * "". For example, with no manual offset and a work present, the work's value is returned even
     * if the source has its own.
     */
    public @Nullable
    String getOffset() {
        if (!TextUtils.isEmpty(mOffset)) {
            return mOffset;
        } else if (mAirWork != null) {
            // 有 AirWork 时走 AirWork 的 Offset
            return mAirWork.getOffset();
        } else if (mRenderer != null && mRenderer.getSourceManager() != null && mRenderer.getSourceManager().getCurrentSource() != null) {
            // 否则返回播放内容原有 Offset
            return mRenderer.getSourceManager().getCurrentSource().getOffset();
        } else {
            return "";
        }
    }

    /**
     * Reads from the renderer, so resources must exist; `mRenderer` is null before the first play
     * and after `destroyResources`.
     */
    public double getFov() {
        return mRenderer.getRenderModel().getCamera().getFieldOfView();
    }

    public double getDistance() {
        return mRenderer.getRenderModel().getCamera().getZ();
    }

    public GestureController getGestureController() {
        return mGestureController;
    }

    // Surface event handling
    public void setInterceptTouchEvent(boolean isInterceptTouchEvent) {
        // Needs the PanoramaView, so it applies only between `createResources` and
        // `destroyResources`.
        mPanoramaView.setInterceptTouchEvent(isInterceptTouchEvent);
    }

    // ui methods
    // Rounded corners
    public void setCornerRadius(int radius) {
        SystemUtils.cropViewByCornerRadius(this, radius);
    }

    // resources
    public void destroyResources() {
        // Listeners are detached before the renderer is destroyed, so no load or render callback
        // reaches this view during teardown.
        if (mRenderer != null) {
            mRenderer.getSourceManager().setOnLoadSourceListener(null);
            mRenderer.setOnRenderListener(null);
            mRenderer.onDestroy();
            mRenderer = null;
        }
        mPanoramaView = null;
        if (mPlayerDelegate != null) {
            mPlayerDelegate.setOnPreparedListener(null);
            mPlayerDelegate.setOnStateChangedListener(null);
            mPlayerDelegate = null;
        }
        mRenderModel = null;
        mGestureController = null;
        mHeadTrackerController = null;
        // With the flag false, the next `onResume` replays the source and the next `play()`
        // recreates everything.
        mIsResourcesAvailable = false;
    }

    private void releaseFileExtras() {
        // Builds an ARObject for the current URL only to release its cached video gyro data.
        ARObject arObject = ARObject.create(mUrl);
        arObject.releaseVideoGyroData();
    }

    /*************************************    Action Get & Set    *************************************/

    /*************************************       效果设置      *************************************/
    /*********** 陀螺仪 **********/
    public boolean isGyroAutoEnabledDefault() {
        return mAirWork != null && mAirWork.isGyroAutoEnabled();
    }

    public Matrix4 getGyroAutoMatrixDefault() {
        return mAirWork != null ? mAirWork.getGyroAutoMatrix() : new Matrix4();
    }

    /**
     * When enabled, the work's gyro matrix is applied; otherwise a fresh Matrix4 replaces it.
     */
    public void setGyroAutoEnabled(boolean gyroAutoEnabled) {
        mIsGyroAutoEnabled = gyroAutoEnabled;
        ApplyAttributeUtils.setGyroAutoMatrix(mRenderModel, mUrl, gyroAutoEnabled ? getGyroAutoMatrixDefault() : new Matrix4());
    }

    public boolean isGyroAutoEnabled() {
        return mIsGyroAutoEnabled;
    }

    public Matrix4 getGyroManualMatrixDefault() {
        return mAirWork != null ? mAirWork.getEulerMatrix() : new Matrix4();
    }

    public void setGyroManualMatrix(Matrix4 matrix) {
        mGyroManualMatrix = matrix;
        ApplyAttributeUtils.setGyroManualMatrix(matrix, mRenderModel);
    }

    public Matrix4 getGyroManualMatrix4() {
        return mGyroManualMatrix;
    }

    /*********** Logo *************/
    public boolean isLogoEnabledDefault() {
        return mAirWork != null && mAirWork.isLogoEnabled();
    }

    public Logo getLogoDefault() {
        return AirLogoManager.getInstance().getCurrentLogo();
    }

    /**
     * Enabling applies the current logo from `AirLogoManager`, placed for the spherical or planar
     * layout; disabling removes a logo only if the model has one.
     */
    public void setLogoEnabled(boolean logoEnabled) {
        mIsLogoEnabled = logoEnabled;
        if (logoEnabled) {
            ApplyAttributeUtils.setLogo(getLogoDefault(), FrameworksApplication.getInstance(), needSpherical(), mRenderer.getId(), mRenderModel, mUrl);
        } else {
            if (ApplyAttributeUtils.hasLogo(mRenderModel)) {
                ApplyAttributeUtils.removeLogo(mRenderModel);
            }
        }
    }

    public boolean isLogoEnabled() {
        return mIsLogoEnabled;
    }

    /*********** 滤镜 *************/
    public StyleFilter getStyleFilterDefault() {
        return mAirWork != null ? mAirWork.getStyleFilter() : StyleFilterOriginal.getInstance();
    }

    /**
     * Before resources exist the call is ignored and the stored filter stays the same, so
     * `getStyleFilter` keeps reporting the previous value. The same rule holds for the other
     * renderer-bound setters below.
     */
    public void setStyleFilter(StyleFilter styleFilter) {
        if (mRenderer != null) {
            mStyleFilter = styleFilter;
            ApplyAttributeUtils.setStyleFilter(mStyleFilter, mRenderer);
        }
    }

    public StyleFilter getStyleFilter() {
        return mStyleFilter;
    }

    /*********** 磨皮滤镜 **********/
    public int getBeautyFilterLevelDefault() {
        return mAirWork != null ? mAirWork.getBeautyFilterLevel() : 0;
    }

    public void setBeautyFilterLevel(int filterLevel) {
        if (mRenderer != null) {
            mBeautyFilterLevel = filterLevel;
            ApplyAttributeUtils.setBeautyFilterLevel(mBeautyFilterLevel, mRenderer);
        }
    }

    public int getBeautyFilterLevel() {
        return mBeautyFilterLevel;
    }

    /*********** 防抖 **********/
    public boolean isAntishakeEnabledDefault() {
        return mAirWork != null && mAirWork.isAntiShakeEnabled();
    }

    /**
     * A new anti-shake controller is built on every call from the current URL and player.
     */
    public void setAntishakeEnabled(boolean antishakeEnabled) {
        if (mRenderer != null) {
            mIsAntishakeEnabled = antishakeEnabled;
            ApplyAttributeUtils.setAntishakeEnabled(antishakeEnabled, mRenderer, mRenderModel, getVideoAntishakeController());
        }
    }

    public boolean isAntiShakeEnabled() {
        return mIsAntishakeEnabled;
    }

    public VideoAntiShakeController getVideoAntishakeController() {
        // Needs a player delegate, which exists only while resources are created.
        return new VideoAntiShakeController(mUrl, mPlayerDelegate.getPlayer());
    }

    /*********** 去紫边 **********/
    public boolean isRemovePurpleEnabledDefault() {
        return mAirWork != null && mAirWork.isRemovePurpleBoundary();
    }

    public void setRemovePurpleEnabled(boolean removePurpleEnabled) {
        if (mRenderer != null) {
            mIsRemovePurpleEnabled = removePurpleEnabled;
            ApplyAttributeUtils.setRemovePurpleEnabled(removePurpleEnabled, mRenderer);
        }
    }

    public boolean isRemovePurpleEnabled() {
        return mIsRemovePurpleEnabled;
    }

    /*********** 水印 **********/
    public void setWatermarkEnabled(boolean watermarkEnabled) {
        if (mRenderer != null) {
            mIsWatermarkEnabled = watermarkEnabled;
            // The watermark position comes from the offset hooks, which return 0 unless a subclass
            // overrides them.
            ApplyAttributeUtils.setWatermarkEnabled(watermarkEnabled, mRenderer, getWatermarkXOffset(), getWatermarkYOffSet());
        }
    }

    public boolean isWatermarkEnabled() {
        return mIsWatermarkEnabled;
    }

    @SuppressWarnings("WeakerAccess")
    protected int getWatermarkXOffset() {
        return 0;
    }

    @SuppressWarnings("WeakerAccess")
    protected int getWatermarkYOffSet() {
        return 0;
    }

    /*********** 头部追踪 **********/
    public void setHeadTrackerEnabled(boolean headTrackEnabled) {
        // The requested flag is stored as given, but it takes effect only during panoramic
        // playback; `resetSettings` reapplies it after a later switch back to panorama.
        mIsHeadTrackerEnabled = headTrackEnabled;
        ApplyAttributeUtils.setHeadTrackerEnabled(mPlayAsPanorama && headTrackEnabled, mGestureController, mHeadTrackerController);
    }

    public boolean isHeadTrackerEnabled() {
        return mIsHeadTrackerEnabled;
    }

    /*********** VR 设置 **********/
    public void setVREnabled(boolean vrEnabled) {
        mIsVREnabled = vrEnabled;
        // VR mode also receives the head-tracker flag and the supported orientation, so turning VR
        // off can restore the previous tracker state.
        ApplyAttributeUtils.setVRModeEnabled(mPlayAsPanorama && vrEnabled, mActivity, mIsHeadTrackerEnabled, mRenderer, mGestureController, mHeadTrackerController, getSupportScreenOrientation());
    }

    public boolean isVREnabled() {
        return mIsVREnabled;
    }

    /*********** 特效 **********/
    public void setRenderEffectStrategy(IRenderEffectStrategy renderEffectStrategy, boolean isAnimationEnabled) {
        // A null strategy is ignored and the previous one is kept.
        if (renderEffectStrategy != null) {
            mRenderEffectStrategy = renderEffectStrategy;
            ApplyAttributeUtils.setEffectStrategy(mRenderer, renderEffectStrategy, isAnimationEnabled);
        }
    }

    public IRenderEffectStrategy getRenderEffectStrategy() {
        return mRenderEffectStrategy;
    }

    /*************************************     Listener Const    ************************************/
    public static class RestoreStateParams {
        public int mSeekPosition;
        public double mDistance;
        public double mFov;
        public Matrix4 mExtraMatrix;
    }

    public void setBasePlayerViewListener(IBasePlayerViewListener basePlayerViewListener) {
        this.mBasePlayerViewListener = basePlayerViewListener;
    }

    public interface IBasePlayerViewListener {
        void onLoadExtraDataStatusChanged();

        void onSourceLoadStatusChanged();

        void onVideoPlaying();

        void onVideoPaused();

        void onVideoStopped();

        void onVideoProgressChanged(long current, long duration);

        void onSourceLoadError();

        void onRenderSurfaceSizeChanged(int width, int height);
    }

    /**
     * Holds weak references to the view and the request values so a pending load does not keep
     * them alive; the source itself is held strongly.
     */
    private static class LoadExtraDataThread extends Thread {
        private static final Logger sLogger = Logger.getLogger(BasePlayerView.class);
        private ISource mSource;
        private WeakReference<AirWork> mWeakAirWork;
        private WeakReference<String> mWeakUrl;
        private WeakReference<Boolean> mWeakPlayAsPanorama;
        private WeakReference<RestoreStateParams> mWeakRestoreStateParams;
        private WeakReference<BasePlayerView> mWeakBasePlayerView;

        private LoadExtraDataThread(ISource source, AirWork airWork, String url, Boolean playAsPanorama, RestoreStateParams restoreStateParams, BasePlayerView basePlayerView) {
            // Runs at maximum priority so the extra data is ready before playback starts.
            setPriority(Thread.MAX_PRIORITY);
            mSource = source;
            mWeakAirWork = new WeakReference<>(airWork);
            mWeakUrl = new WeakReference<>(url);
            mWeakPlayAsPanorama = new WeakReference<>(playAsPanorama);
            // The weak reference is created only for non-null params, so a null reference means
            // none were given, while a cleared reference means they were collected.
            if (restoreStateParams != null) {
                mWeakRestoreStateParams = new WeakReference<>(restoreStateParams);
            }
            mWeakBasePlayerView = new WeakReference<>(basePlayerView);
        }

        @Override
        public void run() {
            final BasePlayerView basePlayerView = mWeakBasePlayerView.get();
            final Boolean playAsPanorama = mWeakPlayAsPanorama.get();
            final AirWork airWork = mWeakAirWork.get();
            final String url = mWeakUrl.get();
            final RestoreStateParams restoreStateParams = mWeakRestoreStateParams == null ? null : mWeakRestoreStateParams.get();

            // The load is aborted if any required value was collected; airWork is not checked
            // because it is legitimately null for plain URLs.
            if (basePlayerView == null || playAsPanorama == null || url == null || (mWeakRestoreStateParams != null && restoreStateParams == null)) {
                sLogger.d("run error, params is null");
                sLogger.d("url is " + url);
                sLogger.d("playAsPanorama is " + playAsPanorama);
                sLogger.d("restoreStateParams is " + restoreStateParams);
                sLogger.d("basePlayerView is " + basePlayerView);
                return;
            }

            sLogger.d("load extra data started");
            // This runs on the worker thread, so the listener is notified from it.
            basePlayerView.setLoadingExtraData(true);

            // 开始顺序读取
            ARObject arObject = ARObject.create(FrameworksApplication.getInstance(), url);
            // Returning here clears mIsLoadingExtraData, and play() is never called, so the view
            // stays without a source.
            if (arObject == null) {
                sLogger.e("load ExtraData failed : arObject is null");
                basePlayerView.setLoadingExtraData(false);
                return;
            }
            // Parsing happens between starting and stopping the sequential read. Full parsing runs
            // only for fresh files, and gyro data is parsed only when the file has some that is
            // not yet loaded.
            arObject.startSequenctialRead();
            // 内部有耗时逻辑，子线程
            if (arObject.isFreshFile()) {
                arObject.syncParse();
            }

            if (arObject.hasVideoGyroData() && arObject.getVideoGyroData() == null) {
                arObject.syncParseVideoGyroData();
            }

            // 停止顺序读取
            arObject.stopSequenctialRead();

            // 在子线程提前读取 comment
            ISource source = SourceFactory.create(url);
            // A separate source is created from the URL for this read, and the comment it returns
            // is discarded.
            source.getComment();

            sLogger.d("load extra data ended");
            basePlayerView.setLoadingExtraData(false);

            // 回到主线程播放
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    basePlayerView.play(mSource, airWork, url, playAsPanorama, restoreStateParams);
                }
            });
        }
    }

}
