/*
 * Carries one file's entry of the upload-key reply. The constructor stores its four arguments as
 * given, without checks, and the public fields can still be changed afterwards.
 */
package com.melsatra.insta360.model.api.upload;

/**
 * One file of an upload-key request: its md5, whether the server already has it, its id there and,
 * when it must be uploaded, the object keys to upload it under.
 */
public class UploadItem {

    public String md5;
    public boolean exist;
    public String identifier;
    public UploadKeys uploadKeys;

    public UploadItem(String md5, boolean exist, String identifier, UploadKeys uploadKeys) {
        this.md5 = md5;
        this.exist = exist;
        this.identifier = identifier;
        this.uploadKeys = uploadKeys;
    }
}
