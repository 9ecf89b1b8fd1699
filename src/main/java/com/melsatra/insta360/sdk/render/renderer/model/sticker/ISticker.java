/*
 * Contract for an overlay sticker drawn on a panorama. It covers name and tag, a logo flag, the
 * pre and post rotation matrices it follows, blending and dirty flags, texture replacement from a
 * resource, a file or an existing texture, and separate material and mesh setup steps.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public interface ISticker {

    String getName();

    Object getTag();

    void setTag(Object tag);

    boolean isLogoMode();

    void setPreMatrix(Matrix4 matrix);

    void setPostMatrix(Matrix4 matrix);

    void setTransparent(boolean transparent);

    void setBlendFunc(int blendFuncSFactor, int blendFuncDFactor);

    void setVerticesDirty(boolean verticesDirty);

    void setUVsDirty(boolean textureDirty);

    void setRotationCenter(Vector3 vec);

    ATexture getTexture();

    ATexture updateTexture(Context context, int resId);

    ATexture updateTexture(String path);

    ATexture updateTexture(ATexture texture, int width, int height);

    void initMaterial();

    void setBlendingEnabled(boolean enabled);

    void initModel(RenderModel model);
}
