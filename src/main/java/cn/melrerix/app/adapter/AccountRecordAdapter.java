/*
 * Feeds a list view with wallet records from the public records list, which callers fill before
 * notifying the list. getView reuses each row through a holder kept in the view tag, then writes
 * the signed amount, the balance after it and the trade day.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.model.APIModel.AccountRecordAPIModel;
import cn.melrerix.app.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包记录Adapter
 */
public class AccountRecordAdapter extends BaseAdapter {

    public Context context = null;
    /**
     * Reassigned on every getView call, so it only points at the row being bound right now.
     */
    private RecordViewHolder holder = null;
    public List<AccountRecordAPIModel.ResultModel.ListModel> records = null;

    public AccountRecordAdapter(Context context){
        this.context = context;
        records = new ArrayList<AccountRecordAPIModel.ResultModel.ListModel>();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 启用缓存
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.fragment_my_wallet_detail_item, null);
            holder = new RecordViewHolder();

            holder.amount = (TextView) convertView.findViewById(R.id.tvPayAmount);
            holder.date = (TextView) convertView.findViewById(R.id.tvPayDate);
            holder.amountInfo = (TextView) convertView.findViewById(R.id.tvPayAmountInfo);

            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }



        // 绑定数据
        AccountRecordAPIModel.ResultModel.ListModel record = records.get(position);

        // 整数金额不显示小数部分
        String money = record.getAmount() % 1 == 0 ? String.valueOf((long)record.getAmount()) : String.valueOf(record.getAmount());
        // For example, 12.0 prints as 12 and 12.5 as 12.5. Type 1 gets a plus sign and the red
        // tint. Every other type gets a minus sign, and any minus already in the number is
        // stripped first, so -30.0 shows as "- 30" rather than "- -30".
        if(record.getType() == 1) {
            holder.amount.setText("+ " + money);
            holder.amount.setTextColor(Color.rgb(215, 89, 89));
        }else{
            holder.amount.setText("- " + money.replace("-",""));
            holder.amount.setTextColor(Color.rgb(51, 51, 51));
        }

        // Applies the same whole-number trimming as the amount, this time to the balance shown
        // after the label.
        String balance = record.getBalance() % 1 == 0 ? String.valueOf((long)record.getBalance()) : String.valueOf(record.getBalance());
        holder.amountInfo.setText("余额 " + balance);
        holder.date.setText(DateUtil.formatJsonDay(record.getTradeTime()));

        return convertView;
    }

    private class RecordViewHolder {
        TextView amount;
        TextView amountInfo;
        TextView date;
    }
}
