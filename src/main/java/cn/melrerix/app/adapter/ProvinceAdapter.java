/*
 * Lists provinces from the lawyer configuration as single-line dialog rows showing each province
 * name. provinces starts null and must be assigned before the adapter is attached, because
 * getCount and getItem read it without a null check.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.model.APIModel.LawyerConfigModel;

import java.util.List;

/**
 * 律师配置—省份列表
 */
public class ProvinceAdapter extends BaseAdapter {

    public Context context = null;
    public List<LawyerConfigModel.ProvinceListBean> provinces = null;

    /**
     * Shared holder reassigned on every getView call, valid only for the row being bound.
     */
    private ProvinceViewHolder holder = null;

    public ProvinceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public Object getItem(int position) {
        return this.provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the shared dialog row layout once and stores the title view in a tag holder for
        // recycled rows.
        if(convertView==null){
            convertView = View.inflate(this.context, R.layout.dialog_list_item, null);
            holder = new ProvinceViewHolder();
            holder.titleText = (TextView)convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        }
        else{
            holder = (ProvinceViewHolder)convertView.getTag();
        }

        // 内容
        LawyerConfigModel.ProvinceListBean model = this.provinces.get(position);
        // Only the province name is shown; getItem returns the whole bean.
        holder.titleText.setText(model.getProvinceName());
        return convertView;
    }

    private class ProvinceViewHolder {
        public TextView titleText;
    }
}
