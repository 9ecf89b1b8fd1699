/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the surface a renderer draws on (asks the host view for frames). */
package org.rajawali3d.f;

public interface a {
    void requestRenderUpdate();
}
