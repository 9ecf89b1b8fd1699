/*
 * Mutable holder that Driver.readVersion passes to native code, then logs its releaseName.
 */
package com.melsatra.minicamera;

public class FwVersionInfo {
    public long versionValue;
    public String releaseName;
}
