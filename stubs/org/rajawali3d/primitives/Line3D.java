/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a polyline through the given points. */
package org.rajawali3d.primitives;

import android.opengl.GLES20;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.vector.Vector3;

import java.util.Stack;

public class Line3D extends Object3D {

    /**
     * The thickness is ignored in this stub, unlike Rajawali's Line3D, which applies it as the GL
     * line width when drawing.
     */
    public Line3D(Stack<Vector3> points, float thickness, int color) {
        setColor(color);
        mDrawingMode = GLES20.GL_LINE_STRIP;
        float[] vertices = new float[points.size() * 3];
        int[] indices = new int[points.size()];
        for (int i = 0; i < points.size(); i++) {
            Vector3 p = points.get(i);
            vertices[i * 3] = (float) p.x;
            vertices[i * 3 + 1] = (float) p.y;
            vertices[i * 3 + 2] = (float) p.z;
            indices[i] = i;
        }
        setData(vertices, null, null, null, indices, true);
    }
}
