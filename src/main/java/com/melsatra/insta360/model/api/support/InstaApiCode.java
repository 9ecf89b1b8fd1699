/*
 * Result codes; packInsta treats only OK (0) as success.
 */
package com.melsatra.insta360.model.api.support;

public interface InstaApiCode {
    public static final int OK = 0;
}
