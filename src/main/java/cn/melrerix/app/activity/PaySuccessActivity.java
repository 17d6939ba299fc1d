/*
 * Confirmation screen that shows the demand id and amount passed by PayDemandActivity and offers
 * two exits, both of which close it. One opens the demand's detail page in manager mode. The other
 * broadcasts "SWITCH_TAB" with code 4 and finishes all activities, returning to the user-center
 * tab.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.util.CommonUtil;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton btnBack;
	private TextView tvDemandId;
	private TextView tvMoneyAmount;
	
	private Button btnGoDemand;
	private Button btnGoUserCenter;

	private int mDemandId;
	private String totalAmount = "0";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success_layout);
        
        initView();
        setEvents();
        initData();
    }
	

	private void initView() {
		this.btnBack = (ImageButton)findViewById(R.id.btnBack);
		this.tvDemandId = (TextView)findViewById(R.id.tvDemandId);
		this.tvMoneyAmount = (TextView)findViewById(R.id.tvMoneyAmount);
		this.btnGoDemand = (Button)findViewById(R.id.btnGoDemand);
		this.btnGoUserCenter = (Button)findViewById(R.id.btnGoUserCenter);
		
	}
	
	private void setEvents() {
		this.btnBack.setOnClickListener(this);
		this.btnGoUserCenter.setOnClickListener(this);
		this.btnGoDemand.setOnClickListener(this);
	}
	
	/**
	 * Extras use the same keys PayDemandActivity puts in; with no extras the defaults 0 and "0"
	 * stay, and the text views keep their layout text.
	 */
	private void initData() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			mDemandId = data.getInt("demandId");
			totalAmount = data.getString("totalAmount");
			tvMoneyAmount.setText("￥"+ totalAmount);
			tvDemandId.setText(""+ mDemandId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				goBackup();
				break;
			case R.id.btnGoDemand:
				gotoDemandDetail();
				break;
			case R.id.btnGoUserCenter:
				switchTab();
				break;
			default:
				break;
		}
	}

	/**
	 * finishAllActivities plus finish clears the stack after the broadcast, so only the tab host's
	 * receiver is left to act on it.
	 */
	private void switchTab() {
		// 切换TAB，切到用户中心
		Intent intent = new Intent("SWITCH_TAB");
		intent.putExtra("code", 4);
		sendBroadcast(intent);
		CommonUtil.finishAllActivities();
		finish();
	}

	private void gotoDemandDetail() {
		// DemandDetailActivity is passed to finishLastOf before a fresh one is started.
		CommonUtil.finishLastOf(DemandDetailActivity.class);
		Intent intent = new Intent();
    	intent.setClass(PaySuccessActivity.this, DemandDetailActivity.class);
    	// This key is spelled "demandID", unlike the "demandId" used between the payment screens;
    	// the detail screen reads this spelling.
    	intent.putExtra("demandID", this.mDemandId);
    	intent.putExtra("isManager", true);
    	startActivity(intent);
    	finish();
	}

}
