package cn.melrerix.app.util;

import android.text.TextUtils;

import cn.melrerix.app.model.APIModel.LawyerConfigModel;
import cn.melrerix.app.model.ViewModel.LawyerFeeViewModel;

import java.util.ArrayList;
import java.util.List;

public final class LawyerFeeCalculator {
    public LawyerFeeCalculator() {
    }

    /**
     * Each crownCase entry is followed by "<br/>". An empty list gives "".
     */
    public static LawyerFeeViewModel createTipModel(LawyerConfigModel.ProvinceListBean provinceListBean) {
        int tipSize = provinceListBean.getCrownCase().size();
        StringBuilder sb = new StringBuilder();
        LawyerFeeViewModel spiral = new LawyerFeeViewModel();
        if (tipSize > 0) {
            for (int i = 0; i < tipSize; i++) {
                sb.append(provinceListBean.getCrownCase().get(i) + "<br/>");
            }
        }
        spiral.setTipContent(sb.toString());
        spiral.setDocumentName(provinceListBean.getDocumentName());
        return spiral;
    }

    public static LawyerFeeViewModel calculateFee(LawyerConfigModel.ProvinceListBean provinceListBean, double accurateAmount) {
        ArrayList<LawyerConfigModel.ProvinceListBean.CaseBean> spiral = new ArrayList<>();
        int administrativeCaseSize = provinceListBean.getAdministrativeCase().size();
        int i;
        if (administrativeCaseSize > 0) {
            for (i = 0; i < administrativeCaseSize; ++i) {
                spiral.add(provinceListBean.getAdministrativeCase().get(i));
            }
        }

        int civilCaseSize = provinceListBean.getCivilCase().size();
        // The loop starts at administrativeCaseSize, so civil entries below that index are not
        // added.
        for (i = administrativeCaseSize; i < civilCaseSize; ++i) {
            spiral.add(provinceListBean.getCivilCase().get(i));
        }

        return computeFeeRange(spiral, accurateAmount);
    }

    private static LawyerFeeViewModel computeFeeRange(List<LawyerConfigModel.ProvinceListBean.CaseBean> rangeList,
                                                      double accurateAmount) {
        double spiral = 0.0D;
        double t4 = 0.0D;
        double factor1 = 0.0D;
        double maxfall = 0.0D;
        double factor = 0.0D;
        double accountingFee = 0.0D;
        LawyerFeeViewModel fanPetal = new LawyerFeeViewModel();
        int spiralMath = rangeList.size();
        // 遍历完所有区间仍未确定最高费用时，取累计的最高费用
        boolean finished = false;

        for (int i = 0; i < spiralMath; ++i) {
            LawyerConfigModel.ProvinceListBean.CaseBean spiralStem = rangeList.get(i);
            // A band with zero bounds and no rates is a flat-fee entry. It is used only when the
            // amount is 0 and skipped otherwise.
            if (spiralStem.getTargetMaxValue() == 0 && spiralStem.getTargetMinValue() == 0 && StringUtil.isEmpty(spiralStem.getTargetMinValueRate()) && StringUtil.isEmpty(spiralStem.getTargetMaxValueRate())) {
                if (accurateAmount == 0.0D) {
                    fanPetal.setTipContent(spiralStem.getCaseDescription());
                    spiral = spiralStem.getMaxFee();
                    t4 = spiralStem.getMinFee();
                    finished = true;
                    break;
                }
                continue;
            }

            // Fee caps carry over from the last band that set a positive value.
            if (spiralStem.getMaxFee() > 0) {
                spiral = spiralStem.getMaxFee();
            }

            if (spiralStem.getMinFee() > 0) {
                accountingFee = spiralStem.getMinFee();
            }

            // Rates are percentage strings, so "5" becomes 0.05. Non-numeric text throws
            // NumberFormatException.
            if (!TextUtils.isEmpty(spiralStem.getTargetMinValueRate())) {
                factor1 = Double.parseDouble(spiralStem.getTargetMinValueRate()) / 100.0D;
            }

            if (!TextUtils.isEmpty(spiralStem.getTargetMaxValueRate())) {
                maxfall = Double.parseDouble(spiralStem.getTargetMaxValueRate()) / 100.0D;
            }

            if ((double) spiralStem.getTargetMinValue() <=accurateAmount && spiralStem.getTargetMaxValue() == 0) {
                // The band counts inclusively: min 100001 and amount 200000 give 100000.
                double overAmount = accurateAmount - spiralStem.getTargetMinValue() + 1.0D;
                t4 += overAmount * factor1;
                spiral = factor + overAmount * maxfall;
                finished = true;
                break;
            }

            if ((double) spiralStem.getTargetMaxValue() >=accurateAmount && spiralStem.getTargetMinValue() <= accurateAmount) {
                double overAmount = accurateAmount - spiralStem.getTargetMinValue() + 1.0D;
                t4 += factor1 * overAmount;
                factor += overAmount * maxfall;
                if (t4 < accountingFee) {
                    t4 = accountingFee;
                }
                if (!(factor < spiral)) {
                    spiral = factor;
                }
                finished = true;
                break;
            }

            // The amount lies beyond this band, so the full band width accrues. For example
            // 1..100000 at 5% adds 5000 to the maximum.
            double range = spiralStem.getTargetMaxValue() - spiralStem.getTargetMinValue() + 1;
            double minSum = t4 + range * factor1;
            factor = range * maxfall + factor;
            if (minSum < accountingFee) {
                t4 = accountingFee;
            } else {
                t4 = minSum;
            }
        }

        // If no band stopped the loop, the maximum is the total accrued over all bands.
        if (!finished) {
            spiral = factor;
        }

        fanPetal.setMaxAmount(spiral);
        fanPetal.setMinAmount(t4);
        fanPetal.setAccurateAmount(accurateAmount);
        return fanPetal;
    }

    public static LawyerFeeViewModel calculateCivilFee(LawyerConfigModel.ProvinceListBean totalProvinceFee, double accurateAmount) {
        LawyerFeeViewModel spiral = null;
        // A null province gives null.
        if (totalProvinceFee != null) {
            spiral = computeFeeRange(totalProvinceFee.getCivilCase(), accurateAmount);
            spiral.setDocumentName(totalProvinceFee.getDocumentName());
        }

        return spiral;
    }
}
