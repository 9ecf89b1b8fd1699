/*
 * Callbacks for a MenuPlane gaining and losing focus, each passing that plane.
 */
package com.melsatra.insta360.sdk.render.renderer.menu;

public interface OnFoucsLinstener {
    void onFoucs(MenuPlane plane);

    void onLostFoucs(MenuPlane plane);
}
