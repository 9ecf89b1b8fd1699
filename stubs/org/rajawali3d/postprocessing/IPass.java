/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a render or effect pass. */
package org.rajawali3d.postprocessing;

import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

public interface IPass extends IPostProcessingComponent {
    enum PassType { RENDER, EFFECT }

    boolean needsSwap();

    void setRenderToScreen(boolean renderToScreen);

    void setSize(int width, int height);

    void render(RajawaliScene scene, RajawaliRenderer renderer, ScreenQuad screenQuad, RenderTarget writeTarget,
                RenderTarget readTarget, long ellapsedTime, double deltaTime);
}
