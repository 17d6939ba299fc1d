/*
 * Shows the pictures list as grid cells, loading each string through the shared image loader with
 * small rounded options and a default face resource. Taps are forwarded to the optional
 * ImageItemClickListener with the tapped position; with no listener set, a tap does nothing.
 * Callers fill pictures and then refresh the adapter.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.melrerix.app.R;
import cn.melrerix.app.callback.ImageItemClickListener;
import cn.melrerix.app.util.AppImageLoader;

import java.util.ArrayList;

/**
 * 需求图片列表
 */
public class DemandPicAdapter extends BaseAdapter {

    public Context context = null;
    /**
     * Each string is handed unchanged to displayImage as the image source; the list starts empty,
     * so the count is 0 until filled.
     */
    public ArrayList<String> pictures = new ArrayList<>();
    private ImageViewHolder holder = null;

    /**
     * Null until setListener is called; it is checked on every click, so it can be set or cleared
     * at any time.
     */
    private ImageItemClickListener listener = null;

    public ImageItemClickListener getListener() {
        return listener;
    }

    public void setListener(ImageItemClickListener listener) {
        this.listener = listener;
    }

    public DemandPicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return this.pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates the cell once and caches its ImageView in a tag holder for recycled cells.
        if(convertView==null){
            convertView = View.inflate(this.context, R.layout.grid_image_item, null);
            holder = new ImageViewHolder();
            holder.imageView = (ImageView)convertView.findViewById(R.id.ivDemandPicItem);

            convertView.setTag(holder);
        }
        else{
            holder = (ImageViewHolder)convertView.getTag();
        }
        // Attached on every bind, so it passes the position the cell shows now; the second
        // argument is null.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener()!=null){
                    getListener().onImageItemClicked(v, null, position);
                }
            }
        });
        // 图片读取

        String pic = pictures.get(position);

        // Runs on every bind, so a recycled cell is given the picture for its new position; the
        // default face resource is passed into the rounded options.
        AppImageLoader.sharedInstance().displayImage(pic, holder.imageView, AppImageLoader.sharedInstance().getSmallRoundedOptions(R.mipmap.default_face));

        return convertView;
    }

    private class ImageViewHolder {
        public ImageView imageView;
    }
}
