/*
 * Lists lawyers from the public lawyers list, which starts empty and is filled by the caller.
 * getView reuses rows through a holder kept in the view tag. It writes the name, the province with
 * years of practice, and the industry names, then hands the face image to the shared
 * AppImageLoader with its circle options.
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
import cn.melrerix.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注律师的Adapter
 */
public class LawyerListAdapter extends BaseAdapter {

    public List<LawyerAPIModel.ResultModel.LawyerListModel> lawyers = new ArrayList<LawyerAPIModel.ResultModel.LawyerListModel>();
    public Context context = null;
    /**
     * Reassigned on every getView call; it refers only to the row being bound.
     */
    private LawyerViewHolder holder = null;

    public LawyerListAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return lawyers.size();
    }

    @Override
    public Object getItem(int position) {

        // The list is created at declaration, so null is only returned if a caller assigns null to
        // lawyers.
        if (lawyers != null){
            return lawyers.get(position);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 启用缓存
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.fragment_my_favorite_laywer_item, null);
            holder   = new LawyerViewHolder();

            holder.lawyerName = (TextView) convertView.findViewById(R.id.tvLawyerName);
            holder.cityAndYear = (TextView) convertView.findViewById(R.id.tvCityAndYear);
            holder.industryName = (TextView) convertView.findViewById(R.id.tvIndustryName);
            holder.faceImage = (ImageView) convertView.findViewById(R.id.ivLawyerFace);
            convertView.setTag(holder);
        } else {
            holder = (LawyerViewHolder) convertView.getTag();
        }

        // 绑定数据
        LawyerAPIModel.ResultModel.LawyerListModel lawyer = lawyers.get(position);

        holder.lawyerName.setText(lawyer.getName());
        // The years get a 年 suffix, so a lawyer with 8 years reads as province / 8年.
        holder.cityAndYear.setText(lawyer.getProvince() + " / " + lawyer.getWorkYear() + "年");

        // Copies the industry array into a new list and joins it with commas, so two industries A
        // and B show as A,B.
        holder.industryName.setText(StringUtil.joinList(new ArrayList<String>(lawyer.getIndustryArr()), ","));

        AppImageLoader.sharedInstance().displayImage(lawyer.getFaceImage(), holder.faceImage,
                AppImageLoader.sharedInstance().getCircleOptions());

        return convertView;
    }

    private class LawyerViewHolder {
        public TextView lawyerName;
        public TextView cityAndYear;
        public TextView industryName;
        public ImageView faceImage;
    }
}
