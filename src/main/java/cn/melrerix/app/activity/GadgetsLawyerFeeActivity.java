/*
 * Computes a lawyer fee estimate from three inputs: a province picked in a list dialog, a case
 * type picked from three fixed labels, and an optional amount. The result is shown as HTML-styled
 * text. onCreate binds the views, makes this activity the click listener for all of them, then
 * loads the province list from the bundled lawyerFeeConfig.json asset into the dialog adapters.
 * The dialog callbacks store the choices in provinceListBean, mRegionIndex and mCaseType.
 * calculationLawyerFee reads those fields, passes the province config and amount to
 * LawyerFeeCalculator, and fills tvResult and tvDocLink. Tapping the document line opens the fee
 * standard for the same province index, and reset clears both the selection fields and the texts.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.adapter.ProvinceAdapter;
import cn.melrerix.app.adapter.StringListAdapter;
import cn.melrerix.app.model.APIModel.LawyerConfigModel;
import cn.melrerix.app.model.ViewModel.LawyerFeeViewModel;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LawyerFeeCalculator;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.ListDialogBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 律师费计算器
 */
public class GadgetsLawyerFeeActivity extends BaseActivity implements View.OnClickListener {
    //返回按钮
    private ImageButton btnBack = null;
    //标的额，用于监听
    private TextView lblAmount;
    //标的额
    private EditText etAmount;
    //计算按钮
    private Button btnCalculation;
    //省份选择
    private Button btnRegion;
    //案件类型
    private Button btnCaseType;
    //重置按钮
    private Button btnReset;
    //文档链接
    private TextView tvDocLink;
    //计算结果
    private TextView tvResult;

    /**
     * Both adapters stay null when the config asset cannot be read or parsed, because initData
     * builds them only after a successful parse.
     */
    private StringListAdapter caseTypeAdapter = null;
    private ProvinceAdapter regionAdapter = null;

    //律师费配置
    private LawyerConfigModel lawyerConfigModel = null;

    //当前省份配置
    private LawyerConfigModel.ProvinceListBean provinceListBean = null;

    //当前案件类型
    private String mCaseType = "";

    //当前省份下标
    private int mRegionIndex = 0;

    //用于计算结果的字符串拼接
    private StringBuilder sb = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gadgets_lawyer_fee_layout);

        // Views must be bound before setEvents attaches listeners to them; initData runs last and
        // needs only the activity context.
        initView();
        setEvents();
        initData();
    }

    /**
     * 计算律师费
     */
    private void calculationLawyerFee() {
        // A fresh builder on each run keeps text from an earlier calculation out of the new
        // result.
        sb = new StringBuilder();

        //判断是否选择省份
        if (provinceListBean == null) {
            ToastUtil.showToast(GadgetsLawyerFeeActivity.this, R.mipmap.icon_info, "请选择省份");
            return;
        }

        //判断是否选择案件类型
        if (StringUtil.isEmpty(mCaseType)) {
            ToastUtil.showToast(GadgetsLawyerFeeActivity.this, R.mipmap.icon_info, "请选择案件类型");
            return;
        }

        LawyerFeeViewModel feeViewModel = null;

        //获取标的额的值
        String stringAmount = etAmount.getText().toString();
        // An empty amount field counts as 0 rather than being rejected; the criminal branch never
        // reads the amount at all.
        double amount = 0d;
        if (!StringUtil.isEmpty(stringAmount)) {
            try {
                amount = Double.parseDouble(stringAmount);
            } catch (NumberFormatException e) {
                ToastUtil.showToast(GadgetsLawyerFeeActivity.this, R.mipmap.icon_info, "请输入正确的标的额");
                return;
            }
        }


        sb.append("计算结果<br/><br/>");
        // These literals must match the labels built in initData exactly, or no branch runs and
        // only the heading is shown.
        if (mCaseType.equals("民事案件")) {
            //计算结果
            feeViewModel = LawyerFeeCalculator.calculateCivilFee(provinceListBean, amount);

            //最终数额
            String result = "";
            // When max is not above min, only the rounded minimum is shown; otherwise a range is
            // shown, e.g. min 3000.4 and max 5000.6 round to 3000 and 5001 and print as
            // "3000-5001".
            if (feeViewModel.getMaxAmount() == feeViewModel.getMinAmount() || feeViewModel.getMaxAmount() < feeViewModel.getMinAmount())
                result = Math.round(feeViewModel.getMinAmount()) + "";
            else
                result = Math.round(feeViewModel.getMinAmount()) + "-" + Math.round(feeViewModel.getMaxAmount());

            sb.append("<font color='#aaaaaa'>律师费:</font><big><font color='#FD4A2E'>" + result + "</font></big>元<br/>");


        } else if (mCaseType.equals("行政案件")) {
            //计算结果
            feeViewModel = LawyerFeeCalculator.calculateFee(provinceListBean, amount);

            //最终数额
            String result = "";
            // Administrative cases use calculateFee instead of calculateCivilFee, but the result
            // is formatted the same way.
            if (feeViewModel.getMaxAmount() == feeViewModel.getMinAmount() || feeViewModel.getMaxAmount() < feeViewModel.getMinAmount())
                result = Math.round(feeViewModel.getMinAmount()) + "";
            else
                result = Math.round(feeViewModel.getMinAmount()) + "-" + Math.round(feeViewModel.getMaxAmount());

            sb.append("<font color='#aaaaaa'>律师费:</font><big><font color='#FD4A2E'>" + result + "</font></big>元<br/>");


        } else if (mCaseType.equals("刑事案件")) {
            //创建hint
            feeViewModel = LawyerFeeCalculator.createTipModel(provinceListBean);

            // Criminal cases show only the province's tip text from createTipModel, in small type,
            // with no fee figure.
            sb.append("<small>" + feeViewModel.getTipContent() + "</small>");
        }


        //设置颜色显示结果
        tvResult.setText(Html.fromHtml(sb.toString()));

        // Reached only with a province set, so the standard named under the result is always the
        // one used for the calculation.
        String doc = "<font color='#aaaaaa'>依据</font><font color='#b38434'>《" + provinceListBean.getProvinceName() + "律师收费标准》" + "</font><font color='#aaaaaa'>计算，结果仅供参考</font>";
        tvDocLink.setText(Html.fromHtml(doc));
    }

    /**
     * Does nothing until a province has been picked; mRegionIndex is the row position in the
     * province dialog, which follows the order of the config's province list.
     */
    private void gotoDocumentActivity() {
        if (provinceListBean != null) {
            Intent intent = new Intent();
            intent.setClass(this, GadgetsLawyerDocDetailActivity.class);
            intent.putExtra("docTitle", "《" + provinceListBean.getProvinceName() + "律师收费标准》");
            intent.putExtra("index", mRegionIndex);
            startActivity(intent);
        }
    }

    private void initData() {
        try {
            // Lines are joined without separators, which is enough for JSON, where line breaks are
            // only whitespace.
            InputStream is = this.getAssets().open("lawyerFeeConfig.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String readline = "";
            StringBuilder sb = new StringBuilder();
            while ((readline = br.readLine()) != null) {
                sb.append(readline);
            }
            is.close();
            lawyerConfigModel = GsonUtil.fromJson2(sb.toString(), LawyerConfigModel.class);
        } catch (Exception e) {
            // Any read or parse error leaves lawyerConfigModel null, so the adapters below are
            // never created.
            e.printStackTrace();
        }

        if (lawyerConfigModel != null) {
            regionAdapter = new ProvinceAdapter(GadgetsLawyerFeeActivity.this);
            caseTypeAdapter = new StringListAdapter(GadgetsLawyerFeeActivity.this);

            // Provinces appear in config order, and that order also fixes the index passed to the
            // document page.
            regionAdapter.provinces = lawyerConfigModel.getProvinceList();

            // The list order is relied on: showCaseTypeDialog treats position 0 as the criminal
            // case type.
            List<String> caseList = new ArrayList<>();
            caseList.add("刑事案件");
            caseList.add("民事案件");
            caseList.add("行政案件");
            caseTypeAdapter.items = caseList;
        }
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        lblAmount = (TextView) findViewById(R.id.lblAmount);
        btnCaseType = (Button) findViewById(R.id.btnCaseType);
        etAmount = (EditText) findViewById(R.id.etAmount);
        btnCalculation = (Button) findViewById(R.id.btnCalculation);
        btnReset = (Button) findViewById(R.id.btnReset);
        btnRegion = (Button) findViewById(R.id.btnRegion);
        tvDocLink = (TextView) findViewById(R.id.tvDocLink);
        tvResult = (TextView) findViewById(R.id.tvResult);
    }

    /**
     * Clears the selection fields as well as the texts, so a calculation right after a reset stops
     * at the province check.
     */
    private void resetLawyerConfig() {
        btnCaseType.setText("");
        btnRegion.setText("");
        etAmount.setText("");
        tvDocLink.setText("");
        tvResult.setText("");

        provinceListBean = null;
        mCaseType = "";
        mRegionIndex = 0;
    }

    private void setEvents() {
        btnBack.setOnClickListener(this);
        lblAmount.setOnClickListener(this);
        btnCaseType.setOnClickListener(this);
        btnCalculation.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnRegion.setOnClickListener(this);
        tvDocLink.setOnClickListener(this);
    }

    private void showCaseTypeDialog() {
        if (caseTypeAdapter.items != null) {
            ListDialogBuilder builder = new ListDialogBuilder(this);
            // Cancel does nothing, so the previous case type stays selected.
            builder.create().setAutoHeight(true).setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen label is stored as-is and later compared with the literals in
                    // calculationLawyerFee.
                    mCaseType = (String) parent.getAdapter().getItem(position);

                    // Position 0 is the criminal entry from initData; the amount is cleared and
                    // the field disabled because that branch of the calculation ignores the
                    // amount.
                    if (position == 0) {
                        etAmount.setText("");
                        etAmount.setEnabled(false);//刑事 标的额不可用（不输入金额）
                    } else {
                        etAmount.setEnabled(true);
                    }
                    btnCaseType.setText(mCaseType);
                }
            }).setAdapter(caseTypeAdapter).setCancelable(true).show();
        }
    }

    private void showRegionDialog() {
        if (regionAdapter.provinces != null) {
            ListDialogBuilder builder = new ListDialogBuilder(this);
            builder.create().setAutoHeight(false).setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //记录下标
                    mRegionIndex = position;

                    // The cast requires ProvinceAdapter.getItem to return a province config; the
                    // stored bean feeds both the calculation and the document link.
                    provinceListBean = (LawyerConfigModel.ProvinceListBean) parent.getAdapter().getItem(position);
                    btnRegion.setText(provinceListBean.getProvinceName());
                }
            }).setAdapter(regionAdapter).setCancelable(true).show();
        }
    }

    @Override
    public void onClick(View v) {
        // All registered views share this handler and are told apart by view id; lblAmount only
        // moves focus to the amount field.
        switch (v.getId()) {
            case R.id.btnBack://返回
                goBackup();
                break;
            case R.id.btnRegion://地域选择
                showRegionDialog();
                break;
            case R.id.btnCaseType://案件类型选择
                showCaseTypeDialog();
                break;
            case R.id.lblAmount://标的额
                etAmount.requestFocus();
                break;
            case R.id.btnCalculation://计算按钮
                calculationLawyerFee();
                break;
            case R.id.btnReset://重置按钮
                resetLawyerConfig();
                break;
            case R.id.tvDocLink://文档链接
                gotoDocumentActivity();
                break;
            default:
                break;
        }
    }
}
