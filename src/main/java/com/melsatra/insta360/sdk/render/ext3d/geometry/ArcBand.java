/*
 * Builds a vertical band of a cylinder around the Y axis that sweeps sweepFraction of a full turn,
 * as a triangle list whose vertices are not shared. The constructor stores the shape values and
 * may switch to a line-strip debug look. It then calls buildGeometry, which the shown code calls
 * only from the constructor. Each angular step adds two triangles with their own positions and
 * texture coordinates. Normals, and optional white colors, are then derived from the finished
 * position array before everything goes to setData.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.opengl.GLES20;
import android.util.Log;

import org.rajawali3d.Object3D;

public class ArcBand extends Object3D {
    private float radius;
    private int segments;
    /**
     * Fraction of a full turn to sweep; for example, 0.5 gives a 180 degree band.
     */
    private float sweepFraction;
    /**
     * Full height of the band, centred on y = 0.
     */
    private float height;

    private boolean hasTexCoords;

    private boolean hasColors;

    /**
     * The short form turns texture coordinates on, leaves colors off and passes true as the final
     * setData flag.
     */
    public ArcBand(float radius, int segments, float height, float sweepFraction) {
        this(radius, segments, height, sweepFraction, true, false, true);
    }

    public ArcBand(float radius, int segments, float height, float sweepFraction, boolean hasTexCoords,
                   boolean hasColors, boolean hasAlpha) {
        this.radius = radius;
        this.segments = segments;
        this.height = height;
        this.sweepFraction = sweepFraction;
        this.hasTexCoords = hasTexCoords;
        this.hasColors = hasColors;
        // In DEBUG the band is drawn as a line strip with per-vertex colors instead of a texture,
        // overriding the caller's flags; hasAlpha is not overridden.
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            this.hasTexCoords = false;
            this.hasColors = true;
            setTransparent(false);
            setColor(0x00FFFFFF);
        }

        buildGeometry(hasAlpha);
    }

    protected void buildGeometry(boolean hasAlpha) {

        float[] positions, normals, colors = null;
        float[] texCoords = null;
        int[] indices;

        // sweepRange is in degrees and drives the loop, while 2 * sweepRadians is the same sweep
        // in radians and scales u to 0..1; sweepFraction 0.25 gives 90 degrees and PI/2, so the
        // edge at 90 degrees gets u = 1.
        float sweepRange = 360 * sweepFraction;
        double sweepRadians = Math.PI * sweepFraction;
        float step = sweepRange / segments;
        float h = height;
        int vCount = segments * 3 * 4;
        positions = new float[vCount * 3];
        texCoords = new float[vCount * 2];
        indices = new int[vCount];
        Log.i("eeeeeee", "vCount:" + vCount);
        int count = 0;
        int textureIndex = 0;
        int index = 0;
        // r is half the height, so the band spans -r to r.
        float r = h / 2;
        // Taking the ceiling of the accumulated float angle stops rounding drift from adding a
        // step: with sweepRange 360 and 4 segments the angles are 0, 90, 180 and 270, and a sum of
        // 359.9999 instead of 360 still ends the loop.
        for (float angle = 0; Math.ceil(angle) < sweepRange; angle += step) {
            double start = Math.toRadians(angle);
            double end = Math.toRadians(angle + step);
            // Angle 0 sits at (0, y, -radius) and points move toward negative x as the angle
            // grows. The first triangle joins bottom-start, top-end and top-start.
            positions[count++] = (float)(-radius * Math.sin(start));
            positions[count++] = -r;
            positions[count++] = (float)(-radius * Math.cos(start));
            texCoords[textureIndex++] = (float)(start / (2 * sweepRadians));
            // v is 1 on the bottom edge and 0 on the top edge.
            texCoords[textureIndex++] = 1;

            positions[count++] = (float)(-radius * Math.sin(end));
            positions[count++] = r;
            positions[count++] = (float)(-radius * Math.cos(end));
            texCoords[textureIndex++] = (float)(end / (2 * sweepRadians));
            texCoords[textureIndex++] = 0;

            positions[count++] = (float)(-radius * Math.sin(start));
            positions[count++] = r;
            positions[count++] = (float)(-radius * Math.cos(start));
            texCoords[textureIndex++] = (float)(start / (2 * sweepRadians));
            texCoords[textureIndex++] = 0;

            // The second triangle joins bottom-start, bottom-end and top-end, which closes this
            // step's quad.
            positions[count++] = (float)(-radius * Math.sin(start));
            positions[count++] = -r;
            positions[count++] = (float)(-radius * Math.cos(start));
            texCoords[textureIndex++] = (float)(start / (2 * sweepRadians));
            texCoords[textureIndex++] = 1;

            positions[count++] = (float)(-radius * Math.sin(end));
            positions[count++] = -r;
            positions[count++] = (float)(-radius * Math.cos(end));
            texCoords[textureIndex++] = (float)(end / (2 * sweepRadians));
            texCoords[textureIndex++] = 1;

            positions[count++] = (float)(-radius * Math.sin(end));
            positions[count++] = r;
            positions[count++] = (float)(-radius * Math.cos(end));
            texCoords[textureIndex++] = (float)(end / (2 * sweepRadians));
            texCoords[textureIndex++] = 0;

            // each vertex is its own index
            indices[index] = index++;
            // Java evaluates the array subscript before the right-hand index++, so the slot and
            // the stored value both use the index from before the increment.
            indices[index] = index++;
            indices[index] = index++;

            indices[index] = index++;
            indices[index] = index++;
            indices[index] = index++;

        }
        Log.i("eeeeeee", "indCount:" + index + " ,count" + count);
        // Normals copy x and z and zero y, so they point straight out from the Y axis; their
        // length equals radius.
        normals = new float[positions.length];
        for (int i = 0; i < positions.length; i++) {
            if (i % 3 == 1) {
                normals[i] = 0.0f;
            } else {
                normals[i] = positions[i];
            }
        }

        // When enabled, every vertex gets opaque white RGBA.
        if (hasColors) {
            colors = new float[vCount * 4];
            for (int i = 0; i < vCount * 4; i += 4) {
                colors[i] = 1f;
                colors[i + 1] = 1f;
                colors[i + 2] = 1f;
                colors[i + 3] = 1f;
            }
        }

        // Texture coordinates are dropped when hasTexCoords is false, which DEBUG forces.
        setData(positions, normals, !hasTexCoords ? null : texCoords, colors, indices, hasAlpha);
    }

}
