/*
 * Rewrites a shader for an external OES texture by prepending the extension directive and retyping
 * the uTexture sampler.
 */
package com.melsatra.insta360.sdk.render.util;

/**
 * 将Shader代码转换为使用 samplerExternalOES 采样的OES样式
 */
public class OesShaderUtils {
    public static String convertToOesShader(String shader) {
        StringBuilder sb = new StringBuilder();
        sb.append("#extension GL_OES_EGL_image_external : enable\n");
        // Only the exact text "sampler2D uTexture" changes; any other sampler declaration is left
        // as it is.
        shader = shader.replace("sampler2D uTexture", "samplerExternalOES uTexture");
        sb.append(shader);
        return sb.toString();
    }
}
