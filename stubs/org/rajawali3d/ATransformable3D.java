/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): position, orientation and scale of a scene node. */
package org.rajawali3d;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public abstract class ATransformable3D {
    protected final Vector3 mPosition = new Vector3();
    protected final Vector3 mScale = new Vector3(1, 1, 1);
    protected final Quaternion mOrientation = new Quaternion();
    protected String mName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Vector3 getPosition() {
        return mPosition;
    }

    public void setPosition(double x, double y, double z) {
        mPosition.setAll(x, y, z);
    }

    public double getZ() { return mPosition.z; }
    public void setX(double x) { mPosition.x = x; }
    public void setY(double y) { mPosition.y = y; }
    public void setZ(double z) { mPosition.z = z; }

    public Quaternion getOrientation() {
        return mOrientation;
    }

    public ATransformable3D setOrientation(Quaternion quaternion) {
        mOrientation.setAll(quaternion);
        return this;
    }

    public ATransformable3D rotate(Quaternion quaternion) {
        mOrientation.multiply(quaternion);
        return this;
    }

    public ATransformable3D rotate(Vector3.Axis axis, double angle) {
        return rotate(new Quaternion().fromAngleAxis(axis, angle));
    }

    public ATransformable3D setRotation(Matrix4 matrix) {
        mOrientation.fromMatrix(matrix);
        return this;
    }

    public void setScaleX(double v) { mScale.x = v; }

    /**
     * translation * rotation * scale of this node, the rotation being the transpose of the orientation's
     * rotation matrix (its inverse), as the engine's Matrix4.setAll(position, scale, orientation) fills it.
     */
    public Matrix4 calculateModelMatrix(Matrix4 parentMatrix) {
        Matrix4 m = new Matrix4().setTranslation(mPosition.x, mPosition.y, mPosition.z);
        m.multiply(mOrientation.toRotationMatrix().transpose()).scale(mScale);
        if (parentMatrix != null) {
            m.leftMultiply(parentMatrix);
        }
        return m;
    }
}
