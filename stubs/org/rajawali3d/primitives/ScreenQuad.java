/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the full-screen quad effect passes draw with. */
package org.rajawali3d.primitives;

import org.rajawali3d.Object3D;
import org.rajawali3d.postprocessing.APass;

public class ScreenQuad extends Object3D {

    public ScreenQuad() {
        setData(new float[]{-.5f, .5f, 0, .5f, .5f, 0, .5f, -.5f, 0, -.5f, -.5f, 0}, null,
                new float[]{0, 1, 1, 1, 1, 0, 0, 0}, null, new int[]{0, 2, 1, 0, 3, 2}, false);
    }

    public void setEffectPass(APass effectPass) {
    }
}
