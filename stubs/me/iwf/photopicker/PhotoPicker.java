// Stand-in for the PhotoPicker library's me.iwf.photopicker.PhotoPicker: its builder starts the
// stand-in PhotoPickerActivity, which answers RESULT_OK with the chosen file paths in the
// ArrayList<String> extra KEY_SELECTED_PHOTOS ("SELECTED_PHOTOS").
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class PhotoPicker {

    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Intent mIntent = new Intent();

        /** At most this many photos can be chosen (9 if never set). */
        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            mIntent.putExtra(EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        /** Accepted; the stand-in picker offers no camera (the callers have their own). */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        /** Whether .gif files are listed. */
        public PhotoPickerBuilder setShowGif(boolean showGif) {
            mIntent.putExtra(EXTRA_SHOW_GIF, showGif);
            return this;
        }

        /** Accepted; the stand-in picker has no preview. */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            mIntent.setClass(activity, PhotoPickerActivity.class);
            activity.startActivityForResult(mIntent, requestCode);
        }
    }
}
