package com.melsatra.insta360.frameworks;

/**
 * Marker interface
 */
public interface IApi {
}
