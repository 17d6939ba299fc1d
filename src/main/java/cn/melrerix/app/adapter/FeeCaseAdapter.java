/*
 * Lists fee case models as single-line dialog rows showing each case name. cases starts null and
 * must be assigned before the adapter is attached, because getCount and getItem read it without a
 * null check.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.model.APIModel.LoanConfigModel;

import java.util.List;

/**
 * 借款配置 —— 案件
 */
public class FeeCaseAdapter extends BaseAdapter {

    public Context context = null;
    public List<LoanConfigModel.FeeCaseModel> cases = null;
    private FeeCaseViewHolder holder = null;

    public FeeCaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.cases.size();
    }

    @Override
    public Object getItem(int position) {
        return this.cases.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the shared dialog row layout once and keeps its title view in a tag holder, so
        // recycled rows reuse it.
        if(convertView==null){
            convertView = View.inflate(this.context, R.layout.dialog_list_item, null);
            holder = new FeeCaseViewHolder();
            holder.titleText = (TextView)convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        }
        else{
            holder = (FeeCaseViewHolder)convertView.getTag();
        }
        // 内容
        LoanConfigModel.FeeCaseModel model = this.cases.get(position);
        // Only the case name is shown; the full model is what getItem returns for the tapped row.
        holder.titleText.setText(model.getCaseName());
        return convertView;
    }

    private class FeeCaseViewHolder {
        public TextView titleText;
    }
}
