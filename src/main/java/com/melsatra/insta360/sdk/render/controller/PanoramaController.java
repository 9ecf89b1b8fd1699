/*
 * Holds what every scene controller shares: the transformables it moves, the renderer it works
 * for, an on/off switch and a bit mask of the update kinds it accepts. The manager sets the
 * renderer when the controller is added, checks isEnabled and shouldUpdate before each onUpdate,
 * and calls destroy when the controller is replaced or removed. After destroy, the holders and
 * renderer are both null.
 */
package com.melsatra.insta360.sdk.render.controller;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import org.rajawali3d.ATransformable3D;

/**
 * Base of the controllers that turn the scene holders (touch, phone attitude, video gyro, tracking).
 * The renderer's {@link PanoramaControllerManager} hands each one the updates whose type bit is set in
 * {@link #updateType}: {@link #UPDATE_TOUCH} with the MotionEvent, {@link #UPDATE_FRAME} once per frame
 * with the frame's gyro sample and gyro matrix.
 */
public abstract class PanoramaController {
    public static final int UPDATE_TOUCH = 1;
    public static final int UPDATE_FRAME = 2;

    protected boolean enabled = true;
    /**
     * Bit mask of UPDATE_TOUCH and UPDATE_FRAME; while it stays 0, no update reaches the
     * controller.
     */
    protected int updateType;
    protected ATransformable3D[] holders;
    protected Insta360PanoRenderer renderer;

    public void setHolders(ATransformable3D... holders) {
        this.holders = holders;
    }

    public ATransformable3D[] getHolders() {
        return holders;
    }

    public ATransformable3D getHolder(int index) {
        // Null when no holders are set or the index is past the end, so callers may ask before
        // setHolders.
        return holders != null && index < holders.length ? holders[index] : null;
    }

    void setRenderer(Insta360PanoRenderer renderer) {
        this.renderer = renderer;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True when any bit of action is set in updateType; for example, updateType 3 accepts both 1
     * and 2.
     */
    public boolean shouldUpdate(int action) {
        return (updateType & action) != 0;
    }

    public void onUpdate(int action, Object... object) {
    }

    public void reset() {
    }

    public void destroy() {
        holders = null;
        renderer = null;
    }
}
