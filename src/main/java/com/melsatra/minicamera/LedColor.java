/*
 * Names three LED colors as an enum; Driver itself takes int color codes instead.
 */
package com.melsatra.minicamera;

public enum LedColor {
    Red,
    Green,
    Blue
}
