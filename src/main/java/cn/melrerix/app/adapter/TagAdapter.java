/*
 * Shows the tags strings as button cells in a grid, one tag per button. getCount and getItem
 * return 0 and null while tags is null, so the grid stays empty until a list is assigned and the
 * adapter refreshed.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.melrerix.app.R;

import java.util.List;

/**
 * 标签列表
 */
public class TagAdapter extends BaseAdapter {

    public Context context = null;
    public List<String> tags = null;

    private TagViewHolder holder = null;

    public TagAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {

        int result = 0;

        if(tags!=null){
            result = tags.size();
        }

        return result;
    }

    @Override
    public Object getItem(int position) {

        Object result = null;

        if(tags!=null){
            result = tags.get(position);
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            // Inflates the grid cell once and keeps its button, found under the tvSkill id, in a
            // tag holder for recycled cells.
            convertView = View.inflate(this.context, R.layout.grid_item, null);
            holder = new TagViewHolder();
            holder.tagButton = (Button)convertView.findViewById(R.id.tvSkill);
            convertView.setTag(holder);
        }
        else{
            holder = (TagViewHolder)convertView.getTag();
        }
        // 内容
        String tag = this.tags.get(position);
        // Only the label is set here; no click handler is attached to the button.
        holder.tagButton.setText(tag);

        return convertView;
    }

    private class TagViewHolder {
        public Button tagButton;
    }
}
