/*
 * A planar sticker that reports logo mode. Unlike its parent, it aligns itself to the panorama
 * model's rotations when its mesh is built.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.materials.textures.ATexture;

public class PlanarLogoModel extends PlanarStickerModel {

    private static final String TAG = PlanarLogoModel.class.getSimpleName();

    @Override
    public boolean isLogoMode() {
        return true;
    }

    public PlanarLogoModel(String textureManagerName,
                           int width, int height,
                           int circleWidth, int circleHeight, float circleRadius,
                           double theta, float ro,
                           float shaderAlpha, ATexture texture) {
        super(textureManagerName,
                width, height,
                circleWidth, circleHeight, circleRadius,
                theta, ro,
                shaderAlpha, texture);

    }

    @Override
    public void initModel(RenderModel model) {
        // Runs only once. The model's pre and post matrices are cloned, so later edits to the
        // model's own matrix objects do not move the logo.
        if (!modelInitialized) {
            // 根据全景模型的预处理、后处理旋转顺序更新 Sticker
            preMatrix = model.getPreMatrix().clone();
            postMatrix = model.getPostMatrix().clone();
            // 创建面对象
            buildMesh();
            modelInitialized = true;
        }
    }
}
