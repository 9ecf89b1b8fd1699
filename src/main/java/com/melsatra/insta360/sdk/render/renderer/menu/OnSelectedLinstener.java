/*
 * Callbacks for a MenuPlane being selected, selected again, or unselected.
 */
package com.melsatra.insta360.sdk.render.renderer.menu;

public interface OnSelectedLinstener {
    void onSelected(MenuPlane plane);

    void onReselected(MenuPlane plane);

    void onUnselected(MenuPlane plane);
}
