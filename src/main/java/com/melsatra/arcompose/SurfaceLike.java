/*
 * Holds either an Android Surface or an arplayer GlTarget under one type, so callers can pass
 * either and check which one before unwrapping. Instances come only from createNullableObject.
 * isSameObject compares a wrapper with a raw or wrapped object by the identity of the wrapped
 * object, and asSurface and asGlTarget throw if the stored type does not match.
 */
package com.melsatra.arcompose;

import android.view.Surface;

import com.melsatra.arplayer.GlTarget;

/**
 * Wrap Surface/GlTarget
 */
public class SurfaceLike {
    private Surface mSurface;
    private GlTarget mGltarget;

    /**
     * NONE is only the initial value; the constructor either sets SURFACE or GLTARGET or throws,
     * so a built instance is never NONE.
     */
    private Type mType = Type.NONE;

    public enum Type {
        NONE,
        SURFACE,
        GLTARGET,
    }

    private SurfaceLike(Object surface) {
        if (surface == null) {
            throw new NullPointerException("SurfaceLike don't accept null pointer");
        } else if (surface instanceof Surface) {
            mSurface = (Surface) surface;
            mType = Type.SURFACE;
        } else if (surface instanceof GlTarget) {
            mGltarget = (GlTarget) surface;
            mType = Type.GLTARGET;
        } else {
            throw new RuntimeException("not a type can wrap to SurfaceLike: " + surface);
        }
    }

    /**
     * Null passes through as null, and an existing SurfaceLike is returned as is, so wrappers are
     * never nested.
     */
    public static SurfaceLike createNullableObject(Object surface) {
        if (surface == null) {
            return null;
        } else if (surface instanceof SurfaceLike) {
            return (SurfaceLike) surface;
        } else {
            return new SurfaceLike(surface);
        }
    }

    /**
     * Both null counts as the same; otherwise a null on either side gives false.
     */
    public static boolean isSameObject(SurfaceLike thiz, Object that) {
        return thiz == that || (that != null &&
                (thiz != null && thiz.isSameInnerObject(that)));
    }

    /**
     * Matches this wrapper, its raw Surface or GlTarget, or another SurfaceLike around the same
     * object.
     */
    private boolean isSameInnerObject(Object that) {
        boolean same = true;
        if (that == this ||
                that == mSurface ||
                that == mGltarget
                ) {
            return same;
        }
        if (that instanceof SurfaceLike) {
            SurfaceLike surfaceLike = (SurfaceLike) that;
            same = innerObject() == surfaceLike.innerObject();
        } else {
            same = false;
        }
        return same;
    }

    public Type type() {
        return mType;
    }

    public boolean isSurface() {
        return mType == Type.SURFACE;
    }

    public boolean isGlTarget() {
        return mType == Type.GLTARGET;
    }

    public Object innerObject() {
        return mType == Type.SURFACE ? mSurface : mGltarget;
    }

    /**
     * Any type other than SURFACE is reported as "gltarget".
     */
    public String typeName() {
        return (mType == Type.SURFACE) ? "surface" : "gltarget";
    }

    public Surface asSurface() {
        if (mType != Type.SURFACE) {
            throw new RuntimeException("SurfaceLike Object type: " + mType);
        }
        return mSurface;
    }

    public GlTarget asGlTarget() {
        if (mType != Type.GLTARGET) {
            throw new RuntimeException("SurfaceLike Object type: " + mType);
        }
        return mGltarget;
    }

    @Override
    public String toString() {
        String str;
        if (mType == Type.SURFACE) {
            str = "SurfaceLike(Surface: " + mSurface + ")";
        } else if (mType == Type.GLTARGET) {
            str = "SurfaceLike(GlTarget: " + mGltarget + ")";
        } else {
            str = "Unknown";
        }
        return str;
    }
}
