/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): position, orientation and scale of a scene node. */
package org.rajawali3d;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public abstract class ATransformable3D {
    protected final Vector3 mPosition = new Vector3();
    protected final Vector3 mScale = new Vector3(1, 1, 1);
    protected final Quaternion mOrientation = new Quaternion();
    protected Vector3 mLookAt;
    protected boolean mLookAtEnabled;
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

    public void setPosition(Vector3 position) {
        mPosition.setAll(position);
    }

    public void setPosition(double x, double y, double z) {
        mPosition.setAll(x, y, z);
    }

    public double getX() { return mPosition.x; }
    public double getY() { return mPosition.y; }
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

    public ATransformable3D rotate(Vector3 axis, double angle) {
        return rotate(new Quaternion().fromAngleAxis(axis, angle));
    }

    public ATransformable3D rotate(Vector3.Axis axis, double angle) {
        return rotate(new Quaternion().fromAngleAxis(axis, angle));
    }

    public ATransformable3D rotate(Matrix4 matrix) {
        return rotate(new Quaternion().fromMatrix(matrix));
    }

    public ATransformable3D setRotation(Vector3 axis, double angle) {
        mOrientation.fromAngleAxis(axis, angle);
        return this;
    }

    public ATransformable3D setRotation(Vector3.Axis axis, double angle) {
        mOrientation.fromAngleAxis(axis, angle);
        return this;
    }

    public ATransformable3D setRotation(Matrix4 matrix) {
        mOrientation.fromMatrix(matrix);
        return this;
    }

    public ATransformable3D setRotation(double rotX, double rotY, double rotZ) {
        mOrientation.fromEuler(rotY, rotX, rotZ);
        return this;
    }

    public ATransformable3D setRotX(double rotX) { mOrientation.fromAngleAxis(Vector3.Axis.X, rotX); return this; }
    public ATransformable3D setRotY(double rotY) { mOrientation.fromAngleAxis(Vector3.Axis.Y, rotY); return this; }
    public ATransformable3D setRotZ(double rotZ) { mOrientation.fromAngleAxis(Vector3.Axis.Z, rotZ); return this; }

    public Vector3 getScale() {
        return mScale;
    }

    public ATransformable3D setScale(double scale) {
        mScale.setAll(scale, scale, scale);
        return this;
    }

    public ATransformable3D setScale(double x, double y, double z) {
        mScale.setAll(x, y, z);
        return this;
    }

    public ATransformable3D setScale(Vector3 scale) {
        mScale.setAll(scale);
        return this;
    }

    public double getScaleX() { return mScale.x; }
    public double getScaleY() { return mScale.y; }
    public double getScaleZ() { return mScale.z; }
    public void setScaleX(double v) { mScale.x = v; }
    public void setScaleY(double v) { mScale.y = v; }
    public void setScaleZ(double v) { mScale.z = v; }

    public Vector3 getLookAt() {
        return mLookAt;
    }

    public ATransformable3D setLookAt(Vector3 lookAt) {
        mLookAt = lookAt.clone();
        return this;
    }

    public ATransformable3D setLookAt(double x, double y, double z) {
        return setLookAt(new Vector3(x, y, z));
    }

    public ATransformable3D enableLookAt() {
        mLookAtEnabled = true;
        return this;
    }

    public ATransformable3D resetToLookAt() {
        return this;
    }

    /** translation * rotation * scale of this node. */
    public Matrix4 calculateModelMatrix(Matrix4 parentMatrix) {
        Matrix4 m = new Matrix4().setTranslation(mPosition.x, mPosition.y, mPosition.z);
        m.rotate(mOrientation).scale(mScale);
        if (parentMatrix != null) {
            m.leftMultiply(parentMatrix);
        }
        return m;
    }
}
