/*
 * Shows one account record received as the serializable extra "recordDetailModel" from
 * MyWalletActivity. It shows a signed amount whose colour depends on the record type, the balance
 * after the trade, the date formatted by DateUtil, and the description. Amount and balance both
 * drop ".0" from whole numbers.
 */
package cn.melrerix.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.model.APIModel.AccountRecordAPIModel;
import cn.melrerix.app.util.DateUtil;

public class MyWalletRecordItemDetailActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvPayAmount = null;
    private TextView tvPayDate = null;
    private TextView tvPayAmountInfo = null;
    private TextView tvDescription = null;
    private AccountRecordAPIModel.ResultModel.ListModel model = null;
    private ImageButton btnBack = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_item_detail_layout);
        initView();
        setEvents();
        initData();
    }

    private void initData() {
        Bundle bd = this.getIntent().getExtras();
        if (bd != null){
            model = (AccountRecordAPIModel.ResultModel.ListModel)bd.getSerializable("recordDetailModel");
            String amount;
            // A whole number is printed without a decimal part, so 30.0 gives "30" and 30.25 gives
            // "30.25".
            if((model.getAmount() % 1) == 0.0){//是整数
                amount = String.valueOf((long)model.getAmount());
            }else{//是小数
                amount = String.valueOf(model.getAmount());
            }

            if (model.getType() == 1){//收入
                tvPayAmount.setText("+ " + amount);
                tvPayAmount.setTextColor(Color.rgb(215,89,89));//d75959
            }else {//    支出
                // Any type other than 1 gets a "- " prefix, and any minus sign in the amount is
                // removed first. For example, -30.0 formats to "-30" and is shown as "- 30".
                tvPayAmount.setText("- " + amount.replace("-",""));
                tvPayAmount.setTextColor(Color.rgb(51,51,51));//333333
            }
            // amount is reused for the balance with the same rule, so 88.5 shows as "余额 88.5".
            if((model.getBalance() % 1) == 0.0){//是整数
                amount = String.valueOf((long)model.getBalance());
            }else{//是小数
                amount = String.valueOf(model.getBalance());
            }
            tvPayAmountInfo.setText("余额 " + amount);
            tvPayDate.setText(DateUtil.formatJsonDay(model.getTradeTime()));
            tvDescription.setText(model.getDescription());
        }
    }

    private void initView(){
        tvPayAmount = (TextView)this.findViewById(R.id.tvPayAmount);
        tvPayDate = (TextView)this.findViewById(R.id.tvPayDate);
        tvPayAmountInfo = (TextView)this.findViewById(R.id.tvPayAmountInfo);
        tvDescription = (TextView)this.findViewById(R.id.tvDescription);
        btnBack = (ImageButton)this.findViewById(R.id.btnBack);
    }

    private void setEvents(){
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only btnBack is registered with this listener, so every click goes back.
        this.goBackup();
    }
}
