/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fork's per-renderer texture registry. */
package org.rajawali3d.materials.textures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextureManager {
    private static final Map<String, TextureManager> sInstances = new HashMap<>();

    private final List<ATexture> mTextures = new ArrayList<>();

    public static synchronized TextureManager getInstance(String rendererId) {
        TextureManager manager = sInstances.get(rendererId);
        if (manager == null) {
            manager = new TextureManager();
            sInstances.put(rendererId, manager);
        }
        return manager;
    }

    public static synchronized void destroyInstance(String rendererId) {
        TextureManager manager = sInstances.remove(rendererId);
        if (manager != null) {
            manager.reset();
        }
    }

    /**
     * The texture is added at once on the caller's thread here, while Rajawali queues the add for
     * the GL thread.
     */
    public synchronized ATexture addTexture(ATexture texture) throws ATexture.TextureException {
        if (!mTextures.contains(texture)) {
            mTextures.add(texture);
            texture.add();
        }
        return texture;
    }

    /** Drops the texture's GL state so that it is set up again on next use. */
    public synchronized void taskReset(ATexture texture) {
        if (texture != null && mTextures.contains(texture)) {
            texture.remove();
        }
    }

    /** Drops the texture from this renderer. */
    public synchronized void taskRemove(ATexture texture) {
        removeTexture(texture);
    }

    public synchronized void removeTexture(ATexture texture) {
        if (mTextures.remove(texture)) {
            texture.remove();
        }
    }

    public synchronized void reset() {
        for (ATexture texture : mTextures) {
            texture.remove();
        }
        mTextures.clear();
    }
}
