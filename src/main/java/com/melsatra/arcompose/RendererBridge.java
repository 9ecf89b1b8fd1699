/*
 * Picks a Renderer implementation for a RenderWay, wraps it, and works out output resolution.
 * getOutputSize fills in any output dimension the caller left at zero. createRenderer builds a
 * DefaultTexRenderer for PlanarKeep or a PlanarStitchingRenderer for dual fisheye stitching, and
 * the private overload maps integer ids onto the enums first. Each instance method forwards its
 * call unchanged to the wrapped renderer.
 */
package com.melsatra.arcompose;

import android.content.Context;
import android.text.TextUtils;

import com.melsatra.arcompose.Insta360Renderer.PlanarStitchingRenderer;
import com.melsatra.nativeutils.Log;

public class RendererBridge {
    private Renderer mImpl;

    /**
     * A zero hint means derive it. For PlanarKeep with a 1920x1080 source and hints 1280x0, height
     * is 1080*1280/1920 = 720, with integer division truncating. For stitching the output is 2:1:
     * both hints zero with a 1920x960 source gives 1920x960, and width 3000 gives height 1500.
     * Non-zero pairs, and any other RenderWay, come back as given.
     */
    public static Resolution getOutputSize(RenderWay renderWay, int srcWidth, int srcHeight, int hintOutputWidth, int hintOutputHeight) {
        if (renderWay == RenderWay.PlanarKeep) {
            if (hintOutputWidth == 0 || hintOutputHeight == 0) {
                if (hintOutputWidth == 0 && hintOutputHeight == 0) {
                    hintOutputWidth = srcWidth;
                    hintOutputHeight = srcHeight;
                } else {
                    if (hintOutputWidth != 0) {
                        hintOutputHeight = srcHeight * hintOutputWidth / srcWidth;
                    } else {
                        hintOutputWidth = srcWidth * hintOutputHeight / srcHeight;
                    }
                }
            }
        } else if (renderWay == RenderWay.DualFishEyeStitchingPlanar) {
            if (hintOutputWidth == 0 || hintOutputHeight == 0) {
                if (hintOutputWidth == 0 && hintOutputHeight == 0) {
                    hintOutputHeight = srcHeight;
                    hintOutputWidth = hintOutputHeight * 2;
                } else {
                    if (hintOutputWidth != 0) {
                        hintOutputHeight = hintOutputWidth / 2;
                    } else {
                        hintOutputWidth = hintOutputHeight * 2;
                    }
                }
            }
        }
        return new Resolution(hintOutputWidth, hintOutputHeight);
    }

    /**
     * Without res, meaning null or an empty string, stitching cannot be set up, so any
     * non-PlanarKeep request falls back to PlanarKeep. With res present, DirectDecoding reaches
     * the throw.
     */
    public static RendererBridge createRenderer(RenderWay rendererType, String res, boolean isOes, int targetWidth, int targetHeight, boolean verticalMirror, GyroType gyroType) {
        if (TextUtils.isEmpty(res) && rendererType != RenderWay.PlanarKeep) {
            Log.w("Insta360", "RendererBridge: offset empty, fallback renderer to PlanarKeep");
            rendererType = RenderWay.PlanarKeep;
        }
        Renderer impl;
        if (rendererType == RenderWay.PlanarKeep) {
            TextureType texType;
            // OES selects external-texture sampling; otherwise a plain 2D texture is sampled.
            if (isOes) {
                texType = TextureType.GL2_OES;
            } else {
                texType = TextureType.GL2_2D;
            }
            impl = new DefaultTexRenderer(texType, targetWidth, targetHeight, verticalMirror);
        } else if (rendererType == RenderWay.DualFishEyeStitchingPlanar) {
            // The stitching renderer is given the application context from AppContextStab.
            Context context = AppContextStab.getContext();
            impl = new PlanarStitchingRenderer(context, res, targetWidth, targetHeight, isOes, verticalMirror, gyroType);
        } else {
            throw new RuntimeException("Renderer type " + rendererType + " not support");
        }
        return new RendererBridge(impl);
    }

    /**
     * Only ids 1 (PlanarKeep) and 2 (stitching) are accepted, so DirectDecoding's 0 throws. Gyro
     * ids other than Air and One become Unknown.
     */
    private static RendererBridge createRenderer(int type, String res, boolean isOes, int width, int height, boolean verticalMirror, int gyroType) {
        RenderWay renderWay;
        if (type == RenderWay.PlanarKeep.value()) {
            renderWay = RenderWay.PlanarKeep;
        } else if (type == RenderWay.DualFishEyeStitchingPlanar.value()) {
            renderWay = RenderWay.DualFishEyeStitchingPlanar;
        } else {
            throw new RuntimeException("renderer type: " + type + " not support");
        }
        GyroType gt = GyroType.Unknown;
        if (gyroType == GyroType.Air.value()) {
            gt = GyroType.Air;
        } else if (gyroType == GyroType.One.value()) {
            gt = GyroType.One;
        }
        return createRenderer(renderWay, res, isOes, width, height, verticalMirror, gt);
    }

    private RendererBridge(Renderer impl) {
        mImpl = impl;
    }

    public int init() {
        return mImpl.init();
    }

    public void deInit() {
        mImpl.deInit();
    }

    public void setTargetFb(int targetFb) {
        mImpl.setTargetFb(targetFb);
    }

    public int render(int src, float[] sampleMatrix, float[] vertexMatrix) {
        return mImpl.render(src, sampleMatrix, vertexMatrix);
    }
}
