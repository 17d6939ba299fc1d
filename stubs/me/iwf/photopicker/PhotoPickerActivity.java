// Stand-in for the PhotoPicker library's me.iwf.photopicker.PhotoPickerActivity: lists the image
// files under the device's public DCIM and Pictures directories, newest first, in a plain
// multiple-choice ListView; "完成" answers RESULT_OK with the chosen paths in the extra
// PhotoPicker.KEY_SELECTED_PHOTOS (or RESULT_CANCELED when none is chosen).
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoPickerActivity extends Activity {

    private ListView mListView;
    private final ArrayList<String> mPhotos = new ArrayList<String>();
    private int mMaxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        mMaxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        boolean showGif = getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, true);

        List<File> files = new ArrayList<File>();
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), showGif, files);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), showGif, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            mPhotos.add(file.getAbsolutePath());
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Each row shows a file's absolute path as text with a check box, where the library shows
        // a grid of thumbnails.
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, mPhotos));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView.isItemChecked(position) && mListView.getCheckedItemCount() > mMaxCount) {
                    mListView.setItemChecked(position, false);
                    Toast.makeText(PhotoPickerActivity.this, "最多只能选择" + mMaxCount + "张", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button btnDone = new Button(this);
        btnDone.setText("完成");
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selected = new ArrayList<String>();
                SparseBooleanArray checked = mListView.getCheckedItemPositions();
                for (int i = 0; i < mPhotos.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(mPhotos.get(i));
                    }
                }
                if (selected.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected));
                }
                finish();
            }
        });
        layout.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(btnDone, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private static void collectImages(File dir, boolean showGif, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (child.isDirectory()) {
                collectImages(child, showGif, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp") || name.endsWith(".bmp") || (showGif && name.endsWith(".gif"))) {
                out.add(child);
            }
        }
    }
}
