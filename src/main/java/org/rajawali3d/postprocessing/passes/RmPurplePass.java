/*
 * Renders the scene with an effect material made from the minimal vertex shader and the rm_purple
 * fragment shader. The material is created on the first render. The image goes to the target frame
 * buffer when rendering to screen, otherwise to the chain's write target.
 */
package org.rajawali3d.postprocessing.passes;

import com.melsatra.insta360.sdk.R;

import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

public class RmPurplePass extends EffectPass {
    /**
     * False until initMaterial runs once, so the material is built only on the first frame.
     */
    private boolean mInitMaterial;

    public RmPurplePass(String textureName) {
        super(textureName);
    }

    private void initMaterial() {
        if(!mInitMaterial) {
            mInitMaterial = true;
            createMaterial(R.raw.minimal_vertex_shader, R.raw.rm_purple_fragment_shader);
        }
    }

    @Override
    public void render(RajawaliScene scene, RajawaliRenderer renderer, ScreenQuad quad, RenderTarget writeTarget, RenderTarget readTarget, long time, double delta) {
        initMaterial();

        mReadTarget = readTarget;
        mWriteTarget = writeTarget;
        quad.setMaterial(mMaterial);
        quad.setEffectPass(this);

        // keep the camera's rotation flag in sync with this pass
        if(scene.getCamera().getRotated() != mRotated) {
            scene.getCamera().setRotated(mRotated);
        }
        // When drawing to screen, the scene's default frame buffer is pointed at mTargetFb and
        // null selects it; otherwise writeTarget receives the image.
        if (mRenderToScreen) {
            scene.setDefaultFrameBuffer(mTargetFb);
        }
        scene.render(time, delta, mRenderToScreen ? null : writeTarget);
    }
}
