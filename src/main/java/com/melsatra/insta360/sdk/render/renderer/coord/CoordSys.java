/*
 * Groups an X, a Y and a Z CoordAxis as children of one object, created on the first render. Each
 * axis gets size ticks and a line width of size-1, and uses the renderer's id as its material
 * name. With the default size of 11, each axis is 1100 units long and drawn 10 wide.
 */
package com.melsatra.insta360.sdk.render.renderer.coord;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.renderer.RajawaliRenderer;

/**
 * 一个坐标系
 */
public class CoordSys extends Object3D {
    private boolean initialized = false;
    private RajawaliRenderer renderer;
    private CoordAxis xAxis, yAxis, zAxis;
    private int size;

    public CoordSys(RajawaliRenderer renderer) {
        this.renderer = renderer;
        // Default of 11 ticks, giving axes 1100 units long with line width 10.
        this.size = 11;
    }

    public CoordSys(RajawaliRenderer renderer, int size) {
        this.renderer = renderer;
        this.size = size;
    }

    private void createAxes() {
        xAxis = new CoordAxis(renderer.getId(), Vector3.Axis.X, size, size - 1);
        yAxis = new CoordAxis(renderer.getId(), Vector3.Axis.Y, size, size - 1);
        zAxis = new CoordAxis(renderer.getId(), Vector3.Axis.Z, size, size - 1);
        addChild(xAxis);
        addChild(yAxis);
        addChild(zAxis);
    }

    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material sceneMaterial) {
        // Guards createAxes so the three axes are added only once, not on every frame.
        if (!initialized) {
            initialized = true;
            createAxes();
        }
        super.render(camera, vpMatrix, projMatrix, vMatrix, sceneMaterial);
    }
}
