/*
 * Static helpers that change how the panorama renderer shows a stream: logo stickers,
 * post-processing filters (style, beauty, purple-fringe removal, watermark), gyro matrices,
 * anti-shake, head tracking, VR split screen and effect strategy. Most post-processing setters
 * queue a task on the renderer through internalOfferTask. That task removes and destroys the
 * component stored under a fixed name, then adds a new one under the same name if the request asks
 * for one. getSourceType decides whether a stream counts as a USB source (ONE). That choice
 * changes the logo's axis and rotation.
 */
package com.melsatra.insta360.ui.view.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageSourceOverBlendFilter;
import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.R;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360.model.manager.model.Logo;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.util.SystemUtils;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.rajawali3d.postprocessing.passes.RmPurplePass;

/**
 * Apply custom attributes
 */
public class ApplyAttributeUtils {

    /**
     * Names under which components and stickers are stored. Each setter removes under its name
     * before it adds under that same name, so the remove and add steps must use the same constant.
     */
    public static final String STYLE_FILTER_NAME = "style_filter_name";
    public static final String BEAUTY_FILTER_NAME = "beauty_filter_name";
    public static final String LOGO_NAME = "logo_name";
    public static final String REMOVE_PURPLE_BOUNDARY_NAME = "remove_purple_boundary_name";
    public static final String WATERMARK_NAME = "watermark_name";

    private static final Logger sLogger = Logger.getLogger(ApplyAttributeUtils.class);

    /**
     * A tag that equals the camera's USB stream name, ignoring case, is ONE without any parsing.
     * Any other tag is parsed with ARObject.create and counts as ONE only if its trigger source is
     * the USB value. Everything else is DEFAULT.
     */
    public static SourceType getSourceType(String streamTag) {
        if (streamTag.equalsIgnoreCase(AirCamera.getInstance().getUSBStreamName())) {
            return SourceType.ONE;
        } else {
            ARObject arObject = ARObject.create(streamTag);
            if (arObject.getTriggerSource() == ExtraMetadata.TriggerSource.USB.getValue()) {
                return SourceType.ONE;
            } else {
                return SourceType.DEFAULT;
            }
        }
    }

    /**
     * The matrix goes to the post-matrix slot of the model, and streamTag is not read.
     * setGyroManualMatrix fills the pre-matrix slot, so the two matrices sit on opposite sides of
     * the model's own transform.
     */
    public static void setGyroAutoMatrix(RenderModel renderModel, String streamTag, Matrix4 gyroAutoMatrix) {
        renderModel.setPostMatrix(gyroAutoMatrix);
    }

    public static void setGyroManualMatrix(Matrix4 gyroManualMatrix, RenderModel renderModel) {
        renderModel.setPreMatrix(gyroManualMatrix);
    }

    /**
     * The source type comes from sceneTag, while the sticker itself is built for streamTag. The
     * four branches differ only in spherical or planar factory and in custom id or bundled
     * resource id. All of them pass angle times 0.65 (an angle of 100 becomes 65), the axis and
     * rotation from the helpers below, the logo's alpha, and true.
     */
    public static void setLogo(final Logo logo, Context context, boolean isSphericalSticker, final String streamTag,
        RenderModel renderModel, final String sceneTag) {
        final SourceType sourceType = getSourceType(sceneTag);

        ISticker sticker;
        if (isSphericalSticker) {
            if (logo.isCustomLogo()) {
                sticker = StickerFactory.createSphericalSticker(context,
                    streamTag,
                    logo.getLogoId(),
                    logo.getAngle() * 0.65,
                    getLogoVector(sourceType),
                    getLogoRotation(logo, sourceType),
                    logo.getAlpha(),
                    true
                );
            } else {
                sticker = StickerFactory.createSphericalSticker(context,
                    streamTag,
                    logo.getLogoResId(),
                    logo.getAngle() * 0.65,
                    getLogoVector(sourceType),
                    getLogoRotation(logo, sourceType),
                    logo.getAlpha(),
                    true
                );
            }
        } else {
            if (logo.isCustomLogo()) {
                sticker = StickerFactory.createPlanarSticker(context,
                    streamTag,
                    logo.getLogoId(),
                    logo.getAngle() * 0.65,
                    getLogoVector(sourceType),
                    getLogoRotation(logo, sourceType),
                    logo.getAlpha(),
                    true
                );
            } else {
                sticker = StickerFactory.createPlanarSticker(context,
                    streamTag,
                    logo.getLogoResId(),
                    logo.getAngle() * 0.65,
                    getLogoVector(sourceType),
                    getLogoRotation(logo, sourceType),
                    logo.getAlpha(),
                    true
                );
            }
        }
        // Clearing any old sticker first means a second call replaces the logo instead of adding
        // one under a name that is already taken.
        removeLogo(renderModel);
        renderModel.getStickerManager().addSticker(LOGO_NAME, sticker);
    }

    public static void removeLogo(RenderModel renderModel) {
        renderModel.getStickerManager().removeSticker(LOGO_NAME);
    }

    /**
     * Checks the scene graph under the model's last node for a child named LOGO_NAME, not the
     * sticker manager's own records.
     */
    public static boolean hasLogo(RenderModel renderModel) {
        return renderModel.getLastNode().getChildByName(LOGO_NAME) != null;
    }

    /**
     * USB (ONE) sources put the logo on the positive X axis; all others use negative Y.
     */
    public static Vector3 getLogoVector(SourceType sourceType) {
        return sourceType == SourceType.ONE ? Vector3.X : Vector3.NEG_Y;
    }

    /**
     * For ONE sources the rotation is shifted by −90 to go with the X axis above, so a stored
     * rotation of 30 gives −60. DEFAULT sources keep 30.
     */
    public static int getLogoRotation(Logo logo, SourceType sourceType) {
        return sourceType == SourceType.ONE ? logo.getRotation() - 90 : logo.getRotation();
    }

    /**
     * The change runs later, when the renderer runs its queued tasks, not during this call. A
     * filter whose newGPUImageFilter returns null only removes the current style pass, which is
     * how "no style" is applied.
     */
    public static void setStyleFilter(final StyleFilter filter, final Insta360PanoRenderer renderer) {
        sLogger.d("setStyleFilter " + filter);
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // 移除旧 component
                IPostProcessingComponent oldComponent = renderer.getPostProcessingManager().removeComponent(STYLE_FILTER_NAME);
                if (oldComponent != null) {
                    // The removed component is destroyed here because removal alone does not call
                    // onDestroy, so its resources would otherwise stay allocated.
                    oldComponent.onDestroy();
                }
                // 添加新 component
                GPUImageFilter gpuImageFilter = filter.newGPUImageFilter();
                if (gpuImageFilter != null) {
                    RajawaliFilterAdapter adapter = new RajawaliFilterAdapter(renderer, gpuImageFilter);
                    adapter.setName(STYLE_FILTER_NAME);
                    renderer.getPostProcessingManager().addPass(adapter);
                }
            }
        });
    }

    /**
     * A level of 0 or below only removes the beauty pass. A positive level maps to a zero-based
     * filter type, so level 3 builds BeautifyTypeFilter with 2.
     */
    public static void setBeautyFilterLevel(final int level, final Insta360PanoRenderer renderer) {
        sLogger.d("setBeautyFilterLevel " + level);
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // 移除旧 component
                IPostProcessingComponent oldComponent = renderer.getPostProcessingManager().removeComponent(BEAUTY_FILTER_NAME);
                if (oldComponent != null) {
                    oldComponent.onDestroy();
                }
                // 添加新 component
                BeautifyTypeFilter beautyFilter = null;
                if (level > 0) {
                    beautyFilter = new BeautifyTypeFilter(FrameworksApplication.getInstance(), level - 1);
                }
                if (beautyFilter != null) {
                    RajawaliFilterAdapter adapter = new RajawaliFilterAdapter(renderer, beautyFilter);
                    adapter.setName(BEAUTY_FILTER_NAME);
                    renderer.getPostProcessingManager().addPass(adapter);
                }
            }
        });
    }

    /**
     * Enabling and disabling are both queued on the renderer. The controller is registered and
     * removed under its simple class name, so both paths must use the same key.
     */
    public static void setAntishakeEnabled(final boolean enable, final Insta360PanoRenderer renderer, final RenderModel renderModel, final VideoAntiShakeController videoAntiShakeController) {
        if (enable) {
            renderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    // 初始化模型
                    renderModel.buildModel(renderer, renderer.getSourceManager().getCurrentSource());

                    // 初始化需要防抖的层
                    if (renderModel instanceof SphericalRenderModel) {
                        // A spherical model stabilises only layer 1, while a planar model is
                        // passed as a whole. Any other model type gets no holders but the
                        // controller is still enabled and added.
                        videoAntiShakeController.setHolders(renderModel.getLayerAt(1));
                    } else if (renderModel instanceof PlanarRenderModel) {
                        videoAntiShakeController.setHolders(renderModel);
                    }

                    // 开启防抖
                    videoAntiShakeController.setEnabled(enable);
                    renderer.getControllerManager().addController(VideoAntiShakeController.class.getSimpleName(), videoAntiShakeController);
                }
            });
        } else {
            renderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    renderer.getControllerManager().removeController(VideoAntiShakeController.class.getSimpleName());
                    // Layer 1 is set back to an identity quaternion, so the last stabilising
                    // rotation does not stay after the controller is removed.
                    renderModel.getLayerAt(1).setOrientation(new Quaternion());
                }
            });
        }
    }

    public static void setRemovePurpleEnabled(final boolean enable, final Insta360PanoRenderer renderer) {
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // 移除旧 component
                IPostProcessingComponent oldComponent = renderer.getPostProcessingManager().removeComponent(REMOVE_PURPLE_BOUNDARY_NAME);
                if (oldComponent != null) {
                    oldComponent.onDestroy();
                }
                // 添加新 component
                if (enable) {
                    RmPurplePass rmPurpleFilterPass = new RmPurplePass(renderer.getId());
                    rmPurpleFilterPass.setName(REMOVE_PURPLE_BOUNDARY_NAME);
                    // The pass is inserted at index 1 rather than appended, so it keeps that
                    // position in the pass list even when other passes are added after it with
                    // addPass.
                    renderer.getPostProcessingManager().insertPass(1, rmPurpleFilterPass);
                }
            }
        });
    }

    public static void setWatermarkEnabled(final boolean enable, final Insta360PanoRenderer renderer, final int offsetX, final int offsetY) {
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // 移除旧 component
                IPostProcessingComponent oldComponent = renderer.getPostProcessingManager().removeComponent(WATERMARK_NAME);
                if (oldComponent != null) {
                    oldComponent.onDestroy();
                }
                // 添加新 component
                if (enable) {
                    GPUImageSourceOverBlendFilter gpuImageSourceOverBlendFilter = new GPUImageSourceOverBlendFilter();
                    // The logo drawable is loaded as blend bitmap 0. Its pixel size is then read
                    // so the rect can be worked out from the drawable's real dimensions.
                    gpuImageSourceOverBlendFilter.setBitmapByIndex(FrameworksApplication.getInstance().getResources(), R.drawable.insta360_air_video_logo, 0);
                    int[] size = SystemUtils.getResourceWidthAndHeight(R.drawable.insta360_air_video_logo);
                    // The placement rect comes from the default viewport size, the logo size and
                    // the caller's offsets. A later viewport change does not move an existing
                    // watermark until this is called again.
                    CropRect cropRect = SystemUtils.getWatermarkRect(renderer.getDefaultViewportWidth(), renderer.getDefaultViewportHeight(), size[0], size[1], offsetX, offsetY);
                    gpuImageSourceOverBlendFilter.setBoarder(cropRect);
                    RajawaliFilterAdapter adapter = new RajawaliFilterAdapter(renderer, gpuImageSourceOverBlendFilter);
                    adapter.setName(WATERMARK_NAME);
                    renderer.getPostProcessingManager().addPass(adapter);
                }
            }
        });
    }

    /**
     * With head tracking on, vertical drag is turned off and the gesture holders are reset before
     * the tracker starts, so gyro and drag do not both rotate the view. Turning it off gives
     * vertical drag back and resets the tracker's holders after it stops.
     */
    public static void setHeadTrackerEnabled(boolean enable, GestureController gestureController, HeadTrackerController headTrackerController) {
        if (enable) {
            // 开启陀螺仪跟随
            gestureController.setVerticalEnabled(false);
            gestureController.resetHolders();
            headTrackerController.setEnabled(true);
        } else {
            // 关闭陀螺仪跟随
            gestureController.setVerticalEnabled(true);
            headTrackerController.setEnabled(false);
            headTrackerController.resetHolders();
        }
    }

    /**
     * Does nothing unless the current screen is a DoubleScreen. Entering VR always forces head
     * tracking on. Leaving VR restores the caller's isHeadTrackerEnabled choice and the given
     * orientation.
     */
    public static void setVRModeEnabled(boolean enable, Activity associatedActivity, boolean isHeadTrackerEnabled, Insta360PanoRenderer renderer, GestureController gestureController, HeadTrackerController headTrackerController, int screenOrientation) {
        if (renderer.getRenderScreen() instanceof DoubleScreen) {
            if (enable) {
                // Layer 0 is set back to identity so the view starts from a neutral orientation
                // before the gyro takes over.
                renderer.getRenderModel().getLayerAt(0).setOrientation(new Quaternion());

                // 进入VR模式
                ((DoubleScreen) renderer.getRenderScreen()).setSingle(false);
                setHeadTrackerEnabled(true, gestureController, headTrackerController);
                // The tracker and the activity get the same orientation, so the tracker reads the
                // sensor in the frame the screen will actually use.
                headTrackerController.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                associatedActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                // 退出VR模式
                ((DoubleScreen) renderer.getRenderScreen()).setSingle(true);
                setHeadTrackerEnabled(isHeadTrackerEnabled, gestureController, headTrackerController);
                headTrackerController.setScreenOrientation(screenOrientation);
                associatedActivity.setRequestedOrientation(screenOrientation);
            }
        }
    }

    /**
     * withAnimation picks the renderer's animated switch. Otherwise the strategy is set directly.
     */
    public static void setEffectStrategy(Insta360PanoRenderer renderer, IRenderEffectStrategy renderEffectStrategy, boolean withAnimation) {
        if (withAnimation) {
            renderer.setRenderEffectStrategyWithAnimation(renderEffectStrategy);
        } else {
            // 立即生效
            renderer.setRenderEffectStrategy(renderEffectStrategy);
        }
    }

    /**
     * ONE marks USB-triggered or USB-named streams, as decided by getSourceType. DEFAULT covers
     * every other stream.
     */
    public enum SourceType {
        DEFAULT, ONE
    }

}
