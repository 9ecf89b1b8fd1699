/*
 * Splits the surface into one full layer or two halves for VR, and for 3D models chooses which
 * sphere each pass shows. setSingle and switchSideBySide change the mode, rebuild the layers from
 * the stored size, and report the new screen type to the listener. The halves sit side by side
 * when the surface is wider than tall and are stacked otherwise; sideBySide swaps which half comes
 * first. In two-half mode the camera runs in VR mode and getScreenType reports TYPE_VR.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;

/**
 * 画面 - 双屏
 */
public class DoubleScreen extends BaseScreen {

    // 是否全屏
    private boolean single = false;

    // 是否左右
    private boolean sideBySide = false;

    /**
     * Layers exist only after the first onSizeChanged, whatever single is set to here.
     */
    public DoubleScreen(boolean single) {
        this.single = single;
    }

    // 是否全屏
    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
        // Reuses the last size. If no size has arrived yet, both values are 0 and the layers get
        // zero size.
        onSizeChanged(width, height);
        if (screenChangedListener != null) {
            screenChangedListener.onChanged(getScreenType());
        }
    }

    // 是否左右
    public void switchSideBySide() {
        // Toggles on every call, so two calls restore the original order.
        this.sideBySide = !this.sideBySide;
        onSizeChanged(width, height);
        if (screenChangedListener != null) {
            screenChangedListener.onChanged(getScreenType());
        }
    }

    @Override
    synchronized public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        List<RenderLayer> renderLayers = new ArrayList<>();
        // 单屏
        if (isSingle()) {
            renderLayers.add(new RenderLayer(0, 0, this.width, this.height));
        }
        // 双屏
        else {
            // 横屏
            if (this.width > this.height) {
                // Integer division drops an odd pixel: a width of 1081 gives two 540-pixel halves
                // and leaves the last column uncovered.
                int splitWidth = this.width / 2;
                // 左右
                if (!sideBySide) {
                    // The left half comes first, then the right half.
                    renderLayers.add(new RenderLayer(0, 0, splitWidth, this.height));
                    renderLayers.add(new RenderLayer(splitWidth, 0, splitWidth, this.height));
                }
                // 左右切换
                else {
                    renderLayers.add(new RenderLayer(splitWidth, 0, splitWidth, this.height));
                    renderLayers.add(new RenderLayer(0, 0, splitWidth, this.height));
                }
            } else {
                int splitHeight = this.height / 2;
                // 上下
                if (!sideBySide) {
                    // GL viewport y counts up from the bottom, so y = splitHeight is the top half;
                    // the default order lists top first, then bottom.
                    renderLayers.add(new RenderLayer(0, splitHeight, this.width, splitHeight));
                    renderLayers.add(new RenderLayer(0, 0, this.width, splitHeight));
                }
                // 上下切换
                else {
                    // The swapped order lists the bottom half first.
                    renderLayers.add(new RenderLayer(0, 0, this.width, splitHeight));
                    renderLayers.add(new RenderLayer(0, splitHeight, this.width, splitHeight));
                }
            }
        }

        this.renderLayers = renderLayers;
    }

    @Override
    public void onRenderBefore(int pass, BasePanoRenderer renderer, RenderLayer renderLayer, Camera sceneCamera) {
        // Any two-half layout, side by side or stacked, runs the camera in VR mode.
        sceneCamera.setVRMode(!isSingle());
        super.onRenderBefore(pass, renderer, renderLayer, sceneCamera);
    }

    @Override
    public void onRender(int pass, BasePanoRenderer renderer, RenderLayer renderLayer, Material sceneMaterial) {
        // A null model, or one that is not 3D, is drawn with no sphere switching.
        RenderModel renderModel = renderer.getRenderModel();
        // 单屏
        if (isSingle()) {
            if (renderModel != null) {
                if (renderModel.is3DModel()) {
                    showFirstSphere(renderModel);
                }
            }
        }
        // 双屏
        else {
            if (renderModel != null) {
                if (renderModel.is3DModel()) {
                    // Pass 0 shows sphere.0 and every later pass shows sphere.1, so the first pass
                    // and the passes after it show different spheres.
                    if (pass == 0) {
                        showFirstSphere(renderModel);
                    } else {
                        showSecondSphere(renderModel);
                    }
                }
            }
        }
        super.onRender(pass, renderer, renderLayer, sceneMaterial);
    }

    private void showFirstSphere(RenderModel renderModel) {
        // Each child is looked up by name and toggled only if present, so a model missing either
        // child is simply left alone for that child.
        if (renderModel.getChildByName("sphere.0") != null) {
            renderModel.getChildByName("sphere.0").setVisible(true);
        }
        if (renderModel.getChildByName("sphere.1") != null) {
            renderModel.getChildByName("sphere.1").setVisible(false);
        }
    }

    private void showSecondSphere(RenderModel renderModel) {
        if (renderModel.getChildByName("sphere.0") != null) {
            renderModel.getChildByName("sphere.0").setVisible(false);
        }
        if (renderModel.getChildByName("sphere.1") != null) {
            renderModel.getChildByName("sphere.1").setVisible(true);
        }
    }

    @Override
    public void onRenderAfter(int pass) {
        super.onRenderAfter(pass);
    }

    @Override
    public int getScreenType() {
        // The listener receives this value, so changing single flips it between TYPE_NORMAL and
        // TYPE_VR.
        return isSingle() ? super.getScreenType() : TYPE_VR;
    }

}
