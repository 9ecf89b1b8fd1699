/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a named step of the post-processing chain. */
package org.rajawali3d.postprocessing;

public interface IPostProcessingComponent {
    String getName();

    boolean isEnabled();

    void setRotated(boolean rotated);

    void onDestroy();
}
