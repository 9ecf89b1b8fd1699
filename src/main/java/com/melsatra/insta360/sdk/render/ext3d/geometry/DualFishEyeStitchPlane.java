/*
 * Builds a flat grid mesh, twice as wide as it is high, whose two texture-coordinate sets sample
 * two fisheye lenses of a FishEyeMode so the plane shows a stitched latitude/longitude unwrap. The
 * constructor lays down positions, normals, indices and optional colours once through buildMesh,
 * and afterwards only the UVs change. fillUVs runs fillLensUVs once per lens. That method turns
 * each grid vertex into a direction on a sphere, rotates it by the front, back, fixed and per-lens
 * matrices, and projects it into that lens image. setMode marks the UVs dirty, and updateUVs
 * recomputes them and pushes them into the existing GPU buffers through uploadUVs.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.opengl.GLES20;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class DualFishEyeStitchPlane extends Object3D {
    private final float piValue = (float) Math.PI;

    /**
     * Rotations applied to every sphere direction in fillLensUVs, front first and then back;
     * replacing either one only affects UVs computed afterwards.
     */
    private Matrix4 frontTransform;
    private Matrix4 backTransform;

    /**
     * Source of both lenses: getLens(1) feeds the first UV set and getLens(0) the second.
     */
    private FishEyeMode mode;

    protected int segmentsX;
    protected int segmentsY;
    protected float width;
    protected float height;
    private boolean hasTexCoords;
    private boolean hasColors;
    private Vector3.Axis axis;

    protected int textureId;

    /**
     * Defaults: the plane faces Z, has texture coordinates, has no colours and uses texture id 1.
     */
    public DualFishEyeStitchPlane(FishEyeMode mode, float height, int segmentsX, int segmentsY, Matrix4 frontTransform, Matrix4 backTransform) {
        this(mode, height, segmentsX, segmentsY, Vector3.Axis.Z, true, false, 1, frontTransform, backTransform);
    }

    public DualFishEyeStitchPlane(FishEyeMode mode, float height, int segmentsX, int segmentsY, Vector3.Axis axis, boolean hasTexCoords, boolean hasColors, int textureId, Matrix4 frontTransform, Matrix4 backTransform) {
        super();
        this.frontTransform = frontTransform;
        this.backTransform = backTransform;
        this.mode = mode;
        // The width is always twice the height, matching the 2π by π angular span that the UV grid
        // covers.
        this.width = height * 2;
        this.height = height;
        this.segmentsX = segmentsX;
        this.segmentsY = segmentsY;
        this.axis = axis;
        this.hasTexCoords = hasTexCoords;
        this.hasColors = hasColors;
        this.textureId = textureId;
        // In DEBUG the mesh is drawn as a white line strip without texture coordinates, so fillUVs
        // is never reached.
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            this.hasTexCoords = false;
            this.hasColors = true;
            setTransparent(false);
            setColor(0xffffff);
        }
        // buildMesh needs every field above to be set first, including mode and both transforms
        // when texture coordinates are on.
        buildMesh();
    }

    public void setFrontTransform(Matrix4 frontTransform) {
        this.frontTransform = frontTransform;
    }

    public void setBackTransform(Matrix4 backTransform) {
        this.backTransform = backTransform;
    }

    public void setMode(FishEyeMode mode) {
        // Only a real change between non-null modes replaces it; flagging the UVs dirty leaves
        // recomputation to updateUVs instead of rebuilding the whole mesh.
        if (this.mode != null && mode != null && !this.mode.equals(mode)) {
            this.mode = mode;
            setUVsDirty(true);
        }
    }

    private void buildMesh() {
        int i, j;

        float[] colors = null;
        float[] textureCoords0 = null;
        float[] textureCoords1 = null;
        int[] indices;

        int numVertices;

        // Vertices form a (segmentsX+1) by (segmentsY+1) grid stored column by column, so vertex
        // (i, j) sits at index i*(segmentsY+1)+j; segmentsX=2 and segmentsY=1 give 6 vertices and
        // 12 indices.
        numVertices = (segmentsX + 1) * (segmentsY + 1);

        float[] verticesFlattened = new float[numVertices * 3];
        float[] normalsFlattened = new float[numVertices * 3];

        indices = new int[(segmentsX) * (segmentsY) * 6];

        float x, y;

        int index = 0;
        int indicesIndex = 0;

        for (i = 0; i <= segmentsX; i++) {
            for (j = 0; j <= segmentsY; j++) {
                // x and y run from minus half to plus half of width and height; with height 1
                // (width 2) and segmentsX 2, i=0,1,2 give x=-1,0,1.
                x = ((float) i / segmentsX - 0.5f) * width;
                y = ((float) j / segmentsY - 0.5f) * height;

                // The grid lies in the plane perpendicular to axis, and the normal set below
                // points along that same axis.
                if (axis == Vector3.Axis.X) {
                    verticesFlattened[index * 3 + 0] = 0;
                    verticesFlattened[index * 3 + 1] = x;
                    verticesFlattened[index * 3 + 2] = y;
                } else if (axis == Vector3.Axis.Y) {
                    verticesFlattened[index * 3 + 0] = x;
                    verticesFlattened[index * 3 + 1] = 0;
                    verticesFlattened[index * 3 + 2] = y;
                } else if (axis == Vector3.Axis.Z) {
                    verticesFlattened[index * 3 + 0] = x;
                    verticesFlattened[index * 3 + 1] = y;
                    verticesFlattened[index * 3 + 2] = 0;
                }

                normalsFlattened[index * 3 + 0] = (axis == Vector3.Axis.X) ? 1 : 0;
                normalsFlattened[index * 3 + 1] = (axis == Vector3.Axis.Y) ? 1 : 0;
                normalsFlattened[index * 3 + 2] = (axis == Vector3.Axis.Z) ? 1 : 0;

                index++;
            }
        }

        if (hasTexCoords) {
            textureCoords0 = new float[numVertices * 2];
            textureCoords1 = new float[numVertices * 2];
            fillUVs(textureCoords0, textureCoords1);
        }

        // Each cell between columns j and j+1 becomes two triangles; with segmentsY=1 and j=0,
        // jp=0 and jp1=2 give (2,3,0) and (3,1,0).
        for (j = 0; j < segmentsX; j++) {

            int jp1 = (j + 1) * (segmentsY + 1);
            int jp = j * (segmentsY + 1);

            for (i = 0; i < segmentsY; i++) {
                // The Y-axis layout uses the same vertices in the opposite winding order.
                if (axis == Vector3.Axis.X || axis == Vector3.Axis.Z) {
                    indices[indicesIndex++] = (jp1 + i);
                    indices[indicesIndex++] = (jp1 + i + 1);
                    indices[indicesIndex++] = (jp + i);

                    indices[indicesIndex++] = (jp1 + i + 1);
                    indices[indicesIndex++] = (jp + i + 1);
                    indices[indicesIndex++] = (jp + i);

                } else {
                    indices[indicesIndex++] = (jp1 + i);
                    indices[indicesIndex++] = (jp + i);
                    indices[indicesIndex++] = (jp1 + i + 1);

                    indices[indicesIndex++] = (jp1 + i + 1);
                    indices[indicesIndex++] = (jp + i);
                    indices[indicesIndex++] = (jp + i + 1);
                }
            }
        }

        // Every vertex gets opaque white.
        if (hasColors) {
            colors = new float[numVertices * 4];
            int colorPointer = 0;
            for (i = 0; i < colors.length / 4; i++) {
                colors[colorPointer++] = 1.0f;
                colors[colorPointer++] = 1.0f;
                colors[colorPointer++] = 1.0f;
                colors[colorPointer++] = 1.0f;
            }
        }

        setData(verticesFlattened, normalsFlattened, textureCoords0, textureCoords1, colors, indices, true);
    }

    /**
     * Allocates fresh arrays with two floats per grid vertex and fills them from the current mode
     * and transforms; element 0 is the first UV set and element 1 the second.
     */
    public float[][] computeUVs() {
        final int newSize = (segmentsY + 1) * (segmentsX + 1) * 2;
        float[] textureCoords0 = new float[newSize];
        float[] textureCoords1 = new float[newSize];
        fillUVs(textureCoords0, textureCoords1);
        return new float[][]{textureCoords0, textureCoords1};
    }

    @Override
    protected void updateUVs() {
        // Replaces the UV data in the existing GPU buffers instead of rebuilding the mesh, so the
        // grid size must be unchanged since construction.
        float[][] uvs = computeUVs();
        uploadUVs(uvs[0], uvs[1]);
    }


    private void fillUVs(float[] textureCoords0, float[] textureCoords1) {
        // The first UV set samples lens 1 with no extra rotation, while the second samples lens 0
        // after an extra 180-degree turn about Z.
        IFishEyeLens lens0 = mode.getLens(1);
        Matrix4 matrix40 = new Matrix4();
        fillLensUVs(matrix40, lens0, textureCoords0);

        IFishEyeLens lens1 = mode.getLens(0);
        Matrix4 matrix41 = new Matrix4();
        matrix41.rotate(Vector3.Axis.Z, 180);
        fillLensUVs(matrix41, lens1, textureCoords1);
    }

    public void uploadUVs(float[] textureCoords0, float[] textureCoords1) {
        // Each array is copied into a direct native-order buffer with 4 bytes per float, and it
        // overwrites the existing GPU data from offset 0.
        FloatBuffer texCoordBuffer0 = ByteBuffer.allocateDirect(textureCoords0.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer0.put(textureCoords0);
        mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), texCoordBuffer0, 0);

        FloatBuffer texCoordBuffer1 = ByteBuffer.allocateDirect(textureCoords1.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer1.put(textureCoords1);
        mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo2(), texCoordBuffer1, 0);
    }

    /**
     * Converts each grid vertex into a lens-image pixel position divided by the image size.
     * correctMatrix4 turns -90 degrees about Y and then undoes the lens pitch, yaw and roll.
     */
    private void fillLensUVs(Matrix4 fixMatrix4, IFishEyeLens lens, float[] textureCoords) {
        int i, j;
        int indicesIndex = 0;

        Matrix4 correctMatrix4 = new Matrix4();
        correctMatrix4.rotate(Vector3.Y, -90);
        correctMatrix4.rotate(Vector3.Y, -lens.getPitchAngle());
        correctMatrix4.rotate(Vector3.Z, -lens.getYawAngle());
        correctMatrix4.rotate(Vector3.X, -lens.getRollAngle());

        for (i = 0; i <= segmentsX; i++) {
            for (j = 0; j <= segmentsY; j++) {
                // theta goes from 0 to π with j, and phi goes from 2π down to 0 with i, so the
                // grid spans the whole sphere; j=0 yields the direction (0,0,-1).
                double fTheta = (double) j / segmentsY * piValue;
                double fPhi = (1.0 - (double) i / segmentsX) * (piValue * 2);

                double xCoordinate = -Math.cos(fTheta);
                double yCoordinate = Math.sin(fTheta) * Math.cos(fPhi);
                double zCoordinate = Math.sin(fTheta) * Math.sin(fPhi);

                Vector3 pos = new Vector3(yCoordinate, zCoordinate, xCoordinate);
                // The order matters: front, then back, then the fixed per-lens turn, then the lens
                // correction.
                frontTransform.rotateVector(pos);
                backTransform.rotateVector(pos);
                fixMatrix4.rotateVector(pos);

                correctMatrix4.rotateVector(pos);

                // r is the angle between the rotated direction and +Z in radians, and p is its
                // azimuth around Z.
                double r = Math.atan2(Math.sqrt(pos.x * pos.x + pos.y * pos.y), pos.z);
                r = Math.min(r, (180f + lens.getBlendWidth()) / 2f + 10f);
                double p = Math.atan2(pos.y, pos.x);

                // The angle, in degrees, passes through the lens map and is scaled so that half
                // the field of view lands exactly centerR pixels from the lens centre; an angle of
                // fov/2 gives r = centerR.
                r = lens.map(r / Math.PI * 180) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();

                pos.x = r * Math.cos(p);
                pos.y = r * Math.sin(p);

                // The result is shifted from the lens centre into image pixels and then divided by
                // the image size to give normalised texture coordinates.
                pos.x = pos.x + lens.getCenterX();
                pos.y = pos.y + lens.getCenterY();

                textureCoords[indicesIndex++] = (float) pos.x / lens.getOriginWidth();
                textureCoords[indicesIndex++] = (float) (pos.y) / lens.getOriginHeight();
            }
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
