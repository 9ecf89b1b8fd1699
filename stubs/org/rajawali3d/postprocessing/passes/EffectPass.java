/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a full-screen effect pass built from raw shader resources (fork constructor: the renderer id). */
package org.rajawali3d.postprocessing.passes;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.postprocessing.APass;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

public class EffectPass extends APass {
    protected final String mRendererId;
    protected VertexShader mVertexShader;
    protected FragmentShader mFragmentShader;

    public EffectPass(String rendererId) {
        mRendererId = rendererId;
        mPassType = PassType.EFFECT;
        mNeedsSwap = true;
        mClear = false;
        mEnabled = true;
    }

    protected void createMaterial(int vertexShaderResourceId, int fragmentShaderResourceId) {
        mVertexShader = new VertexShader(vertexShaderResourceId);
        mFragmentShader = new FragmentShader(fragmentShaderResourceId);
        mMaterial = new Material(mRendererId, mVertexShader, mFragmentShader);
    }

    @Override
    public void render(RajawaliScene scene, RajawaliRenderer renderer, ScreenQuad screenQuad, RenderTarget writeTarget,
                       RenderTarget readTarget, long ellapsedTime, double deltaTime) {
        mReadTarget = readTarget;
        mWriteTarget = writeTarget;
        // This stub only sets the quad's material and pass and draws nothing, unlike Rajawali's
        // EffectPass, which then renders the scene to the screen or to the write target.
        screenQuad.setMaterial(mMaterial);
        screenQuad.setEffectPass(this);
    }
}
