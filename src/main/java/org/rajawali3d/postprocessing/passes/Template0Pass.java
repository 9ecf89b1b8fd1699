/*
 * Draws the scene with mMaterial, either to mTargetFb when rendering to screen or into the chain's
 * write target. The constructor ignores its texture name.
 */
package org.rajawali3d.postprocessing.passes;

import org.rajawali3d.postprocessing.APass;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

public class Template0Pass extends APass {

    public Template0Pass(String textureName) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void render(RajawaliScene scene, RajawaliRenderer renderer, ScreenQuad quad, RenderTarget writeTarget, RenderTarget readTarget, long time, double delta) {
        if (mRenderToScreen) {
            scene.setDefaultFrameBuffer(mTargetFb);
        }
        // A null target selects the default frame buffer set just above.
        scene.render(time, delta, mRenderToScreen ? null : writeTarget, mMaterial);
    }
}
