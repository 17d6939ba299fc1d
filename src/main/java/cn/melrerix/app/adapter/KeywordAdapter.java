package cn.melrerix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The keyword suggestions of the court search, one text row each (SearchHistoryAdapter shows other rows the same way).
 */
public class KeywordAdapter<T> extends BaseAdapter {
    private Context context;
    /**
     * Must be set before the adapter is attached.
     */
    public List<T> data = null;

    public KeywordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(textOf(data.get(position)));
        return convertView;
    }

    protected String textOf(T item) {
        return String.valueOf(item);
    }
}
