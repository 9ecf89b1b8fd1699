/*
 * Adds one method to BaseTextureFilter; any nonzero return counts as a failure.
 */
package com.melsatra.arcompose;

/**
 * Filter that ARCompose calls on its GL thread for each decoded frame; it draws into the
 * framebuffer that is current and returns 0 on success.
 */
public interface DirectTextureFilter extends BaseTextureFilter {
    int filterToCurrentFb(int inputTextureId, long framePtsUs);
}
