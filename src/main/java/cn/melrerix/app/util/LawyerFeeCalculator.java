/*
 * Turns a province's lawyer-fee configuration into a LawyerFeeViewModel. createTipModel builds the
 * tip text. calculateFee and calculateCivilFee gather fee bands and hand them to computeFeeRange.
 * That method walks the bands in list order, adding each band's share of the amount at its
 * percentage rates to a running minimum and maximum until it reaches the band that holds the
 * amount.
 */
package cn.melrerix.app.util;

import android.text.TextUtils;

import cn.melrerix.app.model.APIModel.LawyerConfigModel;
import cn.melrerix.app.model.ViewModel.LawyerFeeViewModel;

import java.util.ArrayList;
import java.util.List;

public final class LawyerFeeCalculator {
    public LawyerFeeCalculator() {
    }

    public static LawyerFeeViewModel createTipModel(LawyerConfigModel.ProvinceListBean provinceListBean) {
        int tipSize = provinceListBean.getCrownCase().size();
        StringBuilder sb = new StringBuilder();
        LawyerFeeViewModel model = new LawyerFeeViewModel();
        if (tipSize > 0) {
            for (int i = 0; i < tipSize; i++) {
                // Each crown case string is followed by "<br/>", so ["a", "b"] gives
                // "a<br/>b<br/>" and an empty list gives an empty tip.
                sb.append(provinceListBean.getCrownCase().get(i) + "<br/>");
            }
        }
        model.setTipContent(sb.toString());
        model.setDocumentName(provinceListBean.getDocumentName());
        return model;
    }

    public static LawyerFeeViewModel calculateFee(LawyerConfigModel.ProvinceListBean provinceListBean, double accurateAmount) {
        // Administrative bands are placed ahead of civil ones, so computeFeeRange reaches them
        // first.
        ArrayList<LawyerConfigModel.ProvinceListBean.CaseBean> cases = new ArrayList<>();
        int administrativeCaseSize = provinceListBean.getAdministrativeCase().size();
        int i;
        if (administrativeCaseSize > 0) {
            for (i = 0; i < administrativeCaseSize; ++i) {
                cases.add(provinceListBean.getAdministrativeCase().get(i));
            }
        }

        int civilCaseSize = provinceListBean.getCivilCase().size();
        for (i = administrativeCaseSize; i < civilCaseSize; ++i) {
            cases.add(provinceListBean.getCivilCase().get(i));
        }

        return computeFeeRange(cases, accurateAmount);
    }

    private static LawyerFeeViewModel computeFeeRange(List<LawyerConfigModel.ProvinceListBean.CaseBean> rangeList,
                                                      double accurateAmount) {
        double maxFee = 0.0D;
        double minFee = 0.0D;
        double minRate = 0.0D;
        double maxRate = 0.0D;
        double accruedMax = 0.0D;
        double accountingFee = 0.0D;
        LawyerFeeViewModel model = new LawyerFeeViewModel();
        int bandCount = rangeList.size();
        // 遍历完所有区间仍未确定最高费用时，取累计的最高费用
        boolean finished = false;

        for (int i = 0; i < bandCount; ++i) {
            LawyerConfigModel.ProvinceListBean.CaseBean band = rangeList.get(i);
            // A band with zero bounds and empty rates holds a flat fee. For an amount of 0, its
            // description and fees are the result; for any other amount it is skipped without
            // changing the totals.
            if (band.getTargetMaxValue() == 0 && band.getTargetMinValue() == 0 && StringUtil.isEmpty(band.getTargetMinValueRate()) && StringUtil.isEmpty(band.getTargetMaxValueRate())) {
                if (accurateAmount == 0.0D) {
                    model.setTipContent(band.getCaseDescription());
                    maxFee = band.getMaxFee();
                    minFee = band.getMinFee();
                    finished = true;
                    break;
                }
                continue;
            }

            // A positive band maximum replaces maxFee, and a positive band minimum becomes the
            // floor for minFee; both carry over to later bands that set no value.
            if (band.getMaxFee() > 0) {
                maxFee = band.getMaxFee();
            }

            if (band.getMinFee() > 0) {
                accountingFee = band.getMinFee();
            }

            // Rates are percent strings, so "5" becomes 0.05; an empty rate keeps the previous
            // band's rate.
            if (!TextUtils.isEmpty(band.getTargetMinValueRate())) {
                minRate = Double.parseDouble(band.getTargetMinValueRate()) / 100.0D;
            }

            if (!TextUtils.isEmpty(band.getTargetMaxValueRate())) {
                maxRate = Double.parseDouble(band.getTargetMaxValueRate()) / 100.0D;
            }

            // A band with upper bound 0 is open-ended. Example: a band 0–10000 at 5%/8% with
            // minimum fee 1000, then 10001 upward at 3%/5%, and an amount of 50000. The first band
            // gives min 500.05, raised to 1000, and accrued max 800.08. Here overAmount is 40000,
            // so min becomes 2200 and max 2800.08. The floor is not applied in this branch.
            if (band.getTargetMinValue() <= accurateAmount && band.getTargetMaxValue() == 0) {
                double overAmount = accurateAmount - band.getTargetMinValue() + 1.0D;
                minFee += overAmount * minRate;
                maxFee = accruedMax + overAmount * maxRate;
                finished = true;
                break;
            }

            // Inside a closed band, only the part up to the amount counts. minFee is raised to the
            // floor, and maxFee becomes the larger of the band cap and the accrued maximum.
            if (band.getTargetMaxValue() >= accurateAmount && band.getTargetMinValue() <= accurateAmount) {
                double overAmount = accurateAmount - band.getTargetMinValue() + 1.0D;
                minFee += minRate * overAmount;
                accruedMax += overAmount * maxRate;
                if (minFee < accountingFee) {
                    minFee = accountingFee;
                }
                if (!(accruedMax < maxFee)) {
                    maxFee = accruedMax;
                }
                finished = true;
                break;
            }

            // When the amount lies above this band, the band's full width counts, measured
            // inclusively: 0–10000 is 10001 units.
            double range = band.getTargetMaxValue() - band.getTargetMinValue() + 1;
            double minSum = minFee + range * minRate;
            accruedMax = range * maxRate + accruedMax;
            if (minSum < accountingFee) {
                minFee = accountingFee;
            } else {
                minFee = minSum;
            }
        }

        // When the loop ends without a matching band, including for an empty list, the accrued
        // maximum replaces maxFee and minFee keeps its last value.
        if (!finished) {
            maxFee = accruedMax;
        }

        model.setMaxAmount(maxFee);
        model.setMinAmount(minFee);
        model.setAccurateAmount(accurateAmount);
        return model;
    }

    /**
     * Uses only the civil bands and copies the document name; a null configuration yields null.
     */
    public static LawyerFeeViewModel calculateCivilFee(LawyerConfigModel.ProvinceListBean totalProvinceFee, double accurateAmount) {
        LawyerFeeViewModel model = null;
        if (totalProvinceFee != null) {
            model = computeFeeRange(totalProvinceFee.getCivilCase(), accurateAmount);
            model.setDocumentName(totalProvinceFee.getDocumentName());
        }

        return model;
    }
}
