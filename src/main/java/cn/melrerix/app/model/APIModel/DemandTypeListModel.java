/*
 * Holds a list of demand types directly as Result, with no StatusModel fields. Each entry pairs a
 * sort number, a type id and a name with an isSelected flag.
 */
package cn.melrerix.app.model.APIModel;

import java.util.List;

public class DemandTypeListModel {

    private List<ResultModel> Result;

    public List<ResultModel> getResult() {
        return Result;
    }

    public void setResult(List<ResultModel> Result) {
        this.Result = Result;
    }

    public static class ResultModel {
        private int Sort;
        private int TypeId;
        private String TypeName;
        /**
         * Unlike the other fields, this one's getter isSelected and setter setSelected make the
         * bean property "selected". It starts false on each new entry until setSelected is called.
         */
        private boolean isSelected;

        public int getSort() {
            return Sort;
        }

        public void setSort(int Sort) {
            this.Sort = Sort;
        }

        public int getTypeId() {
            return TypeId;
        }

        public void setTypeId(int TypeId) {
            this.TypeId = TypeId;
        }

        public String getTypeName() {
            return TypeName;
        }

        public void setTypeName(String TypeName) {
            this.TypeName = TypeName;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
