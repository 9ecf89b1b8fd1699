/*
 * Builds sticker render objects and StickerInfo records from a drawable resource id, an image file
 * path or an existing Rajawali texture. Each full-form creator follows the same path. It gets the
 * image size, either measured from the resource or file or passed in with a texture. It derives a
 * bounding radius from half the image diagonal and, for resource and file input, wraps the decoded
 * bitmap in a new Texture. It then picks a logo or ordinary model for the spherical or planar case
 * and sets rotation center and blending before returning the ISticker. The short overloads only
 * fill in defaults such as Vector3.NEG_Y as center, zero offset and a 4-by-2 planar grid. Nothing
 * is cached, so every call decodes the image again and creates a new texture.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;

/**
 * Sticker Factory
 */
public class StickerFactory {

    /**
     * Returns {width, height} of a drawable resource without loading its pixels, so the size is
     * known before the full bitmap is decoded.
     */
    public static int[] getImageOptions(Context context, int id) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;//设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度
        BitmapFactory.decodeResource(context.getResources(), id, opts);
        // If decoding fails, Android reports -1 in outWidth, and that value flows straight into
        // the radius and model sizes.
        return new int[]{opts.outWidth, opts.outHeight};
    }

    /**
     * Same bounds-only read as the resource version, but for a file on disk; a missing or
     * unreadable file gives the error values instead of throwing.
     */
    public static int[] getImageOptions(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;//设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度
        BitmapFactory.decodeFile(filePath, opts);
        return new int[]{opts.outWidth, opts.outHeight};
    }

    /**
     * Resource-based record with an explicit center; alpha is fixed at full opacity 1.0.
     */
    public static StickerInfo createStickerInfo(int resId, int rotation, Vector3 center, int angle, boolean isLogoMode) {
        return new StickerInfo(resId, rotation, center, angle, 1.0f, isLogoMode);
    }

    /**
     * Same as above but with the default center Vector3.NEG_Y, the point (0, -1, 0).
     */
    public static StickerInfo createStickerInfo(int resId, int rotation, int angle, boolean isLogoMode) {
        return new StickerInfo(resId, rotation, Vector3.NEG_Y, angle, 1.0f, isLogoMode);
    }

    /**
     * Fully explicit resource-based form; every other resource overload here is this one with
     * defaults filled in.
     */
    public static StickerInfo createStickerInfo(int resId, int rotation, Vector3 center, int angle, float alpha, boolean isLogoMode) {
        return new StickerInfo(resId, rotation, center, angle, alpha, isLogoMode);
    }

    public static StickerInfo createStickerInfo(int resId, int rotation, int angle, float alpha, boolean isLogoMode) {
        return new StickerInfo(resId, rotation, Vector3.NEG_Y, angle, alpha, isLogoMode);
    }

    /**
     * File-based records leave resId at StickerInfo's default of -1, which is how a file sticker
     * is told apart from a resource one.
     */
    public static StickerInfo createStickerInfo(String file, int rotation, Vector3 center, int angle, boolean isLogoMode) {
        return new StickerInfo(file, rotation, center, angle, 1.0f, isLogoMode);
    }

    public static StickerInfo createStickerInfo(String file, int rotation, int angle, boolean isLogoMode) {
        return new StickerInfo(file, rotation, Vector3.NEG_Y, angle, 1.0f, isLogoMode);
    }

    public static StickerInfo createStickerInfo(String file, int rotation, Vector3 center, int angle, float alpha, boolean isLogoMode) {
        return new StickerInfo(file, rotation, center, angle, alpha, isLogoMode);
    }

    public static StickerInfo createStickerInfo(String file, int rotation, int angle, float alpha, boolean isLogoMode) {
        return new StickerInfo(file, rotation, Vector3.NEG_Y, angle, alpha, isLogoMode);
    }

    /**
     * Create a 360 sticker
     *
     * @param context           context
     * @param tag               tag
     * @param resId             resId
     * @param initRadius        initRadius
     * @param stickerCenter     sticker center
     * @param initOffsetPhi     initOffsetPhi
     * @param startTimeInSecond start time
     * @param isLogoMode        is logo mode
     * @return sticker
     */
    public static ISticker createSphericalSticker(Context context, String tag, int resId, double initRadius,
                                                  Vector3 stickerCenter, float initOffsetPhi, float startTimeInSecond, boolean isLogoMode) {

        Log.i("StickerFactory", "resId:" + resId);
        // -1 is the value StickerInfo holds when no resource was given, so it is treated as "no
        // resource" and rejected before any decoding.
        if (resId == -1) {
            throw new RuntimeException("the resId is null!!!");
        }
        // Bounds are read first because the model needs width, height and radius at construction,
        // before the bitmap is handed to the texture.
        int[] imageSize = getImageOptions(context, resId);
        int imageWidth = imageSize[0];
        int imageHeight = imageSize[1];
        ISticker sticker;
        float stickerRadiusPx;
        // half of the image diagonal
        stickerRadiusPx = (float) Math.sqrt((double) imageWidth / 2.0 * (double) imageWidth / 2.0 + (double) imageHeight / 2.0 * (double) imageHeight / 2.0);
        // The texture name is built from the current time in milliseconds, and the full bitmap is
        // decoded here, separately from the bounds read above.
        Texture texture = new Texture(tag, "sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), resId));
        // Tells Rajawali it may recycle the source bitmap once the texture no longer needs it, so
        // callers should not reuse that bitmap.
        texture.shouldRecycle(true);
        // Both branches get the same arguments, including the fixed 800.0f and 100; only the model
        // class differs between logo and ordinary stickers.
        if (isLogoMode) {
            sticker = new SphericalLogoModel(tag, 800.0f, 100, imageWidth, imageHeight, stickerRadiusPx, initRadius, initOffsetPhi, startTimeInSecond, texture);
        } else {
            sticker = new SphericalStickerModel(tag, 800.0f, 100, imageWidth, imageHeight, stickerRadiusPx, initRadius, initOffsetPhi, startTimeInSecond, texture);
        }
        // The caller's center is set directly on the model; the shorter overloads pass
        // Vector3.NEG_Y here.
        sticker.setRotationCenter(stickerCenter);

        sticker.setTransparent(true);
        sticker.setBlendingEnabled(true);
        // GL_ONE for the source and one minus source alpha for the destination matches
        // premultiplied-alpha bitmaps, which Android decodes by default, so transparent pixels
        // leave the panorama behind them unchanged.
        sticker.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return sticker;
    }

    /**
     * Defaults: center Vector3.NEG_Y and startTimeInSecond 1.0.
     */
    public static ISticker createSphericalSticker(Context context, String tag, int resId, double initRadius, float initOffsetPhi, boolean isLogoMode) {
        return createSphericalSticker(context, tag, resId, initRadius, Vector3.NEG_Y, initOffsetPhi, 1.0f, isLogoMode);
    }

    /**
     * Defaults: center Vector3.NEG_Y, offset 0 and startTimeInSecond 1.0.
     */
    public static ISticker createSphericalSticker(Context context, String tag, int resId, double initRadius, boolean isLogoMode) {
        return createSphericalSticker(context, tag, resId, initRadius, Vector3.NEG_Y, 0.0f, 1.0f, isLogoMode);
    }

    public static ISticker createSphericalSticker(Context context, String tag, int resId, double initRadius, float initOffsetPhi, float alpha, boolean isLogoMode) {
        return createSphericalSticker(context, tag, resId, initRadius, Vector3.NEG_Y, initOffsetPhi, alpha, isLogoMode);
    }

    /**
     * Create a 360 sticker
     *
     * @param context           context
     * @param tag               tag
     * @param filePath          filePath
     * @param initRadius        initRadius
     * @param stickerCenter     sticker center
     * @param initOffsetPhi     initOffsetPhi
     * @param startTimeInSecond start time
     * @param isLogoMode        is logo mode
     * @return sticker
     */
    public static ISticker createSphericalSticker(Context context, String tag, String filePath, double initRadius,
                                                  Vector3 stickerCenter, float initOffsetPhi, float startTimeInSecond, boolean isLogoMode) {

        Log.i("StickerFactory", "filePath:" + filePath);
        // TextUtils.isEmpty covers both null and "", and the existence check stops a missing file
        // from reaching the decoder.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            throw new RuntimeException("filePath is null!!");
        }
        // For a 200 x 100 image, the radius below works out as sqrt(100² + 50²) = sqrt(12500),
        // about 111.8 px.
        int[] imageSize = getImageOptions(filePath);
        int imageWidth = imageSize[0];
        int imageHeight = imageSize[1];
        Log.i("tttt", "imageWidth:" + imageWidth + " imageHeight:" + imageHeight);
        ISticker sticker;
        float stickerRadiusPx;
        // half of the image diagonal
        stickerRadiusPx = (float) Math.sqrt((double) imageWidth / 2.0 * (double) imageWidth / 2.0 + (double) imageHeight / 2.0 * (double) imageHeight / 2.0);
        // Decodes the whole file into the bitmap the texture will own; it may fail on a file that
        // exists but is not an image.
        Texture texture = new Texture(tag, "sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeFile(filePath));
        texture.shouldRecycle(true);
        if (isLogoMode) {
            sticker = new SphericalLogoModel(tag, 800.0f, 100, imageWidth, imageHeight, stickerRadiusPx, initRadius, initOffsetPhi, startTimeInSecond, texture);
        } else {
            sticker = new SphericalStickerModel(tag, 800.0f, 100, imageWidth, imageHeight, stickerRadiusPx, initRadius, initOffsetPhi, startTimeInSecond, texture);
        }
        sticker.setRotationCenter(stickerCenter);

        sticker.setTransparent(true);
        sticker.setBlendingEnabled(true);
        sticker.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return sticker;
    }

    /**
     * File-based counterpart of the resource overload: center Vector3.NEG_Y and startTimeInSecond
     * 1.0.
     */
    public static ISticker createSphericalSticker(Context context, String tag, String filePath, double initRadius, float initOffsetPhi, boolean isLogoMode) {
        return createSphericalSticker(context, tag, filePath, initRadius, Vector3.NEG_Y, initOffsetPhi, 1.0f, isLogoMode);
    }

    public static ISticker createSphericalSticker(Context context, String tag, String filePath, double initRadius, boolean isLogoMode) {
        return createSphericalSticker(context, tag, filePath, initRadius, Vector3.NEG_Y, 0.0f, 1.0f, isLogoMode);
    }

    public static ISticker createSphericalSticker(Context context, String tag, String filePath, double initRadius, float initOffsetPhi, float alpha, boolean isLogoMode) {
        return createSphericalSticker(context, tag, filePath, initRadius, Vector3.NEG_Y, initOffsetPhi, alpha, isLogoMode);
    }

    /**
     * Planar form: row and column go straight to the model constructor, and the convenience
     * overloads always pass 4 and 2.
     */
    public static ISticker createPlanarSticker(Context context, String tag, int row, int column, int resId, double initRadius, Vector3 stickerCenter, float initOffsetPhi,
                                               float startTimeInSecond, boolean isLogoMode) {
        // Bounds are read before the -1 check below, so an invalid resource id reaches
        // getImageOptions before the exception is thrown.
        int[] imageSize = getImageOptions(context, resId);
        int imageWidth = imageSize[0];
        int imageHeight = imageSize[1];
        if (resId == -1) {
            throw new RuntimeException("the resId is null!!!");
        }
        ISticker sticker;
        float stickerRadiusPx;
        // half of the image diagonal
        stickerRadiusPx = (float) Math.sqrt(imageWidth / 2.0 * imageWidth / 2.0 + imageHeight / 2.0 * imageHeight / 2.0);
        // Planar textures use the "sticker_p_" prefix and spherical ones use "sticker_s_".
        Texture texture = new Texture(tag, "sticker_p_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), resId));
        texture.shouldRecycle(true);
        // As in the spherical case, both model classes get identical arguments.
        if (isLogoMode) {
            sticker = new PlanarLogoModel(tag, row, column, imageWidth, imageHeight, stickerRadiusPx, initRadius, initOffsetPhi, startTimeInSecond,
                    texture);
        } else {
            sticker = new PlanarStickerModel(tag, row, column, imageWidth, imageHeight, stickerRadiusPx, initRadius, initOffsetPhi, startTimeInSecond,
                    texture);
        }
        sticker.setRotationCenter(stickerCenter);
        sticker.setTransparent(true);
        sticker.setBlendingEnabled(true);
        sticker.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return sticker;
    }

    /**
     * File-based planar form; the file is measured first and only then checked for existence.
     */
    public static ISticker createPlanarSticker(Context context, String tag, int row, int column, String filePath, double initRadius, Vector3 stickerCenter, float initOffsetPhi,
                                               float startTimeInSecond, boolean isLogoMode) {
        int[] imageSize = getImageOptions(filePath);
        int imageWidth = imageSize[0];
        int imageHeight = imageSize[1];
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            throw new RuntimeException("filePath is null!");
        }
        ISticker sticker;
        float stickerRadiusPx;
        // half of the image diagonal
        stickerRadiusPx = (float) Math.sqrt(imageWidth / 2.0 * imageWidth / 2.0 + imageHeight / 2.0 * imageHeight / 2.0);
        Texture texture = new Texture(tag, "sticker_p_" + System.currentTimeMillis(), BitmapFactory.decodeFile(filePath));
        texture.shouldRecycle(true);
        if (isLogoMode) {
            sticker = new PlanarLogoModel(tag, row, column, imageWidth, imageHeight, stickerRadiusPx, initRadius, initOffsetPhi, startTimeInSecond,
                    texture);
        } else {
            sticker = new PlanarStickerModel(tag, row, column, imageWidth, imageHeight, stickerRadiusPx, initRadius, initOffsetPhi, startTimeInSecond,
                    texture);
        }
        sticker.setRotationCenter(stickerCenter);
        sticker.setTransparent(true);
        sticker.setBlendingEnabled(true);
        sticker.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return sticker;
    }

    /**
     * Takes a texture the caller already built, so there is no bitmap to measure and the caller
     * must supply width and height; a null texture throws.
     */
    public static ISticker createPlanarSticker(Context context, String tag, int row, int column, ATexture texture, int imageWidth, int imageHeight, double initRadius, Vector3 stickerCenter, float initOffsetPhi,
                                               float startTimeInSecond, boolean isLogoMode) {
        if (texture == null) {
            throw new RuntimeException("filePath is null!");
        }
        Log.i("tttt", "imageWidth:" + imageWidth + " imageHeight:" + imageHeight);
        ISticker sticker;
        float stickerRadiusPx;
        // half of the image diagonal
        stickerRadiusPx = (float) Math.sqrt(imageWidth / 2.0 * imageWidth / 2.0 + imageHeight / 2.0 * imageHeight / 2.0);
        // This changes the caller's texture object itself, marking it for recycling just as the
        // textures built here are.
        texture.shouldRecycle(true);
        if (isLogoMode) {
            sticker = new PlanarLogoModel(tag, row, column, imageWidth, imageHeight, stickerRadiusPx, initRadius, initOffsetPhi, startTimeInSecond, texture);
        } else {
            sticker = new PlanarStickerModel(tag, row, column, imageWidth, imageHeight, stickerRadiusPx, initRadius, initOffsetPhi, startTimeInSecond, texture);
        }
        sticker.setRotationCenter(stickerCenter);
        sticker.setTransparent(true);
        sticker.setBlendingEnabled(true);
        sticker.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return sticker;
    }

    /**
     * Default planar grid is 4 rows by 2 columns, with center Vector3.NEG_Y.
     */
    public static ISticker createPlanarSticker(Context context, String tag, int resId, double initRadius, float initOffsetPhi, boolean isLogoMode) {
        return createPlanarSticker(context, tag, 4, 2, resId, initRadius, Vector3.NEG_Y, initOffsetPhi,
                1.0f, isLogoMode);
    }

    /**
     * Offset 0 and 1.0f are forwarded to the seven-argument resource overload.
     */
    public static ISticker createPlanarSticker(Context context, String tag, int resId, double initRadius, boolean isLogoMode) {
        return createPlanarSticker(context, tag, resId, initRadius, 0.0f, 1.0f, isLogoMode);
    }

    public static ISticker createPlanarSticker(Context context, String tag, int resId, double initRadius, float initOffsetPhi, float alpha, boolean isLogoMode) {
        return createPlanarSticker(context, tag, 4, 2, resId, initRadius, Vector3.NEG_Y, initOffsetPhi,
                alpha, isLogoMode);
    }

    /**
     * Keeps the caller's center and uses the default 4-by-2 grid.
     */
    public static ISticker createPlanarSticker(Context context, String tag, int resId, double initRadius, Vector3 stickerCenter, float initOffsetPhi, float alpha, boolean isLogoMode) {
        return createPlanarSticker(context, tag, 4, 2, resId, initRadius, stickerCenter, initOffsetPhi,
                alpha, isLogoMode);
    }

    public static ISticker createPlanarSticker(Context context, String tag, String filePath, double initRadius, float initOffsetPhi, boolean isLogoMode) {
        return createPlanarSticker(context, tag, 4, 2, filePath, initRadius, Vector3.NEG_Y, initOffsetPhi,
                1.0f, isLogoMode);
    }

    /**
     * Offset 0 and 1.0f are forwarded to the seven-argument file overload.
     */
    public static ISticker createPlanarSticker(Context context, String tag, String filePath, double initRadius, boolean isLogoMode) {
        return createPlanarSticker(context, tag, filePath, initRadius, 0.0f, 1.0f, isLogoMode);
    }

    public static ISticker createPlanarSticker(Context context, String tag, String filePath, double initRadius, float initOffsetPhi, float alpha, boolean isLogoMode) {
        return createPlanarSticker(context, tag, 4, 2, filePath, initRadius, Vector3.NEG_Y, initOffsetPhi, alpha, isLogoMode);
    }

    /**
     * File-based planar with the caller's center and the default 4-by-2 grid.
     */
    public static ISticker createPlanarSticker(Context context, String tag, String filePath, double initRadius, Vector3 stickerCenter,
                                               float initOffsetPhi, float alpha, boolean isLogoMode) {
        return createPlanarSticker(context, tag, 4, 2, filePath, initRadius, stickerCenter, initOffsetPhi,
                alpha, isLogoMode);
    }

    /**
     * Texture-based planar with the default 4-by-2 grid; width and height must still come from the
     * caller.
     */
    public static ISticker createPlanarSticker(Context context, String tag, ATexture texture, int imageWidth, int imageHeight, double initRadius, Vector3 stickerCenter,
                                               float initOffsetPhi, float alpha, boolean isLogoMode) {
        return createPlanarSticker(context, tag, 4, 2, texture, imageWidth, imageHeight, initRadius, stickerCenter, initOffsetPhi, alpha, isLogoMode);
    }

}
