/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a perspective camera keeping its view and projection state (with the fork's VR and rotated flags). */
package org.rajawali3d.cameras;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Matrix4;

public class Camera extends ATransformable3D {
    protected final Matrix4 mViewMatrix = new Matrix4();
    protected final Matrix4 mProjMatrix = new Matrix4();
    protected double mNearPlane = 1.0;
    protected double mFarPlane = 120.0;
    protected double mFieldOfView = 45;
    protected int mLastWidth;
    protected int mLastHeight;
    protected boolean mRotated;
    protected boolean mNeedAutoResize = true;

    public Camera() {
    }

    /** The inverse of the camera's place in the world, which it takes as any node does. */
    public Matrix4 getViewMatrix() {
        return mViewMatrix.setAll(calculateModelMatrix(null).inverse());
    }

    public Matrix4 getProjectionMatrix() {
        return mProjMatrix;
    }

    public void setProjectionMatrix(int width, int height) {
        // a camera that keeps its size ignores later surface sizes
        if (!mNeedAutoResize && mLastWidth != 0) {
            return;
        }
        mLastWidth = width;
        mLastHeight = height;
        double aspect = height == 0 ? 1 : (double) width / height;
        mProjMatrix.setToPerspective(mNearPlane, mFarPlane, mFieldOfView, aspect);
    }

    public double getFieldOfView() {
        return mFieldOfView;
    }

    public void setFieldOfView(double fieldOfView) {
        mFieldOfView = fieldOfView;
        setProjectionMatrix(mLastWidth, mLastHeight);
    }

    public void setNearPlane(double nearPlane) {
        mNearPlane = nearPlane;
    }

    public void setFarPlane(double farPlane) {
        mFarPlane = farPlane;
    }

    public void setNeedAutoResize(boolean needAutoResize) {
        mNeedAutoResize = needAutoResize;
    }

    public boolean getRotated() {
        return mRotated;
    }

    public void setRotated(boolean rotated) {
        mRotated = rotated;
    }

    public void setVRMode(boolean vrMode) {
    }
}
