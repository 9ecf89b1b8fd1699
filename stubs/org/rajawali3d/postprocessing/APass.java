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
    protected int mTargetFbOffsetX;
    protected int mTargetFbOffsetY;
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
    public PassType getPassType() {
        return mPassType;
    }

    @Override
    public PostProcessingComponentType getType() {
        return PostProcessingComponentType.PASS;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public boolean needsSwap() {
        return mNeedsSwap;
    }

    public boolean isClear() {
        return mClear;
    }

    @Override
    public void setRenderToScreen(boolean renderToScreen) {
        mRenderToScreen = renderToScreen;
    }

    public boolean getRenderToScreen() {
        return mRenderToScreen;
    }

    @Override
    public void setRotated(boolean rotated) {
        mRotated = rotated;
    }

    public boolean getRotated() {
        return mRotated;
    }

    public void setTargetFb(int targetFb) {
        mTargetFb = targetFb;
    }

    public int getTargetFb() {
        return mTargetFb;
    }

    public void setTargetFbOffset(int offsetX, int offsetY) {
        mTargetFbOffsetX = offsetX;
        mTargetFbOffsetY = offsetY;
    }

    @Override
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public Material getMaterial() {
        return mMaterial;
    }

    public void setMaterial(Material material) {
        mMaterial = material;
    }

    @Override
    public void onDestroy() {
    }
}
