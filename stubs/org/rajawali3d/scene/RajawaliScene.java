/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a scene (camera, children, background, the fork's default frame buffer); render() updates the camera matrices and walks the children through a(Material), drawing nothing. */
package org.rajawali3d.scene;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;

import java.util.ArrayList;
import java.util.List;

public class RajawaliScene {
    protected Camera mCamera = new Camera();
    protected final List<Object3D> mChildren = new ArrayList<>();
    protected int mBackgroundColor;
    protected Matrix4 mVMatrix = new Matrix4();
    protected Matrix4 mPMatrix = new Matrix4();
    protected Matrix4 mVPMatrix = new Matrix4();
    protected int mRenderCount;

    public RajawaliScene(RajawaliRenderer renderer) {
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void switchCamera(Camera camera) {
        if (camera != null) {
            mCamera = camera;
        }
    }

    public boolean addChild(Object3D child) {
        // Takes effect at once. Rajawali's scene queues child additions, removals and clears as
        // tasks that run at the next frame.
        return mChildren.add(child);
    }

    public boolean removeChild(Object3D child) {
        return mChildren.remove(child);
    }

    public void clearChildren() {
        mChildren.clear();
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setDefaultFrameBuffer(int frameBuffer) {
    }

    public void resetGLState() {
    }

    public void initScene() {
    }

    public void updateProjectionMatrix(int width, int height) {
        mCamera.setProjectionMatrix(width, height);
    }

    public void render(long ellapsedTime, double deltaTime, RenderTarget renderTarget) {
        render(ellapsedTime, deltaTime, renderTarget, null);
    }

    public void render(long ellapsedTime, double deltaTime, RenderTarget renderTarget, Material sceneMaterial) {
        // The render target is ignored and nothing is cleared. Rajawali's scene binds the target
        // and clears to the background colour before drawing.
        mRenderCount++;
        mVMatrix = mCamera.getViewMatrix();
        mPMatrix = mCamera.getProjectionMatrix();
        mVPMatrix = mPMatrix.clone().multiply(mVMatrix);
        a(sceneMaterial);
    }

    /** Draws the children; the fork's subclasses override it to draw per screen layer. */
    protected void a(Material sceneMaterial) {
        renderChildren(sceneMaterial);
    }

    public void renderChildren(Material sceneMaterial) {
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).render(mCamera, mVPMatrix, mPMatrix, mVMatrix, sceneMaterial);
        }
    }

    public void destroyScene() {
        mChildren.clear();
    }
}
