/*
 * Extends the fish-eye sphere with lens and rotation setters, a switch for where the blend alpha
 * comes from, and picking. After each draw it keeps the view-projection matrix, and
 * screenPointTo3D uses that matrix to cast a ray from a screen point onto the sphere.
 * uvTo3DPosition maps an equirectangular coordinate onto the same sphere.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.render.ext3d.shader.DualTextureAlphaMaterial;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

import java.util.Stack;

/**
 * The stitch sphere: a fish-eye sphere with both lens UV sets and an alpha per vertex, blended by
 * the dual-texture alpha shader; with the seamless worker on, the blend alpha comes from it instead
 * of being recalculated in the shader.
 */
public class SphereGeometry extends FishEyeSphere {
    private final float radius;
    private final SeamlessWorker seamlessWorker;
    /**
     * Null until setAlphaRecalculate is called; while null, the seamless worker decides.
     */
    private Boolean alphaRecalculate;
    private Matrix4 lastViewProjection;

    public SphereGeometry(float radius, int segments, int rings, FishEyeMode lensMode, Matrix4 preMatrix,
                          Matrix4 postMatrix, SeamlessWorker seamlessWorker) {
        super(radius, segments, rings, true, true, lensMode, preMatrix, postMatrix);
        this.radius = radius;
        this.seamlessWorker = seamlessWorker;
    }

    public void setFishEyeMode(FishEyeMode mode) {
        updateLens(mode);
    }

    public void setPreRotationMatrix(Matrix4 matrix) {
        setPreMatrix(matrix);
    }

    public void setPostRotationMatrix(Matrix4 matrix) {
        setPostMatrix(matrix);
    }

    /** Hands the alpha shader the buffers of the second UV set and the alpha values. */
    public void setAlphaShader(DualTextureAlphaMaterial shader) {
        shader.setSecondTexCoordBuffer(mGeometry.getTexCoordBufferInfo2().bufferHandle);
        shader.setAlphaBuffer(mGeometry.getColorBufferInfo().bufferHandle);
    }

    public void setAlphaRecalculate(boolean alphaRecalculate) {
        this.alphaRecalculate = alphaRecalculate;
    }

    /**
     * An explicit setting overrides the worker; otherwise true when there is no worker or the
     * worker is off.
     */
    public boolean isAlphaRecalculate() {
        if (alphaRecalculate != null) {
            return alphaRecalculate;
        }
        return seamlessWorker == null || !seamlessWorker.isEnabled();
    }

    /** The point of the sphere at equirectangular (u, v), both in [0, 1]. */
    public Vector3 uvTo3DPosition(float u, float v) {
        // v runs from pole to pole and u runs around the y axis: u 0.25 and v 0.5 give s and angle
        // both π/2, so the point is (0, 0, radius) on the equator; v 0 gives (0, radius, 0).
        double s = Math.PI * v;
        double angle = 2 * Math.PI * u;
        return new Vector3(Math.cos(angle) * radius * Math.sin(s), radius * Math.cos(s),
                Math.sin(angle) * radius * Math.sin(s));
    }

    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Matrix4 parentMatrix,
                       Material sceneMaterial) {
        super.render(camera, vpMatrix, projMatrix, vMatrix, parentMatrix, sceneMaterial);
        // Kept for screenPointTo3D, which picks with the matrix of the last draw; it is cloned so
        // the caller may change its matrix afterwards.
        lastViewProjection = vpMatrix.clone();
    }

    public Stack<Vector3> screenPointTo3D(double x, double y, int[] viewport) {
        // Null until the sphere has been drawn at least once.
        return unproject(lastViewProjection, radius, x, y, viewport);
    }

    /**
     * The ray under a screen point (viewport {x, y, width, height}) in world space, as the sticker and
     * tracking code turn it into their parents' space: its point on the near plane, then the point of
     * the sphere (centred on the origin) it meets ahead; null without a view-projection (before the
     * first frame) or when it misses the sphere.
     */
    public static Stack<Vector3> unproject(Matrix4 viewProjection, double radius, double x, double y, int[] viewport) {
        if (viewProjection == null || viewport == null || viewport[2] == 0 || viewport[3] == 0) {
            return null;
        }
        Matrix4 inverse = viewProjection.clone().inverse();
        // Converts screen coordinates to normalised device coordinates, with y flipped because
        // screen y grows downwards: with viewport {0, 0, 1080, 1920}, the point (540, 480) gives
        // nx 0 and ny 0.5.
        double nx = 2 * (x - viewport[0]) / viewport[2] - 1;
        double ny = 1 - 2 * (y - viewport[1]) / viewport[3];
        // Depth -1 and 1 are the near and far planes; projecting both through the inverse gives
        // two world points, and their difference is the ray direction.
        Vector3 near = new Vector3(nx, ny, -1).project(inverse);
        Vector3 dir = new Vector3(nx, ny, 1).project(inverse).subtract(near);
        // |near + t * dir| = radius, the larger root t being the point ahead
        double a = dir.dot(dir);
        double b = 2 * near.dot(dir);
        double disc = b * b - 4 * a * (near.dot(near) - radius * radius);
        // a is 0 when the near and far points coincide; a negative discriminant means the ray
        // misses the sphere.
        if (a == 0 || disc < 0) {
            return null;
        }
        // When the near point lies inside the sphere, the other root is behind it and this larger
        // root is ahead; for example, with near at the origin and radius 1, t = 1/|dir|.
        double t = (-b + Math.sqrt(disc)) / (2 * a);
        // The near point sits at the bottom of the stack and the hit point on top.
        Stack<Vector3> ray = new Stack<>();
        ray.push(near);
        ray.push(near.clone().add(dir.x * t, dir.y * t, dir.z * t));
        return ray;
    }
}
