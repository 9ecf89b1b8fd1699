/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fork's obfuscated 2D texture of a given size whose id is set from outside. */
package org.rajawali3d.materials.textures;

public class k extends ATexture {
    public k(String rendererId, String name, int width, int height) {
        // Width and height are dropped in this stub, though the fork's texture is of the given
        // size.
        super(rendererId, TextureType.DIFFUSE, name);
    }
}
