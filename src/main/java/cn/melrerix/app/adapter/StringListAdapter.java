/*
 * Shows a plain list of strings as single-line dialog rows. items starts null and must be assigned
 * before the adapter is attached, because getCount and getItem read it without a null check.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrerix.app.R;

import java.util.List;

/**
 * 显示String内容的列表
 */
public class StringListAdapter extends BaseAdapter {

    public Context context = null;
    /**
     * Each string is shown as it is, with no formatting.
     */
    public List<String> items = null;

    private StringViewHolder holder = null;

    public StringListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the shared dialog row layout once and keeps the title view in a tag holder for
        // recycled rows.
        if(convertView==null){
            convertView = View.inflate(this.context, R.layout.dialog_list_item, null);
            holder = new StringViewHolder();
            holder.titleText = (TextView)convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        }
        else{
            holder = (StringViewHolder)convertView.getTag();
        }
        // 内容
        String item = this.items.get(position);
        // A null entry is passed straight to setText.
        holder.titleText.setText(item);
        return convertView;
    }

    private class StringViewHolder {
        public TextView titleText;
    }
}
