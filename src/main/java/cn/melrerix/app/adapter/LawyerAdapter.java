/*
 * Renders lawyer rows with name, province with years of practice, a comma-joined industry list and
 * a circular face image loaded through the shared image loader. lawyers starts as an empty list,
 * so nothing shows until it is filled and the adapter refreshed. Rows reuse recycled views through
 * a tag-held holder.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.model.APIModel.LawyerAPIModel;
import cn.melrerix.app.util.AppImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 律师列表适配器
 */
public class LawyerAdapter extends BaseAdapter {

    public List<LawyerAPIModel.ResultModel.LawyerListModel> lawyers = new ArrayList<>();
    public Context context = null;
    private LawyerViewHolder holder = null;

    public LawyerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.lawyers.size();
    }

    @Override
    public Object getItem(int position) {

        Object result = null;

        // getCount reads the list size directly, so this null check only matters if lawyers is set
        // to null.
        if (this.lawyers != null) {
            result = this.lawyers.get(position);
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.lawyer_list_item, null);
            holder = new LawyerViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.tvLawyerName);
            holder.cityYearText = (TextView)convertView.findViewById(R.id.tvCityAndYear);
            holder.industryText = (TextView)convertView.findViewById(R.id.tvIndustryName);
            holder.faceImage = (ImageView)convertView.findViewById(R.id.ivLawyerFace);
            convertView.setTag(holder);
        } else {
            holder = (LawyerViewHolder)convertView.getTag();
        }
        // 内容
        LawyerAPIModel.ResultModel.LawyerListModel model = this.lawyers.get(position);

        holder.nameText.setText(model.getName());  // 姓名
        // Province and years are joined with a slash and a year suffix, e.g. province 广东 with 5
        // years gives "广东 / 5年".
        holder.cityYearText.setText(model.getProvince() + " / " + String.valueOf(model.getWorkYear()) + "年");  // 城市 / 执业年限

        // Appends each industry followed by a comma and then cuts the last comma, so ["A","B"]
        // becomes "A,B," and then "A,B". With no industries names stays empty, and the length
        // check keeps substring from running on it.
        int count = model.getIndustryArr().size();
        String names = "";
        for (int i = 0; i < count; i++) {
            names += model.getIndustryArr().get(i) + ",";
        }
        // 去掉末尾的逗号
        String txt = names.length() > 0 ? names.substring(0, names.length() - 1) : names;
        holder.industryText.setText(txt);

        // Runs on every bind so a recycled row loads the face for its new lawyer, using the
        // loader's circle options.
        AppImageLoader.sharedInstance().displayImage(model.getFaceImage(), holder.faceImage, AppImageLoader.sharedInstance().getCircleOptions());

        return convertView;
    }

    private class LawyerViewHolder {
        public TextView nameText;
        public TextView cityYearText;
        public ImageView faceImage;
        public TextView industryText;
    }
}
