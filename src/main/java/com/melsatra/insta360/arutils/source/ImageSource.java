package com.melsatra.insta360.arutils.source;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.arutils.utils.DownloadFileCache;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * 图片资源
 */
public class ImageSource extends Source<String> {


    /**
     * The collector may clear this under memory pressure, in which case getBitmapByUrl decodes
     * again.
     */
    private SoftReference<Bitmap> bitmapRef = null;
    /**
     * Assigned only by the http branch of getBitmapByUrl; while this file exists, the offset is
     * read from it instead of from data.
     */
    private File localFile = null;

    public ImageSource(File file) {
        data = file.getAbsolutePath();
    }

    public ImageSource(String data) {
        this.data = data;
    }

    @Override
    public String getOffset() {
        // hasOffset runs the lazy parse in getTextureVO before the inherited value is returned.
        hasOffset();
        return super.getOffset();
    }

    @Override
    public FishEyeMode getTextureVO() {
        if (textureVo == null) {

            String offset = matchesOffsetPattern(data);
            // applyOffset is called even when no valid offset was found. If textureVo is still
            // null afterwards, the default texture is used and offsetSet is left as it was.
            applyOffset(offset);
            Log.i("tttt", "offset:" + offset + " textureVo:" + textureVo);
            if (textureVo == null) {
                textureVo = getDefaultTextureVO();
            } else {
                offsetSet = true;
            }
        }
        return textureVo;
    }

    @Override
    public boolean hasOffset() {
        if (textureVo == null) {
            getTextureVO();
        }
        return offsetSet;
    }

    /**
     * Needs a non-empty projection type, then compares the float width-to-height ratio: 2 gives
     * SPHERICAL_MONO, 4 SPHERICAL_LEFT_RIGHT, 1 SPHERICAL_TOP_BOTTOM, and anything else NORMAL.
     * Example: 5760x2880 gives 2.0, so mono, while 3840x2160 gives NORMAL. A height of zero yields
     * infinity or NaN, which matches no case.
     */
    @Override
    public MODEL_TYPE getModelType() {
        int width = ARMetadtaUtils.getWidth(this);
        int height = ARMetadtaUtils.getHeight(this);
        if (!TextUtils.isEmpty(getProjectionType())) {
            if (width * 1.0f / height == 2) {
                return MODEL_TYPE.SPHERICAL_MONO;
            } else if (width * 1.0f / height == 4) {
                return MODEL_TYPE.SPHERICAL_LEFT_RIGHT;
            } else if (width * 1.0f / height == 1) {
                return MODEL_TYPE.SPHERICAL_TOP_BOTTOM;
            }
        }
        return MODEL_TYPE.NORMAL;
    }

    /**
     * Empty results become null, a Base64 value is decoded with the platform charset, and a value
     * failing isOffsetData is dropped, so the caller gets either null or text that passed the
     * check. The metadata fallback builds a new source through SourceFactory for whichever path
     * was searched.
     */
    private String matchesOffsetPattern(String filePath) {
        Insta360Log.i("bitmap", "filePath:" + filePath);
        String strOffset = null;
        if (localFile != null && localFile.exists()) {
            ARObject arObject = ARObject.create(localFile.getAbsolutePath());
            if (arObject != null) {
                strOffset = arObject.getOffset();
            }
            if (strOffset == null) {
                strOffset = ARMetadtaUtils.getOffset(SourceFactory.create(localFile.getAbsolutePath()));
            }
        } else {
            ARObject arObject = ARObject.create(filePath);
            if (arObject != null) {
                strOffset = arObject.getOffset();
            }
            if (strOffset == null) {
                strOffset = ARMetadtaUtils.getOffset(SourceFactory.create(filePath));
            }
        }

        Insta360Log.i("bitmap", "strOffset:" + strOffset);

        if (TextUtils.isEmpty(strOffset)) {
            Insta360Log.w("offset", "offset is null!!!!:" + filePath);
            strOffset = null;
        } else {
            if (isBase64Data(strOffset)) {
                strOffset = new String(Base64.decode(strOffset, Base64.DEFAULT));
            }
            if (!isOffsetData(strOffset)) {
                Insta360Log.w("offset", "不是offset数据:" + strOffset + " file:" + filePath);
                strOffset = null;
            }
        }
        return strOffset;
    }

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.IMAGE;
    }

    /**
     * A missing file throws ERROR_NOT_FOUND_SOURCE before any decoding. Each OutOfMemoryError
     * raises inSampleSize, so the three attempts use 1, 2 and 4; the 8 set after a third failure
     * is never tried. A null decode retries at the same size, and no bitmap after three tries
     * throws ERROR_DECODE_FAILED.
     */
    private Bitmap loadLocalBitmap(File file) throws SourceException {
        if (!file.exists()) {
            throw new SourceException(SourceException.ERROR_NOT_FOUND_SOURCE, this);
        }
        int sampleSize = 1;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = sampleSize;
        Bitmap bitmap = null;
        for (int i = 1; i < 4; i++) {
            try {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                if (bitmap != null) {
                    Insta360Log.i("xym", "getBitmapByLocalFile MB:" + (bitmap.getByteCount() / 1024 / 1024) + " W:" + bitmap.getWidth() + " H:" + bitmap.getHeight());
                    break;
                }
            } catch (OutOfMemoryError oe) {
                opt.inSampleSize = (int) Math.pow(2, i);
            }
        }
        if (bitmap == null) {
            throw new SourceException(SourceException.ERROR_DECODE_FAILED, this);
        }
        return bitmap;
    }

    private Bitmap loadResourceBitmap(Context context) throws SourceException {
        Bitmap bitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        int sampleSize = 1;
        opt.inSampleSize = sampleSize;
        for (int i = 1; i < 4; i++) {
            try {
                InputStream inputStream = context.getResources().openRawResource(Integer.parseInt(data.replace("Resources://", "")));
                bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
                inputStream.close();
                if (bitmap != null) {
                    Insta360Log.i("xym", "getBitmapByResource MB:" + (bitmap.getByteCount() / 1024 / 1024) + " W:" + bitmap.getWidth() + " H:" + bitmap.getHeight());
                    break;
                }
            } catch (OutOfMemoryError oe) {
                opt.inSampleSize = (int) Math.pow(2, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            throw new SourceException(SourceException.ERROR_DECODE_FAILED, this);
        }
        return bitmap;
    }


    private Bitmap loadAssetBitmap(Context context) throws SourceException {
        Bitmap bitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        int sampleSize = 1;
        opt.inSampleSize = sampleSize;
        for (int i = 1; i < 4; i++) {
            try {
                InputStream is = context.getAssets().open(data.replace("Assets://", ""));
                bitmap = BitmapFactory.decodeStream(is, null, opt);
                is.close();
                if (bitmap != null) {
                    Insta360Log.i("xym", "getBitmapFromAsset MB:" + (bitmap.getByteCount() / 1024 / 1024) + " W:" + bitmap.getWidth() + " H:" + bitmap.getHeight());
                    break;
                }
            } catch (OutOfMemoryError oe) {
                opt.inSampleSize = (int) Math.pow(2, i);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            throw new SourceException(SourceException.ERROR_DECODE_FAILED, this);
        }
        return bitmap;
    }

    /**
     * Any exception, including the decode-failure SourceException thrown inside the try, is caught
     * and logged, so every failure leaves as ERROR_NOT_FOUND_SOURCE.
     */
    private Bitmap loadUriBitmap(Context context) throws SourceException {
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse(data);
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
            if (bitmap == null) {
                throw new SourceException(SourceException.ERROR_DECODE_FAILED, this);
            }
            return bitmap;
        } catch (Exception e) {
            Insta360Log.e("[Android]", e.getMessage());
            e.printStackTrace();
        }
        throw new SourceException(SourceException.ERROR_NOT_FOUND_SOURCE, this);
    }


    public Bitmap getBitmapByUrl(Context context) throws SourceException {
        Bitmap bitmap = getBitmapRef();
        if (bitmap == null) {
            if (data.toLowerCase().startsWith("/")) {
                Insta360Log.i("bitmap", "getBitmapByLocalFile");
                bitmap = loadLocalBitmap(new File(data));
                Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
            } else if (data.toLowerCase().startsWith("file://")) {
                Insta360Log.i("bitmap", "getBitmapFromUri");
                bitmap = loadUriBitmap(context);
                Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
            } else if (data.startsWith("Resources://")) {
                Insta360Log.i("bitmap", "getBitmapFromResource");
                bitmap = loadResourceBitmap(context);
                Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
            } else if (data.startsWith("Assets://")) {
                Insta360Log.i("bitmap", "getBitmapFromAsset");
                bitmap = loadAssetBitmap(context);
                Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
            } else if (data.toLowerCase().startsWith("http://") || data.toLowerCase().startsWith("https://")) {
                Insta360Log.i("bitmap", "getBitmapByNetwork");
                // 本地无缓存
                if (localFile == null || !localFile.exists()) {
                    Insta360Log.i("download", "downloadFileOnGLThread...................." + Thread.currentThread().getName());
                    localFile = DownloadFileCache.getInstance().download(context, data);
                }
                // 根据本地文件加载图片
                if (localFile != null && localFile.exists()) {
                    Insta360Log.i("bitmap", "downloadFileFromNetwork succeed");
                    bitmap = loadLocalBitmap(localFile);
                    Insta360Log.i("bitmap", "bitmap:" + bitmap.getWidth() + " " + bitmap.getHeight());
                } else {
                    throw new SourceException(SourceException.ERROR_DECODE_FAILED, this);
                }
            } else {
                throw new SourceException(SourceException.ERROR_UNKNOW_TYPE, this);
            }
            if (bitmap != null) {
                bitmapRef = new SoftReference<Bitmap>(bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Null when nothing was cached, the collector cleared it, or the bitmap was recycled.
     */
    public Bitmap getBitmapRef() {
        if (bitmapRef == null || bitmapRef.get() == null || bitmapRef.get().isRecycled()) {
            return null;
        }
        return bitmapRef.get();
    }

    /**
     * checkLocalFile does not store the downloaded file in localFile, so getBitmapByUrl still
     * calls DownloadFileCache.download. For other data, or once localFile is set, the callback
     * runs at once on the calling thread; a null callback is skipped.
     */
    public void checkLocalFile(Context context, ACallback callback) {
        if ((data.toLowerCase().startsWith("http://") || data.toLowerCase().startsWith("https://")) && localFile == null) {
            DownloadFileCache.getInstance().downloadAndCallback(context, data, callback);
        } else {
            if (callback != null) {
                callback.callback();
            }
        }
    }

    /**
     * metadata from file
     */
    @Override
    public String getComment() {
        return ARMetadtaUtils.getComment(this);
    }

    public String getMake() {
        return ARMetadtaUtils.getMake(this);
    }

    public String getModel() {
        return ARMetadtaUtils.getModel(this);
    }

    public String getCreateTime() {
        return ARMetadtaUtils.getCreateTime(this);
    }

    /**
     * Size comes from metadata, not from the decoded bitmap, which is smaller after sampling.
     */
    @Override
    public int getWidth() {
        return ARMetadtaUtils.getWidth(this);
    }

    @Override
    public int getHeight() {
        return ARMetadtaUtils.getHeight(this);
    }

    @Override
    public String getProjectionType() {
        return ARMetadtaUtils.getProjectionType(this);
    }

    @Override
    public String getStereoType() {
        return ARMetadtaUtils.getStereoType(this);
    }

}
