/*
 * Wallet screen: shows the current balance and a list of recent account records from one request,
 * made on create and again after the cash-out screen returns successfully. The balance is taken
 * from the first record's balance. The "all records" button, the cash button and item clicks each
 * first pass checkNetAndLogin. They then open MyWalletDetailActivity, CashingActivity or
 * MyWalletRecordItemDetailActivity.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.adapter.AccountRecordAdapter;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.model.APIModel.AccountRecordAPIModel;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.widget.CutomListView;
import cn.melrerix.app.widget.LoadingView;

import cz.msebera.android.httpclient.Header;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private ImageButton btnBack = null;
    private CutomListView listView = null;
    private LoadingView loadingView = null;
    private AccountRecordAdapter adapter = null;
    /**
     * The last parsed response. It stays null until a parse succeeds, and gotoCashing does nothing
     * while it is null.
     */
    private AccountRecordAPIModel model = null;
    private TextView tvTotalAmount = null;
    private Button btnAllRecord  = null;
    private Button btnCash = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_layout);
        initView();
        setEvents();
        initData();
    }

    private void initData() {
        loadingView.setVisibility(View.VISIBLE);
        adapter = new AccountRecordAdapter(MyWalletActivity.this);
        listView.setAdapter(adapter);
        loadTopMyAccountRecords();
    }

    private void gotoPayDetailActivity(){
        if (!checkNetAndLogin()){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, MyWalletDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the first record's balance as "amount", or 0 when the list is empty. Request code 888
     * triggers the reload in onActivityResult.
     */
    private void gotoCashing(){
        if (!checkNetAndLogin()){
            return;
        }
        if (model == null){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this,CashingActivity.class);
        if (model.getResult().getList().size() > 0){
            intent.putExtra("amount",model.getResult().getList().get(0).getBalance());
        }else {
            intent.putExtra("amount",0);
        }
        startActivityForResult(intent, 888);
    }

    private void loadTopMyAccountRecords() {
        // Fetches account records with fixed arguments. Either outcome hides the loading view.
        ApiProvider.getUserApi().getAccountRecords("0", "1", "5", new ResponseHandler<String>() {
            @Override
            public void onSuccess(String result, Header[] headers, int code) {
                loadingView.setVisibility(View.GONE);
                // A parse exception is swallowed, so model keeps its previous value (null on first
                // load), and the null checks below then skip the UI updates.
                try {
                    model = GsonUtil.fromJson2(result, AccountRecordAPIModel.class);
                }catch (Exception ex){
                }


                if (model != null){
                    String amount = "0";
                    if(model.getResult().getList().size() > 0){
                        double val = model.getResult().getList().get(0).getBalance();
                        // A whole-number check that drops ".0", so 120.0 shows as "￥120" and 120.5
                        // as "￥120.5". An empty list shows "￥0".
                        if((val % 1) == 0.0){//是整数
                            amount = String.valueOf((long)val);
                        }else{//是小数
                            amount = String.valueOf(val);
                        }
                    }
                    tvTotalAmount.setText("￥"+amount);
                }

                if (model != null){
                    // Replaces the adapter's records with the new list and redraws the list.
                    adapter.records = model.getResult().getList();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String result, Header[] headers, int errorCode) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void initView() {
        btnBack = (ImageButton) this.findViewById(R.id.btnBack);
        listView = (CutomListView) this.findViewById(R.id.list);
        listView.setAutoHeight(true);
        tvTotalAmount = (TextView)this.findViewById(R.id.tvTotalAmount);
        btnAllRecord = (Button)this.findViewById(R.id.btnAllRecord);
        btnCash = (Button)this.findViewById(R.id.btnCash);
        loadingView = (LoadingView)this.findViewById(R.id.loading_bar);
    }

    private void setEvents() {
        btnBack.setOnClickListener(this);
        btnCash.setOnClickListener(this);
        btnAllRecord.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnBack:
                this.goBackup();
                break;
            case R.id.btnCash:
                gotoCashing();
                break;
            case R.id.btnAllRecord:
                gotoPayDetailActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!checkNetAndLogin()){
            return;
        }
        Intent intent = new Intent(MyWalletActivity.this, MyWalletRecordItemDetailActivity.class);
        // The adapter item is cast to ListModel and sent as the serializable extra
        // "recordDetailModel", which MyWalletRecordItemDetailActivity reads.
        intent.putExtra("recordDetailModel", (AccountRecordAPIModel.ResultModel.ListModel) adapterView.getAdapter().getItem(position));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the balance and records once cashing reports RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 888){
            loadTopMyAccountRecords();
        }
    }
}
