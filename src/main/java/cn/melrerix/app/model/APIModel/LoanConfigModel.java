/*
 * Holds a loan rate configuration: a config name and a list of cases. Each case has a day range,
 * an annual rate kept as text, and a boolean flag. The accessors only read and replace fields.
 */
package cn.melrerix.app.model.APIModel;

import java.util.List;

public class LoanConfigModel {
    private String configName;
    /**
     * Kept by reference and null until set.
     */
    private List<FeeCaseModel> feeCase;

    public String getConfigName() {
        return configName;
    }

    public List<FeeCaseModel> getFeeCase() {
        return feeCase;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public void setFeeCase(List<FeeCaseModel> feeCase) {
        this.feeCase = feeCase;
    }

    /**
     * Shares its simple name with LawsuitConfigModel's nested FeeCaseModel but is a separate type,
     * so imports must name the right one.
     */
    public static class FeeCaseModel {
        private String caseName;
        /**
         * Both day bounds default to 0, and nothing checks minDays <= maxDays.
         */
        private int maxDays;
        private int minDays;
        private boolean multipleEnable;
        /**
         * Text that a reader has to parse, handling null or unparsable input itself.
         */
        private String yearRate;

        public String getCaseName() {
            return caseName;
        }

        public int getMaxDays() {
            return maxDays;
        }

        public int getMinDays() {
            return minDays;
        }

        public String getYearRate() {
            return yearRate;
        }

        public boolean isMultipleEnable() {
            return multipleEnable;
        }

        public void setCaseName(String caseName) {
            this.caseName = caseName;
        }

        public void setMaxDays(int maxDays) {
            this.maxDays = maxDays;
        }

        public void setMinDays(int minDays) {
            this.minDays = minDays;
        }

        public void setMultipleEnable(boolean multipleEnable) {
            this.multipleEnable = multipleEnable;
        }

        public void setYearRate(String yearRate) {
            this.yearRate = yearRate;
        }
    }
}
