/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fork's obfuscated streaming (SurfaceTexture) video texture; a() and b() of the callback hand the player its Surface, b() updates the frame. */
package org.rajawali3d.materials.textures;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class g extends ATexture {
    public interface a {
        void a(Surface surface);

        void b(Surface surface);
    }

    private final a mCallback;
    private final SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private int mUpdates;

    public g(String rendererId, String name, a callback, SurfaceTexture.OnFrameAvailableListener listener) {
        super(rendererId, TextureType.VIDEO_TEXTURE, name);
        mCallback = callback;
        mFrameAvailableListener = listener;
    }

    @Override
    protected void onAdd() {
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        if (mFrameAvailableListener != null) {
            mSurfaceTexture.setOnFrameAvailableListener(mFrameAvailableListener);
        }
        mSurface = new Surface(mSurfaceTexture);
        if (mCallback != null) {
            mCallback.a(mSurface);
        }
    }

    @Override
    protected void onRemove() {
        if (mSurface != null) {
            if (mCallback != null) {
                mCallback.b(mSurface);
            }
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    /** Latches the newest frame of the stream. */
    public void b() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.updateTexImage();
            mUpdates++;
        }
    }
}
