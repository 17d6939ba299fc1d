/*
 * Lists industries, each with a name and a checkbox that mirrors the model's selected flag. The
 * adapter only reads the flag and sets no click handler, so changes to the flag come from outside
 * it, followed by a refresh. getCount and getItem return 0 and null while industries is null.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.model.ViewModel.IndustryViewModel;

import java.util.List;

/**
 * 行业
 */
public class IndustryAdapter extends BaseAdapter {

    public Context context = null;
    public List<IndustryViewModel> industries = null;
    private IndustryViewHolder holder = null;

    public IndustryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {

        int result = 0;

        if(industries!=null){
            result = industries.size();
        }

        return result;
    }

    @Override
    public Object getItem(int i) {

        Object result = null;

        if(industries!=null){
            result = industries.get(i);
        }

        return result;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup viewGroup) {
        // Inflates the row once and caches the name text and checkbox in a tag holder.
        if(convertView==null){
            convertView = View.inflate(this.context, R.layout.activity_industry_content__item, null);
            holder = new IndustryViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.tvIndustryName);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxIndustry);
            convertView.setTag(holder);
        }
        else{
            holder = (IndustryViewHolder)convertView.getTag();
        }
        // 内容
        IndustryViewModel model = this.industries.get(position);
        holder.nameText.setText(model.getIndustryName());
        // Set on every bind, checked or not, so a recycled row does not keep the previous row's
        // check mark.
        holder.checkBox.setChecked(model.isSelected());

        return convertView;
    }

    private class IndustryViewHolder {
        public TextView nameText;
        public CheckBox checkBox;
    }
}
