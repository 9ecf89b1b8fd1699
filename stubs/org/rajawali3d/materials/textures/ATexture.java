/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a texture record (name, id, type, size, the fork's texture matrix); nothing is uploaded to GL. */
package org.rajawali3d.materials.textures;

import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;

import java.util.ArrayList;
import java.util.List;

public abstract class ATexture {
    public enum TextureType { DIFFUSE, RENDER_TARGET, VIDEO_TEXTURE }

    public enum FilterType { LINEAR }

    public enum WrapType { CLAMP }

    public static class TextureException extends Exception {
        public TextureException(String message) {
            super(message);
        }
    }

    private static int sNextId = 1;

    protected final String mTextureName;
    protected TextureType mTextureType;
    protected int mTextureId = -1;
    protected boolean mShouldRecycle;
    protected Matrix4 mTextureMatrix = new Matrix4();
    protected final List<Material> mMaterialsUsingTexture = new ArrayList<>();

    protected ATexture(String rendererId, TextureType type, String name) {
        mTextureType = type;
        mTextureName = name;
    }

    /** Called by the texture manager when the texture joins it; the stand-in hands out an id. */
    void add() throws TextureException {
        if (mTextureId < 0) {
            mTextureId = nextId();
        }
        onAdd();
    }

    void remove() {
        onRemove();
    }

    protected static synchronized int nextId() {
        return sNextId++;
    }

    protected void onAdd() throws TextureException {
    }

    protected void onRemove() {
    }

    public String getTextureName() {
        return mTextureName;
    }

    public TextureType getTextureType() {
        return mTextureType;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }

    /**
     * These setters ignore their arguments here, whereas Rajawali's texture stores the size,
     * mipmap, filter and wrap settings for upload.
     */
    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    public void setMipmap(boolean mipmap) {
    }

    public void shouldRecycle(boolean shouldRecycle) {
        mShouldRecycle = shouldRecycle;
    }

    public void setFilterType(FilterType filterType) {
    }

    public void setWrapType(WrapType wrapType) {
    }

    public Matrix4 getTextureMatrix() {
        return mTextureMatrix;
    }

    public void setTextureMatrix(Matrix4 matrix) {
        mTextureMatrix = matrix;
    }

    public boolean registerMaterial(Material material) {
        if (mMaterialsUsingTexture.contains(material)) {
            return false;
        }
        return mMaterialsUsingTexture.add(material);
    }

    public boolean unregisterMaterial(Material material) {
        return mMaterialsUsingTexture.remove(material);
    }
}
