/*
 * Lists lawsuit case models as single-line dialog rows showing each case name. cases starts null
 * and must be assigned before the adapter is attached, because getCount and getItem read it
 * without a null check.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.model.APIModel.LawsuitConfigModel;

import java.util.List;

/**
 * 诉讼费配置—案件
 */
public class LawsuitCaseAdapter extends BaseAdapter {

    public Context context = null;
    public List<LawsuitConfigModel.AcceptFeeModel.LawCaseModel> cases = null;
    private CaseViewHolder holder = null;

    public LawsuitCaseAdapter(Context context) {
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
        // Inflates the shared dialog row layout once and keeps the title view in a tag holder for
        // recycled rows.
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.dialog_list_item, null);
            holder = new CaseViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (CaseViewHolder) convertView.getTag();
        }
        // 内容
        LawsuitConfigModel.AcceptFeeModel.LawCaseModel model = this.cases.get(position);
        // Only the case name is displayed; the whole model is what getItem returns.
        holder.titleText.setText(model.getCaseName());
        return convertView;
    }

    private class CaseViewHolder {
        public TextView titleText;
    }
}
