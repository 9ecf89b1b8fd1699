package com.melsatra.insta360.sdk.render.controller.gyro;

import com.melsatra.insta360.sdk.render.controller.PanoramaController;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * Base for still images: the orientation is applied on the enable edge and to holders set while
 * enabled, and reset to identity on the disable edge.
 */
public abstract class BaseImageGyroController extends PanoramaController {

    protected Vector3 baseVector = new Vector3(0, -1, 0);

    public abstract Quaternion getGyroQuaternion();

    @Override
    public void setEnabled(boolean enabled) {
        boolean prevEnabled = this.enabled;
        super.setEnabled(enabled);
        // This acts only on actual state changes, so repeated setEnabled calls do nothing.
        if (this.enabled && this.enabled != prevEnabled) {
            applyHolderOrientation(getGyroQuaternion());
        } else if (!this.enabled && this.enabled != prevEnabled) {
            reset();
        }
    }

    @Override
    public void setHolders(ATransformable3D... holders) {
        super.setHolders(holders);
        // Newly set holders get the gyro orientation at once while the controller is enabled.
        if (enabled) {
            applyHolderOrientation(getGyroQuaternion());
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
        baseVector = null;
    }
}
