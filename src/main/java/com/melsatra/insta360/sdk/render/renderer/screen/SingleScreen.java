/*
 * Always lays out exactly one layer covering the whole surface from the origin, rebuilt on every
 * resize, and reports TYPE_NORMAL as its screen type.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import java.util.ArrayList;
import java.util.List;

/**
 * 画面 - 单屏
 */
public class SingleScreen extends BaseScreen {

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        List<RenderLayer> renderLayers = new ArrayList<RenderLayer>();
        renderLayers.add(new RenderLayer(0, 0, this.width, this.height));

        this.renderLayers = renderLayers;
    }

    @Override
    public int getScreenType() {
        return super.getScreenType();
    }

}
