/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the vertex shader of a material. */
package org.rajawali3d.materials.shaders;

public class VertexShader extends AShader {
    public VertexShader() {
    }

    public VertexShader(int resourceId) {
        super(resourceId);
    }
}
