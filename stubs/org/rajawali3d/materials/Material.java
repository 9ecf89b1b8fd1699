/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a material keeping its shaders, textures and colour settings (first argument: the renderer id of the fork). */
package org.rajawali3d.materials;

import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.TextureManager;

import java.util.ArrayList;
import java.util.List;

public class Material {
    protected final String mRendererId;
    protected final List<ATexture> mTextureList = new ArrayList<>();

    public Material(String rendererId) {
        mRendererId = rendererId;
    }

    /**
     * The shaders are ignored here, unlike Rajawali, whose material uses them as its custom
     * shaders.
     */
    public Material(String rendererId, VertexShader vertexShader, FragmentShader fragmentShader) {
        this(rendererId);
    }

    /** Adds the texture, registering it with the renderer's texture manager. */
    public void addTexture(ATexture texture) throws ATexture.TextureException {
        if (mTextureList.contains(texture)) {
            return;
        }
        mTextureList.add(texture);
        if (mRendererId != null) {
            TextureManager.getInstance(mRendererId).addTexture(texture);
        }
        texture.registerMaterial(this);
    }

    public void removeTexture(ATexture texture) {
        mTextureList.remove(texture);
        texture.unregisterMaterial(this);
    }

    public void clearTexture() {
        for (ATexture texture : new ArrayList<>(mTextureList)) {
            removeTexture(texture);
        }
    }

    /**
     * Both colour setters do nothing here, while Rajawali's material stores the colour settings
     * for its shader.
     */
    public void setColorInfluence(float influence) {
    }

    public void setColor(int color) {
    }
}
