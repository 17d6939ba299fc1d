// Stand-in for the PhotoPicker library's me.iwf.photopicker.utils.AndroidLifecycleUtils: whether
// an image may still be loaded for this context (not for an Activity that is finishing or gone).
package me.iwf.photopicker.utils;

import android.app.Activity;
import android.content.Context;

public class AndroidLifecycleUtils {

    public static boolean canLoadImage(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
