/*
 * Shows one demand row for each entry in the public demands list, which starts empty and is filled
 * by the caller. getView reuses rows through a holder kept in the view tag, then sets the title,
 * type icon, city and type name, rounded budget, paid badge and rank badge. Rows with status 0
 * show the publish date, a countdown and a status bar. Rows with any other status hide the bar and
 * show a label from getStatusText instead.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.model.APIModel.DemandListAPIModel;
import cn.melrerix.app.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDemandListAdapter extends BaseAdapter {

    public Context context = null;
    /**
     * Reassigned on each getView call; it only refers to the row currently being bound.
     */
    private DemandViewHolder holder = null;
    public List<DemandListAPIModel.ResultModel.DemandListModel> demands = new ArrayList<DemandListAPIModel.ResultModel.DemandListModel>();

    public FavoriteDemandListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Maps a status code to its label: 0 is open to take, 1 is quota full, 2 is in progress, -2 is
     * cancelled, and 20 and 21 are both completed. Any other code keeps the default unknown label.
     */
    private String getStatusText(int statusCode){
        String statusText = "未知";
        switch(statusCode){
            case 0:
                statusText = "可抢单";
                break;
            case 1:
                statusText = "名额已满";
                break;
            case 2:
                statusText = "进行中";
                break;
            case -2:
                statusText = "已取消";
                break;
            case 21:
                statusText = "已完成";
                break;
            case 20:
                statusText = "已完成";
                break;
        }

        return statusText;
    }

    @Override
    public int getCount() {
        return demands.size();
    }

    @Override
    public Object getItem(int position) {
        return demands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when demands are added or removed.
        return position;
    }

    private int getTypeIconRes(int typeId){
        // Any type id outside 1 to 5, including 0 or a negative value, keeps this generic icon.
        int imageRes = R.mipmap.icon_other;
        switch(typeId){
            case 1:
                imageRes = R.mipmap.icon_house;
                break;
            case 2:
                imageRes = R.mipmap.icon_land;
                break;
            case 3:
                imageRes = R.mipmap.btn_business;
                break;
            case 4:
                imageRes = R.mipmap.icon_car;
                break;
            case 5:
                imageRes = R.mipmap.btn_marry;
                break;
        }
        return imageRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 启用缓存
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.fragment_my_favorite_demand_item, null);
            holder = new DemandViewHolder();
            holder.cityAndType = (TextView) convertView.findViewById(R.id.tvCityAndType);
            holder.completeStatus = (TextView) convertView.findViewById(R.id.tvCompleteStatus);
            holder.demandName = (TextView) convertView.findViewById(R.id.tvDemandName);
            holder.expireDate = (TextView) convertView.findViewById(R.id.tvExpireDate);
            holder.money = (TextView) convertView.findViewById(R.id.tvMoney);
            holder.publishDate = (TextView) convertView.findViewById(R.id.tvPublishDate);
            holder.publishStatus = (TextView) convertView.findViewById(R.id.tvPublishStatus);
            holder.demandTypeIcon = (ImageView) convertView.findViewById(R.id.ivDemandType);
            holder.noPayIcon = (ImageView) convertView.findViewById(R.id.ivNoPay);
            holder.expressIcon = (ImageView) convertView.findViewById(R.id.ivExpress);
            holder.statusBar = convertView.findViewById(R.id.layoutStatusBar);

            convertView.setTag(holder);
        } else {
            holder = (DemandViewHolder) convertView.getTag();
        }

        DemandListAPIModel.ResultModel.DemandListModel demand = demands.get(position);

        holder.demandName.setText(demand.getTitle());
        holder.demandTypeIcon.setImageResource(getTypeIconRes(demand.getTypeId()));
        holder.cityAndType.setText(demand.getCity() + " / " + demand.getDemandTypeName());
        // Rounds half up before the cast, so a budget of 1234.5 shows as ￥1235 and 1234.4 as
        // ￥1234.
        holder.money.setText("￥" + String.valueOf((int)Math.round(demand.getBudgetAmount())));
        // Both branches set an image, so a reused row never keeps the badge from its previous
        // state.
        if(demand.isIsPay()) {
            holder.noPayIcon.setImageResource(R.mipmap.btn_already_pay);
        }else{
            holder.noPayIcon.setImageResource(R.mipmap.btn_not_pay);
        }
        // The completeStatus and statusBar visibilities are set in both branches, so recycled rows
        // switch cleanly between the open layout and the finished layout. In the open case the
        // status text is fixed rather than taken from getStatusText, and a finish day of 3 reads
        // as 3天到期.
        if(demand.getStatus() == 0) {
            holder.completeStatus.setVisibility(View.GONE);
            holder.publishDate.setText(DateUtil.formatJsonDate(demand.getDateCreated()));
            holder.statusBar.setVisibility(View.VISIBLE);
            holder.publishStatus.setText("可抢单");
            holder.expireDate.setText(String.valueOf(demand.getFinishDay()) + "天到期");

        }else{
            holder.completeStatus.setVisibility(View.VISIBLE);
            holder.statusBar.setVisibility(View.GONE);
            holder.completeStatus.setText(getStatusText(demand.getStatus()));
        }

        // Only rank 1 shows the express icon; any other rank hides it.
        if(demand.getRank() == 1){
            holder.expressIcon.setVisibility(View.VISIBLE);
        }else{
            holder.expressIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class DemandViewHolder {
        TextView cityAndType;
        TextView completeStatus;
        TextView demandName;
        TextView expireDate;
        TextView money;
        TextView publishDate;
        TextView publishStatus;
        View statusBar;
        ImageView demandTypeIcon;
        ImageView noPayIcon;
        ImageView expressIcon;
    }

}
