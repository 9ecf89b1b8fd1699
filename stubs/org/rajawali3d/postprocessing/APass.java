/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): base of the passes, with the fork's target frame buffer and rotated flag. */
package org.rajawali3d.postprocessing;

import org.rajawali3d.materials.Material;
import org.rajawali3d.renderer.RenderTarget;

public abstract class APass implements IPass {
    protected PassType mPassType;
    protected boolean mEnabled = true;
    protected boolean mClear;
    protected boolean mNeedsSwap;
    protected boolean mRenderToScreen;
    protected boolean mRotated;
    protected int mTargetFb;
    protected int mWidth;
    protected int mHeight;
    protected Material mMaterial;
    protected RenderTarget mReadTarget;
    protected RenderTarget mWriteTarget;
    protected String mName;

    @Override
    public String getName() {
        return mName != null ? mName : getClass().getSimpleName();
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public boolean needsSwap() {
        return mNeedsSwap;
    }

    @Override
    public void setRenderToScreen(boolean renderToScreen) {
        mRenderToScreen = renderToScreen;
    }

    @Override
    public void setRotated(boolean rotated) {
        mRotated = rotated;
    }

    public void setTargetFb(int targetFb) {
        mTargetFb = targetFb;
    }

    public void setTargetFbOffset(int offsetX, int offsetY) {
    }

    @Override
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void onDestroy() {
    }
}
