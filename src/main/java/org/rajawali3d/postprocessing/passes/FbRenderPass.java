/*
 * Renders a scene through its own camera and, optionally, its own clear color, then puts back the
 * scene's previous camera and a clear color for later passes. Output goes to mTargetFb when
 * rendering to screen, otherwise to the chain's write target, and mNeedsSwap asks the chain to
 * swap targets afterwards.
 */
package org.rajawali3d.postprocessing.passes;

import android.graphics.Color;
import android.opengl.GLES20;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.postprocessing.APass;
import org.rajawali3d.postprocessing.IPass;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

public class FbRenderPass extends APass {

    protected RajawaliScene mScene;
    protected Camera mCamera;
    /**
     * Packed ARGB color, where 0 means the current clear color is left unchanged.
     */
    protected int mClearColor;
    protected Camera mOldCamera;
    protected int mOldClearColor;

    public FbRenderPass(RajawaliScene scene, Camera camera, int clearColor) {
        mPassType = IPass.PassType.RENDER;

        mScene = scene;
        mCamera = camera;
        mClearColor = clearColor;

        mOldClearColor = 0;
        mEnabled = true;
        mClear = true;
        mNeedsSwap = true;
    }

    @Override
    public void render(RajawaliScene scene, RajawaliRenderer renderer, ScreenQuad effectQuad,
                       RenderTarget writeRenderTarget, RenderTarget readRenderTarget,
                       long frameTime, double deltaTime) {
        // The color restored afterwards is the background of the renderer's current scene, not
        // whatever clear color GL held before this call.
        if (mClearColor != 0) {
            mOldClearColor = renderer.getCurrentScene().getBackgroundColor();
            GLES20.glClearColor(Color.red(mClearColor) / 255.f, Color.green(mClearColor) / 255.f, Color.blue(mClearColor) / 255.f, Color.alpha(mClearColor) / 255.f);
        }
        // mScene, not the scene argument, is the one whose camera is switched and which is drawn.
        mOldCamera = mScene.getCamera();
        mScene.switchCamera(mCamera);
        if (mRenderToScreen) {
            mScene.setDefaultFrameBuffer(mTargetFb);
        }
        mScene.render(frameTime, deltaTime, mRenderToScreen ? null : writeRenderTarget, mMaterial);
        mScene.switchCamera(mOldCamera);
        if (mClearColor != 0) {
            GLES20.glClearColor(Color.red(mOldClearColor) / 255.f, Color.green(mOldClearColor) / 255.f, Color.blue(mOldClearColor) / 255.f, Color.alpha(mOldClearColor) / 255.f);
        }
    }

    @Override
    public void onDestroy() {

    }
}
