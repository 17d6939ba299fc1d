package cn.melrerix.app.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.melrerix.app.AppContext;

import java.io.File;

/**
 * Camera and crop intents. The photo files go to the app's own pictures folder; their file Uris
 * also give the local path back through getPath().
 */
public class CameraUtils {

    /**
     * A new jpg file Uri in the app's pictures folder, or null when that folder cannot be made.
     */
    public static Uri createImageUri() {
        File dir = AppContext.appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(AppContext.appContext.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
    }

    public static Uri createOutputUri() {
        return createImageUri();
    }

    /**
     * The camera writes the photo to output.
     */
    public static Intent getTakePhotoIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    public static Intent createCaptureIntent(Uri output) {
        return getTakePhotoIntent(output);
    }

    /**
     * Crops in to a size x size square written to out.
     */
    public static Intent getCropIntent(Uri in, Uri out, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(in, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", "JPEG");
        return intent;
    }
}
