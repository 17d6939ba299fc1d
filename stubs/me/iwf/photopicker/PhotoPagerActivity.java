// Stand-in for the PhotoPicker library's me.iwf.photopicker.PhotoPagerActivity: shows the photos
// handed over by PhotoPreview (file paths or URLs, loaded with Glide) one under the other in a
// plain ListView, scrolled to the current one.
package me.iwf.photopicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PhotoPagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> photos = getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
        if (photos == null) {
            photos = new ArrayList<String>();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                imageView.setAdjustViewBounds(true);
                Glide.with(PhotoPagerActivity.this).load(getItem(position)).into(imageView);
                return imageView;
            }
        });
        listView.setSelection(getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0));
        setContentView(listView);
    }
}
