/*
 * Compresses a bitmap into a new MediaStore image entry, named by the current time and the
 * compression format.
 */
package org.norvotia.xiekexuetang.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

public class ImageSaveUtil {

    /**
     * 保存图片到系统相册
     */
    public static void saveAlbum(Context context, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean recycle) {
        // Any format other than PNG or JPEG is treated as webp, which gives a name such as
        // <millis>.webp with the MIME type image/webp.
        String type = format == Bitmap.CompressFormat.PNG ? "png" : format == Bitmap.CompressFormat.JPEG ? "jpeg" : "webp";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + "." + type);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + type);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // If the insert returns no URI, nothing is written, but the bitmap is still recycled when
        // recycle is true.
        if (uri != null) {
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                bitmap.compress(format, quality, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Recycling happens only after compression; when recycle is true, the caller must not use
        // the bitmap afterwards.
        if (recycle) {
            bitmap.recycle();
        }
    }
}
