/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fork's obfuscated texture view that hosts a renderer (see c for how frames run). */
package org.rajawali3d.f;

import android.content.Context;
import android.view.TextureView;

public class e extends TextureView {
    private final c host = new c(this);

    public e(Context context) {
        super(context);
    }

    /**
     * The flag is ignored here, unlike a GL-backed view, which keeps its EGL context across a
     * pause when this is set.
     */
    public void setPreserveEGLContextOnPause(boolean preserve) {
    }

    public void setSurfaceRenderer(b renderer) throws IllegalStateException {
        host.setSurfaceRenderer(renderer);
    }

    public void setFrameRate(double rate) {
        host.setFrameRate(rate);
    }

    public void setRenderMode(int renderMode) {
        host.setRenderMode(renderMode);
    }

    public void onResume() {
        host.onResume();
    }

    public void onPause() {
        host.onPause();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        host.sizeChanged(w, h);
    }

    @Override
    protected void onDetachedFromWindow() {
        host.destroySurface();
        super.onDetachedFromWindow();
    }
}
