/*
 * Shows video through a panorama renderer, either as a flat plane or as a sphere. Construction
 * builds the PanoramaView, then the renderer, then a gesture controller, since the controller
 * reads the renderer's model. When the renderer asks the player factory for a player, it gets a
 * ChatFramePlayer whose surface events are forwarded to the registered Listener. setPlayAsPanorama
 * swaps the render model at runtime and turns drag gestures on only in spherical mode.
 */
package com.melsatra.insta360.videocall.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.melsatra.insta360.ui.view.player.ApplyAttributeUtils;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public class ChatFramePlayerView extends FrameLayout {

    public interface Listener{
        void onSurfaceCreate(Surface surface);
        void onSurfaceRelease(Surface surface);
    }

    private final Logger sLogger = Logger.getLogger(ChatFramePlayerView.class);

    private ChatFramePlayer mChatFramePlayer;
    private Listener mListener;
    private PanoramaView mPanoramaView;
    private Insta360PanoRenderer mRenderer;
    private GestureController mGestureController;
    /**
     * Handed to the renderer at init and replaced by setRenderEffectStrategy. setPlayAsPanorama
     * applies a fresh FishEyeStrategy without updating this field.
     */
    private IRenderEffectStrategy mRenderEffectStrategy = new FishEyeStrategy();

    /**
     * False at start, so the first render model is the 9:16 planar one and gestures start
     * disabled.
     */
    private boolean mPlayAsPanorama;
    private boolean mIsDestoryed;
    private boolean mIsResourcesAvailable;

    public ChatFramePlayerView(@NonNull Context context) {
        this(context,null);
    }

    public ChatFramePlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatFramePlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();

    }

    /**
     * The early return stops a repeated call from rebuilding the model. The flag must be set
     * before getRenderModel, because that method reads it to choose spherical or planar.
     */
    public void setPlayAsPanorama(boolean playAsPanorama) {
        if (mPlayAsPanorama == playAsPanorama) {
            return;
        }
        mPlayAsPanorama = playAsPanorama;
        if (mRenderer != null) {
            RenderModel renderModel = getRenderModel(mRenderer.getId());
            // The controller is re-pointed at the new model's layer and camera; otherwise drags
            // would move the discarded model.
            mGestureController.setHolders(renderModel.getLayerAt(0));
            mGestureController.setCamera(renderModel.getCamera());
            mGestureController.setEnabled(mPlayAsPanorama);
            mRenderer.replaceRenderModel(renderModel, null, true);
            // Apply fish eye effect strategy
            if (!playAsPanorama) {
                // Only leaving panorama mode resets the effect to fish eye, with animation.
                // Entering panorama mode keeps whatever strategy is active.
                mRenderer.setRenderEffectStrategyWithAnimation(new FishEyeStrategy());
            }
        }
    }

    public void setInterceptTouchEvent(boolean intercept){
        mPanoramaView.setInterceptTouchEvent(intercept);
    }

    public void setRenderEffectStrategy(IRenderEffectStrategy strategy, boolean animation) {
        // A null strategy is ignored, leaving both the field and the renderer unchanged.
        if (strategy != null) {
            this.mRenderEffectStrategy = strategy;
            ApplyAttributeUtils.setEffectStrategy(mRenderer, strategy, animation);
        }
    }

    /**
     * Order matters here. createRenderer reads mPlayAsPanorama and mRenderEffectStrategy, and
     * createGestureController reads the renderer's model. So the flags are reset first and the
     * renderer is built before the controller.
     */
    private void initView(){
        mPlayAsPanorama = false;
        mIsDestoryed = false;
        mIsResourcesAvailable = false;

        // Panorama View
        mPanoramaView = new PanoramaView(getContext());
        mPanoramaView.setFrameRate(60.0);
        // render when dirty
        mPanoramaView.setRenderMode(PanoramaView.RENDERMODE_WHEN_DIRTY);
        mPanoramaView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRenderer = createRenderer();
        applyRenderer();

        mGestureController = createGestureController();
        applyGestureController();

        mIsResourcesAvailable = true;
        addView(mPanoramaView);

    }

    private Insta360PanoRenderer createRenderer(){
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(FrameworksApplication.getInstance());
        // Seamless processing follows the "setting_use_seamless" preference and defaults to on
        // when nothing has been stored.
        renderer.getSeamlessWorker().setEnabled(SharedPreferenceUtils.getBoolean("setting_use_seamless",true));
        // The player factory supplies the surface player, and the model comes from getRenderModel,
        // keyed by the renderer's own id.
        renderer.init(SourceFactory.create("usb://.mp4"), mRenderEffectStrategy, createPlayerFactory(), getRenderModel(renderer.getId()), new SingleScreen());
        return renderer;
    }

    private RenderModel getRenderModel(String id) {
        if (mPlayAsPanorama) {
            return new SphericalModel(id);
        } else {
            // 9 by 16 gives the flat plane a portrait aspect.
            return new PlanarModel(id, 9.0F, 16.0F);
        }
    }

    private void applyRenderer(){
        mPanoramaView.setRenderer(mRenderer);
    }

    private GestureController createGestureController(){
        GestureController gestureController = new GestureController(FrameworksApplication.getInstance(), null);
        gestureController.setHolders(mRenderer.getRenderModel().getLayerAt(0));
        gestureController.setCamera(mRenderer.getRenderModel().getCamera());
        // Gestures follow the panorama flag, so dragging does nothing in flat mode. Both axes are
        // allowed once gestures are enabled.
        gestureController.setEnabled(mPlayAsPanorama);
        gestureController.setVerticalEnabled(true);
        gestureController.setHorizontalEnabled(true);
        return gestureController;
    }

    private void applyGestureController(){
        mRenderer.getControllerManager().addController(GestureController.class.getSimpleName(), mGestureController);
    }

    private IPlayerFactory createPlayerFactory() {

        return new IPlayerFactory() {

            @Override
            public ISurfacePlayer makePlayer(PlayerCallback callback) {
                sLogger.d("Create Surface Player");
                mChatFramePlayer = new ChatFramePlayer();
                mChatFramePlayer.setCallBack(mChatFramePlayerCallback);
                return mChatFramePlayer;
            }
        };
    }

    public void setListener(Listener listener){
        mListener = listener;

    }

    public Surface getSurface(){

        // Returns null until the renderer has asked the factory for a player.
        return mChatFramePlayer!=null ? mChatFramePlayer.getSurface() : null;

    }

    /**
     * Bridges player surface events to the listener. Events that arrive before setListener is
     * called are dropped, not queued.
     */
    private ChatFramePlayer.CallBack mChatFramePlayerCallback = new ChatFramePlayer.CallBack() {
        @Override
        public void onSurfaceCreate(Surface surface) {

            if(mListener != null){
                mListener.onSurfaceCreate(surface);
            }

        }

        @Override
        public void onSurfaceRelease(Surface surface) {

            if(mListener != null){
                mListener.onSurfaceRelease(surface);
            }

        }
    };

    public SurfaceView getSurfaceView(){
        // Returns null when the panorama view is missing or its rendering view is not a
        // SurfaceView.
        return mPanoramaView == null ? null : mPanoramaView.getView() instanceof SurfaceView ? ((SurfaceView) mPanoramaView.getView()) : null;
    }

}
