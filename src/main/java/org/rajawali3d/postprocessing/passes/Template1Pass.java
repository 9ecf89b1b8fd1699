/*
 * MultiViewPass selects this template at index 1. Its render has an empty body, so choosing it
 * draws nothing that frame. The texture name only goes to the EffectPass constructor.
 */
package org.rajawali3d.postprocessing.passes;

import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

public class Template1Pass extends EffectPass {
    public Template1Pass(String textureName) {
        super(textureName);
    }

    @Override
    public void onDestroy() {
    }

    /**
     * MultiViewPass sets the screen flag and target frame buffer before each call, but neither is
     * used here.
     */
    @Override
    public void render(RajawaliScene scene, RajawaliRenderer renderer, ScreenQuad quad, RenderTarget writeTarget, RenderTarget readTarget, long time, double delta) {
    }
}
