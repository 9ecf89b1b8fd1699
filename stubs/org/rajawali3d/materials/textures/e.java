/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fork's obfuscated GlTarget-backed video texture; the callback hands the player its GlTarget, a(params) takes the newest frame. */
package org.rajawali3d.materials.textures;

import com.melsatra.arplayer.GlTarget;

public class e extends ATexture {
    public interface a {
        void a(GlTarget target);

        void b(GlTarget target);
    }

    private final a mCallback;
    private final GlTarget.OnFrameRenderCallback mFrameRenderCallback;
    private GlTarget mGlTarget;

    public e(String rendererId, String name, a callback, GlTarget.OnFrameRenderCallback frameRenderCallback) {
        super(rendererId, TextureType.VIDEO_TEXTURE, name);
        mCallback = callback;
        mFrameRenderCallback = frameRenderCallback;
    }

    @Override
    protected void onAdd() {
        mGlTarget = new GlTarget();
        mGlTarget.setOnFrameRenderCallback(mFrameRenderCallback);
        if (mCallback != null) {
            mCallback.a(mGlTarget);
        }
    }

    @Override
    protected void onRemove() {
        if (mGlTarget != null) {
            if (mCallback != null) {
                mCallback.b(mGlTarget);
            }
            mGlTarget.release();
            mGlTarget = null;
        }
    }

    /** Takes the frame handed on by the GlTarget callback (the target and its shadow texture). */
    public void a(Object... params) {
    }
}
