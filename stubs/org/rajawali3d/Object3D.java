/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a scene-graph node with children, material and geometry; render() walks the tree and computes model matrices but draws nothing. */
package org.rajawali3d;

import android.opengl.GLES20;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;

import org.rajawali3d.math.vector.Vector3;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Object3D extends ATransformable3D implements Cloneable {
    public static final boolean DEBUG = false;

    protected Geometry3D mGeometry = new Geometry3D();
    protected Material mMaterial;
    protected final List<Object3D> mChildren = new ArrayList<>();
    protected Object3D mParent;
    protected boolean mIsVisible = true;
    protected boolean mDoubleSided;
    protected boolean mBackSided;
    protected int mDrawingMode = GLES20.GL_TRIANGLES;
    protected Matrix4 mMMatrix = new Matrix4();
    protected Matrix4 mParentMatrix;
    protected boolean mUVsDirty;
    protected boolean mVerticesDirty;
    protected int mRenderedFrames;
    protected int mZIndex;
    protected Matrix4 mLastMVPMatrix;

    public Object3D() {
    }

    public void setData(float[] vertices, float[] normals, float[] textureCoords, float[] colors, int[] indices,
                        boolean createVBOs) {
        mGeometry.setData(vertices, normals, textureCoords, null, colors, indices);
    }

    /**
     * createVBOs and the usage hints are ignored and the data stays in client buffers, whereas
     * Rajawali uploads it to GL buffers with those usages when createVBOs is set.
     */
    public void setData(float[] vertices, int verticesUsage, float[] normals, int normalsUsage, float[] textureCoords,
                        int textureCoordsUsage, float[] colors, int colorsUsage, int[] indices, int indicesUsage,
                        boolean createVBOs) {
        mGeometry.setData(vertices, normals, textureCoords, null, colors, indices);
    }

    public void setData(float[] vertices, float[] normals, float[] textureCoords, float[] textureCoords2,
                        float[] colors, int[] indices, boolean createVBOs) {
        mGeometry.setData(vertices, normals, textureCoords, textureCoords2, colors, indices);
    }

    /**
     * Walks this node and its children: computes the model matrices, refreshes dirty UVs or vertices and
     * counts the frame. The stand-in issues no draw calls.
     */
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material sceneMaterial) {
        render(camera, vpMatrix, projMatrix, vMatrix, null, sceneMaterial);
    }

    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Matrix4 parentMatrix,
                       Material sceneMaterial) {
        if (!mIsVisible) {
            return;
        }
        mParentMatrix = parentMatrix;
        if (mUVsDirty) {
            mUVsDirty = false;
            updateUVs();
        }
        if (mVerticesDirty) {
            mVerticesDirty = false;
            updateVertices();
        }
        mMMatrix = calculateModelMatrix(parentMatrix);
        mLastMVPMatrix = vpMatrix != null ? vpMatrix.clone().multiply(mMMatrix) : null;
        mRenderedFrames++;
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).render(camera, vpMatrix, projMatrix, vMatrix, mMMatrix, sceneMaterial);
        }
    }

    protected void updateUVs() {
    }

    protected void updateVertices() {
    }

    public void setUVsDirty(boolean dirty) {
        mUVsDirty = dirty;
    }

    public void setVerticesDirty(boolean dirty) {
        mVerticesDirty = dirty;
    }

    /** Whether this node itself is drawn (its children are walked either way). */
    public void setDrawElement(boolean drawElement) {
    }

    /** Orders the children by z-index, lowest first, so higher ones draw over them. */
    public void sortChildren(org.rajawali3d.renderer.RajawaliRenderer renderer) {
        java.util.Collections.sort(mChildren, new java.util.Comparator<Object3D>() {
            @Override
            public int compare(Object3D a, Object3D b) {
                return a.getZIndex() - b.getZIndex();
            }
        });
    }

    public int getZIndex() {
        return mZIndex;
    }

    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
    }

    /**
     * The screen rectangle (pixels, y down) around the projected vertices as of the last frame, turned by
     * rot degrees about its centre: four corners, null before the first frame. A node added since then is
     * projected where its parent's last frame places it, as a phone's UI, which the render thread hands
     * over to after its frame, finds it drawn.
     */
    public Stack<Vector3> object3DToScreenRect(int[] viewport, float rot) {
        FloatBuffer vertices = mGeometry.getVertices();
        Matrix4 mvp = mLastMVPMatrix;
        if (mvp == null && mParent != null && mParent.mLastMVPMatrix != null) {
            mvp = mParent.mLastMVPMatrix.clone().multiply(calculateModelMatrix(null));
        }
        if (mvp == null || vertices == null || viewport == null) {
            return null;
        }
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i + 2 < vertices.capacity(); i += 3) {
            Vector3 p = new Vector3(vertices.get(i), vertices.get(i + 1), vertices.get(i + 2)).project(mvp);
            double x = viewport[0] + (p.x + 1) / 2 * viewport[2];
            double y = viewport[1] + (1 - p.y) / 2 * viewport[3];
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        double cx = (minX + maxX) / 2, cy = (minY + maxY) / 2;
        double cos = Math.cos(Math.toRadians(rot)), sin = Math.sin(Math.toRadians(rot));
        Stack<Vector3> rect = new Stack<>();
        double[][] corners = {{minX, minY}, {maxX, minY}, {maxX, maxY}, {minX, maxY}};
        for (double[] c : corners) {
            double dx = c[0] - cx, dy = c[1] - cy;
            rect.push(new Vector3(cx + dx * cos - dy * sin, cy + dx * sin + dy * cos, 0));
        }
        return rect;
    }

    public double[] getScreenRectCenterPoint(Stack<Vector3> rect) {
        double x = 0, y = 0;
        for (Vector3 p : rect) {
            x += p.x;
            y += p.y;
        }
        return new double[]{x / rect.size(), y / rect.size()};
    }

    /** Angle in degrees between the direction of this object's centre (model space, from the origin) and pv. */
    public double getCenterPointAngle(Vector3 pv) {
        FloatBuffer vertices = mGeometry.getVertices();
        Vector3 centre = new Vector3();
        int n = 0;
        for (int i = 0; vertices != null && i + 2 < vertices.capacity(); i += 3, n++) {
            centre.add(vertices.get(i), vertices.get(i + 1), vertices.get(i + 2));
        }
        if (n == 0) {
            throw new IllegalStateException("no vertices");
        }
        centre.divide(n).multiply(mMMatrix);
        return centre.angle(pv);
    }

    public Matrix4 getModelMatrix() {
        return mMMatrix;
    }

    public Matrix4 getParentMatrix() {
        return mParentMatrix;
    }

    public void addChild(Object3D child) {
        if (child.mParent != null) {
            child.mParent.removeChild(child);
        }
        mChildren.add(child);
        child.mParent = this;
    }

    public boolean removeChild(Object3D child) {
        boolean removed = mChildren.remove(child);
        if (removed) {
            child.mParent = null;
        }
        return removed;
    }

    public Object3D getChildAt(int index) {
        return mChildren.get(index);
    }

    public int getNumChildren() {
        return mChildren.size();
    }

    public Object3D getChildByName(String name) {
        for (Object3D child : mChildren) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    public Material getMaterial() {
        return mMaterial;
    }

    public void setMaterial(Material material) {
        mMaterial = material;
    }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    /**
     * Ignored, as are setBlendingEnabled, setBlendFunc and setColor, since nothing is drawn; in
     * Rajawali these set the blending, depth-mask and colour state used when the node is drawn.
     */
    public void setTransparent(boolean transparent) {
    }

    public void setDoubleSided(boolean doubleSided) {
        mDoubleSided = doubleSided;
    }

    public void setBackSided(boolean backSided) {
        mBackSided = backSided;
    }

    public void setBlendingEnabled(boolean enabled) {
    }

    public void setBlendFunc(int sFactor, int dFactor) {
    }

    public void setColor(int color) {
    }

    /**
     * Only destroys and drops the children, unlike Rajawali, which also frees the geometry's GL
     * buffers.
     */
    public void destroy() {
        for (Object3D child : mChildren) {
            child.destroy();
        }
        mChildren.clear();
    }
}
