/*
 * Delegates rendering to one of four template passes built in the constructor. The choice is made
 * by ChangeTemplate, so the chain sees a single pass whose drawing can switch between frames.
 */
package org.rajawali3d.postprocessing.passes;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.postprocessing.APass;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

public class MultiViewPass extends APass {
    private int mIndex;
    /**
     * Indexes 0 to 3 map to Template0Pass through Template3Pass in the order they are added.
     */
    List<APass> mTemplate = new ArrayList<>();

    public MultiViewPass(String textureName) {
        mTemplate.add(new Template0Pass(textureName));
        mTemplate.add(new Template1Pass(textureName));
        mTemplate.add(new Template2Pass(textureName));
        mTemplate.add(new Template3Pass(textureName));
        mIndex = 0;
    }

    /**
     * There is no range check here, so an index outside 0 to 3 makes mTemplate.get throw on the
     * next render.
     */
    public void ChangeTemplate(int index) {
        mIndex = index;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void render(RajawaliScene scene, RajawaliRenderer renderer, ScreenQuad quad, RenderTarget writeTarget, RenderTarget readTarget, long time, double delta) {
        // Only the selected template renders; this pass's mRenderToScreen and target frame buffer
        // are passed on to it.
        APass template = mTemplate.get(mIndex);
        template.setRenderToScreen(mRenderToScreen);
        template.setTargetFb(mTargetFb);
        template.render(scene, renderer, quad, writeTarget, readTarget, time, delta);
    }
}
