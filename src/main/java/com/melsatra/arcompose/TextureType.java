/*
 * Lists the texture kinds a renderer or filter targets: OES or 2D.
 */
package com.melsatra.arcompose;

public enum TextureType {
    GL2_OES,
    GL2_2D
}
