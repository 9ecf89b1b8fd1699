/*
 * Builds ISource objects from strings, URIs, files, assets, resource ids, bitmaps or a texture
 * size. Every string-based path ends in createSource. When no type is passed, detectSourceType
 * guesses one from the scheme and extension. IMAGE becomes an ImageSource, VIDEO or LIVE_STREAM a
 * VideoSource, and any other type yields null. A non-empty offset is then applied through
 * updateOffset, while bitmaps and textures skip detection and are built directly.
 */
package com.melsatra.insta360.arutils.source;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * 资源工厂类
 */
public class SourceFactory {

    /**
     * Prepended to asset paths and resource ids; detectSourceType matches these two prefixes
     * case-sensitively, unlike the other schemes.
     */
    public static final String ASSET_PREFIX = "Assets://";
    public static final String RESOURCE_PREFIX = "Resources://";

    public static ISource create(String data) {
        return create(data, null, null);
    }

    /**
     * The TextureSource starts without an offset; one can be attached later through updateOffset.
     */
    public static ISource createSourceFromTexture(int width, int height) {
        return new TextureSource(width, height);
    }

    public static ISource create(String data, SOURCE_TYPE type) {
        return create(data, null, type);
    }

    public static ISource create(String data, String offset) {
        return create(data, offset, null);
    }

    /**
     * With a null type the type is detected from data, so null or empty data detects as UNKNOWN
     * and null is returned.
     */
    public static ISource create(String data, String offset, SOURCE_TYPE type) {
        ISource ret = createSource(type, data);
        if (ret != null && !TextUtils.isEmpty(offset)) {
            // ret is null when the type is UNKNOWN, BITMAP or TEXTURE, so no offset is
            // applied for those.
            ret.updateOffset(offset);
        }
        return ret;
    }

    public static ISource create(Uri uri) {
        return create(uri, null);
    }

    public static ISource create(Uri uri, SOURCE_TYPE type) {
        return create(uri, null, type);
    }

    public static ISource create(Uri uri, String offset, SOURCE_TYPE type) {
        // The URI is handled in its string form, so the same scheme and extension rules apply.
        ISource ret = createSource(type, uri.toString());
        if (ret != null && !TextUtils.isEmpty(offset)) {
            ret.updateOffset(offset);
        }
        return ret;
    }

    public static ISource createSourceFromResource(int resId, SOURCE_TYPE source_type) {
        return createSourceFromResource(resId, null, source_type);
    }

    public static ISource createSourceFromResource(int resId, String offset, SOURCE_TYPE source_type) {
        ISource ret = createSource(source_type, RESOURCE_PREFIX + resId);
        if (ret != null && !TextUtils.isEmpty(offset)) {
            ret.updateOffset(offset);
        }
        return ret;
    }

    public static ISource createSourceFromFile(File file) {
        return createSourceFromFile(file, null);
    }

    public static ISource createSourceFromFile(File file, SOURCE_TYPE source_type) {
        return createSourceFromFile(file, null, source_type);
    }

    public static ISource createSourceFromFile(File file, String offset, SOURCE_TYPE source_type) {
        // An absolute path starts with '/', so detection depends on the file's extension.
        return create(file.getAbsolutePath(), offset, source_type);
    }

    public static ISource createSourceFromAsset(String patchOfAsset) {
        return createSourceFromAsset(patchOfAsset, null);
    }

    public static ISource createSourceFromAsset(String patchOfAsset, SOURCE_TYPE source_type) {
        return createSourceFromAsset(patchOfAsset, null, source_type);
    }

    public static ISource createSourceFromAsset(String patchOfAsset, String offset, SOURCE_TYPE source_type) {
        ISource ret = createSource(source_type, ASSET_PREFIX + patchOfAsset);
        if (ret != null && !TextUtils.isEmpty(offset)) {
            ret.updateOffset(offset);
        }
        return ret;
    }

    public static ISource create(Bitmap data) {
        return create(data, null);
    }

    public static ISource create(Bitmap data, String offset) {
        // Bitmaps bypass type detection entirely.
        return new BitmapSource(data, offset);
    }

    private static ISource createSource(SOURCE_TYPE type, String data) {
        if (type == null) {
            type = detectSourceType(data);
        }

        Source<String> ret = null;
        // UNKNOWN, BITMAP and TEXTURE match no case and leave ret null.
        switch (type) {
            case IMAGE:
                ret = new ImageSource(data);
                break;
            case VIDEO:
                ret = new VideoSource(data);
                break;
            case LIVE_STREAM:
                ret = new VideoSource(data, SOURCE_TYPE.LIVE_STREAM);
                break;
        }

        return ret;
    }

    private static SOURCE_TYPE detectSourceType(String data) {
        SOURCE_TYPE ret = SOURCE_TYPE.UNKNOWN;

        if (data == null || data.length() == 0) {
            ret = SOURCE_TYPE.UNKNOWN;
        } else {
            String lowerCaseData = data.toLowerCase();
            if (lowerCaseData.startsWith("/") || lowerCaseData.startsWith("file://")) {
                ret = typeFromExtension(lowerCaseData);
            } else if (lowerCaseData.startsWith("rtmp://") || lowerCaseData.startsWith("rtsp://")) {
                ret = SOURCE_TYPE.LIVE_STREAM;
            } else if (lowerCaseData.startsWith("http://") || lowerCaseData.startsWith("https://")) {
                ret = typeFromContainedExtension(lowerCaseData);
            } else if (lowerCaseData.startsWith("usb://")) {
                ret = typeFromExtension(lowerCaseData);
            }else if (data.startsWith(ASSET_PREFIX)) {
                ret = typeFromExtension(lowerCaseData);
            }
            else if (data.startsWith(RESOURCE_PREFIX)) {
                ret = typeFromExtension(lowerCaseData);
            }
        }

        return ret;
    }

    private static SOURCE_TYPE typeFromExtension(String str) {
        SOURCE_TYPE ret = SOURCE_TYPE.UNKNOWN;
        // .insp and .insv map like .jpg and .mp4, and .m3u8 is VIDEO here; a VideoSource may later
        // switch it to LIVE_STREAM. No extension gives UNKNOWN.
        if (str.endsWith(".jpg") || str.endsWith(".jpeg") || str.endsWith(".png") || str.endsWith(".insp")) {
            ret = SOURCE_TYPE.IMAGE;
        } else if (str.endsWith(".mp4") || str.endsWith(".insv")) {
            ret = SOURCE_TYPE.VIDEO;
        } else if (str.endsWith(".m3u8")) {
            ret = SOURCE_TYPE.VIDEO;
        }

        return ret;
    }

    private static SOURCE_TYPE typeFromContainedExtension(String str) {
        SOURCE_TYPE ret = SOURCE_TYPE.UNKNOWN;
        if (str.contains(".jpg") || str.contains(".jpeg") || str.contains(".png") || str.contains(".insp")) {
            ret = SOURCE_TYPE.IMAGE;
        } else if (str.contains(".mp4") || str.contains(".insv")) {
            ret = SOURCE_TYPE.VIDEO;
        } else if (str.contains(".m3u8")) {
            ret = SOURCE_TYPE.VIDEO;
        }

        return ret;
    }
}
