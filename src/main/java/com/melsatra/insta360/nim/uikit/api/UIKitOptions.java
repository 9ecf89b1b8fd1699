package com.melsatra.insta360.nim.uikit.api;

/**
 * Options of the UI kit; the app uses the defaults.
 */
public class UIKitOptions {
}
