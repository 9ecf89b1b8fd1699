/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fork's obfuscated shader variable; e(other) assigns another variable to it. */
package org.rajawali3d.materials.c.b;

public class q {

    public q(String name, a dataType) {
    }

    public void e(q value) {
    }
}
