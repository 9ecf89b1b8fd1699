/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): renders the scene (fork constructor: scene and clear colour, the scene's own camera). */
package org.rajawali3d.postprocessing.passes;

import org.rajawali3d.postprocessing.APass;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

public class RenderPass extends APass {
    protected RajawaliScene mScene;

    /**
     * The clear colour is ignored in this stub, unlike Rajawali's RenderPass, which keeps it as
     * the colour the pass clears to.
     */
    public RenderPass(RajawaliScene scene, int clearColor) {
        mPassType = PassType.RENDER;
        mScene = scene;
        mEnabled = true;
        mClear = true;
        mNeedsSwap = true;
    }

    @Override
    public void render(RajawaliScene scene, RajawaliRenderer renderer, ScreenQuad screenQuad, RenderTarget writeTarget,
                       RenderTarget readTarget, long ellapsedTime, double deltaTime) {
        if (mScene.getCamera().getRotated() != mRotated) {
            mScene.getCamera().setRotated(mRotated);
        }
        if (mRenderToScreen) {
            mScene.setDefaultFrameBuffer(mTargetFb);
        }
        mScene.render(ellapsedTime, deltaTime, mRenderToScreen ? null : writeTarget, mMaterial);
    }
}
