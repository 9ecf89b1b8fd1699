/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fork's obfuscated external (OES) texture whose id is set from outside. */
package org.rajawali3d.materials.textures;

public class j extends ATexture {
    public j(String rendererId, String name) {
        super(rendererId, TextureType.VIDEO_TEXTURE, name);
    }
}
