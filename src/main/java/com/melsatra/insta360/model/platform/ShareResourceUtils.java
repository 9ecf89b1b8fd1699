/*
 * Helpers for handing media to other apps. Two lookups turn a file path into a MediaStore content
 * Uri by finding the row ID on the external volume. exeShare wraps a Uri in an ACTION_SEND chooser
 * aimed at one package. imageZoom shrinks a Bitmap whose JPEG encoding exceeds 400 KB. The lookups
 * return null when the query finds nothing or throws, so callers must check the result before
 * sharing.
 */
package com.melsatra.insta360.model.platform;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.melsatra.insta360.frameworks.log.Logger;

import java.io.ByteArrayOutputStream;

public class ShareResourceUtils {

    public static Logger logger = Logger.getLogger(ShareResourceUtils.class);

    /**
     * Returns null when getVideoIdFromFilePath finds no matching row.
     */
    public static Uri getVideoUri(String filePath, ContentResolver contentResolver) {
        String uriString = getVideoIdFromFilePath(filePath, contentResolver);
        Log.i("MainActivity", "getVideoUri zzz: filePath: " + uriString);
        if (uriString != null) {
            return Uri.parse(uriString);
        } else {
            return null;
        }
    }

    public static String getVideoIdFromFilePath(String filePath, ContentResolver contentResolver) {
        String videoPath = null;
        try {
            Uri contentUri = MediaStore.Video.Media.getContentUri("external");
            Log.i("MainActivity", "getVideoIdFromFilePath zzz: mediaStore uri: " + contentUri);
            String[] projection = {MediaStore.Video.Media._ID};
            String selection = MediaStore.Video.Media.DATA + " LIKE ?";
            String[] selectionArgs = new String[]{filePath};
            Cursor cursor = contentResolver.query(contentUri, projection, selection, selectionArgs, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            long videoId = cursor.getLong(columnIndex);
            cursor.close();
            Log.i("MainActivity", "getVideoIdFromFilePath zzz: video id: " + contentUri.toString() + "/" + videoId);
            videoPath = contentUri.toString() + "/" + videoId;
        } catch (Exception e) {
            Log.i("MainActivity", "getVideoIdFromFilePath zzz: e: " + e.toString());
            videoPath = null;
        }
        return videoPath;
    }


    public enum Type {
        Video,
        Image,
        Text
    }

    /**
     * Video and Image put the Uri in EXTRA_STREAM with a wildcard MIME type, while Text sends it
     * as text. Starting with NEW_TASK lets context be a non-Activity context. The grant flags let
     * the receiving app open a content Uri it holds no permission for itself.
     */
    public static void exeShare(Context context, String title, String packageName, Uri imgPathOrText, Type contentType) {
        Log.i("zxz", "exeShare zzz: ----uri: " + imgPathOrText);
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        switch (contentType) {
            case Video:
                share_intent.setType("video/*");
                Uri uriV = imgPathOrText;
                share_intent.putExtra(Intent.EXTRA_STREAM, uriV);
                break;
            case Image:
                share_intent.setType("image/*");
                Uri uri = imgPathOrText;
                share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
            case Text:
                share_intent.setType("text/plain");
                // The Uri is put in EXTRA_TEXT as its String form, so the receiver reads it as text.
                share_intent.putExtra(Intent.EXTRA_TEXT, imgPathOrText.toString());
                break;
        }
        share_intent.setPackage(packageName);
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Adds the READ and WRITE permission to the share Intent
        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // NEW_TASK set on share_intent does not apply to the chooser Intent, so it is added to the
        // chooser as well.
        Intent chooser = Intent.createChooser(share_intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }


    /**
     * Returns null when getPhotoIdFromFilePath finds no matching row.
     */
    public static Uri getPhotoUri(String filePath, ContentResolver contentResolver) {
        String uriString = getPhotoIdFromFilePath(filePath, contentResolver);
        if (uriString != null) {
            return Uri.parse(uriString);
        } else {
            return null;
        }
    }


    public static String getPhotoIdFromFilePath(String filePath, ContentResolver contentResolver) {
        String photoPath = null;
        try {
            Uri contentUri = MediaStore.Images.Media.getContentUri("external");
            String[] projection = {MediaStore.Images.Media._ID};
            String selection = MediaStore.Images.Media.DATA + " LIKE ?";
            String[] selectionArgs = new String[]{filePath};
            Cursor cursor = contentResolver.query(contentUri, projection, selection, selectionArgs, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            long photoId = cursor.getLong(columnIndex);
            cursor.close();
            photoPath = contentUri.toString() + "/" + photoId;
        } catch (Exception e) {
            photoPath = null;
        }
        return photoPath;
    }

    /**
     * Encodes at quality 100 only to measure the size. Above the limit, both sides are divided by
     * the square root of the size ratio, so the pixel count falls by that ratio. E.g. 1600 KB
     * gives ratio 4, and a 4000×2000 bitmap becomes 2000×1000. At or under the limit, the same
     * Bitmap object is returned.
     */
    public static Bitmap imageZoom(Bitmap bitMap) {
        // 图片允许最大空间 单位：KB
        double maxSize = 400.00;
        // 将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The KB figure is integer division, so 409,800 bytes counts as 400 KB and is not scaled.
        byte[] bytes = baos.toByteArray();
        // 将字节换成KB
        double sizeKB = bytes.length / 1024;
        // 判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
        if (sizeKB > maxSize) {
            // 获取bitmap大小 是允许最大大小的多少倍
            double ratio = sizeKB / maxSize;
            // 开始压缩 此处用到平方根 将宽带和高度压缩掉对应的平方根倍
            // （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
            bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(ratio),
                    bitMap.getHeight() / Math.sqrt(ratio));
        }
        return bitMap;
    }

    /**
     * Turns the target size into separate x and y factors relative to the source and applies them
     * through a Matrix over the whole bitmap, with filtering on; 4000 to 2000 wide is a factor of
     * 0.5.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
    }


}
