/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fork's obfuscated shader data type. */
package org.rajawali3d.materials.c.b;

public enum a {
    VEC2
}
