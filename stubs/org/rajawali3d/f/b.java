/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fork's obfuscated surface-renderer interface, called by the host views. */
package org.rajawali3d.f;

import android.graphics.SurfaceTexture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface b {
    double getFrameRate();

    void setRenderSurface(a surface);

    void onPause();

    void onResume();

    void onRenderSurfaceCreated(EGLConfig config, GL10 gl, int width, int height);

    void onRenderSurfaceSizeChanged(GL10 gl, int width, int height);

    void onRenderSurfaceDestroyed(SurfaceTexture surface);

    void onRenderFrame(GL10 gl);
}
