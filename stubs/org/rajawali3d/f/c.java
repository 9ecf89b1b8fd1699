/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): what the two host views share. No EGL surface is made: once the view has a size and a renderer, it calls the renderer's surface callbacks, and runs frames on the main looper one frame interval after a request (continuously in continuous mode while resumed). */
package org.rajawali3d.f;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

class c implements a {
    static final int RENDERMODE_WHEN_DIRTY = 0;
    static final int RENDERMODE_CONTINUOUSLY = 1;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private b renderer;
    private double frameRate = 60;
    private int renderMode = RENDERMODE_WHEN_DIRTY;
    private boolean surfaceCreated;
    private boolean paused;
    private boolean framePending;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            framePending = false;
            if (renderer == null || !surfaceCreated || paused) {
                return;
            }
            // The renderer is handed null where a GL-backed view passes its live GL10 and, in
            // createSurface, its EGLConfig.
            renderer.onRenderFrame(null);
            if (renderMode == RENDERMODE_CONTINUOUSLY) {
                requestRenderUpdate();
            }
        }
    };

    c(View view) {
        this.view = view;
    }

    void setSurfaceRenderer(b renderer) {
        if (this.renderer != null) {
            throw new IllegalStateException("A renderer has already been set for this view.");
        }
        this.renderer = renderer;
        renderer.setRenderSurface(this);
        if (renderer.getFrameRate() > 0) {
            frameRate = renderer.getFrameRate();
        }
        createSurface(view.getWidth(), view.getHeight());
    }

    void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
        if (renderer instanceof org.rajawali3d.renderer.RajawaliRenderer && frameRate > 0) {
            ((org.rajawali3d.renderer.RajawaliRenderer) renderer).setFrameRate(frameRate);
        }
    }

    void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        if (renderMode == RENDERMODE_CONTINUOUSLY) {
            requestRenderUpdate();
        }
    }

    void sizeChanged(int width, int height) {
        if (!surfaceCreated) {
            createSurface(width, height);
        } else if (renderer != null) {
            renderer.onRenderSurfaceSizeChanged(null, width, height);
            requestRenderUpdate();
        }
    }

    private void createSurface(int width, int height) {
        if (renderer == null || width <= 0 || height <= 0) {
            return;
        }
        surfaceCreated = true;
        renderer.onRenderSurfaceCreated(null, null, width, height);
        renderer.onRenderSurfaceSizeChanged(null, width, height);
        requestRenderUpdate();
    }

    void destroySurface() {
        if (surfaceCreated && renderer != null) {
            surfaceCreated = false;
            renderer.onRenderSurfaceDestroyed(null);
        }
    }

    void onResume() {
        paused = false;
        if (renderer != null) {
            renderer.onResume();
        }
        requestRenderUpdate();
    }

    void onPause() {
        paused = true;
        if (renderer != null) {
            renderer.onPause();
        }
    }

    private void schedule(long delayMs) {
        if (!framePending) {
            framePending = true;
            handler.postDelayed(frame, delayMs);
        }
    }

    /** The next frame comes one frame interval (1 / frameRate, 60 fps when unset) later. */
    @Override
    public void requestRenderUpdate() {
        schedule((long) (1000 / (frameRate > 0 ? frameRate : 60)));
    }
}
