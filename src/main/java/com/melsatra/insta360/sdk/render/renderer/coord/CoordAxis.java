/*
 * Builds one coordinate axis out of line children. It draws a main line from the origin to
 * tickCount*100 along the chosen axis, a short cross line at each interior tick, and two slanted
 * lines forming an arrowhead at the tip. All lines share one material and line width. The colour
 * is chosen per axis as ARGB: X red, Y green, Z blue. The lines are created on the first render
 * call rather than in the constructor.
 */
package com.melsatra.insta360.sdk.render.renderer.coord;

import java.util.Stack;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Line3D;

/**
 * 一个坐标轴
 */
public class CoordAxis extends Object3D {
    private boolean initialized = false;
    private String materialName;
    private int tickCount;      // 刻度数目
    private Vector3.Axis axis;  // 是哪个坐标轴
    /**
     * Line width handed to every Line3D this axis creates.
     */
    private int lineWidth;

    public CoordAxis(String materialRes, Vector3.Axis axis, int ticks, int lineWidth) {
        this.materialName = materialRes;
        this.tickCount = ticks;
        this.axis = axis;
        this.lineWidth = lineWidth;
    }

    /** 添加线条 */
    private void createLines() {
        // Each Line3D here gets exactly two points, so every line is a single segment.
        Stack<Vector3> points = new Stack<>();
        // 先添加坐标轴
        points.add(axisPoint(0));
        // Axis length is tickCount*100 units; for example, 11 ticks give a line from 0 to 1100.
        points.add(axisPoint(tickCount * 100));
        Line3D t = new Line3D(points, lineWidth, axisColor());
        t.setDoubleSided(true);
        t.setMaterial(new Material(materialName));
        addChild(t);
        // 添加刻度
        for (int i = 1; i <= tickCount; i++) {
            // The last tick is replaced by an arrowhead: two lines from the tip back to a point 70
            // units short of it, offset 25 to each side; with 11 ticks they run from 1100 to 1030.
            if (i == tickCount) {
                // 最后一个刻度要画箭头
                points = new Stack<>();
                points.add(axisPoint(i * 100));
                points.add(tickPoint((i - 0.7) * 100, false));
                t = new Line3D(points, lineWidth, axisColor());
                t.setDoubleSided(true);
                t.setMaterial(new Material(materialName));
                addChild(t);

                points = new Stack<>();
                points.add(axisPoint(i * 100));
                points.add(tickPoint((i - 0.7) * 100, true));
                t = new Line3D(points, lineWidth, axisColor());
                t.setDoubleSided(true);
                t.setMaterial(new Material(materialName));
                addChild(t);
            } else {
                points = new Stack<>();
                // An interior tick is a 50-unit cross line at i*100, running from the +25 side to
                // the -25 side.
                points.add(tickPoint(i * 100, false));
                points.add(tickPoint(i * 100, true));
                t = new Line3D(points, lineWidth, axisColor());
                t.setDoubleSided(true);
                t.setMaterial(new Material(materialName));
                addChild(t);
            }
        }
    }

    /**
     * Any axis value other than X or Y is treated as Z.
     */
    private Vector3 axisPoint(double x) {
        return axis == Vector3.Axis.X ? new Vector3(x, 0, 0) : axis == Vector3.Axis.Y ? new Vector3(0, x, 0) : new Vector3(0, 0, x);
    }

    /**
     * Offsets sideways by 25, along Y for the X axis and along X for the Y and Z axes; true gives
     * -25 and false gives +25.
     */
    private Vector3 tickPoint(double a, boolean posOrNeg) {
        return axis == Vector3.Axis.X ? posOrNeg ? new Vector3(a, -25, 0) : new Vector3(a, 25, 0) :
                axis == Vector3.Axis.Y ? posOrNeg ? new Vector3(-25, a, 0) : new Vector3(25, a, 0) :
                        posOrNeg ? new Vector3(-25, 0, a) : new Vector3(25, 0, a);
    }

    /** 获取颜色 */
    private int axisColor() {
        return axis == Vector3.Axis.X ? 0xffff0000 : axis == Vector3.Axis.Y ? 0xff00ff00 : 0xff0000ff;
    }

    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material sceneMaterial) {
        // The flag keeps createLines to a single run; without it, every frame would add another
        // full set of child lines.
        if (!initialized) {
            initialized = true;
            createLines();
        }
        super.render(camera, vpMatrix, projMatrix, vMatrix, sceneMaterial);
    }
}
