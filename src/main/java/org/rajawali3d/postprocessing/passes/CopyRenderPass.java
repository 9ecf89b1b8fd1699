/*
 * Gives other code a texture copy of each frame: the RenderTarget built in the constructor is
 * registered with the renderer, filled during render, and exposed through getRenderTarget.
 */
package org.rajawali3d.postprocessing.passes;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.melsatra.insta360.sdk.R;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

/**
 * Render pass with an extra render target backed by a texture. The scene is rendered
 * once to the default frame buffer and once more into that render target.
 */
public class CopyRenderPass extends EffectPass {
    private RenderTarget mRenderTarget;

    public CopyRenderPass(String textureName, RajawaliRenderer renderer, int w, int h) {
        super(renderer.getId());
        // render never draws into the chain's write target, so no read/write swap is requested
        // after this pass.
        mNeedsSwap = false;

        mRenderTarget = new RenderTarget(renderer.getId(), textureName, w, h, 0, 0, false, false,
            GLES20.GL_TEXTURE_2D, Bitmap.Config.ARGB_8888, ATexture.FilterType.LINEAR, ATexture.WrapType.CLAMP);
        // Registering the target with the renderer is what lets scene.render draw into it later.
        renderer.addRenderTarget(mRenderTarget);

        createMaterial(R.raw.minimal_vertex_shader, R.raw.copy_fragment_shader);
    }

    public RenderTarget getRenderTarget() {
        return mRenderTarget;
    }

    @Override
    public void render(RajawaliScene scene, RajawaliRenderer renderer, ScreenQuad effectQuad,
                       RenderTarget writeRenderTarget, RenderTarget readRenderTarget,
                       long frameTime, double deltaTime) {
        mReadTarget = readRenderTarget;
        mWriteTarget = writeRenderTarget;
        effectQuad.setMaterial(mMaterial);
        effectQuad.setEffectPass(this);

        // Passing null draws to the default frame buffer. The second call then draws the same
        // frame into mRenderTarget, whose texture is what getRenderTarget hands out.
        scene.render(frameTime, deltaTime, null);
        scene.render(frameTime, deltaTime, mRenderTarget);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setSize(int width, int height) {
        // The render target's width and height are set to the pass's new size, so the copy matches
        // the viewport dimensions.
        super.setSize(width, height);
        mRenderTarget.setWidth(width);
        mRenderTarget.setHeight(height);
    }
}
