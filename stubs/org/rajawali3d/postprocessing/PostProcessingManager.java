/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): runs the passes in order each frame, ping-ponging two render targets; the last enabled pass renders to the fork's target frame buffer. */
package org.rajawali3d.postprocessing;

import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;

import java.util.ArrayList;
import java.util.List;

public class PostProcessingManager {
    private final List<IPostProcessingComponent> mComponents = new ArrayList<>();
    private RajawaliRenderer mRenderer;
    private RenderTarget mWriteTarget;
    private RenderTarget mReadTarget;
    private final ScreenQuad mScreenQuad = new ScreenQuad();
    private int mWidth;
    private int mHeight;
    private int mTargetFb;
    private int mTargetFbOffsetX;
    private int mTargetFbOffsetY;

    public PostProcessingManager() {
    }

    public void init(RajawaliRenderer renderer, int width, int height) {
        mRenderer = renderer;
        mWriteTarget = new RenderTarget(renderer.getId(), "rt1" + hashCode(), width, height);
        mReadTarget = new RenderTarget(renderer.getId(), "rt2" + hashCode(), width, height);
        mWriteTarget.createAndCatchException();
        mReadTarget.createAndCatchException();
        setSize(width, height);
    }

    public void addPass(IPass pass) {
        mComponents.add(pass);
        if (mWidth > 0) {
            pass.setSize(mWidth, mHeight);
        }
    }

    public void insertPass(int index, IPass pass) {
        mComponents.add(Math.min(index, mComponents.size()), pass);
        if (mWidth > 0) {
            pass.setSize(mWidth, mHeight);
        }
    }

    public List<IPostProcessingComponent> getComponents() {
        return mComponents;
    }

    /** Removes the first component of that name and hands it back (null when none). */
    public IPostProcessingComponent removeComponent(String name) {
        for (IPostProcessingComponent component : mComponents) {
            if (name != null && name.equals(component.getName())) {
                mComponents.remove(component);
                return component;
            }
        }
        return null;
    }

    public void clearAllComponents() {
        mComponents.clear();
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        if (mWriteTarget != null) {
            mWriteTarget.setWidth(width);
            mWriteTarget.setHeight(height);
            mReadTarget.setWidth(width);
            mReadTarget.setHeight(height);
        }
        for (IPostProcessingComponent component : mComponents) {
            if (component instanceof IPass) {
                ((IPass) component).setSize(width, height);
            }
        }
    }

    public void setTargetFb(int targetFb) {
        mTargetFb = targetFb;
    }

    public void setTargetFbOffsetX(int offsetX) {
        mTargetFbOffsetX = offsetX;
    }

    public void setTargetFbOffsetY(int offsetY) {
        mTargetFbOffsetY = offsetY;
    }

    public void render(long ellapsedTime, double deltaTime) {
        if (mRenderer == null) {
            return;
        }
        int last = -1;
        for (int i = 0; i < mComponents.size(); i++) {
            if (mComponents.get(i) instanceof IPass && mComponents.get(i).isEnabled()) {
                last = i;
            }
        }
        for (int i = 0; i <= last; i++) {
            IPostProcessingComponent component = mComponents.get(i);
            if (!(component instanceof IPass) || !component.isEnabled()) {
                continue;
            }
            IPass pass = (IPass) component;
            pass.setRenderToScreen(i == last);
            if (i == last && pass instanceof APass) {
                ((APass) pass).setTargetFb(mTargetFb);
                ((APass) pass).setTargetFbOffset(mTargetFbOffsetX, mTargetFbOffsetY);
            }
            pass.render(mRenderer.getCurrentScene(), mRenderer, mScreenQuad, mWriteTarget, mReadTarget,
                    ellapsedTime, deltaTime);
            if (pass.needsSwap() && i != last) {
                RenderTarget tmp = mReadTarget;
                mReadTarget = mWriteTarget;
                mWriteTarget = tmp;
            }
        }
    }
}
