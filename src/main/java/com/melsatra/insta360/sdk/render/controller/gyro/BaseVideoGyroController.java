/*
 * Base for video gyro controllers. Each gated update passes the first argument, a gyro string, to
 * the subclass's update, which orients holder 0 against baseVector. Disabling resets every holder
 * to identity, while enabling applies nothing until the next update.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import com.melsatra.insta360.sdk.render.controller.PanoramaController;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public abstract class BaseVideoGyroController extends PanoramaController {

    /**
     * Source of gyro strings when update receives an empty one; destroy clears it.
     */
    protected OnVideoGyroGetter videoGyroGetter;
    /**
     * Starts false, so subclasses keep the preset base vector until setBaseVectorReset asks them
     * to capture the next sample.
     */
    protected boolean baseVectorReset = false;
    /**
     * Reference direction that samples are measured against; it is either set directly or captured
     * from a sample.
     */
    protected Vector3 baseVector = new Vector3(0, -1, 0);

    public BaseVideoGyroController() {
        updateType = 2;
    }

    public void setVideoGyroGetter(OnVideoGyroGetter videoGyroGetter) {
        this.videoGyroGetter = videoGyroGetter;
    }

    public OnVideoGyroGetter getVideoGyroGetter() {
        return videoGyroGetter;
    }

    public void setBaseVector(Vector3 baseVector) {
        this.baseVector = baseVector;
    }

    public void setBaseVectorReset() {
        baseVectorReset = true;
    }

    @Override
    public void onUpdate(int action, Object... object) {
        if (!enabled || getHolders() == null) {
            return;
        }
        if (shouldUpdate(action)) {
            // Requires at least one argument, and the first must be a String or null. An empty or
            // null value lets subclasses fall back to videoGyroGetter.
            update((String) object[0]);
        }
    }

    public abstract void update(String gyro);

    /**
     * Default returns null; BVideoGyroController and CVideoGyroController override it.
     */
    public Quaternion accelerationToQuaternion(Vector3 baseInstance, Quaternion fromInstance, String[] gyroArr, float slerpFactor) {
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        boolean prevEnabled = this.enabled;
        super.setEnabled(enabled);
        // Resets only on the enabled-to-disabled edge, so repeated false calls do not rewrite
        // holders.
        if (!this.enabled && this.enabled != prevEnabled) {
            reset();
        }
    }

    private void applyHolderOrientation(Quaternion quaternion) {
        ATransformable3D[] holders = getHolders();
        if (holders != null) {
            for (ATransformable3D holder : holders) {
                if (holder != null) {
                    holder.setOrientation(quaternion);
                }
            }
        }
    }

    @Override
    public void reset() {
        applyHolderOrientation(new Quaternion());
    }

    @Override
    public void destroy() {
        super.destroy();
        videoGyroGetter = null;
        baseVector = null;
    }
}
