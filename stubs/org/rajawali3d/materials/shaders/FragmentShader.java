/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fragment shader of a material. */
package org.rajawali3d.materials.shaders;

public class FragmentShader extends AShader {
    public FragmentShader() {
    }

    public FragmentShader(int resourceId) {
        super(resourceId);
    }

    public FragmentShader(String shaderString) {
        super(shaderString);
    }
}
