/*
 * Displays demand types as checkboxes for the list filter and keeps each model's selected flag in
 * step with its box: binding shows the flag and a click writes the box's state back into the
 * model. The selection therefore lives in the types list itself, so reading the choice means
 * scanning the models' flags. getCount and getItem return 0 and null while types is null.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import cn.melrerix.app.R;
import cn.melrerix.app.model.APIModel.DemandTypeListModel;

import java.util.List;

/**
 * 需求列表筛选条件—类别
 */
public class FilterTypeAdapter extends BaseAdapter {

    public Context context = null;
    /**
     * Null until assigned; the null checks in getCount and getItem leave the list empty meanwhile.
     */
    public List<DemandTypeListModel.ResultModel> types = null;
    private CheckViewHolder holder = null;

    public FilterTypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {

        int result = 0;

        if(types!=null){
            result = types.size();
        }

        return result;
    }

    @Override
    public Object getItem(int position) {

        Object result = null;

        if(types!=null){
            result = types.get(position);
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            // Inflates the filter row once and keeps its checkbox in a tag holder for recycled
            // rows.
            convertView = View.inflate(this.context, R.layout.fragment_demang_filter_item, null);
            holder = new CheckViewHolder();
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.cbType);

            convertView.setTag(holder);
        }
        else{
            holder = (CheckViewHolder)convertView.getTag();
        }
        // A click writes the box's new checked state to the model's selected flag. The handler is
        // set on every bind, so it uses the position this row shows now.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox)v;
                types.get(position).setSelected(cb.isChecked());
            }
        });
        // 内容
        DemandTypeListModel.ResultModel model = this.types.get(position);
        // Every bind shows the model's selected flag.
        holder.checkBox.setChecked(model.isSelected());
        // The type name is the checkbox's own label, so tapping the text also toggles the box.
        holder.checkBox.setText(model.getTypeName());
        return convertView;
    }

    private class CheckViewHolder {
        public CheckBox checkBox;
    }
}
