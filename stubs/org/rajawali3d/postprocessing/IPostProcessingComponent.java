/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a named step of the post-processing chain. */
package org.rajawali3d.postprocessing;

public interface IPostProcessingComponent {
    enum PostProcessingComponentType { PASS, EFFECT }

    String getName();

    boolean isEnabled();

    void setRotated(boolean rotated);

    PostProcessingComponentType getType();

    void onDestroy();
}
