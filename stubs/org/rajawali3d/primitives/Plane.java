/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a segmented plane in the XY plane, centred on the origin. */
package org.rajawali3d.primitives;

import org.rajawali3d.Object3D;

public class Plane extends Object3D {
    protected float mWidth;
    protected float mHeight;
    protected int mSegmentsW;
    protected int mSegmentsH;

    public Plane(float width, float height, int segmentsW, int segmentsH) {
        mWidth = width;
        mHeight = height;
        mSegmentsW = segmentsW;
        mSegmentsH = segmentsH;
        init();
    }

    private void init() {
        int n = (mSegmentsW + 1) * (mSegmentsH + 1);
        float[] vertices = new float[n * 3];
        float[] normals = new float[n * 3];
        float[] uvs = new float[n * 2];
        int[] indices = new int[mSegmentsW * mSegmentsH * 6];
        int v = 0, t = 0, k = 0;
        for (int i = 0; i <= mSegmentsW; i++) {
            for (int j = 0; j <= mSegmentsH; j++) {
                vertices[v] = ((float) i / mSegmentsW - 0.5f) * mWidth;
                vertices[v + 1] = ((float) j / mSegmentsH - 0.5f) * mHeight;
                normals[v + 2] = 1;
                v += 3;
                uvs[t++] = (float) i / mSegmentsW;
                uvs[t++] = 1f - (float) j / mSegmentsH;
            }
        }
        int colspan = mSegmentsH + 1;
        for (int col = 0; col < mSegmentsW; col++) {
            for (int row = 0; row < mSegmentsH; row++) {
                int ul = col * colspan + row, ll = ul + 1, ur = (col + 1) * colspan + row, lr = ur + 1;
                indices[k++] = ur;
                indices[k++] = lr;
                indices[k++] = ul;
                indices[k++] = lr;
                indices[k++] = ll;
                indices[k++] = ul;
            }
        }
        setData(vertices, normals, uvs, null, indices, true);
    }
}
