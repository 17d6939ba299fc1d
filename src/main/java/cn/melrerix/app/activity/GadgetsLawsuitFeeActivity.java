/*
 * Estimates court fees for a chosen case type and an optional disputed amount, using fee bands
 * read from a JSON asset. onCreate binds views, wires listeners and loads the config, which also
 * builds the adapter for the case-type dialog. Picking a case sets lawCaseModel and locks or frees
 * the property radio buttons. Tapping calculate replaces the shared StringBuilder, parses the
 * amount, and runs the acceptance, execution and preservation calculators in that order, each
 * appending one HTML line before the text is rendered.
 */
package cn.melrerix.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.adapter.LawsuitCaseAdapter;
import cn.melrerix.app.model.APIModel.LawsuitConfigModel;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.ListDialogBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GadgetsLawsuitFeeActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageButton btnBack=null;

    private LawsuitCaseAdapter adapter = null;

    private Button btnCaseType;

    private RadioButton cbRelatedProperty;

    private RadioButton cbNoRelatedProperty;

    private TextView lblAmount;

    private Button btnCalculation;

    private Button btnReset;

    private TextView tvResult;

    private EditText etAmount;

    private LawsuitConfigModel model = null;

    /**
     * Selected case type; it is null until picked in the dialog and is set back to null by reset,
     * which makes the calculation refuse to run.
     */
    private LawsuitConfigModel.AcceptFeeModel.LawCaseModel lawCaseModel = null;

    /**
     * This field and the preservation model are assigned only after the asset parses, and they
     * stay null if loading fails.
     */
    private LawsuitConfigModel.ExecutionFeeModel executionFeeModel = null;

    private LawsuitConfigModel.PreservationFeeModel preservationFeeModel = null;

    /**
     * Output buffer shared by the three calculators, each of which appends one HTML line.
     */
    private StringBuilder sb = new StringBuilder();

    /**
     * Starts from the selected case's min and max fee. The case-type tag picks how the amount K
     * moves them, and a second switch on the same tag picks whether a range or a single figure is
     * shown. Tags other than 1, 2, 5 and 9 keep the configured values unchanged.
     */
    private void caculationAcceptFee(double _K, boolean _isCheck) {

        double minFee = lawCaseModel.getMinFee();

        double maxFee = lawCaseModel.getMaxFee();

        switch (lawCaseModel.getCaseTypeTag()) {
            case 1:
                if (_isCheck) {
                    double maxF = 0, minF = 0;

                    maxF = maxFee;
                    minF = minFee;
                    // Tag 1 changes the fees only through an open-ended band (max 0, positive
                    // rate), which shifts both ends by the same amount. With hypothetical fees
                    // 50–100 and a band from 100000 at rate 1, K = 100500 gives k = 501 and adds
                    // 5.01 to each end, shown as 55-105. The loop does not stop, so a later
                    // matching band overwrites an earlier one.
                    for (int i = 0; i < lawCaseModel.getFeeCase().size(); i++) {
                        LawsuitConfigModel.AcceptFeeModel.LawCaseModel.FeeCaseModel feeCase =
                                lawCaseModel.getFeeCase().get(i);
                        double rate = Double.parseDouble(feeCase.getTargetValueRate());
                        if (_K >= feeCase.getTargetMinValue() && _K <= feeCase.getTargetMaxValue()) {
                            //中间的值
                        } else if (_K >= feeCase.getTargetMinValue() && feeCase.getTargetMaxValue() == 0 && rate > 0) {
                            //最大值
                            double k = _K - feeCase.getTargetMinValue();
                            // Adding one counts the band inclusively, so an amount equal to the
                            // band start already counts one unit.
                            k += 1;
                            minF = minFee + Double.parseDouble(feeCase.getTargetValueRate()) * k / 100;
                            maxF = maxFee + k * Double.parseDouble(feeCase.getTargetValueRate()) / 100;
                        }
                    }
                    maxFee = maxF;
                    minFee = minF;
                }
                break;
            case 2:
            case 9:
                if (_isCheck) {
                    // Tags 2 and 9 accumulate across ascending bands. Each band passed without a
                    // match adds its full width times the rate, and the band containing K, or an
                    // open-ended top band, adds only the part up to K and ends the loop. The
                    // maximum grows by the same amounts.
                    double minF = minFee;
                    for (int i = 0; i < lawCaseModel.getFeeCase().size(); i++) {
                        LawsuitConfigModel.AcceptFeeModel.LawCaseModel.FeeCaseModel feeCase =
                                lawCaseModel.getFeeCase().get(i);
                        double rate = Double.parseDouble(feeCase.getTargetValueRate());
                        //最大值与最小值都是零，说明不需要加钱
                        if (feeCase.getTargetMinValue() == 0 && feeCase.getTargetMaxValue() == 0) {
                            continue;
                        } else {
                            if (_K >= feeCase.getTargetMinValue() && _K <= feeCase.getTargetMaxValue()) {
                                //中间的值
                                double k = _K - feeCase.getTargetMinValue();
                                k += 1;
                                minF += k * rate / 100;
                                maxFee += k * rate / 100;
                                break;
                            } else if (_K >= feeCase.getTargetMinValue() && feeCase.getTargetMaxValue() == 0) {
                                //最大值
                                double k = _K - feeCase.getTargetMinValue();
                                k += 1;
                                minF += k * rate / 100;
                                maxFee += k * rate / 100;
                                break;
                            } else {
                                // With hypothetical bands 1–10000 at rate 1 and an open band from
                                // 10001 at rate 0.5, K = 15000 adds 100 here for the first band
                                // and then 25 for the open band, so a base of 50 becomes 175.
                                minF += (feeCase.getTargetMaxValue() - feeCase.getTargetMinValue() + 1) * rate / 100;
                                maxFee += (feeCase.getTargetMaxValue() - feeCase.getTargetMinValue() + 1) * rate / 100;
                                // Keeps the running minimum at or above the configured minimum.
                                if (minF < minFee) {
                                    minF = minFee;
                                }
                            }
                        }
                    }
                    // Only the minimum needs copying back, because maxFee was updated in place
                    // above.
                    minFee = minF;
                }
                break;
            case 5:
                if (_isCheck) {
                    // Tag 5 replaces the minimum with a formula chosen by band position, using the
                    // first band that contains K; the maximum is left as configured.
                    for (int i = 0; i < lawCaseModel.getFeeCase().size(); i++) {
                        LawsuitConfigModel.AcceptFeeModel.LawCaseModel.FeeCaseModel feeCase =
                                lawCaseModel.getFeeCase().get(i);
                        double rate = Double.parseDouble(feeCase.getTargetValueRate());
                        //最大值与最小值都是零，说明不需要加钱
                        if (feeCase.getTargetMinValue() == 0 && feeCase.getTargetMaxValue() == 0) {
                            continue;
                        } else {
                            if (i == 1 && _K >= feeCase.getTargetMinValue() && _K <= feeCase.getTargetMaxValue()) {
                                // A match in the band at index 1 sets the minimum to a fixed 50
                                // instead of applying a rate.
                                minFee = 50;
                                break;
                            } else if (i == 2 && _K >= feeCase.getTargetMinValue() && _K <= feeCase.getTargetMaxValue()) {
                                // At index 2 the band's option value is subtracted from K times
                                // the rate percent, and at other indices it is added. For example,
                                // rate 1, K 20000 and option 100 give 200 − 100 = 100.
                                minFee = rate * _K / 100 - feeCase.getOptionValue();
                                break;
                            } else
                            if (_K >= feeCase.getTargetMinValue() && _K <= feeCase.getTargetMaxValue()) {
                                minFee = rate * _K / 100 + feeCase.getOptionValue();
                                break;
                            } else if (i == 10 && _K >= feeCase.getTargetMinValue()) {
                                // The band at index 10 also applies to any K at or above its
                                // start, even past its stated max.
                                minFee = rate * _K / 100 + feeCase.getOptionValue();
                                break;
                            }
                        }
                    }
                }
                break;
        }
        // Formats the result; a tag not listed leaves minF empty, so the line shows no figure.
        String minF = "";
        String maxF = "";
        switch (lawCaseModel.getCaseTypeTag()) {
            case 1:
            case 2:
                minF = "" + Math.round(minFee);
                maxF = "" + Math.round(maxFee);
                minF += "-" + maxF;
                break;
            case 3:
                minF += "" + Math.round(minFee);
                maxF = "" + Math.round(maxFee);
                minF += "-" + maxF;
                break;
            case 4:
                minF = "" + Math.round(minFee);
                break;
            case 5:
                // For tag 5, a property case with a zero amount shows the configured range and a
                // nonzero amount shows just the computed minimum.
                if (_isCheck) {
                    if (_K == 0) {
                        minF = Math.round(minFee) + "-" + Math.round(maxFee);
                    } else {
                        minF = Math.round(minFee) + "";
                    }
                } else {
                    minF = "" + Math.round(minFee);
                    minF += "-" + Math.round(maxFee);
                }
                break;
            case 6:
                minF = "" + Math.round(minFee);
                break;
            case 7:
                minF = "" + Math.round(minFee);
                break;
            case 8:
                minF = "" + Math.round(minFee);
                maxF = "" + Math.round(maxFee);
                minF += "-" + maxF;
                break;
            case 9:
                // Tag 9 tests only K, which is also 0 whenever property is not selected.
                if (_K == 0) {
                    minF = "" + Math.round(minFee);
                    maxF = "" + Math.round(maxFee);
                    minF += "-" + maxF;
                } else {
                    minF = "" + Math.round(minFee);
                }
                break;
        }
        // The label and figure are styled with font and big tags that Html.fromHtml renders later.
        sb.append("<font color='#aaaaaa'>受理费:</font><big><font color='#FD4A2E'>" + minF +
                "</font></big>元<br/>");
    }

    /**
     * Uses the same banded accumulation as tags 2 and 9, but only the minimum moves; the
     * configured maximum appears only as the top of a range.
     */
    private void calculationExecutionFee(double _K, boolean _isCheck) {
        double minFee = executionFeeModel.getMinFee();
        double maxFee = executionFeeModel.getMaxFee();
        double minF = 0;
        if (_isCheck) {
            minF = minFee;
            for (int i = 0; i < executionFeeModel.getFeeCase().size(); i++) {
                LawsuitConfigModel.ExecutionFeeModel.ExecutionFeeCaseModel feeCase
                        = executionFeeModel.getFeeCase().get(i);
                double rate = Double.parseDouble(feeCase.getTargetValueRate());
                //最大值与最小值都是零，说明不需要加钱
                if (feeCase.getTargetMinValue() == 0 && feeCase.getTargetMaxValue() == 0) {
                    // A zero-bounds band ends the loop when K is 0, leaving the configured
                    // minimum; otherwise the loop moves past it.
                    if (_K == 0) {
                        break;
                    }
                } else {
                    if (_K >= feeCase.getTargetMinValue() && _K <= feeCase.getTargetMaxValue()) {
                        //中间的值
                        double k = _K - feeCase.getTargetMinValue();
                        k += 1;
                        minF += k * rate / 100;
                        break;
                    } else if (_K >= feeCase.getTargetMinValue() && feeCase.getTargetMaxValue() == 0) {
                        //最大值
                        double k = _K - feeCase.getTargetMinValue();
                        k += 1;
                        minF += k * rate / 100;
                        break;
                    } else {
                        // Reached when K lies outside a band that has an upper bound. With
                        // ascending bands and K beyond this one, the band's full width is charged
                        // and the loop continues.
                        minF += (feeCase.getTargetMaxValue() - feeCase.getTargetMinValue() + 1) * rate / 100;
                        if (minF < minFee) {
                            minF = minFee;
                        }
                    }
                }
            }
        } else {
            minF = minFee;
        }
        // Rounds to whole units for display. A property case with a nonzero amount shows one
        // figure, and anything else shows min-max.
        String mininum = "" + Math.round(minF);
        String maxinum = "" + Math.round(maxFee);
        //如果本金不为零
        if (_isCheck && _K != 0) {
        } else {
            mininum += "-" + maxinum;
        }
        sb.append("<font color='#aaaaaa'>执行费:</font><big><font color='#FD4A2E'>" + mininum +
                "</font></big>元<br/>");
    }

    /**
     * A case type must be chosen first. K stays 0 when "no property" is selected or the amount is
     * blank. An amount that is not a number, such as a lone ".", is refused with a toast.
     */
    private void calculationLawsuitFee() {
        if (lawCaseModel == null) {
            ToastUtil.showToast(this, R.mipmap.icon_info, "请选择案件类型");
            return;
        }
        double K = 0;
        boolean isCheck = false;
        // Selecting property sets isCheck even when the amount is blank. isCheck true with K 0 is
        // what makes tag 5 and the execution fee show ranges.
        if (cbRelatedProperty.isChecked()) {
            String val = etAmount.getText().toString();
            if (!StringUtil.isEmpty(val)) {
                try {
                    K = Double.parseDouble(val);
                } catch (NumberFormatException e) {
                    ToastUtil.showToast(this, R.mipmap.icon_info, "请输入正确的标的额");
                    return;
                }
            }
            isCheck = true;
        }
        // The heading goes in first; the three calls then append in a fixed order that sets the
        // order of lines in the result.
        sb.append("计算结果<br/>");
        caculationAcceptFee(K, isCheck);

        calculationExecutionFee(K, isCheck);

        calculationPreservationFee(K, isCheck);

        // Html.fromHtml turns the accumulated markup into styled text, and the extra line spacing
        // separates the fee lines.
        tvResult.setText(Html.fromHtml(sb.toString()));
        tvResult.setLineSpacing(0,1.3f);
    }

    /**
     * Same banded accumulation as the execution fee, but the result is capped at the configured
     * maximum and shown as a single figure. That figure is the configured minimum when property is
     * not selected.
     */
    private void calculationPreservationFee(double _K, boolean _isCheck) {
        double minFee = preservationFeeModel.getMinFee();
        double maxFee = preservationFeeModel.getMaxFee();
        double minF = minFee;
        if (_isCheck) {
            minF = minFee;
            for (int i = 0; i < preservationFeeModel.getFeeCase().size(); i++) {
                LawsuitConfigModel.PreservationFeeModel.PreservationFeeCaseModel feeCase
                        = preservationFeeModel.getFeeCase().get(i);
                double rate = Double.parseDouble(feeCase.getTargetValueRate());
                //最大值与最小值都是零，说明不需要加钱
                if (feeCase.getTargetMinValue() == 0 && feeCase.getTargetMaxValue() == 0) {
                    if (_K == 0) {
                        break;
                    }
                } else {
                    if (_K >= feeCase.getTargetMinValue() && _K <= feeCase.getTargetMaxValue()) {
                        //中间的值
                        double k = _K - feeCase.getTargetMinValue();
                        k += 1;
                        minF += k * rate / 100;
                        break;
                    } else if (_K >= feeCase.getTargetMinValue() && feeCase.getTargetMaxValue() == 0) {
                        //最大值
                        double k = _K - feeCase.getTargetMinValue();
                        k += 1;
                        minF += k * rate / 100;
                        break;
                    } else {
                        minF += (feeCase.getTargetMaxValue() - feeCase.getTargetMinValue() + 1) * rate / 100;
                        if (minF < minFee) {
                            minF = minFee;
                        }
                    }
                }
            }
            // The cap applies only to property cases; with a hypothetical max of 5000, any larger
            // accumulated fee displays as 5000.
            if (minF > maxFee) {
                minF = maxFee;
            }
        }

        sb.append("<font color='#aaaaaa'>保全费:</font><big><font color='#FD4A2E'>" + Math.round(minF) +
                "</font></big>元<br/>");
    }

    private void initData() {

        loadLawsuitFeeConfig();
    }

    private void initView() {
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        cbNoRelatedProperty = (RadioButton)findViewById(R.id.cbNoRelatedProperty);
        cbRelatedProperty = (RadioButton)findViewById(R.id.cbRelatedProperty);
        lblAmount = (TextView)findViewById(R.id.lblAmount);
        btnCaseType = (Button)findViewById(R.id.btnCaseType);
        etAmount = (EditText)findViewById(R.id.etAmount);
        btnCalculation = (Button)findViewById(R.id.btnCalculation);
        btnReset = (Button)findViewById(R.id.btnReset);
        tvResult = (TextView)findViewById(R.id.tvResult);
    }

    /**
     * Reads the whole asset into one string and parses it, keeping the execution and preservation
     * sections; the acceptance-fee case types go to the dialog adapter.
     */
    private void loadLawsuitFeeConfig() {
        try {
            InputStream is = getAssets().open("lawsuitFeeConfig.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            is.close();
            model =
                    GsonUtil.fromJson2(result.toString(), LawsuitConfigModel.class);

            executionFeeModel = model.getExecutionFee();

            preservationFeeModel = model.getPreservationFee();
        } catch (Exception exception) {

        }
        // Any exception while reading or parsing is swallowed; when no model was produced, no
        // adapter is built either.
        if (model != null) {
            adapter = new LawsuitCaseAdapter(this);
            adapter.cases = model.getAcceptFee().getLawCase();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCaseType:
                showCastListDialog();
                break;
            case R.id.btnCalculation:
                // A fresh builder per calculation keeps earlier results from being appended to.
                sb = new StringBuilder();
                calculationLawsuitFee();
                break;
            case R.id.btnReset:
                resetConfig();
                break;
            case R.id.btnBack:
                goBackup();
                break;
            // Tapping the label moves focus to the amount field.
            case R.id.lblAmount:
                etAmount.requestFocus();
                break;
        }
    }

    /**
     * Clears the amount, case choice and result. When the no-property option was selected,
     * re-checking property goes through onCheckedChanged, which re-enables the amount field.
     */
    private void resetConfig() {
        etAmount.setText("");
        btnCaseType.setText("");
        lawCaseModel = null;
        cbRelatedProperty.setChecked(true);
        tvResult.setText("");
    }

    private void setEvents() {
        btnBack.setOnClickListener(this);
        lblAmount.setOnClickListener(this);
        btnCaseType.setOnClickListener(this);
        btnCalculation.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        // Both radio buttons share one listener that keeps them mutually exclusive.
        cbNoRelatedProperty.setOnCheckedChangeListener(this);
        cbRelatedProperty.setOnCheckedChangeListener(this);
    }

    private void showCastListDialog() {

        // The dialog is skipped only when an adapter exists but has no case list.
        if (adapter != null && adapter.cases == null) {
            return;
        }

        ListDialogBuilder builder = new ListDialogBuilder(GadgetsLawsuitFeeActivity.this);
        builder.create()
                .setAutoHeight(false)
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter's item is the chosen case model, which then drives every
                        // acceptance-fee calculation.
                        lawCaseModel =
                                (LawsuitConfigModel.AcceptFeeModel.LawCaseModel)parent.getAdapter().getItem(position);
                        btnCaseType.setText(lawCaseModel.getCaseName());
                        // isInvolveMoney 0 forces and locks no property, and 2 forces and locks
                        // property; any other value frees both with property preselected. Each
                        // setChecked that changes state runs onCheckedChanged, which updates the
                        // amount field.
                        if (lawCaseModel.getIsInvolveMoney() == 0) {
                            cbRelatedProperty.setEnabled(false);
                            cbNoRelatedProperty.setEnabled(false);
                            cbNoRelatedProperty.setChecked(true);
                        } else if (lawCaseModel.getIsInvolveMoney() == 2){
                            cbRelatedProperty.setEnabled(false);
                            cbNoRelatedProperty.setEnabled(false);
                            cbRelatedProperty.setChecked(true);
                        } else {
                            cbRelatedProperty.setEnabled(true);
                            cbNoRelatedProperty.setEnabled(true);
                            cbRelatedProperty.setChecked(true);
                        }

                    }
                })
                .setAdapter(adapter)
                .setCancelable(true)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, and initView must run before setEvents, since
        // the listeners attach to the views it finds.
        this.setContentView(R.layout.activity_lawsuit_fee_layout);
        initView();
        setEvents();
        initData();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A newly checked button first unchecks both, and then the switch re-checks the one that
        // fired, so at most one stays checked. An uncheck just passes its state through.
        if (isChecked) {
            cbRelatedProperty.setChecked(false);
            cbNoRelatedProperty.setChecked(false);
        }
        switch (buttonView.getId()) {
            case R.id.cbRelatedProperty:
                cbRelatedProperty.setChecked(isChecked);
                break;
            case R.id.cbNoRelatedProperty:
                cbNoRelatedProperty.setChecked(isChecked);
                break;
        }
        // Choosing no property clears and disables the amount, so the calculation sees K of 0;
        // otherwise the field stays editable.
        if (cbNoRelatedProperty.isChecked()) {
            etAmount.setEnabled(false);
            etAmount.setText("");
        } else {
            etAmount.setEnabled(true);
        }
    }
}
