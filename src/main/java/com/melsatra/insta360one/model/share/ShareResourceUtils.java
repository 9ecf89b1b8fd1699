/*
 * Resolves local file paths to MediaStore content URIs, launches an Android share chooser for a
 * video, image or text, and shrinks bitmaps whose JPEG encoding is too large. Each
 * get*IdFromFilePath method queries an external media table and returns a URI string or null, and
 * the matching get*Uri parses it into a Uri that exeShare can send.
 */
package com.melsatra.insta360one.model.share;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.melsatra.insta360one.util.Logger;

import java.io.ByteArrayOutputStream;

public class ShareResourceUtils {

    public static Logger logger = Logger.getLogger(ShareResourceUtils.class);

    public enum Type {
        Video,
        Image,
        Text
    }

    /**
     * Returns null when the lookup fails instead of passing null to Uri.parse.
     */
    public static Uri getVideoUri(String filePath, ContentResolver contentResolver) {
        String filePathUri = getVideoIdFromFilePath(filePath, contentResolver);
        Log.i("MainActivity", "getVideoUri zzz: filePath: " + filePathUri);
        return filePathUri == null ? null : Uri.parse(filePathUri);
    }


    public static String getVideoIdFromFilePath(String filePath, ContentResolver contentResolver) {
        String uriString = null;
        try {
            Uri mediaStore = MediaStore.Video.Media.getContentUri("external");
            Log.i("MainActivity", "getVideoIdFromFilePath zzz: mediaStore uri: " + mediaStore);
            String[] projection = {MediaStore.Video.Media._ID};
            Cursor cursor = contentResolver.query(mediaStore, projection, MediaStore.Video.Media.DATA + " LIKE ?", new String[]{filePath}, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            long videoId = cursor.getLong(columnIndex);
            cursor.close();
            Log.i("MainActivity", "getVideoIdFromFilePath zzz: video id: " + mediaStore.toString() + "/" + videoId);
            uriString = mediaStore.toString() + "/" + videoId;
        } catch (Exception e) {
            Log.i("MainActivity", "getVideoIdFromFilePath zzz: e: " + e.toString());
        }
        return uriString;
    }


    /**
     * EXTRA_TEXT receives the Uri as a String for Text. setPackage limits the chooser to that app.
     */
    public static void exeShare(Context context, String title, String appPackageName, Uri uri, Type type) {
        Log.i("zxz", "exeShare zzz: ----uri: " + uri);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Video and Image differ only in MIME type; both pass the uri as EXTRA_STREAM.
        switch (type) {
            case Video:
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
            case Image:
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
            case Text:
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, uri == null ? null : uri.toString());
                break;
        }
        shareIntent.setPackage(appPackageName);
        // NEW_TASK is set on both the inner intent and the chooser so startActivity works from a
        // non-Activity context, and the grant flags give the chosen app access to the content URI.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooser = Intent.createChooser(shareIntent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }


    public static Uri getPhotoUri(String filePath, ContentResolver contentResolver) {
        String filePath2 = getPhotoIdFromFilePath(filePath, contentResolver);
        return filePath2 == null ? null : Uri.parse(filePath2);
    }

    /**
     * Same lookup against the external images table; on any failure it returns null without
     * logging.
     */
    public static String getPhotoIdFromFilePath(String filePath, ContentResolver contentResolver) {
        String uriString = null;
        try {
            Uri mediaStore = MediaStore.Images.Media.getContentUri("external");
            String[] projection = {MediaStore.Images.Media._ID};
            Cursor cursor = contentResolver.query(mediaStore, projection, MediaStore.Images.Media.DATA + " LIKE ?", new String[]{filePath}, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            long videoId = cursor.getLong(columnIndex);
            cursor.close();
            uriString = mediaStore.toString() + "/" + videoId;
        } catch (Exception e) {
        }
        return uriString;
    }

    /**
     * 压缩图片
     */
    public static Bitmap imageZoom(Bitmap bitMap) {
        // 图片允许最大空间 单位：KB
        double maxSize = 400.00;
        // 将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encoding at quality 100 only measures size. The KB count uses integer division before
        // becoming a double, so anything under 410,624 bytes counts as at most 400 KB and is
        // returned unchanged.
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        // 将字节换成KB
        double mid = b.length / 1024;
        // 判断bitmap占用空间是否大于允许最大空间 如果大于则压缩
        if (mid > maxSize) {
            // 获取bitmap大小是允许最大大小的多少倍
            double i = mid / maxSize;
            // 开始压缩此时用到平方根 将宽带和高度压缩掉对应的平方根倍
            bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),
                    bitMap.getHeight() / Math.sqrt(i));
        }
        // When scaling happens each side is divided by the square root of size/400, so the pixel
        // count drops by that factor: 1600 KB gives 4, and a 4000x3000 bitmap becomes 2000x1500;
        // otherwise the input bitmap itself is returned.
        return bitMap;
    }

    /**
     * 缩放图片
     *
     * @param bgimage     图片
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        // Width and height are scaled separately, so the aspect ratio holds only when the
        // requested sizes keep it, as imageZoom's equal divisors do.
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // Creates a new bitmap from the whole source through the scale matrix with filtering on; a
        // 2000 px width asked for 1000 gives a scale of 0.5.
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }
}
