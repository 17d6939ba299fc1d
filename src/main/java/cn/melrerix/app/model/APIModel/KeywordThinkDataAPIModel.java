/*
 * Wraps a list of strings in a ResultModel on top of the StatusModel fields, under the field name
 * ThinkList. The getter returns the stored list, or null when none was set.
 */
package cn.melrerix.app.model.APIModel;

import cn.melrerix.app.model.Base.StatusModel;

import java.util.List;

public class KeywordThinkDataAPIModel extends StatusModel {

    private ResultModel Result;

    public ResultModel getResult() {
        return Result;
    }

    public void setResult(ResultModel Result) {
        this.Result = Result;
    }

    public static class ResultModel {
        private List<String> ThinkList;

        public List<String> getThinkList() {
            return ThinkList;
        }

        public void setThinkList(List<String> ThinkList) {
            this.ThinkList = ThinkList;
        }
    }
}
