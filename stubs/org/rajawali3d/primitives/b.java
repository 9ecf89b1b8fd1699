/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fork's obfuscated plane base of menu items. */
package org.rajawali3d.primitives;

public class b extends Plane {
    public b(float width, float height, int segmentsW, int segmentsH) {
        super(width, height, segmentsW, segmentsH);
    }
}
