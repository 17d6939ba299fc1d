/*
 * Wraps a list of strings in a ResultModel on top of the StatusModel fields. getThinkData returns
 * the stored list itself, or null when none was set.
 */
package cn.melrerix.app.model.APIModel;

import cn.melrerix.app.model.Base.StatusModel;

import java.util.List;

public class CourtThinkDataAPIModel extends StatusModel {

    private ResultModel Result;

    public ResultModel getResult() {
        return Result;
    }

    public void setResult(ResultModel Result) {
        this.Result = Result;
    }

    public static class ResultModel {
        private List<String> ThinkData;

        public List<String> getThinkData() {
            return ThinkData;
        }

        public void setThinkData(List<String> ThinkData) {
            this.ThinkData = ThinkData;
        }
    }
}
