/*
 * Integer keys that tell ExportRequest which export base directory to use.
 */
package com.melsatra.insta360one.model.share.export;

public class ExportShareKey {

    public static final int SINGLE_SHARE_TYPE = 0;

    public static final int ALBUM_SHARE_TYPE = 1;

}
