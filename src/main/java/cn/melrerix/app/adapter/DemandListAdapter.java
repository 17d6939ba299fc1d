/*
 * Renders demand list rows from the public demands list, which callers fill and then refresh; the
 * list starts empty, so the adapter shows nothing until data arrives. getView reuses recycled rows
 * through a tag-held holder, then maps numeric status and type codes to labels and icons with two
 * private lookups. Rows with status 0 or 1 show the status bar with publish date, status label and
 * days left, while all other statuses hide the bar and show only the status label.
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

/**
 * 需求列表适配器
 */
public class DemandListAdapter extends BaseAdapter {

    /**
     * Used only to inflate row layouts.
     */
    public Context context = null;
    /**
     * Shared field overwritten on every getView call, so it only refers to the row being bound
     * during that call.
     */
    private DemandViewHolder holder = null;
    public List<DemandListAPIModel.ResultModel.DemandListModel> demands = new ArrayList<>();

    public DemandListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Looks up a status code's display label; codes outside the six handled keep the default 未知,
     * e.g. -2 gives 已取消 and 7 gives 未知.
     */
    private String getStatusText(int status) {
        String result = "未知";

        switch (status) {
            case 0:
                result = "可抢单";
                break;
            case 1:
                result = "名额已满";
                break;
            case -2:
                result = "已取消";
                break;
            case 2:
                result = "进行中";
                break;
            case 20:
                result = "已完成";
                break;
            case 21:
                result = "已评价";
                break;
        }

        return result;
    }

    /**
     * Type codes 1 to 5 get their own icon; any other code, 0 included, keeps the generic icon.
     */
    private int getTypeIconRes(int type) {
        int result = R.mipmap.icon_other;

        switch (type) {
            case 1:
                result = R.mipmap.icon_house;
                break;
            case 2:
                result = R.mipmap.icon_land;
                break;
            case 3:
                result = R.mipmap.btn_business;
                break;
            case 4:
                result = R.mipmap.icon_car;
                break;
            case 5:
                result = R.mipmap.btn_marry;
                break;
        }

        return result;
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
        // IDs follow the position, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // First use inflates the row and caches its child views in a holder stored as the view's
        // tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_demand_list_item, null);
            holder = new DemandViewHolder();
            holder.cityTypeText = (TextView) convertView.findViewById(R.id.tvCityAndType);
            holder.statusText = (TextView) convertView.findViewById(R.id.tvCompleteStatus);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvDemandName);
            holder.expireDateText = (TextView) convertView.findViewById(R.id.tvExpireDate);
            holder.moneyText = (TextView) convertView.findViewById(R.id.tvMoney);
            holder.publishDateText = (TextView) convertView.findViewById(R.id.tvPublishDate);
            holder.publishStatusText = (TextView) convertView.findViewById(R.id.tvPublishStatus);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.ivDemandType);
            holder.payIcon = (ImageView) convertView.findViewById(R.id.ivNoPay);
            holder.expressIcon = (ImageView) convertView.findViewById(R.id.ivExpress);
            holder.statusBar = convertView.findViewById(R.id.layoutStatusBar);
            convertView.setTag(holder);
        } else {
            holder = (DemandViewHolder) convertView.getTag();
        }

        // Every field and both visibility states are set on each bind, because a recycled view
        // still carries the previous row's text and visibility.
        DemandListAPIModel.ResultModel.DemandListModel demand = this.demands.get(position);
        holder.nameText.setText(demand.getTitle()); // 需求名称
        holder.typeIcon.setImageResource(getTypeIconRes(demand.getTypeId())); // 需求类别图标
        holder.cityTypeText.setText(demand.getCity() + " / " + demand.getDemandTypeName());    // 地区/分类
        // The budget is cast to int before formatting, which drops any fraction: 1500.9 is shown
        // as 1500.
        holder.moneyText.setText("\uffe5" + String.valueOf((int) demand.getBudgetAmount())); // 律师费
        if (demand.isIsPay()) { // 是否已支付
            holder.payIcon.setImageResource(R.mipmap.btn_already_pay);
        } else {
            holder.payIcon.setImageResource(R.mipmap.btn_not_pay);
        }

        // Status 0 or 1 takes the else branch with the full status bar; any other status, e.g. 20,
        // shows only the single status label.
        if (demand.getStatus() != 0 && demand.getStatus() != 1) {

            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusBar.setVisibility(View.GONE);

            holder.statusText.setText(getStatusText(demand.getStatus()));
        } else {
            holder.statusText.setVisibility(View.GONE);

            holder.publishDateText.setText(DateUtil.formatJsonDate(demand.getDateCreated())); // 日期
            holder.statusBar.setVisibility(View.VISIBLE);
            holder.publishStatusText.setText(getStatusText(demand.getStatus()));
            // The finish day count gets a fixed suffix, e.g. 3 becomes "3天到期".
            holder.expireDateText.setText(String.valueOf(demand.getFinishDay()) + "天到期");
        }

        // Only rank 1 shows the express icon; every other rank hides it, which also clears a
        // recycled row.
        if (demand.getRank() == 1) { // 是否为快递需求
            holder.expressIcon.setVisibility(View.VISIBLE);
        } else {
            holder.expressIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class DemandViewHolder {
        public View statusBar;
        public ImageView expressIcon;
        public ImageView typeIcon;
        public TextView cityTypeText;
        public TextView publishDateText;
        public TextView statusText;
        public TextView nameText;
        public TextView expireDateText;
        public TextView moneyText;
        public TextView publishStatusText;
        public ImageView payIcon;
    }
}
