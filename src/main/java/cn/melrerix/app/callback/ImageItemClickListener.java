package cn.melrerix.app.callback;

import android.view.View;

import cn.melrerix.app.model.ViewModel.ImageItem;

public interface ImageItemClickListener {
    /**
     * Receives the clicked view, its image item and its position.
     */
    void onImageItemClicked(View view, ImageItem item, int position);
}
