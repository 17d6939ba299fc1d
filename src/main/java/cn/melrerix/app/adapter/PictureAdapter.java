/*
 * Backs a RecyclerView of demand pictures held in the public images list. onCreateViewHolder and
 * onBindViewHolder hand off to createPictureViewHolder and bindPicture. bindPicture chooses, per
 * item, between the add-picture tile, a local file and a remote URL. It also wires a tap on the
 * tile to the optional ImageItemClickListener set through setListener.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melrerix.app.R;
import cn.melrerix.app.callback.ImageItemClickListener;
import cn.melrerix.app.model.ViewModel.ImageItem;
import cn.melrerix.app.util.AppImageLoader;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 需求图片Adapter
 */
public class PictureAdapter extends RecyclerView.Adapter{

    public List<ImageItem> images = new ArrayList<ImageItem>();
    /**
     * Optional; taps are ignored while it is null.
     */
    private ImageItemClickListener listener = null;
    private Context context = null;

    public PictureAdapter(Context context){
        this.context = context;
    }

    public ImageItemClickListener getListener() {
        return listener;
    }

    public PictureViewHolder createPictureViewHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against the parent with attach set to false gives the tile the parent's layout
        // params without adding it; RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.demand_list_picture_item, parent, false);
        return new PictureViewHolder(view);
    }

    public void setListener(ImageItemClickListener listener) {
        this.listener = listener;
    }

    public void bindPicture(final PictureViewHolder holder, final int position){
        final ImageItem item = images.get(position);

        // The add-button case sets the plus icon (at once, as the placeholder), so a recycled tile
        // does not keep a photo.
        if(item.isAddPictureButton()){
            LogUtil.i("///////////////////////////////>显示+号"+position);
            com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.mipmap.icon_button_add_pic))
                    .placeholder(R.mipmap.icon_button_add_pic)
                    .into(holder.photo);
        }else{
            // A non-empty local path takes precedence over the photo URL.
            if(!StringUtil.isEmpty(item.getLocalUrl())){
                LogUtil.i("///////////////////////////////>显示本地图片"+position);
                // The local image is only loaded when the photo picker helper reports that the
                // context can still load images; otherwise this bind sets no image.
                if(me.iwf.photopicker.utils.AndroidLifecycleUtils.canLoadImage(this.context)){

                    Uri uri = Uri.fromFile(new File(item.getLocalUrl()));
                    // Shows a thumbnail at 10 percent size first, then crops the final image into
                    // an 80 by 80 frame.
                    com.bumptech.glide.Glide.with(context)
                            .load(uri)
                            .thumbnail(0.1f)
                            .centerCrop()
                            .override(80,80)
                            .into(holder.photo);

                }
            }else{
                // Remote photos go through AppImageLoader, with small rounded options built from
                // default_face.
                AppImageLoader.sharedInstance().displayImage(item.getPhotoUrl(), holder.photo,
                        AppImageLoader.sharedInstance().getSmallRoundedOptions(R.mipmap.default_face));
            }

        }

        // A new listener is set on every bind and captures this item and position, so a reused
        // tile reports the item it now shows, along with its item view.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getListener() != null){
                    getListener().onImageItemClicked(holder.itemView, item, position);
                }

            }
        });
    }

    public static class PictureViewHolder extends RecyclerView.ViewHolder{
        public ImageView photo;

        public PictureViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.ivPhoto);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPicture((PictureViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPictureViewHolder(parent, viewType);
    }
}
