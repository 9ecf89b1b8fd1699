package com.melsatra.insta360.frameworks;

/**
 * Marker interface for dependency
 */
public interface IDependency {
}
