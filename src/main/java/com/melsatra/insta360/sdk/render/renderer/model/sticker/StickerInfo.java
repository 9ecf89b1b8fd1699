/*
 * Serializable record describing one sticker, built only through StickerFactory.createStickerInfo
 * in this package. It holds either a resource id or a file path plus placement, alpha and logo
 * flag, and has getters but no setters, so it cannot change after construction.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import java.io.Serializable;

import org.rajawali3d.math.vector.Vector3;

public class StickerInfo implements Serializable {

    /**
     * Stays -1 for file-based instances; StickerFactory uses the same -1 to reject a missing
     * resource.
     */
    private int resId = -1;
    private int angle;
    /**
     * The Vector3 reference is stored as given, so the info and the caller share the same vector
     * object.
     */
    private Vector3 center;
    private int rotation;
    private float alpha;
    private String file;
    private boolean logoMode;

    /**
     * Package-private, so outside code has to go through StickerFactory.createStickerInfo.
     */
    StickerInfo(int resId, int rotation, Vector3 center, int angle, float alpha, boolean isLogoMode) {
        this.resId = resId;
        this.angle = rotation;
        this.center = center;
        this.rotation = angle;
        this.alpha = alpha;
        logoMode = isLogoMode;
    }

    StickerInfo(String file, int rotation, Vector3 center, int angle, float alpha, boolean isLogoMode) {
        this.file = file;
        this.angle = rotation;
        this.center = center;
        this.rotation = angle;
        this.alpha = alpha;
        logoMode = isLogoMode;
    }

    public int getResid() {
        return resId;
    }

    public int getAngle() {
        return angle;
    }

    public Vector3 getCenter() {
        return center;
    }

    public int getRotation() {
        return rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Null for resource-based instances, because only the file constructor sets it.
     */
    public String getFile() {
        return file;
    }

    public boolean isLogoMode() {
        return logoMode;
    }

    @Override
    public String toString() {
        return "StickerInfo{" +
                ", mResid=" + resId +
                ", mAngle=" + angle +
                ", mCenter=" + center +
                ", mRotation=" + rotation +
                ", mRotation=" + rotation +
                ", mAlpha=" + alpha +
                ", mFile=" + file +
                ", mIsLogoMode=" + logoMode +
                '}';
    }
}
