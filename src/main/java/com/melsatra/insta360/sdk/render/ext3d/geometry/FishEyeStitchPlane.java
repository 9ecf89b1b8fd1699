/*
 * Builds a flat grid mesh, twice as wide as it is high, whose single texture-coordinate set
 * unwraps one fisheye lens image over the full sphere of directions. For each vertex, buildMesh
 * fills in the position, normal, indices, optional colour and a UV. It finds the UV by turning the
 * vertex's latitude/longitude direction through the lens orientation and projecting it through the
 * lens model. The constructor calls buildMesh once to create the geometry with setData. setLens
 * calls it again, overwriting only the texture-coordinate and vertex buffers already on the GPU,
 * while normals, colours and indices stay as first built.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.opengl.GLES20;

import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class FishEyeStitchPlane extends Object3D {
    private final float piValue = (float) Math.PI;

    /**
     * Lens whose image the UVs sample; it is read for every vertex during a build.
     */
    private IFishEyeLens lens;

    protected int segmentsX;
    protected int segmentsY;
    protected float width;
    protected float height;
    private boolean hasTexCoords;
    private boolean hasColors;
    private Vector3.Axis axis;

    protected int textureId;

    /**
     * Defaults: the plane faces Z, has both texture coordinates and colours, and uses texture id
     * 1.
     */
    public FishEyeStitchPlane(IFishEyeLens lens, float height, int segmentsX, int segmentsY) {
        this(lens, height, segmentsX, segmentsY, Vector3.Axis.Z, true, true, 1, false);
    }

    public FishEyeStitchPlane(IFishEyeLens lens, float height, int segmentsX, int segmentsY, Vector3.Axis axis, boolean hasTexCoords, boolean hasColors, int textureId, boolean doubleSided) {
        super();
        this.lens = lens;
        // The width is always twice the height, matching the 2π by π span of the UV grid.
        this.width = height * 2;
        this.height = height;
        this.segmentsX = segmentsX;
        this.segmentsY = segmentsY;
        this.axis = axis;
        this.hasTexCoords = hasTexCoords;
        this.hasColors = hasColors;
        this.textureId = textureId;
        // In DEBUG the mesh is drawn as a white line strip and the per-vertex UV step is skipped.
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            this.hasTexCoords = false;
            this.hasColors = true;
            setTransparent(false);
            setColor(0xffffff);
        }
        buildMesh(false);
    }

    public void setLens(IFishEyeLens lens) {
        // A different, non-null lens triggers a rebuild in update mode, which overwrites the
        // existing buffers instead of calling setData again.
        if (this.lens != null && lens != null && !this.lens.equals(lens)) {
            this.lens = lens;
            buildMesh(true);
        }
    }

    /**
     * With update=false all geometry data is created; with update=true the existing buffers are
     * reused and only texture coordinates and positions are replaced, so the grid size must match
     * the first build.
     */
    private void buildMesh(boolean update) {
        int i, j;

        float[] colors = null;
        float[] textureCoords = null;
        int[] indices;

        int numVertices;

        // Vertex (i, j) is stored at i*(segmentsY+1)+j; segmentsX=4 and segmentsY=2 give 15
        // vertices and 48 indices.
        numVertices = (segmentsX + 1) * (segmentsY + 1);

        float[] verticesFlattened = new float[numVertices * 3];
        float[] normalsFlattened = new float[numVertices * 3];

        indices = new int[(segmentsX) * (segmentsY) * 6];

        if (hasTexCoords) {
            textureCoords = new float[numVertices * 2];
        }

        float x, y;

        int index = 0;
        int posIndex = 0;
        int indicesIndex = 0;

        Insta360Log.i("FishEyeStitchPlane", "lens="+lens.toString() + ";" + axis);

        for (i = 0; i <= segmentsX; i++) {
            for (j = 0; j <= segmentsY; j++) {
                // Positions span from -width/2 to width/2 and from -height/2 to height/2 in the
                // plane perpendicular to axis.
                x = ((float) i / segmentsX - 0.5f) * width;
                y = ((float) j / segmentsY - 0.5f) * height;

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

                if (hasTexCoords) {
                    // The correction turns -90 degrees about Y and then undoes the lens pitch, yaw
                    // and roll; it is the same for every vertex.
                    Matrix4 matrix4 = new Matrix4();
                    matrix4.rotate(Vector3.Y, -90);
                    matrix4.rotate(Vector3.Y, -lens.getPitchAngle());
                    matrix4.rotate(Vector3.Z, -lens.getYawAngle());
                    matrix4.rotate(Vector3.X, -lens.getRollAngle());

                    double xCoordinate;
                    double yCoordinate;
                    double zCoordinate;

                    // theta runs from 0 to π with j, and phi runs from 2π down to 0 with i; j=0
                    // yields the direction (0,0,-1) at one edge of the grid.
                    double fTheta = (double) j / segmentsY * piValue;
                    double fPhi = (1.0 - (double) i / segmentsX) * (piValue * 2);

                    zCoordinate = -Math.cos(fTheta);
                    xCoordinate = Math.sin(fTheta) * Math.cos(fPhi);
                    yCoordinate = Math.sin(fTheta) * Math.sin(fPhi);

                    Vector3 pos = new Vector3(xCoordinate, yCoordinate, zCoordinate);
                    matrix4.rotateVector(pos);

                    // r is the angle from +Z in radians and p is the azimuth around Z.
                    double r = Math.atan2(Math.sqrt(pos.x * pos.x + pos.y * pos.y), pos.z);
                    double p = Math.atan2(pos.y, pos.x);

                    // r, in degrees, goes through lens.map and is normalised so that half the
                    // field of view maps to centerR pixels; r equal to fov/2 lands exactly on the
                    // circle of radius centerR.
                    r = lens.map(r / Math.PI * 180) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();

                    pos.x = r * Math.cos(p);
                    pos.y = r * Math.sin(p);

                    // The result is offset to the lens centre in image pixels and then divided by
                    // the image size to give normalised texture coordinates.
                    pos.x = pos.x + lens.getCenterX();
                    pos.y = pos.y + lens.getCenterY();

                    textureCoords[posIndex++] = (float)pos.x / lens.getOriginWidth();
                    textureCoords[posIndex++] = (float) (pos.y) / lens.getOriginHeight();
                }

                normalsFlattened[index * 3 + 0] = (axis == Vector3.Axis.X) ? 1 : 0;
                normalsFlattened[index * 3 + 1] = (axis == Vector3.Axis.Y) ? 1 : 0;
                normalsFlattened[index * 3 + 2] = (axis == Vector3.Axis.Z) ? 1 : 0;

                index++;
            }
        }

        // Each cell between columns j and j+1 becomes two triangles, and the Y-axis case uses the
        // reversed winding order.
        for (j = 0; j < segmentsX; j++) {

            int jp1 = (j + 1) * (segmentsY + 1);
            int jp = j * (segmentsY + 1);

            for (i = 0; i < segmentsY; i++) {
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

        // Direct native-order buffers with 4 bytes per float overwrite the GPU data from offset 0,
        // so both arrays must keep the length of the first build.
        if (update) {
            FloatBuffer texCoordBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordBuffer.put(textureCoords);
            mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), texCoordBuffer, 0);

            FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(verticesFlattened.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexBuffer.put(verticesFlattened);
            mGeometry.changeBufferData(mGeometry.getVertexBufferInfo(), vertexBuffer, 0);
        } else {
            setData(verticesFlattened, normalsFlattened, textureCoords, colors, indices, true);
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
