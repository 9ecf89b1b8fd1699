/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fork's obfuscated shader data type. */
package org.rajawali3d.materials.c.b;

public enum a {
    FLOAT, VEC2, VEC3, VEC4, MAT3, MAT4, SAMPLER2D, SAMPLER_EXTERNAL_EOS
}
