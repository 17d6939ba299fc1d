/*
 * Holds a lawsuit fee configuration as a tree of plain data objects: a name plus three sections,
 * for acceptance, execution and preservation fees. The acceptance section branches into a list of
 * case kinds, and each kind has its own fee bounds and its own list of value bands. The execution
 * and preservation sections instead keep one pair of fee bounds for the whole section, with a band
 * list directly beneath it. No method here checks or computes anything: each getter returns the
 * stored field and each setter replaces it, so any fee calculation and any bounds checking happen
 * in the code that reads this tree.
 */
package cn.melrerix.app.model.APIModel;

import java.util.List;

public class LawsuitConfigModel {
    /**
     * Each section reference starts null and stays null until its setter runs, so a reader must
     * check for null before walking into a section.
     */
    private AcceptFeeModel acceptFee;
    private String configName;
    private ExecutionFeeModel executionFee;
    private PreservationFeeModel preservationFee;

    public AcceptFeeModel getAcceptFee() {
        return acceptFee;
    }

    public String getConfigName() {
        return configName;
    }

    public ExecutionFeeModel getExecutionFee() {
        return executionFee;
    }

    public PreservationFeeModel getPreservationFee() {
        return preservationFee;
    }

    public void setAcceptFee(AcceptFeeModel acceptFee) {
        this.acceptFee = acceptFee;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public void setExecutionFee(ExecutionFeeModel executionFee) {
        this.executionFee = executionFee;
    }

    public void setPreservationFee(PreservationFeeModel preservationFee) {
        this.preservationFee = preservationFee;
    }
    /**
     * Unlike the other two sections, this one carries no fee bounds of its own; the bounds live on
     * each LawCaseModel in lawCase.
     */
    public static class AcceptFeeModel {
        private String feeName;
        /**
         * The setter keeps the caller's list itself rather than a copy, so later changes to that
         * list show through getLawCase. Null when unset, which differs from an empty list.
         */
        private List<LawCaseModel> lawCase;

        public String getFeeName() {
            return feeName;
        }

        public List<LawCaseModel> getLawCase() {
            return lawCase;
        }

        public void setFeeName(String feeName) {
            this.feeName = feeName;
        }

        public void setLawCase(List<LawCaseModel> lawCase) {
            this.lawCase = lawCase;
        }

        /**
         * One case kind within the acceptance section, with its own minFee and maxFee and its own
         * band list. Its nested FeeCaseModel is a different type from LoanConfigModel.FeeCaseModel
         * despite the shared simple name, so imports must name the right one.
         */
        public static class LawCaseModel {
            private String caseName;
            /**
             * caseTypeTag and isInvolveMoney are plain ints rather than an enum or a boolean;
             * nothing here limits them to particular values, and an absent value reads as 0.
             */
            private int caseTypeTag;
            /**
             * Kept by reference like lawCase above; null until set.
             */
            private List<FeeCaseModel> feeCase;
            private int isInvolveMoney;
            /**
             * Nothing here requires minFee <= maxFee. Both default to 0, so a kind whose bounds
             * were never set reads as the range 0 to 0.
             */
            private int maxFee;
            private int minFee;

            public String getCaseName() {
                return caseName;
            }

            public int getCaseTypeTag() {
                return caseTypeTag;
            }

            public List<FeeCaseModel> getFeeCase() {
                return feeCase;
            }

            public int getIsInvolveMoney() {
                return isInvolveMoney;
            }

            public int getMaxFee() {
                return maxFee;
            }

            public int getMinFee() {
                return minFee;
            }

            public void setCaseName(String caseName) {
                this.caseName = caseName;
            }

            public void setCaseTypeTag(int caseTypeTag) {
                this.caseTypeTag = caseTypeTag;
            }

            public void setFeeCase(List<FeeCaseModel> feeCase) {
                this.feeCase = feeCase;
            }

            public void setIsInvolveMoney(int isInvolveMoney) {
                this.isInvolveMoney = isInvolveMoney;
            }

            public void setMaxFee(int maxFee) {
                this.maxFee = maxFee;
            }

            public void setMinFee(int minFee) {
                this.minFee = minFee;
            }

            /**
             * One band of a case kind, bounded by targetMinValue and targetMaxValue.
             * targetValueRate is kept as text, so a reader must parse it and handle null or
             * unparsable input itself.
             */
            public static class FeeCaseModel {
                private String caseDescription;
                /**
                 * optionValue appears here and in execution bands but not in preservation bands,
                 * so code that handles all three band types cannot rely on it.
                 */
                private int optionValue;
                /**
                 * Both range ends are ints that default to 0 and are not checked against each
                 * other.
                 */
                private int targetMaxValue;
                private int targetMinValue;
                private String targetValueRate;

                public String getCaseDescription() {
                    return caseDescription;
                }

                public int getOptionValue() {
                    return optionValue;
                }

                public int getTargetMaxValue() {
                    return targetMaxValue;
                }

                public int getTargetMinValue() {
                    return targetMinValue;
                }

                public String getTargetValueRate() {
                    return targetValueRate;
                }

                public void setCaseDescription(String caseDescription) {
                    this.caseDescription = caseDescription;
                }

                public void setOptionValue(int optionValue) {
                    this.optionValue = optionValue;
                }

                public void setTargetMaxValue(int targetMaxValue) {
                    this.targetMaxValue = targetMaxValue;
                }

                public void setTargetMinValue(int targetMinValue) {
                    this.targetMinValue = targetMinValue;
                }

                public void setTargetValueRate(String targetValueRate) {
                    this.targetValueRate = targetValueRate;
                }
            }
        }
    }
    /**
     * Execution section. maxFee and minFee bound the whole section, and each band in feeCase
     * carries its own maxFee and minFee as well, so a reader has two levels of bounds to choose
     * between.
     */
    public static class ExecutionFeeModel {
        /**
         * Kept by reference and null until set.
         */
        private List<ExecutionFeeCaseModel> feeCase;
        private String feeName;
        /**
         * Section-wide bounds; both read 0 when unset, and nothing orders them.
         */
        private int maxFee;
        private int minFee;

        public List<ExecutionFeeCaseModel> getFeeCase() {
            return feeCase;
        }

        public String getFeeName() {
            return feeName;
        }

        public int getMaxFee() {
            return maxFee;
        }

        public int getMinFee() {
            return minFee;
        }

        public void setFeeCase(List<ExecutionFeeCaseModel> feeCase) {
            this.feeCase = feeCase;
        }

        public void setFeeName(String feeName) {
            this.feeName = feeName;
        }

        public void setMaxFee(int maxFee) {
            this.maxFee = maxFee;
        }

        public void setMinFee(int minFee) {
            this.minFee = minFee;
        }

        /**
         * Same fields as the acceptance band, plus a per-band maxFee and minFee.
         */
        public static class ExecutionFeeCaseModel {
            private String caseDescription;
            /**
             * Per-band bounds that sit inside the section bounds above; nothing here checks that
             * they actually fall within them.
             */
            private int maxFee;
            private int minFee;
            private int optionValue;
            private int targetMaxValue;
            private int targetMinValue;
            /**
             * Text, not a number, as in the other band types; parsing is left to the reader.
             */
            private String targetValueRate;

            public String getCaseDescription() {
                return caseDescription;
            }

            public int getMaxFee() {
                return maxFee;
            }

            public int getMinFee() {
                return minFee;
            }

            public int getOptionValue() {
                return optionValue;
            }

            public int getTargetMaxValue() {
                return targetMaxValue;
            }

            public int getTargetMinValue() {
                return targetMinValue;
            }

            public String getTargetValueRate() {
                return targetValueRate;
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

            public void setOptionValue(int optionValue) {
                this.optionValue = optionValue;
            }

            public void setTargetMaxValue(int targetMaxValue) {
                this.targetMaxValue = targetMaxValue;
            }

            public void setTargetMinValue(int targetMinValue) {
                this.targetMinValue = targetMinValue;
            }

            public void setTargetValueRate(String targetValueRate) {
                this.targetValueRate = targetValueRate;
            }
        }
    }
    /**
     * Preservation section. Its bands use PreservationFeeCaseModel, which has no optionValue and no
     * per-band fee bounds.
     */
    public static class PreservationFeeModel {
        /**
         * Kept by reference; null until set.
         */
        private List<PreservationFeeCaseModel> feeCase;
        private String feeName;
        /**
         * Because preservation bands carry no bounds of their own, this pair is the only fee limit
         * the preservation section holds. Both read 0 when unset.
         */
        private int maxFee;
        private int minFee;

        public List<PreservationFeeCaseModel> getFeeCase() {
            return feeCase;
        }

        public String getFeeName() {
            return feeName;
        }

        public int getMaxFee() {
            return maxFee;
        }

        public int getMinFee() {
            return minFee;
        }

        public void setFeeCase(List<PreservationFeeCaseModel> feeCase) {
            this.feeCase = feeCase;
        }

        public void setFeeName(String feeName) {
            this.feeName = feeName;
        }

        public void setMaxFee(int maxFee) {
            this.maxFee = maxFee;
        }

        public void setMinFee(int minFee) {
            this.minFee = minFee;
        }

        public static class PreservationFeeCaseModel {
            private String caseDescription;
            /**
             * The range ends are unchecked ints, so targetMinValue may exceed targetMaxValue if
             * the source data says so.
             */
            private int targetMaxValue;
            private int targetMinValue;
            private String targetValueRate;

            public String getCaseDescription() {
                return caseDescription;
            }

            public int getTargetMaxValue() {
                return targetMaxValue;
            }

            public int getTargetMinValue() {
                return targetMinValue;
            }

            public String getTargetValueRate() {
                return targetValueRate;
            }

            public void setCaseDescription(String caseDescription) {
                this.caseDescription = caseDescription;
            }

            public void setTargetMaxValue(int targetMaxValue) {
                this.targetMaxValue = targetMaxValue;
            }

            public void setTargetMinValue(int targetMinValue) {
                this.targetMinValue = targetMinValue;
            }

            public void setTargetValueRate(String targetValueRate) {
                this.targetValueRate = targetValueRate;
            }
        }
    }
}
