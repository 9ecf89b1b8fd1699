/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): frame-rate reports of a renderer. */
package org.rajawali3d.util;

public interface OnFPSUpdateListener {
    void onFPSUpdate(double fps);
}
