package cn.melrerix.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.melrerix.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image compression for uploads.
 */
public class ImageUtils {

    /**
     * Writes the image at path as a JPEG of the given quality (0-100) into the cache folder and
     * returns the new file's path, or null when the image cannot be read or written.
     */
    public static String compressImage(String path, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        File out = new File(AppContext.appContext.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            bitmap.recycle();
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
