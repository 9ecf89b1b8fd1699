/*
 * Every instance is built once at class load. DIRECT_DECODING holds a null RenderMethod, and
 * GL_RENDERERS holds one instance per RenderMethod at its ordinal index. The private constructor
 * leaves the two factory methods as the only way to obtain an instance. withGlRenderer is a plain
 * array lookup, so passing a null method throws NullPointerException.
 */
package com.melsatra.onecamera.render;

/**
 * How the stream is shown: decoded straight onto the surface, or drawn by a GL renderer with one
 * of the {@link RenderMethod}s. One instance stands for each mode, so modes compare with ==.
 */
public class RenderMode {

    private static final RenderMode DIRECT_DECODING = new RenderMode(null);
    private static final RenderMode[] GL_RENDERERS = new RenderMode[RenderMethod.values().length];

    static {
        for (RenderMethod method : RenderMethod.values()) {
            GL_RENDERERS[method.ordinal()] = new RenderMode(method);
        }
    }

    private final RenderMethod mRenderMethod;

    private RenderMode(RenderMethod renderMethod) {
        mRenderMethod = renderMethod;
    }

    public static RenderMode withGlRenderer(RenderMethod renderMethod) {
        return GL_RENDERERS[renderMethod.ordinal()];
    }

    public static RenderMode directDecoding() {
        return DIRECT_DECODING;
    }
}
