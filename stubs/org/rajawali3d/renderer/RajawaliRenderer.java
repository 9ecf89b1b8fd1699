/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the renderer a host view drives. It keeps scenes, render targets, viewport and frame timing, runs queued tasks and the onRender hook on each frame and, while rendering, asks for the next frame; it issues no GL calls. Fork names: a() new default scene, a(long, double) onRender, c() clear scenes, C/D default viewport, E/F override viewport, G/H texture/material registries, Q scene initialised. */
package org.rajawali3d.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;

import org.rajawali3d.f.a;
import org.rajawali3d.f.b;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.scene.RajawaliScene;
import org.rajawali3d.util.OnFPSUpdateListener;
import org.rajawali3d.util.RawShaderLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class RajawaliRenderer implements b {
    private static int sCount;

    protected Context mContext;
    protected final String mId;
    protected int C;
    protected int D;
    protected int E = -1;
    protected int F = -1;
    protected TextureManager G;
    protected MaterialRegistry H = new MaterialRegistry();
    protected boolean Q;
    protected a mSurface;
    protected double mFrameRate = 60;
    protected boolean mRendering;
    protected boolean mSceneCachingEnabled = true;
    protected long mRenderStartTime;
    protected long mLastRender;
    protected long mFrameCount;
    protected OnFPSUpdateListener mFPSUpdateListener;
    private final List<RajawaliScene> mScenes = new ArrayList<>();
    private final List<RenderTarget> mRenderTargets = new ArrayList<>();
    private final LinkedList<Runnable> mTasks = new LinkedList<>();
    private RajawaliScene mCurrentScene;

    /** Stand-in for the fork's material registry (reset when scene caching is off). */
    public static class MaterialRegistry {
        private int resets;

        public void reset() {
            resets++;
        }
    }

    public RajawaliRenderer(Context context, boolean registerForResources) {
        mContext = context;
        synchronized (RajawaliRenderer.class) {
            mId = getClass().getSimpleName() + "_" + (++sCount);
        }
        G = TextureManager.getInstance(mId);
        if (context != null) {
            RawShaderLoader.setContext(context);
        }
        mCurrentScene = a();
        mScenes.add(mCurrentScene);
    }

    public String getId() {
        return mId;
    }

    public Context getContext() {
        return mContext;
    }

    protected RajawaliScene a() {
        return new RajawaliScene(this);
    }

    public abstract void initScene();

    /** onRender: called once per frame with the time since start and since the last frame. */
    protected void a(long ellapsedRealtime, double deltaTime) {
        mCurrentScene.render(ellapsedRealtime, deltaTime, null);
    }

    /** Clears every scene. */
    protected void c() {
        for (RajawaliScene scene : mScenes) {
            scene.clearChildren();
        }
    }

    public RajawaliScene getCurrentScene() {
        return mCurrentScene;
    }

    public boolean addRenderTarget(RenderTarget target) {
        return mRenderTargets.add(target);
    }

    /** Queues a task for the render thread; it runs at the start of the next frame. */
    public boolean internalOfferTask(Runnable task) {
        synchronized (mTasks) {
            boolean offered = mTasks.offer(task);
            if (mSurface != null) {
                mSurface.requestRenderUpdate();
            }
            return offered;
        }
    }

    private void runTasks() {
        while (true) {
            Runnable task;
            synchronized (mTasks) {
                task = mTasks.poll();
            }
            if (task == null) {
                return;
            }
            // as the engine's frame tasks do, a task that fails is logged and the frame goes on
            try {
                task.run();
            } catch (RuntimeException e) {
                android.util.Log.e("Rajawali", "Execution Failed: " + e);
            }
        }
    }

    @Override
    public void setRenderSurface(a surface) {
        mSurface = surface;
    }

    @Override
    public double getFrameRate() {
        return mFrameRate;
    }

    public void setFrameRate(double frameRate) {
        mFrameRate = frameRate;
    }

    public boolean getSceneCachingEnabled() {
        return mSceneCachingEnabled;
    }

    public void setFPSUpdateListener(OnFPSUpdateListener listener) {
        mFPSUpdateListener = listener;
    }

    public void setViewPort(int width, int height) {
        mCurrentScene.updateProjectionMatrix(width, height);
    }

    public int getDefaultViewportWidth() {
        return C;
    }

    public int getDefaultViewportHeight() {
        return D;
    }

    public void startRendering() {
        // No scene-initialised check and no timer here. Rajawali's startRendering returns early
        // before the scene is set up and asks for frames on a timer at the frame rate.
        mRenderStartTime = SystemClock.elapsedRealtime();
        mLastRender = mRenderStartTime;
        mRendering = true;
        if (mSurface != null) {
            mSurface.requestRenderUpdate();
        }
    }

    public boolean stopRendering() {
        boolean was = mRendering;
        mRendering = false;
        return was;
    }

    @Override
    public void onRenderSurfaceCreated(EGLConfig config, GL10 gl, int width, int height) {
        Q = false;
        if (width > -1) {
            C = width;
        }
        if (height > -1) {
            D = height;
        }
    }

    @Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        C = width;
        D = height;
        setViewPort(E > -1 ? E : C, F > -1 ? F : D);
        if (!Q) {
            getCurrentScene().resetGLState();
            initScene();
            getCurrentScene().initScene();
        }
        // With caching on, nothing is reloaded here. Rajawali reloads textures, materials, scenes
        // and render targets once the scene is already initialised.
        if (!mSceneCachingEnabled) {
            G.reset();
            H.reset();
            c();
        }
        Q = true;
        startRendering();
    }

    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture surface) {
        stopRendering();
        Q = false;
    }

    /** One frame: queued tasks first, then the onRender hook with the frame times. */
    @Override
    public void onRenderFrame(GL10 gl) {
        runTasks();
        long now = SystemClock.elapsedRealtime();
        double delta = (now - mLastRender) / 1000.0;
        mLastRender = now;
        mFrameCount++;
        a(now - mRenderStartTime, delta);
        // Reported every frame from that frame's delta alone, e.g. a 20 ms gap gives 50. Rajawali
        // reports an average over a run of frames instead.
        if (mFPSUpdateListener != null && delta > 0) {
            mFPSUpdateListener.onFPSUpdate(1.0 / delta);
        }
        // while rendering, the renderer asks its surface for the next frame (at its frame rate)
        if (mRendering && mSurface != null) {
            mSurface.requestRenderUpdate();
        }
    }

    @Override
    public void onPause() {
        stopRendering();
    }

    @Override
    public void onResume() {
        if (Q) {
            startRendering();
        }
    }

    public void onDestroy() {
        stopRendering();
        synchronized (mTasks) {
            mTasks.clear();
        }
        for (RajawaliScene scene : mScenes) {
            scene.destroyScene();
        }
        TextureManager.destroyInstance(mId);
        mRenderTargets.clear();
    }
}
