/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): an orthographic camera with the fork's destination size and auto-adaptive flag. */
package org.rajawali3d.cameras;

public class OrthographicCamera extends Camera {
    private double mZoom = 1;
    private double mDstWidth;
    private double mDstHeight;

    public OrthographicCamera() {
        mNearPlane = -100;
        mFarPlane = 100;
    }

    public void setDstWidthAndHeight(double width, double height) {
        mDstWidth = width;
        mDstHeight = height;
    }

    public void setAutoAdaptive(boolean autoAdaptive) {
    }

    /** Fits the destination rectangle (or the surface aspect when none is set) into the projection. */
    @Override
    public void setProjectionMatrix(int width, int height) {
        mLastWidth = width;
        mLastHeight = height;
        double w = mDstWidth > 0 ? mDstWidth : (height == 0 ? 1 : (double) width / height);
        double h = mDstHeight > 0 ? mDstHeight : 1;
        mProjMatrix.setToOrthographic(-w / 2 / mZoom, w / 2 / mZoom, -h / 2 / mZoom, h / 2 / mZoom, mNearPlane, mFarPlane);
    }

    public void setProjectionMatrix(double left, double right, double bottom, double top) {
        mProjMatrix.setToOrthographic(left, right, bottom, top, mNearPlane, mFarPlane);
    }
}
