/*
 * Callback pair that reports whether a storage connectivity check succeeded or failed.
 */
package com.melsatra.insta360.model.upload;

public interface CheckOssListener {
    public void onCheckOssSuccess();
    public void onCheckOssFail();
}
