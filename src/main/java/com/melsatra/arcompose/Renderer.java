/*
 * GL renderer contract: set up, choose target framebuffer, draw a texture, tear down.
 */
package com.melsatra.arcompose;

public interface Renderer {
    int init();

    void deInit();

    void setTargetFb(int targetFb);

    int render(int texture, float[] sampleMatrix, float[] vertexMatrix);
}
