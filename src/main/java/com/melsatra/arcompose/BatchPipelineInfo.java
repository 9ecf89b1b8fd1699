package com.melsatra.arcompose;

public class BatchPipelineInfo {
    public int textureWidth;
    public int textureHeight;
    public boolean isOesTexture;
    /**
     * Fbo used for rendering this filter, compose step should deal with this fbo the same as the original.
     * If the filter wants to use another fbo for performance, or other purpose, the fbo should generate by filter,
     * then cove it up to this filterRenderFBO after filter's rendering completed.
     */
    public int filterRenderFBO;
    /**
     * Filter should render with no mirror, but the external adapter logic may render two times for a frame. As we
     * need the result not need reverse, the filter should render with a temporary FBO when reverse rending is
     * detected.
     */
    public boolean renderResultNeedReverse;

    public BatchPipelineInfo(int textureWidth, int textureHeight, boolean isOesTexture, int filterRenderFBO, boolean renderResultNeedReverse) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.isOesTexture = isOesTexture;
        this.filterRenderFBO = filterRenderFBO;
        this.renderResultNeedReverse = renderResultNeedReverse;
    }
}
