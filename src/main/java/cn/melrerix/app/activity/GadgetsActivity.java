/*
 * Serves as a menu screen whose four buttons each open a separate calculator screen, plus a back
 * button. onCreate inflates the layout, initView looks up the five buttons, and setEvents
 * registers this activity as their single click listener. setContentView must come first or the
 * lookups find nothing, and initView must run before setEvents. onClick then dispatches by view id
 * to a goto method that starts the matching activity.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;

public class GadgetsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btnBack = null;
    private Button btnDays;
    private Button btnLoanFee;
    private Button btnLawsuitFee;
    private Button btnLawyerFee;

    /**
     * Each goto method builds an explicit Intent naming a target class in this package and starts
     * it with no extras, so the target screen receives no input from this one.
     */
    private void gotoGadgetsDays() {
        Intent intent = new Intent();
        intent.setClass(this,GadgetsDaysActivity.class);
        startActivity(intent);
    }

    private void gotoLawsuitFeeActivity(){
        Intent intent = new Intent();
        intent.setClass(this,GadgetsLawsuitFeeActivity.class);
        startActivity(intent);
    }

    private void gotoLawyerFeeActivity(){
        Intent intent = new Intent();
        intent.setClass(this,GadgetsLawyerFeeActivity.class);
        startActivity(intent);
    }

    private void gotoLoanFeeActivity(){
        Intent intent = new Intent();
        intent.setClass(this,GadgetsLoanFeeActivity.class);
        startActivity(intent);
    }

    private void initView() {
        btnDays = (Button)findViewById(R.id.btnDays);
        btnLoanFee = (Button)findViewById(R.id.btnLoanFee);
        btnLawsuitFee = (Button)findViewById(R.id.btnLawsuitFee);
        btnLawyerFee = (Button)findViewById(R.id.btnLawyerFee);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
    }

    private void setEvents() {
        btnDays.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnLawsuitFee.setOnClickListener(this);
        btnLawyerFee.setOnClickListener(this);
        btnLoanFee.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through with no action; a new button needs both a listener in
        // setEvents and a case in this switch.
        switch (view.getId()) {
            case R.id.btnBack:
                goBackup();
                break;
            case R.id.btnDays:
                gotoGadgetsDays();
                break;
            case R.id.btnLoanFee :
                gotoLoanFeeActivity();
                break;
            case R.id.btnLawsuitFee:
                gotoLawsuitFeeActivity();
                break;
            case R.id.btnLawyerFee:
                gotoLawyerFeeActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gadgets_layout);
        initView();
        setEvents();
    }
}
