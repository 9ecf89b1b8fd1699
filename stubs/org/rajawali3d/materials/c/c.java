/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fork's obfuscated name of the fragment shader. */
package org.rajawali3d.materials.c;

import org.rajawali3d.materials.shaders.FragmentShader;

public class c extends FragmentShader {
    public c(String shaderString) {
        super(shaderString);
    }
}
