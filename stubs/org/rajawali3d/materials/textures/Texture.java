/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a 2D image texture from a bitmap. */
package org.rajawali3d.materials.textures;

import android.graphics.Bitmap;

public class Texture extends ATexture {
    private Bitmap mBitmap;

    public Texture(String rendererId, String name, Bitmap bitmap) {
        super(rendererId, TextureType.DIFFUSE, name);
        setBitmap(bitmap);
    }

    /**
     * Unlike Rajawali, no width or height is taken from the bitmap here.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
        }
    }

    @Override
    protected void onAdd() throws TextureException {
        if (mBitmap == null) {
            throw new TextureException("Texture " + mTextureName + " has no bitmap");
        }
    }

    @Override
    protected void onRemove() {
        if (mShouldRecycle && mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
