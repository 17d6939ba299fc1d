/*
 * Holds a flat list of industry entries inside a ResultModel on top of the StatusModel fields.
 * Each entry carries an id, a name and a PrentIndustryId, all set and read with no checks.
 */
package cn.melrerix.app.model.APIModel;

import cn.melrerix.app.model.Base.StatusModel;

import java.util.List;

public class IndustryAPIModel extends StatusModel {

    private ResultModel Result;

    public ResultModel getResult() {
        return Result;
    }

    public void setResult(ResultModel Result) {
        this.Result = Result;
    }

    public static class ResultModel {

        private List<IndustryInfoModel> IndustryInfo;

        public List<IndustryInfoModel> getIndustryInfo() {
            return IndustryInfo;
        }

        public void setIndustryInfo(List<IndustryInfoModel> IndustryInfo) {
            this.IndustryInfo = IndustryInfo;
        }

        public static class IndustryInfoModel {
            private int IndustryId;
            private String IndustryName;
            /**
             * PrentIndustryId is an int that reads 0 when unset. Nothing in this class checks it
             * against any IndustryId in the list, so any grouping built from it is left to the
             * caller.
             */
            private int PrentIndustryId;

            public int getIndustryId() {
                return IndustryId;
            }

            public void setIndustryId(int IndustryId) {
                this.IndustryId = IndustryId;
            }

            public String getIndustryName() {
                return IndustryName;
            }

            public void setIndustryName(String IndustryName) {
                this.IndustryName = IndustryName;
            }

            public int getPrentIndustryId() {
                return PrentIndustryId;
            }

            public void setPrentIndustryId(int PrentIndustryId) {
                this.PrentIndustryId = PrentIndustryId;
            }
        }
    }
}
