// Stand-in for the PhotoPicker library's me.iwf.photopicker.PhotoPreview: its builder starts the
// stand-in PhotoPagerActivity showing the photos (paths or URLs) from the current one on.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPreview {

    static final String EXTRA_PHOTOS = "photos";
    static final String EXTRA_CURRENT_ITEM = "current_item";

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private final Intent mIntent = new Intent();

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photoPaths) {
            mIntent.putStringArrayListExtra(EXTRA_PHOTOS, photoPaths);
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            mIntent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
            return this;
        }

        /** Accepted; the caller passes false, and the stand-in preview has no delete button. */
        public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
            return this;
        }

        public void start(Activity activity) {
            mIntent.setClass(activity, PhotoPagerActivity.class);
            activity.startActivity(mIntent);
        }
    }
}
