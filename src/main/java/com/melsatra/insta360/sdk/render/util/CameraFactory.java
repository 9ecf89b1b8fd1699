/*
 * Creates named cameras: a perspective one at the origin and orthographic ones set back along +Z.
 */
package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.cameras.OrthographicCamera;

/**
 * The cameras the render models start with.
 */
public class CameraFactory {
    public static final double DEFAULT_FOV = 90;

    /**
     * Placed at the origin, the centre of the sphere models, with near 0.1 and far 2000 bounding
     * what it shows.
     */
    public static Camera createDefaultCamera(String name) {
        Camera camera = new Camera();
        camera.setName(name);
        camera.setFieldOfView(DEFAULT_FOV);
        camera.setNearPlane(0.1);
        camera.setFarPlane(2000);
        camera.setPosition(0, 0, 0);
        return camera;
    }

    /** An orthographic camera showing a width x height area, centred on the origin. */
    public static Camera createDefaultOrthographicCamera(String name, int width, int height) {
        OrthographicCamera camera = new OrthographicCamera();
        camera.setName(name);
        camera.setDstWidthAndHeight(width, height);
        // Placed at z = 10 on the axis through the centre of the area.
        camera.setPosition(0, 0, 10);
        return camera;
    }

    /**
     * Width is right - left and height is top - bottom, so left -2, right 2, top 1, bottom -1
     * gives 4 x 2. setProjectionMatrix takes bottom before top, unlike this method's parameters.
     */
    public static Camera createOrthographicCameraWithProjection(String name, double left, double right, double top,
                                                                double bottom) {
        OrthographicCamera camera = new OrthographicCamera();
        camera.setName(name);
        camera.setDstWidthAndHeight(right - left, top - bottom);
        camera.setProjectionMatrix(left, right, bottom, top);
        camera.setPosition(0, 0, 10);
        return camera;
    }
}
