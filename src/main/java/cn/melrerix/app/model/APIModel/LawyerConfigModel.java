/*
 * Holds a lawyer fee configuration organized by province: a config name and a list of per-province
 * entries. Each entry groups civil and administrative case bands as CaseBean lists, a crownCase
 * list of plain strings, and names for the province and a document. The accessors only read and
 * replace fields, and nothing here searches the list by provinceName.
 */
package cn.melrerix.app.model.APIModel;

import java.util.List;

public class LawyerConfigModel {

    private String configName;
    /**
     * Kept by reference and null until set; an empty list and null are different states.
     */
    private List<ProvinceListBean> provinceList;

    public String getConfigName() {
        return configName;
    }

    public List<ProvinceListBean> getProvinceList() {
        return provinceList;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public void setProvinceList(List<ProvinceListBean> provinceList) {
        this.provinceList = provinceList;
    }

    /**
     * Nothing prevents two entries from sharing a provinceName, so a reader scanning the list
     * chooses which one applies.
     */
    public static class ProvinceListBean {
        private List<CaseBean> administrativeCase;
        private List<CaseBean> civilCase;
        /**
         * Unlike the other two case lists, crownCase holds bare strings with no fee bounds or
         * value range.
         */
        private List<String> crownCase;
        private String documentName;
        private String provinceName;

        public List<CaseBean> getAdministrativeCase() {
            return administrativeCase;
        }

        public List<CaseBean> getCivilCase() {
            return civilCase;
        }

        public List<String> getCrownCase() {
            return crownCase;
        }

        public String getDocumentName() {
            return documentName;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public void setAdministrativeCase(List<CaseBean> administrativeCase) {
            this.administrativeCase = administrativeCase;
        }

        public void setCivilCase(List<CaseBean> civilCase) {
            this.civilCase = civilCase;
        }

        public void setCrownCase(List<String> crownCase) {
            this.crownCase = crownCase;
        }

        public void setDocumentName(String documentName) {
            this.documentName = documentName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }

        /**
         * A band with fee bounds and a value range. Unlike the lawsuit band types, it keeps a
         * separate rate for each end of the range, targetMinValueRate and targetMaxValueRate, both
         * as text.
         */
        public static class CaseBean {
            private String caseDescription;
            /**
             * Both fee bounds default to 0, and nothing checks minFee <= maxFee or targetMinValue
             * <= targetMaxValue.
             */
            private int maxFee;
            private int minFee;
            private int targetMaxValue;
            /**
             * Stored as text, so a reader must parse it and handle null or unparsable input.
             */
            private String targetMaxValueRate;
            private int targetMinValue;
            private String targetMinValueRate;

            public String getCaseDescription() {
                return caseDescription;
            }

            public int getMaxFee() {
                return maxFee;
            }

            public int getMinFee() {
                return minFee;
            }

            public int getTargetMaxValue() {
                return targetMaxValue;
            }

            public String getTargetMaxValueRate() {
                return targetMaxValueRate;
            }

            public int getTargetMinValue() {
                return targetMinValue;
            }

            public String getTargetMinValueRate() {
                return targetMinValueRate;
            }

            public void setCaseDescription(String caseDescription) {
                this.caseDescription = caseDescription;
            }

            public void setMaxFee(int maxFee) {
                this.maxFee = maxFee;
            }

            public void setMinFee(int minFee) {
                this.minFee = minFee;
            }

            public void setTargetMaxValue(int targetMaxValue) {
                this.targetMaxValue = targetMaxValue;
            }

            public void setTargetMaxValueRate(String targetMaxValueRate) {
                this.targetMaxValueRate = targetMaxValueRate;
            }

            public void setTargetMinValue(int targetMinValue) {
                this.targetMinValue = targetMinValue;
            }

            public void setTargetMinValueRate(String targetMinValueRate) {
                this.targetMinValueRate = targetMinValueRate;
            }
        }
    }
}
