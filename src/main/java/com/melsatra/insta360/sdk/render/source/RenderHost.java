/*
 * Insta360PanoRenderer implements this; there setTextureDirty returns false and marks nothing when
 * no source is current.
 */
package com.melsatra.insta360.sdk.render.source;

/**
 * The renderer as seen by the source manager: a new current source marks the texture (and the model)
 * for reloading on the next frame.
 */
public interface RenderHost {
    boolean setTextureDirty();

    void setModelDirty();
}
